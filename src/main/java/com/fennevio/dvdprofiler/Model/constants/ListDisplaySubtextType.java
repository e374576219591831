/*
 * Subtext modes, automatic, none or custom, with Auto at ordinal zero.
 */
package com.fennevio.dvdprofiler.Model.constants;

public enum ListDisplaySubtextType
{
    ListDisplaySubtextTypeAuto,
    ListDisplaySubtextTypeNone,
    ListDisplaySubtextTypeCustom;

}
