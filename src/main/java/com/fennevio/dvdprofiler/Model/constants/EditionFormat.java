/*
 * Edition format choices, none, colon, parenthesis or dash, at ordinals zero to three.
 */
package com.fennevio.dvdprofiler.Model.constants;

public enum EditionFormat
{
    EditionFormatNone,
    EditionFormatColon,
    EditionFormatParen,
    EditionFormatDash
}
