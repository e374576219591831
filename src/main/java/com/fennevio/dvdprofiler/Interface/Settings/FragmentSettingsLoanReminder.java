/*
 * Loan reminder template editor: shows a legend of the placeholder tokens a reminder may contain,
 * fills the subject and body boxes from saved preferences or AppContext's defaults, and attaches
 * listeners to both boxes. On each resume it focuses the subject and raises the keyboard.
 */
package com.fennevio.dvdprofiler.Interface.Settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennevio.dvdprofiler.VisualComponents.RootFragment;
import com.fennevio.dvdprofiler.util.AppContext;

public class FragmentSettingsLoanReminder extends RootFragment {

  public FragmentSettingsLoanReminder() {
  }

  @Override
  public View onCreateView(
    LayoutInflater layoutinflater,
    ViewGroup viewgroup,
    Bundle bundle)
  {
    View view = layoutinflater.inflate(com.fennevio.dvdprofiler.R.layout.view_settings_loan_reminder, viewgroup, false);
    // The legend starts with the intro text, then a blank line, then one token per line, e.g.
    // "$fname - " followed by the localized first-name description, then $lname and so on through
    // $due.
    StringBuilder stringbuilder = new StringBuilder(AppContext.getString2(com.fennevio.dvdprofiler.R.string.automatic_entries_));
    stringbuilder.append(String.format("\n\n$fname - %s", new Object[] {
      AppContext.getString2(com.fennevio.dvdprofiler.R.string.borrowing_user_s_first_name)
    }));
    stringbuilder.append(String.format("\n$lname - %s", new Object[] {
      AppContext.getString2(com.fennevio.dvdprofiler.R.string.borrowing_user_s_last_name)
    }));
    stringbuilder.append(String.format("\n$title - %s", new Object[] {
      AppContext.getString2(com.fennevio.dvdprofiler.R.string.title_of_the_borrowed_disc)
    }));
    stringbuilder.append(String.format("\n$media - %s", new Object[] {
      AppContext.getString2(com.fennevio.dvdprofiler.R.string.media_type_of_the_borrowed_disc)
    }));
    stringbuilder.append(String.format("\n$borrowed - %s", new Object[] {
      AppContext.getString2(com.fennevio.dvdprofiler.R.string.date_borrowed)
    }));
    stringbuilder.append(String.format("\n$due - %s", new Object[] {
      AppContext.getString2(com.fennevio.dvdprofiler.R.string.due_date)
    }));
    findTextViewIn(view, com.fennevio.dvdprofiler.R.id.tvLegend).setText(stringbuilder.toString());
    // Each box falls back to AppContext's default title or body only when its preference key has
    // never been stored.
    findEditTextIn(view, com.fennevio.dvdprofiler.R.id.txtSubject).setText(AppContext.getPrefString("LoanReminderSubject", AppContext.getLoanReminderTitle()));
    findEditTextIn(view, com.fennevio.dvdprofiler.R.id.txtMessageBody).setText(AppContext.getPrefString("LoanReminderMessage", AppContext.getLoanReminderBody()));
    // The body gets a touch listener as well as a text watcher; the subject gets only a watcher.
    findEditTextIn(view, com.fennevio.dvdprofiler.R.id.txtMessageBody).setOnTouchListener(new MessageBodyTouchListener(this));
    findEditTextIn(view, com.fennevio.dvdprofiler.R.id.txtSubject).addTextChangedListener(new SubjectTextWatcher(this));
    findEditTextIn(view, com.fennevio.dvdprofiler.R.id.txtMessageBody).addTextChangedListener(new MessageBodyTextWatcher(this));
    doneActionEnabled = true;
    return view;
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Runs on every resume, not just the first, so returning to this screen puts focus on the
    // subject again.
    AppContext.focusAndShowKeyboard(getActivity(), findEditText(com.fennevio.dvdprofiler.R.id.txtSubject));
  }
}
