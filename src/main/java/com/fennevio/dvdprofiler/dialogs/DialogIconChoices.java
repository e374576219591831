/*
 * Shows a dialog with one button per choice, each button with an optional icon, and reports the
 * chosen value back to the fragment set as its target. newInstance flattens the choices into four
 * parallel lists in the argument bundle: texts, icon resource IDs, PNG file paths and values.
 * Bitmap icons are first written as PNG files in the temporary dialog icon directory. onCreateView
 * rebuilds the buttons from those lists. A ChoiceClickListener on each button calls the target
 * fragment's onChoice and closes the dialog, so the target fragment must implement ChoiceListener.
 */
package com.fennevio.dvdprofiler.dialogs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.util.AppContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DialogIconChoices extends DialogFragment {

	/**
	 * The dialog must be created here and not with the bare constructor, because onCreateView
	 * reads every list from the arguments set below.
	 */
	public static DialogIconChoices newInstance(Fragment parent, int requestCode, String title,
			ArrayList<IconChoice> choices) {
		DialogIconChoices f = new DialogIconChoices();
		f.setTargetFragment(parent, requestCode);
		Bundle args = new Bundle();
		args.putString("title", title);
		try {
			// Runs before any PNG for this dialog is written, so it cannot remove the files that
			// this call creates.
			AppContext.deletePath(AppContext.getTempDialogIconsDir());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// Index i of each list describes choice i. Bitmaps travel as PNG file paths rather than as
		// objects in the bundle.
		ArrayList<String> txts = new ArrayList<String>();
		ArrayList<Integer> ims = new ArrayList<Integer>();
		ArrayList<String> bmImages = new ArrayList<String>();
		ArrayList<Integer> vals = new ArrayList<Integer>();
		for (IconChoice i : choices) {
			txts.add(i.text);
			ims.add(i.iconResourceId);
			vals.add(i.value);
			if (i.bitmap == null) {
				// The empty path keeps the four lists the same length; onCreateView skips empty
				// paths.
				bmImages.add("");
			} else {
				// Files are named after the value, so two bitmap choices with the same value
				// overwrite the same file.
				String path = new File(AppContext.getTempDialogIconsDir(), String.format("%d.png", i.value)).toString();
				try {
					FileOutputStream fos = new FileOutputStream(path);
					i.bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.close();
				} catch (IOException e) {
					// If writing fails, the path becomes empty, so that choice shows no bitmap
					// icon.
					path = "";
				}
				bmImages.add(path);
			}
		}
		args.putStringArrayList("texts", txts);
		args.putIntegerArrayList("resourceIDs", ims);
		args.putStringArrayList("bitmapIconFiles", bmImages);
		args.putIntegerArrayList("choiceVals", vals);

		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		View v = inflater.inflate(R.layout.view_dialog_std, container, false);
		getDialog().setTitle(args.getString("title"));

		LinearLayout buttons = (LinearLayout) v.findViewById(R.id.viewButtons);
		buttons.removeAllViews();
		LinearLayout.LayoutParams layoutparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutparam.setMargins(0, 0, 0, 4);
		ArrayList<String> texts = args.getStringArrayList("texts");
		ArrayList<String> bitmapImages = args.getStringArrayList("bitmapIconFiles");
		ArrayList<Integer> ims = args.getIntegerArrayList("resourceIDs");
		ArrayList<Integer> vals = args.getIntegerArrayList("choiceVals");	
		// The count is the size of the shortest of three lists. The bitmap path list has the same
		// length, because newInstance adds one entry per choice.
		for (int i = 0; i < Math.min(texts.size(), Math.min(ims.size(), vals.size())); i++) {
			int value = vals.get(i);
			final Button button = (Button) inflater.inflate(R.layout.view_dialog_button, container, false);
			button.setLayoutParams(layoutparam);
			button.setText(texts.get(i));
			int iconResourceId = ims.get(i);
			// A resource icon takes priority. The bitmap constructor of IconChoice sets the ID to
			// -1, so such a choice reaches the file branch.
			if (iconResourceId >= 0) {
				button.setCompoundDrawablesWithIntrinsicBounds(AppContext.getInstance2().getRawDrawable(iconResourceId), null, null, null); 
			} else if ((bitmapImages.get(i) != null) && (bitmapImages.get(i).length() > 0)) {
				// Any exception while decoding or converting the image leaves the button without
				// an icon instead of failing the dialog.
				try {
					Bitmap bitmap = BitmapFactory.decodeFile(bitmapImages.get(i));
					button.setCompoundDrawablesWithIntrinsicBounds(AppContext.getInstance2().toDrawable(bitmap), null, null, null);
				} catch (Exception e) {
					// ignore icons that cannot be loaded
				}
			}			
			
			// The listener gets the choice value, not the position i. With values 10 and 20,
			// pressing the second button reports 20 to onChoice.
			ChoiceClickListener listener = new ChoiceClickListener(this, value);
			button.setOnClickListener(listener);
			buttons.addView(button);
		}
		return v;
	}

	@Override
	public void onStart() {
		// The window is resized after super.onStart, once the dialog exists, so it wraps the
		// buttons.
		super.onStart();
		// set the layout size
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);		
	}

}
