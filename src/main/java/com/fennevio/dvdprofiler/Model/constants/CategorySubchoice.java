/*
 * Four category subchoice values, with None first so its ordinal is zero.
 */
package com.fennevio.dvdprofiler.Model.constants;

public enum CategorySubchoice
{
    CategorySubchoiceNone,
    CategorySubchoiceDateRangeLow,
    CategorySubchoiceDateRangeHigh,
    CategorySubchoiceChildren;
}
