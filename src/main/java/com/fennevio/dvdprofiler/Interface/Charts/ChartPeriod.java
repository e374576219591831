/*
 * Three grouping periods for charts: by week, month or year.
 */
package com.fennevio.dvdprofiler.Interface.Charts;

enum ChartPeriod
{
    ByWeek,
    ByMonth,
    ByYear
}
