/*
 * Click handler for choosing internal storage: it records InternalStorage as the storage location
 * on the fragment's connection object, then adds FragmentConnectionName to continue setup.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.view.View;

import com.fennevio.dvdprofiler.Model.constants.StorageLocation;

class InternalStorageClickListener implements View.OnClickListener
{
    final FragmentConnectionLocalStorage storage;

    InternalStorageClickListener(FragmentConnectionLocalStorage aStorage)
    {
        storage = aStorage;
    }

    @Override
    public void onClick(View aView)
    {
        storage.connection.storageLocation = StorageLocation.InternalStorage;
        storage.addFragmentWithEntry(new FragmentConnectionName());
    }
}
