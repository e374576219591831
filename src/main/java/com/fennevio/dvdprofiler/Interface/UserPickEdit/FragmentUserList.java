/*
 * Shows the database's users in a list and, depending on DisplayType, lets the person pick one
 * gift giver, several watchers or one borrower, or switch into editing users. onStart reads the
 * mode and an optional upc from the arguments, shows the matching panel, installs the adapter and
 * calls reloadUsers to fill it; the small listener classes call back into the package-private
 * fields and methods. Picks in WatchedBy and LoanTo become a ChangeEntry recorded against the DVD,
 * after which the DVD is reloaded, saved and the activity finishes. Notes, date, filter and
 * multi-select survive recreation through the saved-instance bundle.
 */
package com.fennevio.dvdprofiler.Interface.UserPickEdit;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.fennevio.dvdprofiler.Model.DVD.DVDProfile;
import com.fennevio.dvdprofiler.Model.DVD.DVDUser;
import com.fennevio.dvdprofiler.Model.DVD.DVDUserManager;
import com.fennevio.dvdprofiler.Model.constants.ChangeType;
import com.fennevio.dvdprofiler.Model.sync.ChangeEntry;
import com.fennevio.dvdprofiler.Model.sync.ChangeLog;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.VisualComponents.RootFragment;
import com.fennevio.dvdprofiler.util.AppContext;

import java.util.ArrayList;
import java.util.Date;

public class FragmentUserList extends RootFragment
{
    public ListView userListView = null;
    /**
     * Current mode; it can switch to Edit and back at run time, while initialType keeps the mode
     * given in the arguments.
     */
    DisplayType displayType;
    private DisplayType initialType;
    /**
     * Must be set by the host before a GiftFrom row is tapped, because onItemClicked calls it
     * without a null check.
     */
    public UserSelectionListener callback = null;

    /**
     * Loaded from the upc argument in onStart and stays null without one; WatchedBy filtering and
     * recordSelection read it, so those modes need a upc.
     */
    private DVDProfile dvd = null;
    /**
     * onStart sets this true for WatchedBy and false for GiftFrom and LoanTo; when true, taps
     * toggle rows and the Done item records them.
     */
    private boolean multiSelect = false;

    /**
     * Defaults to today; dateInitialized marks that a date was restored or already defaulted, so
     * onStart's one-week loan default does not overwrite it.
     */
    Date selectedDate = AppContext.getToday();
    private boolean dateInitialized = false;
    /**
     * Text from the notes dialog, stored as the entry text of a WatchedBy record.
     */
    String selectedNotes = "";

    /**
     * Set by the rating toggle; in WatchedBy mode it hides users not eligible for the DVD's rating
     * age and adult flag.
     */
    boolean filterByRating = false;

    /**
     * isSelected marks the picked users. This returns true once any listed
     * user carries it, and false for an empty list.
     */
    private boolean hasSelection()
    {
        boolean returnValue = false;

        // Only the adapter's rows are checked, so a selected user hidden by the current filter
        // does not count here.
        UserListAdapter adapter = (UserListAdapter)userListView.getAdapter();
        for (int n = 0; n < adapter.getCount(); n++)
        {
            DVDUser user = (DVDUser)adapter.getItem(n);

            if (user.isSelected == true)
            {
                returnValue = true;
                break;
            }
        }

        return returnValue;
    }

    // Selects all mature users, or deselects them if any of them is already selected.
    final void toggleSelected()
    {
        UserListAdapter adapter = (UserListAdapter)userListView.getAdapter();

        // Example: with mature users A selected and B not, toggleValue becomes true and both end
        // up deselected; with neither selected, both become selected. Users who are not mature
        // keep their state.
        boolean toggleValue = false;
        for (int n = 0; n < adapter.getCount(); n++)
        {
            DVDUser user = (DVDUser)adapter.getItem(n);

            if (user.mature && user.isSelected)
            {
                toggleValue = true;
                break;
            }
        }

        for (int n = 0; n < adapter.getCount(); n++)
        {
            DVDUser user = (DVDUser)adapter.getItem(n);

            if (user.mature)
            {
                user.isSelected = toggleValue == false;
            }
        }

        // The adapter redraws the check marks, and the menu is rebuilt so Done appears or
        // disappears with the selection.
        adapter.notifyDataSetChanged();
        getSherlockActivity().supportInvalidateOptionsMenu();
    }

