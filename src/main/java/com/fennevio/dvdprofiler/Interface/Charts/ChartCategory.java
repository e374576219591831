/*
 * Data categories a chart can show; ChartsCategoryDialogListener picks one by ordinal.
 */
package com.fennevio.dvdprofiler.Interface.Charts;

public enum ChartCategory
{
    Genres,
    Ratings,
    ProductionYears,
    ReleaseDates,
    MediaTypes,
    CountriesOfOrigin,
    Localities,
    PurchaseDates,
    Reviews
}
