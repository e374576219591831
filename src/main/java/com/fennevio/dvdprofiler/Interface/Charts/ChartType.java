package com.fennevio.dvdprofiler.Interface.Charts;

// The list of chart types
enum ChartType
{
    Bar,
    Area,
    Pie
}
