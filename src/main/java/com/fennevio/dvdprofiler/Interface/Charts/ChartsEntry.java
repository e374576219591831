/*
 * One chart item with a label and a count, starting empty and zero.
 */
package com.fennevio.dvdprofiler.Interface.Charts;

class ChartsEntry
{
    final FragmentCharts owner;
    public String label;
    public int count;

    ChartsEntry(FragmentCharts frag)
    {
        owner = frag;
        label = "";
        count = 0;
    }
}
