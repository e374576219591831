package com.fennevio.dvdprofiler.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.fennevio.dvdprofiler.R;

/**
 * This class represents what we call the LoadingDialog that is some sort of
 * specialized version of the Dialog class. In this case there is not text or
 * buttons and only is shown a progress bar and an optional title.
 * 
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		// The NewDialog style sets the look of this progress-only dialog.
		super(context, R.style.NewDialog);
	}

	public static LoadingDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate) {
		// This shortcut is not cancelable and has no cancel listener. The message and
		// indeterminate arguments are not used by either overload.
		return show(context, title, message, indeterminate, false, null);
	}

	public static LoadingDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate,
			boolean cancelable, DialogInterface.OnCancelListener listener) {
		LoadingDialog dialog = new LoadingDialog(context);
		dialog.setTitle(title);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(listener);
		// The only content is a wrap-sized spinning ProgressBar. The dialog is shown before it is
		// returned, so callers dismiss it when they are done.
		dialog.addContentView(new ProgressBar(context), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.show();

		return dialog;
	}
}
