package com.fennevio.dvdprofiler.Model.Collection;

import com.fennevio.dvdprofiler.Model.constants.CollectionType;
import com.fennevio.dvdprofiler.Model.constants.SortOrder;

import java.util.ArrayList;

/**
 * What one load of the collection list asks for, taken from the list screen when the load starts,
 * so the background query does not read values the screen changes meanwhile.
 */
public class CollectionQuery {
    /**
     * Starts as CollectionTypeNone, so a query that never sets a type asks for none.
     */
    public CollectionType collectionType = CollectionType.CollectionTypeNone;
    /** Profile id of a box set whose contents are listed, or null. */
    public String parentUpc;
    /** SQL condition of a browse value, or null. */
    public String browseFilter;
    /** Profile ids of a filmography as the credit lists give them ("'a','b'"), or null. */
    public String filmographyUpcs;
    public String searchText;
    /** The CollectionFilter items of the active filters. */
    public ArrayList filters = new ArrayList();
    /**
     * Left unchanged, a query asks for title order, ascending.
     */
    public SortOrder sortOrder = SortOrder.ByTitle;
    public boolean ascending = true;
}
