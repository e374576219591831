/*
 * Shows either a week of upcoming releases or the results of a given query URL as a list, and
 * opens a profile view for the row the user taps. onStart reads the fragment arguments and starts
 * a SearchUpcTask. readResults parses a binary result stream into a fresh adapter. openResult
 * chooses between the record already in the collection, a cached profile file, or a download whose
 * dialog onDetailsDownloaded closes. The week buttons move selectedDate and weekOffset together
 * and call loadResults, and the scroll position is captured in onPause, kept across recreation
 * through the bundle and reapplied in onResume.
 */
package com.fennevio.dvdprofiler.Interface.AddToCollection;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fennevio.dvdprofiler.Model.constants.CollectionType;
import com.fennevio.dvdprofiler.Model.DVD.DvdRecord;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.dialogs.LoadingDialog;
import com.fennevio.dvdprofiler.util.AppContext;
import com.fennevio.dvdprofiler.util.BinaryInputStream;
import com.fennevio.dvdprofiler.util.ListScrollHelper;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class FragmentAddSearchResults extends FragmentAddByRoot {

    ListView resultsList = null;
    /**
     * Decoded once for each fragment instance, when the instance is constructed.
     */
    Bitmap emptyCoverBitmap = AppContext.getInstance2().decodeRawBitmap(R.drawable.bg_empty_cover);
    /**
     * Stays null until openResult starts a download; onDetailsDownloaded dismisses it when it is
     * set.
     */
    public LoadingDialog loadingDialog = null;

    /**
     * Counts weeks from the current week. Each week button changes it by one while moving
     * selectedDate by seven days, and updateDateHeader turns it into the label.
     */
    int weekOffset = 0;
    Date selectedDate = null;

    ListScrollHelper resultsHelper;

    /**
     * -1 means no position has been captured yet, so onResume skips restoring.
     */
    private int savedListIndex = -1;
    private int savedListTop = 0;

    /**
     * Set from the upcoming argument in onStart; when true, readResults leaves the no-results
     * panel untouched.
     */
    private boolean upcomingMode = false;
    /**
     * Set from the browsing argument in onStart; when true, the Done item is left out of the menu.
     */
    private boolean browsingMode = false;

    public void showInternetError() {
        AppContext.showToastRes(getActivity(), R.string.please_check_internet_connection_and_try_again_);
    }

    public void showRetryError() {
        AppContext.showToastRes(getActivity(), R.string.please_check_internet_connection_and_try_again_);
    }

    @Override
    public View onCreateView(LayoutInflater p1, ViewGroup p2, Bundle p3) {
        // Starts at the beginning of the current week so that weekOffset 0 matches "This Week"; a
        // view made again (back from the locality picker) keeps the week shown with its offset.
        if (selectedDate == null) selectedDate = AppContext.getStartOfWeek();
        
        View v = p1.inflate(R.layout.view_list_online_list, p2, false);       
        
        resultsList = (ListView)v.findViewById(R.id.lvResults);
        
        resultsList.setOnItemClickListener(new ResultItemClickListener(this));
        
        Button btnPrevious = (Button)v.findViewById(R.id.btnPrevious);
        btnPrevious.setOnClickListener(new PreviousWeekClickListener(this));
        
        Button btnNext = (Button)v.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new NextWeekClickListener(this));
        
        Button btnAdd = findButtonIn(v, R.id.btnAddCustomEntry);
        btnAdd.setOnClickListener(new AddCustomEntryClickListener(this));
        
        ToggleButton tbDVD = (ToggleButton)v.findViewById(R.id.tbtnMediaDVD);
        ToggleButton tbBD = (ToggleButton)v.findViewById(R.id.tbtnMediaBD);
        // Both toggles start from their stored preference, which is on by default, and each
        // listener is given the opposite toggle.
        tbDVD.setChecked(AppContext.getPrefBoolean("TitleSearchDVD", true));
        tbBD.setChecked(AppContext.getPrefBoolean("TitleSearchBD", true));
        tbDVD.setOnCheckedChangeListener(new SearchDvdCheckListener(this, tbBD));
        tbBD.setOnCheckedChangeListener(new SearchBdCheckListener(this, tbDVD));
        
        AppContext.logMessage("onCreateView");
        
        return v;
    }
    
    @Override
    public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, com.actionbarsherlock.view.MenuInflater inflater) {
        // Ids 1 and 2 are the ones onOptionsItemSelected handles; this menu is only requested once
        // onStart has switched on upcoming mode.
        menu.add(0,1, 1, R.string.options).setIcon(R.drawable.action_settings).setShowAsAction(6);
        
        if (!browsingMode) {
        	menu.add(0,2, 2, R.string.done).setIcon(R.drawable.ic_action_done).setShowAsAction(6);
        }
        
        super.onCreateOptionsMenu(menu, inflater);
			}

    public void openResult(AdapterView p1, int position) {
        // The position is used directly as an index into the adapter currently set on the list.
        final DvdRecord item = (DvdRecord)((SearchResultsAdapter)resultsList.getAdapter()).getItem((int)position);
        
        final CollectionType colType = AppContext.getActiveDatabase().getCollectionType(item.upc);
        
        // A UPC already in the active database opens that record; otherwise the cached profile
        // file is used if it exists, and a download starts only when it does not.
        if (!colType.equals(CollectionType.CollectionTypeNone)) {
            openProfileView(item.upc, null);
        }
        else {
            File profile = new File(item.getDoiFile());
            if (profile.exists()) {
                openProfileView(null, item.getDoiFile());
            }
            else {
                // Kept in loadingDialog so that onDetailsDownloaded can dismiss it.
                loadingDialog = LoadingDialog.show(getActivity(), null, null, true);
                SearchTitleTask titleSearch = new SearchTitleTask(this);
                // The UPC travels in query, while the profile URL is the argument given to
                // execute.
                titleSearch.query = item.upc;
                titleSearch.execute(item.getProfileUrl());
            }
        }
    }

    public void readResults(BinaryInputStream inputStream) throws IOException {
        SearchResultsAdapter adapter = new SearchResultsAdapter(this, getActivity());
        // Each record is preceded by a flag byte, and any flag other than 1 ends the list. For
        // example, the bytes 1, record A, 1, record B, 0 give two rows.
        byte hasItem = inputStream.readByte();
        DvdRecord item;

        // records follow until one without a UPC
        while (hasItem == 1)
        {
            item = new DvdRecord(inputStream);
            if (item == null || TextUtils.isEmpty(item.upc)) break;
            // Looked up once per row at load time; openResult looks the type up again on tap
            // instead of reading this field.
            item.collectionType = AppContext.getActiveDatabase().getCollectionType(item.upc);
            adapter.add(item);
            hasItem = inputStream.readByte();
        }

        // The new adapter replaces whatever was shown, including the single DvdRecord(true) row
        // set by loadResults or onActivityCreated.
        resultsList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        
        // In upcoming mode an empty week leaves the no-results panel as it was.
        if (!upcomingMode) {
            if (adapter.getCount() == 0) {
                FragmentAddSearchResults.this.findView(R.id.pnlNoResults).setVisibility(View.VISIBLE);
            }
            else {
                FragmentAddSearchResults.this.findView(R.id.pnlNoResults).setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Refreshes the header for the new week, puts a single DvdRecord(true) row in a fresh adapter
     * and starts a SearchUpcTask for the upcoming URL built from selectedDate.
     */
    final void loadResults() {
        updateDateHeader();
        SearchResultsAdapter adapter;

        adapter = new SearchResultsAdapter(this, getActivity());
        adapter.add(new DvdRecord(true));
        resultsList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        new SearchUpcTask(this).execute(buildSearchUrl());        
    }
    
    /**
     * passthruUpc and passthruTitle are inherited from FragmentAddByRoot and passed on as the
     * activity's upc and title extras.
     */
    final void startCustomEntry() {
        Intent localActivity = new Intent(getActivity(), ActivityAddCustomEntry.class);
        localActivity.putExtra("upc", passthruUpc);
        localActivity.putExtra("title", passthruTitle);                
        startActivity(localActivity);
    }

    private void updateDateHeader() {
        
        String strDescription;
        
        // Offsets -1, 0 and 1 get fixed labels and the rest are counted, so -3 gives "3 Weeks Ago"
        // and 4 gives "In 4 Weeks".
        switch (weekOffset) {
            case -1: strDescription = "Last Week";
            break;
            case 0: strDescription = "This Week";
            break;
            case 1: strDescription = "Next Week";
            break;
            default:
                strDescription = weekOffset < 0 ? String.format("%d Weeks Ago", -weekOffset) :
                        String.format("In %d Weeks", weekOffset);
        }        
        
        // The range covers seven days, from selectedDate to six days later. It needs getView(), so
        // it only works after the view exists.
        String picText = String.format("%s - %s",
                                       AppContext.formatDateLong(selectedDate),
                                       AppContext.formatDateLong(AppContext.addDays(selectedDate, 6)));
        ((TextView)getView().findViewById(R.id.tvDateRange)).setText(picText);
        ((TextView)getView().findViewById(R.id.tvDateRangeDesc)).setText(strDescription);
    }

    private String buildSearchUrl() {
        // MediaType is 0 when both preferences are on. It is 1 whenever TitleSearchBD is off,
        // whatever TitleSearchDVD says, and 2 when only TitleSearchDVD is off.
        int mediaType = 0;
        if (!AppContext.getPrefBoolean("TitleSearchBD", true)) {
            mediaType = 1;
        }
        else if (!AppContext.getPrefBoolean("TitleSearchDVD", true)) {
        	mediaType = 2;
        }
        // The -1 fallback is the same id that FragmentSelectLocality gives its any-locality row.
        int localityID = AppContext.getPrefInt("DefaultLocality", -1);
        String result = String.format("%sdvdpro/upcoming/iPhone/iPhoneUpcoming.aspx?ShowDate=%s&MediaType=%d&LocalityID=%d", "http://www.catalog-service.example/",
                AppContext.formatDateUs(selectedDate),
                mediaType,
                localityID);
        return result;
    }

    /**
     * Null bytes mean the download failed and show a toast; otherwise the bytes are saved as the
     * cached profile for the UPC and opened from that file.
     */
    public void onDetailsDownloaded(String upc, byte[] bytes) {
        if (loadingDialog != null) loadingDialog.dismiss();
        if (bytes == null) {
            showRetryError();
        }
        else {
            String infoPath = DvdRecord.saveIfo(bytes, upc);
            openProfileView(null, infoPath);
        }
    }

    /**
     * Callers here pass either a UPC or a cache file name, never both, leaving the other extra
     * null.
     */
    public void openProfileView(String upc, String cacheFileName) {
        Intent localActivity = new Intent(getActivity(), ActivityAddProfileView.class);
        localActivity.putExtra("upc", upc);
        localActivity.putExtra("cacheFileName", cacheFileName);
        startActivity(localActivity);
    }

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean result = false;
		
		// Ids not handled here leave result false, so the tap is reported as unhandled.
		switch (item.getItemId())
		{
			case 1: {			
				// options
				View pnlOptions = getView().findViewById(R.id.pnlMoreOptions);
				// Each tap of the options item flips the panel between shown and hidden.
				if (pnlOptions.getVisibility() == View.VISIBLE) {
					pnlOptions.setVisibility(View.GONE);
				}
				else {
					pnlOptions.setVisibility(View.VISIBLE);
					}
				result = true;
			} break;
			case 2: {
				// done
				getActivity().finish ();
				result = true;
			} break;
		}
		
		return result;
				}
		
	
	@Override
	public void onLocalityPicked(int localityID) {
		// Only defers to FragmentAddByRoot; nothing is reloaded here.
		super.onLocalityPicked(localityID);
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    
        AppContext.logMessage("onActivityCreated");

	    SearchResultsAdapter adapter = new SearchResultsAdapter(this, getActivity());
	    
	    if (savedInstanceState != null) {
	        // Restores the scroll position saved in onSaveInstanceState so onResume can reapply it.
	        savedListIndex = savedInstanceState.getInt("listIndex");
	        savedListTop = savedInstanceState.getInt("listTop");
	    }
	    
	    // The list shows this single DvdRecord(true) row until readResults sets a new adapter.
	    adapter.add(new DvdRecord(true));

        // resultsList comes from onCreateView, which runs before onActivityCreated.
        resultsHelper = new ListScrollHelper(resultsList);
        resultsList.setAdapter(adapter);
	}
	
	@Override
	public void onStart() {
	    
	    AppContext.logMessage("onStart");
	    
	    updateDateHeader();
	    
	    
	    // Arguments must be set, since getBoolean is called on them. In upcoming mode the URL is
	    // built here; otherwise a queryURL string argument is required.
	    Bundle args = getArguments();	    
        String queryURL;
        
        // A missing browsing key reads as false, so the Done item is shown.
        browsingMode = args.getBoolean("browsing");
        
        if (args.getBoolean("upcoming")) {
            upcomingMode = true;
            queryURL = buildSearchUrl();
            getActivity().setTitle(R.string.add_upcoming);
            getView().findViewById(R.id.pnlUpcomingControls).setVisibility(View.VISIBLE);
            // The options menu is only turned on in upcoming mode, so ids 1 and 2 only appear
            // there.
            setHasOptionsMenu(true);
        }
        else {
            queryURL = args.getString("queryURL");
        }
        
        AppContext.logMessage("query starting, queryURL:" + queryURL);
        
        // Runs on every onStart, so coming back to this fragment fetches the results again.
        new SearchUpcTask(this).execute(queryURL);
	    
	    super.onStart();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    // save scroll pos        
	    
	    outState.putInt("listIndex", savedListIndex);
	    outState.putInt("listTop", savedListTop);
	    
	    super.onSaveInstanceState(outState);
	}

    @Override
    public void onResume() {
        super.onResume();

        // Skipped when no position was ever captured.
        if (savedListIndex != -1) {
            resultsList.setSelectionFromTop(savedListIndex, savedListTop);
        }
    }
    
    @Override
    public void onPause() {
    
        super.onPause();
        
        try {
            // Records the first visible row and the top pixel of its view, which is negative when
            // the row is partly scrolled off. For example, row 12 sitting 30 px above the list top
            // gives index 12 and top -30, and setSelectionFromTop puts it back at the same spot.
            savedListIndex = resultsList.getFirstVisiblePosition();
            
            View cellView = resultsList.getChildAt(0);
            savedListTop = cellView != null ? cellView.getTop() : 0;
        }
        catch (Throwable ex) {
            ex.printStackTrace();
        }
    }


}
