/*
 * List display styles, from Simple at ordinal zero to DetailsFilmography at four.
 */
package com.fennevio.dvdprofiler.Model.constants;

public enum ListDisplay
{
    ListDisplaySimple,
    ListDisplayDetails,
    ListDisplayThumbnails,
    ListDisplaySplitView,
    ListDisplayDetailsFilmography

}
