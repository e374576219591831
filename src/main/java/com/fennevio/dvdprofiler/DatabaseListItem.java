/*
 * Holds one row of the database picker: a type code (0 header, 1 button, 2 database), the header
 * label and, for database rows, the database itself.
 */
package com.fennevio.dvdprofiler;

import com.fennevio.dvdprofiler.Model.sync.CollectionSync;

public class DatabaseListItem {
    final FragmentDatabaseList fragment;
    public CollectionSync database;
    String label;
    public int type;

    public DatabaseListItem(FragmentDatabaseList databaseList, CollectionSync collectionSync, int type, String label) {
        this.database = null;
        this.type = -1;
        this.label = null;
        this.fragment = databaseList;
        this.database = collectionSync;
        this.type = type;
        this.label = label;
    }
}
