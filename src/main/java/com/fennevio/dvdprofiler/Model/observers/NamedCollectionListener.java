/*
 * Extends CollectionListener with a callback that receives a collection's new name.
 */
package com.fennevio.dvdprofiler.Model.observers;

public interface NamedCollectionListener extends CollectionListener {
    void onCollectionRenamed(String newName);
}
