/*
 * A storage choice step with one button per storage place, each wired to a listener that gets this
 * fragment. The internal storage button always shows; each media card button shows only when
 * AppContext reports the matching storage.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.util.AppContext;

public class FragmentConnectionLocalStorage extends FragmentConnectionStep {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	View localStorageView = inflater.inflate(R.layout.view_conn_edit_storage, container, false);
    	
    	Button internalFolderBtn = (Button)localStorageView.findViewById(R.id.btnInternalStorage);
    	internalFolderBtn.setOnClickListener(new InternalStorageClickListener(this));
    	
    	Button sdcardInternalFolderBtn = (Button)localStorageView.findViewById(R.id.btnMediaCardInternal);
    	// GONE rather than INVISIBLE, so a missing card leaves no blank gap in the layout.
    	// Visibility is checked only once, when the view is built.
    	sdcardInternalFolderBtn.setVisibility(AppContext.isExternalStorageMounted() ? View.VISIBLE : View.GONE);
    	sdcardInternalFolderBtn.setOnClickListener(new LocalStorageInternalListener(this));
    	
    	Button sdcardExternalFolderBtn = (Button)localStorageView.findViewById(R.id.btnMediaCardExternal);
    	sdcardExternalFolderBtn.setVisibility(AppContext.hasExternalSdCard() ? View.VISIBLE : View.GONE);
    	sdcardExternalFolderBtn.setOnClickListener(new LocalStorageExternalListener(this));
    	
    	return localStorageView;
    } 
}
