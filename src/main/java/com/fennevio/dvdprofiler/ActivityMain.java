package com.fennevio.dvdprofiler;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.fennevio.dvdprofiler.Interface.InitialInterview.ActivityInitialInterview;
import com.fennevio.dvdprofiler.Model.Collection.CollectionFilter2;
import com.fennevio.dvdprofiler.VisualComponents.RootSlidingFragmentActivity;
import com.fennevio.dvdprofiler.util.AppContext;
import com.fennevio.dvdprofiler.util.BinaryInputStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Launcher: the navigation menu slides out from behind, the category list is in front. With no
 * database yet the first-run interview opens first. A received filter-set file is offered for
 * import.
 */
public class ActivityMain extends RootSlidingFragmentActivity {

    /**
     * Matched in onActivityResult; any other request code passes through untouched.
     */
    private static final int REQUEST_INTERVIEW = 1;
    /**
     * Set in onActivityResult and acted on in onResume. onActivityResult runs before the activity
     * is resumed, when fragment transactions can be refused.
     */
    private boolean interviewDone = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Every screen reads AppContext, so it is set up before any fragment is restored.
        AppContext.initialize(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setBehindContentView(R.layout.menu_frame);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            // The menu and first screen are added only on a fresh start; a restore brings back the
            // fragments that were there.
            getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new FragmentNavMenu()).commit();
            if (AppContext.getActiveDatabase() == null) {
                // The connection screens finish the interview instead of asking while this is set.
                AppContext.getInstance2().initialSetup = true;
                startActivityForResult(new Intent(this, ActivityInitialInterview.class), REQUEST_INTERVIEW);
            } else {
                AppContext.showFragment(this, new FragmentCollectionCategoryList());
            }
            // The intent's data is the received filter-set file. It is null on a normal launch,
            // which offers nothing.
            offerFilterSetImport(getIntent().getData());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_INTERVIEW) {
            // Any result, cancel included, ends the interview. onResume decides what follows by
            // whether a database now exists.
            interviewDone = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (interviewDone) {
            interviewDone = false;
            // Cleared only once the interview has come back, so the connection screens keep
            // finishing it until then.
            AppContext.getInstance2().initialSetup = false;
            // Leaving the interview without a database leaves nothing to show.
            if (AppContext.getActiveDatabase() == null) {
                finish();
            } else {
                AppContext.showFragment(this, new FragmentCollectionCategoryList());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home button opens and closes the sliding menu rather than going up.
            toggle();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Add keeps the filter sets there are, Replace deletes them first.
     */
    private void offerFilterSetImport(Uri file) {
        if (file == null) {
            return;
        }
        // The URI travels as a string to the click listeners and is parsed back in
        // onNameConfirmed.
        String name = file.toString();
        new AlertDialog.Builder(this)
                .setTitle(R.string.filter_sets)
                .setMessage(R.string.import_filter_sets_)
                .setPositiveButton(R.string.add, new MainConfirmClickListener(this, name))
                .setNeutralButton(R.string.replace, new DeleteFileClickListener(this, name))
                .setNegativeButton(R.string.cancel, new NoOpClickListener(this))
                .show();
    }

    /**
     * Imports the filter sets of a file written by the filter-set export: deflated, a count, then
     * each set as CollectionFilter2 writes it. Each set is saved as a new filter-set file.
     */
    void onNameConfirmed(String name) {
        try {
            InputStream stream = getContentResolver().openInputStream(Uri.parse(name));
            BinaryInputStream reader = AppContext.inflateToReader(stream);
            // The source is closed before the reader is used, so inflateToReader must have taken
            // everything it needs by then.
            stream.close();
            // A count of 0 imports nothing and still reports success.
            int count = reader.readInt();
            for (int i = 0; i < count; i++) {
                CollectionFilter2 filterSet = new CollectionFilter2();
                filterSet.readFrom(reader);
                filterSet.saveToDefaultFile();
            }
            AppContext.showToastRes(this, R.string.filter_sets_imported);
        } catch (IOException e) {
            e.printStackTrace();
            AppContext.showToastRes(this, R.string.unable_to_import_filter_sets_);
        }
    }
}
