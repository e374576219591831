/*
 * Lists every filter set file in the filter sets folder and lets the user pick one, manage them,
 * or export them all. Outside editing, a tap posts event 4 with the set's path and pops back to
 * the fragment below; in editing, a tap opens FragmentFilterSetTasks for that file. The "editMode"
 * argument is read once and sets the starting editing state; menu items switch editing on and off
 * and rebuild the menu. The adapter is rebuilt from disk on every start and on event 3, which the
 * name screen posts after saving.
 */
package com.fennevio.dvdprofiler.Interface.Filters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.fennevio.dvdprofiler.util.AppContext;
import com.fennevio.dvdprofiler.util.BinaryOutputStream;
import com.fennevio.dvdprofiler.Model.Collection.CollectionFilter2;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.VisualComponents.RootFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;

public class FragmentFilterSetList extends RootFragment {
	
	private ListView listView = null;
	/**
	 * When true, editing starts on and the menu offers no Done item, so the list cannot leave
	 * editing.
	 */
	private boolean editMode = false;
	/**
	 * Chooses both which menu items appear and whether a row tap picks a set or opens its tasks.
	 */
	boolean editing = false;
	/**
	 * Limits reading the arguments to the first onStart, so a restart does not undo an editing
	 * state changed through the menu.
	 */
	private boolean initialized = false;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.view_list_collection, container, false);
		listView = (ListView) view.findViewById(R.id.view_list);
		listView.setOnItemClickListener(new FilterSetListItemClickListener(this));
		
		getActivity().setTitle(R.string.filter_sets);
		
		return view;
	}
	/**
	 * Subscribes to event 3 so the list can be reloaded after a set is saved.
	 */
	@Override
	public void onEvent(int eventType, String params) {
		// Event 3 is posted after a set is saved by name; the sets are reloaded into a new adapter.
		if(eventType == 3) {
			FilterSetListAdapter adapter = new FilterSetListAdapter(this, getActivity());
			loadSets(adapter);
			listView.setAdapter(adapter);
		}
		
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		registerFragment(3);
		
		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();	
		// Menu ids: 1 is email export, 2 is add, 3 is edit and 4 is done, matched in
		// onOptionsItemSelected. Flag 1 is SHOW_AS_ACTION_IF_ROOM.
		if(editing) {		

			MenuItem emailMenuItem = menu.add(0, 1, 1, R.string.send_via_email);
			emailMenuItem.setIcon(R.drawable.content_new_email).setShowAsAction(1);
			MenuItem addMenuItem = menu.add(0, 2, 2, R.string.add);
			addMenuItem.setIcon(R.drawable.menu_add).setShowAsAction(1);
			
			if(!editMode) {
				MenuItem doneMenuItem = menu.add(0, 4, 3, R.string.done);
				doneMenuItem.setIcon(R.drawable.ic_action_done).setShowAsAction(6);
			}
		} else {
			MenuItem editMenuItem = menu.add(0, 3, 1, R.string.edit);
			editMenuItem.setIcon(R.drawable.menu_content_edit).setShowAsAction(2);
		}
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
		// The adapter is fetched before the switch; cases 3 and 4 redraw its rows after editing
		// changes.
		FilterSetListAdapter adapter = (FilterSetListAdapter) listView.getAdapter();
		switch(item.getItemId()) {
		
		case 1:
			exportSets();
			break;
		case 2:			
			createSet();
			break;
		case 3:
			editing = true;
			// Rebuilding the menu calls onCreateOptionsMenu again, which swaps Edit for the
			// editing items or back.
			getSherlockActivity().supportInvalidateOptionsMenu();
			adapter.notifyDataSetChanged();
			break;
		case 4:
			editing = false;
			getSherlockActivity().supportInvalidateOptionsMenu();
			adapter.notifyDataSetChanged();
			break;
			
		default:
			returnValue = false;
			break;
		}
		
		return returnValue;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		if(!initialized) {
			initialized = true;
			
			Bundle bundle = getArguments();
			
			if(bundle != null) {
				editMode = bundle.getBoolean("editMode");
				editing = editMode;
			}
		}
		
		// Sets are reread from disk on every start, so changes made in the name or tasks screens
		// show on return.
		FilterSetListAdapter adapter = new FilterSetListAdapter(this, getActivity());
		loadSets(adapter);
		setHasOptionsMenu(true);
		listView.setAdapter(adapter);
	}
	
	
	/**
	 * Loads every set file in the folder and writes them into one deflate-compressed file,
	 * FilterSets.invelosdpfs, at the storage root. The file holds an int count followed by each
	 * set's writeTo output, and is then offered through an ACTION_SEND chooser.
	 */
	private void exportSets() {
		File filterSetsFolder = new File(AppContext.getFilterSetsDir());
		String[] setFileList = filterSetsFolder.list();
		
		// With no set files, only an explanatory dialog is shown and nothing is written.
		if(setFileList.length == 0) {
			AlertDialog.Builder createFilterSetComplete = new AlertDialog.Builder(getActivity());
			createFilterSetComplete.setTitle(R.string.filter_set_export)
			.setMessage(R.string.after_created_filter_sets)
			.setPositiveButton(R.string.ok, null)
			.show();
		} else {
			File rootPath = Environment.getExternalStorageDirectory();
	
			// Falls back to getExternalSdCardPath when the primary external storage is absent; if
			// neither exists, a toast is shown instead.
			if(rootPath == null || !rootPath.exists()) {
				rootPath = new File(AppContext.getExternalSdCardPath());
			}
			if(rootPath == null || !rootPath.exists()) {
				AppContext.showToastRes(getActivity(), R.string.unable_to_select_a_media_path_);
			} else {
				File filterSetsPreferenceFile = new File(rootPath, "FilterSets.invelosdpfs");
				
				try {
					FileOutputStream fileOutputStream = new FileOutputStream(filterSetsPreferenceFile);
					DeflaterOutputStream deflaterOutputStream = new DeflaterOutputStream(fileOutputStream);
					BinaryOutputStream outputStream = new BinaryOutputStream(deflaterOutputStream);
					// The count comes from the folder listing, before any set is loaded; a set
					// that fails to load aborts the whole export through the catch below.
					outputStream.writeInt(setFileList.length);
					for(String setFile : setFileList) {
						String fileName = new File(AppContext.getFilterSetsDir(), setFile).toString();
						CollectionFilter2 filterSet = new CollectionFilter2();
						filterSet.loadFromFile(fileName);
						filterSet.writeTo(outputStream);
					}
					// DeflaterOutputStream.close writes the remaining compressed data, so the
					// streams are closed outermost first and before the file is attached.
					outputStream.close();
					deflaterOutputStream.close();
					fileOutputStream.close();
					
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					final String BINARY_MIME_TYPE = "application/binary";
					emailIntent.setType(BINARY_MIME_TYPE);
					// The export file is attached as a file Uri in EXTRA_STREAM.
					emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(filterSetsPreferenceFile));
					
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, AppContext.getString2(R.string.dvd_profiler_filter_sets));
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, AppContext.getString2(R.string.this_file_contains_filter_sets_for_use_in_dvd_profiler_for_ios_android_));
					
					startActivity(Intent.createChooser(emailIntent, AppContext.getString2(R.string.send_filter_sets_)));
				
				} catch(Exception e) {
					e.printStackTrace();
					AppContext.showToastRes(getActivity(),  R.string.unable_to_export_filter_sets_);
				}
			}
			
		}
	}

	/**
	 * Adds one CollectionFilter2 per file in the folder, in File.list order, which is not
	 * guaranteed to be sorted; a file that fails to load is logged and left out.
	 */
	private void loadSets(FilterSetListAdapter adapter) {
		File filterSetsFolder = new File(AppContext.getFilterSetsDir());
		String[] setFileList = filterSetsFolder.list();
		
		for(String setFile : setFileList) {
			CollectionFilter2 filterSet = new CollectionFilter2();
			try {
				filterSet.loadFromFile(new File(AppContext.getFilterSetsDir(), setFile).toString());
				adapter.add(filterSet);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	
	private void createSet() {
		openNewSetName();
		
	}
	
	private void openNewSetName() {
		FragmentFilterSetName detailFragment = new FragmentFilterSetName();
		Bundle bundle = new Bundle();
		// An empty setFileName, rather than a path, tells FragmentFilterSetName that this is a new
		// set.
		bundle.putString("setFileName", "");
		detailFragment.setArguments(bundle);		
		AppContext.replaceFragment(this, detailFragment);
		
	}
	
	/**
	 * Outside editing, the chosen path goes out as event 4 and the back stack is popped, returning
	 * to the fragment below, such as FragmentFilterList, which listens for that event.
	 */
	void onSetClicked(AdapterView adapterView, int position) {
		FilterSetListAdapter adapter = (FilterSetListAdapter) adapterView.getAdapter();
		CollectionFilter2 filterSet = (CollectionFilter2) adapter.getItem(position);
		if(editing) {
			showTasks(filterSet.filePath);
		} else {
			postEvent(4, filterSet.filePath);
			getFragmentManager().popBackStack();
		}
	}
	
	private void showTasks(String filePath) {
		FragmentFilterSetTasks detailFragment = new FragmentFilterSetTasks();
		Bundle bundle = new Bundle();
		// The tasks screen reads the set itself from setFileName in its own onStart.
		bundle.putString("setFileName", filePath);
		detailFragment.setArguments(bundle);
		
		AppContext.replaceFragment(this, detailFragment);
	}
}
