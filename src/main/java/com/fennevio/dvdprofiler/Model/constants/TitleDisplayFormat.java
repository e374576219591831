/*
 * Title display choices: the title, the original title, or both, in that order.
 */
package com.fennevio.dvdprofiler.Model.constants;

public enum TitleDisplayFormat
{
    TitleDisplayFormatTitle,
    TitleDisplayFormatOriginal,
    TitleDisplayFormatBoth
}
