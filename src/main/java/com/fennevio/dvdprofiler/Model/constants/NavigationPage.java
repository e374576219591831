/*
 * Seven navigation pages, CategoryList first at ordinal zero and Charts last at six.
 */
package com.fennevio.dvdprofiler.Model.constants;

public enum NavigationPage
{
    CategoryList,
    CollectionList,
    CollectionBrowse,
    DatabaseList,
    Settings,
    Browse,
    Charts
}
