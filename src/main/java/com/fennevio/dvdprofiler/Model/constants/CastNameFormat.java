/*
 * Two cast name format choices; FML has ordinal zero and LFM has one.
 */
package com.fennevio.dvdprofiler.Model.constants;

public enum CastNameFormat
{
    CastNameFormatFML,
    CastNameFormatLFM


}