    final void showNotesDialog()
    {
        // A new EditText is built on each call and prefilled with selectedNotes; only the OK
        // button writes back, so cancel discards edits.
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(R.string.notes);

        EditText input = new EditText(getActivity());
        input.setText(selectedNotes);
        alert.setView(input);

        alert.setPositiveButton(R.string.ok, new NotesSaveListener(this, input));
        alert.setNegativeButton(R.string.cancel, new CancelClickListener(this));

        alert.show();
    }

    final void showDatePicker()
    {
        // These parts go straight into the platform dialog, which counts months from zero, so the
        // helpers must use the same numbering.
        int year = AppContext.getYear(selectedDate);
        int month = AppContext.getMonth(selectedDate);
        int day = AppContext.getDayOfMonth(selectedDate);

        DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DateSetListener(this), year, month, day);
        dialog.show();
    }

    final void updateDateText()
    {
        // Only WatchedBy and LoanTo have a date label; other modes leave the views alone. It uses
        // getView, so it needs the view to exist.
        if (displayType.equals(DisplayType.WatchedBy))
        {
            Button btnChange = (Button)getView().findViewById(R.id.btnWatchDate);
            btnChange.setText(AppContext.formatDateLong(selectedDate));
        }
        else if (displayType.equals(DisplayType.LoanTo))
        {
            TextView tv = (TextView)getView().findViewById(R.id.tvLoanDue);
            tv.setText(String.format(AppContext.getString2(R.string.due_s), AppContext.formatDateLong(selectedDate)));
        }
    }

    final void reloadUsers()
    {
        UserListAdapter adapter = (UserListAdapter)userListView.getAdapter();
        // ArrayAdapter's clear and add notify the list by default, so no explicit refresh follows
        // the rebuild.
        adapter.clear();

        DVDUserManager userManager = AppContext.getActiveDatabase().getDvdProfile();
        // Sorting first makes the rows appear in the manager's sort order.
        userManager.sortUsers();

        if (displayType.equals(DisplayType.WatchedBy))
            userManager.applyLastWatched(dvd);
        else
            userManager.clearLastWatched();

        for (DVDUser user : (ArrayList<DVDUser>)userManager.users)
        {
            // GiftFrom and Edit list every user, LoanTo only visible users, and WatchedBy only
            // enabled users, further limited to users eligible for the DVD's rating when
            // filterByRating is on.
            switch (displayType)
            {
                case GiftFrom:
                case Edit:
                {
                    adapter.add(user);
                    break;
                }

                case LoanTo:
                {
                    if (user.visible == true)
                        adapter.add(user);
                    break;
                }

                case WatchedBy:
                {
                    if (user.enabled == true && (filterByRating == false || user.isEligible((short)dvd.ratingAge, dvd.isAdultRated())))
                        adapter.add(user);
                    break;
                }
            }
        }
    }

    @Override
    public View findView(int id)
    {
        return getView().findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Only wires listeners here; the mode is not known until onStart, which sets panel
        // visibility and the list. Both date buttons open the same picker.
        View v = inflater.inflate(R.layout.view_list_users, container, false);

        ToggleButton cbFilterRating = (ToggleButton)v.findViewById(R.id.tbtnFilterByRating);
        cbFilterRating.setOnCheckedChangeListener(new FilterCheckListener(this));

        Button btnChange = (Button)v.findViewById(R.id.btnWatchDate);
        btnChange.setOnClickListener(new DateClickListener(this));

        btnChange = (Button)v.findViewById(R.id.btnLoanDueChange);
        btnChange.setOnClickListener(new LoanDateClickListener(this));

        ImageButton btnNotes = (ImageButton)v.findViewById(R.id.ibtnWatchNotes);
        btnNotes.setOnClickListener(new NotesClickListener(this));

        btnNotes = (ImageButton)v.findViewById(R.id.ibtnWatchAutoselect);
        btnNotes.setOnClickListener(new AutoselectClickListener(this));

        return v;
    }

    @Override
    public void onEvent(int type, String data)
    {
        // Every incoming event, whatever its type or data, rebuilds the list.
        reloadUsers();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Restores state written by onSaveInstanceState; setting dateInitialized keeps onStart
        // from replacing the restored date with the loan default.
        if (savedInstanceState != null)
        {
            filterByRating = savedInstanceState.getBoolean("filterByRating");
            multiSelect = savedInstanceState.getBoolean("multiSelect");
            selectedNotes = savedInstanceState.getString("selectedNotes");
            // If no date was saved, getLong returns 0 and the date becomes the epoch.
            selectedDate = new Date(savedInstanceState.getLong("selectedDate"));
            dateInitialized = true;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Item ids must match onOptionsItemSelected: 1 enters Edit mode, 2 adds a user, 0 is Done.
        // Show-as-action 2 means always, and 6 adds with-text.
        menu.clear();

        if (displayType.equals(DisplayType.Edit) == false)
            menu.add(0, 1, 0, "").setIcon(R.drawable.menu_content_edit).setShowAsAction(2);
        else
            menu.add(0, 2, 0, "").setIcon(R.drawable.menu_add).setShowAsAction(2);

        // Done shows in Edit mode so it can be left, or in multi-select once a listed row is
        // selected.
        if (displayType.equals(DisplayType.Edit) || (multiSelect == true && hasSelection()))
            menu.add(0, 0, 1, R.string.done).setIcon(R.drawable.ic_action_done).setShowAsAction(6);

        super.onCreateOptionsMenu(menu, inflater);
    }

    public void openUserEditor(DVDUser user)
    {
        // Used for Edit-mode row taps and for the add item, which passes a fresh DVDUser.
        FragmentEditUser fragment = new FragmentEditUser();
        fragment.setUser(user);
        AppContext.replaceFragment(this, fragment);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean returnValue = true;

        switch (item.getItemId())
        {
            case 0:
            {
                // Done in Edit mode finishes the activity when the screen was opened for editing;
                // otherwise it returns to the original picking mode and rebuilds the menu and
                // list.
                if (displayType.equals(DisplayType.Edit) == true)
                {
                    if (initialType.equals(DisplayType.Edit) == true)
                    {
                        getActivity().finish();
                    }
                    else
                    {
                        displayType = initialType;
                        getSherlockActivity().supportInvalidateOptionsMenu();
                        reloadUsers();
                    }
                }
                else
                    recordSelection();
                break;
            }
            case 1:
            {
                displayType = DisplayType.Edit;
                getSherlockActivity().supportInvalidateOptionsMenu();
                reloadUsers();
                break;
            }
            case 2:
            {
                DVDUser user = new DVDUser();
                openUserEditor(user);
                break;
            }
            default:
            {
                returnValue = false;
                break;
            }
        }

        return returnValue;
    }

    @Override
    public Button findButton(int id)
    {
        return (Button)getView().findViewById(id);
    }

    public void recordSelection()
    {
        // GiftFrom does nothing here, since that mode reports through callback instead. LoanTo
        // stores the due date and today's date; WatchedBy stores the chosen date and notes.
        if (displayType.equals(DisplayType.GiftFrom) == false)
        {
            AppContext.getInstance2().profileReloadPending = true;

            ChangeEntry entry = new ChangeEntry();
            if (displayType.equals(DisplayType.LoanTo))
            {
                entry.type = ChangeType.ChangeTypeLoanTo;
                entry.dueDate = selectedDate;
                entry.watchDate = new Date();
            }
            else if (displayType.equals(DisplayType.WatchedBy))
            {
                entry.type = ChangeType.ChangeTypeAddWatchedBy;
                entry.watchDate = selectedDate;
                entry.text = selectedNotes;
            }

            DVDUserManager userManager = AppContext.getActiveDatabase().getDvdProfile();
            // The manager's full list is walked, not the adapter, so a selected user hidden by
            // filtering is still recorded. Each selected user adds a first-name key and a matching
            // last-name value.
            for (DVDUser user : (ArrayList<DVDUser>)userManager.users)
            {
                if (user.isSelected == false)
                    continue;

                entry.keys.add(user.firstName);
                entry.values.add(user.lastName);

                // LoanTo keeps only the first selected user in list order.
                if (displayType.equals(DisplayType.LoanTo))
                {
                    break;
                }
            }

            // Requires a DVD loaded from the upc argument. The record is logged, reloaded and
            // saved in that order before the activity closes.
            ChangeLog.recordChange(entry, dvd.profileId);

            dvd = AppContext.getActiveDatabase().loadDvdRecord(dvd.profileId, false);

            AppContext.getActiveDatabase().saveDvd(dvd, true, dvd);

            getActivity().finish();
        }
    }

    @Override
    public TextView findTextView(int id)
    {
        return (TextView)getView().findViewById(id);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Runs on every start, so the DVD, mode and adapter are rebuilt each time and a switch
        // into Edit mode returns to the argument's mode.
        userListView = (ListView)getView().findViewById(R.id.lvUsers);
        userListView.setOnItemClickListener(new ItemClickListener(this));

        Bundle args = getArguments();
        String upc = args.getString("upc");
        if (TextUtils.isEmpty(upc) == false)
            dvd = AppContext.getActiveDatabase().loadDvdRecord(upc, false);

        // The int argument is a DisplayType ordinal; for example 2 gives LoanTo and 3 gives Edit.
        displayType = DisplayType.values()[args.getInt("displayType")];

        initialType = displayType;

        DVDUserManager userManager = AppContext.getActiveDatabase().getDvdProfile();
        switch (displayType)
        {
            case Edit:
            {
                break;
            }
            case GiftFrom:
            {
                multiSelect = false;
                break;
            }
            case WatchedBy:
            {
                multiSelect = true;
                userManager.clearNewFlags();

                findView(R.id.pnlWatch).setVisibility(View.VISIBLE);

                break;
            }
            case LoanTo:
            {
                multiSelect = false;
                userManager.clearNewFlags();

                findView(R.id.pnlLoan).setVisibility(View.VISIBLE);
                // The default loan due date is one week from today. It is applied only once, so a
                // chosen or restored date is kept.
                if (dateInitialized == false)
                    selectedDate = AppContext.addDays(AppContext.getToday(), 7);
                dateInitialized = true;
                break;
            }
        }

        // Runs after the mode and date are settled, so the label shows the final value.
        updateDateText();

        UserListAdapter adapter = new UserListAdapter(this, getActivity());
        userListView.setAdapter(adapter);

        setHasOptionsMenu(true);
        reloadUsers();

        registerFragment(6);
    }

    public void onItemClicked(int row)
    {
        // Edit opens the editor; GiftFrom hands the user to callback and pops this fragment;
        // single-select marks the user and records at once; multi-select flips the check and waits
        // for Done.
        UserListAdapter adapter = (UserListAdapter)userListView.getAdapter();
        DVDUser user = (DVDUser)adapter.getItem(row);

        if (displayType.equals(DisplayType.Edit))
        {
            openUserEditor(user);
        }
        else if (displayType.equals(DisplayType.GiftFrom))
        {
            callback.onUserSelected(user);
            getFragmentManager().popBackStack();
        }
        else
        {
            if (multiSelect == false)
            {
                user.isSelected = true;
                recordSelection();
            }
            else
            {
                user.isSelected = user.isSelected == false;
                adapter.notifyDataSetChanged();
            }

            // Rebuilds the menu so Done follows whether anything is selected.
            getSherlockActivity().supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // displayType and dvd are not saved because onStart rebuilds them from the arguments.
        outState.putBoolean("filterByRating", filterByRating);
        outState.putBoolean("multiSelect", multiSelect);
        outState.putString("selectedNotes", selectedNotes);

        // A null date is not written, so onCreate then reads 0.
        if (selectedDate != null)
            outState.putLong("selectedDate", selectedDate.getTime());

        super.onSaveInstanceState(outState);
    }
}
