/*
 * Passes a button press to the dialog's target fragment, cast to ChoiceListener, with the request
 * code and stored value, then dismisses the dialog.
 */
package com.fennevio.dvdprofiler.dialogs;

import android.view.View;

class ChoiceClickListener implements View.OnClickListener {

	final DialogIconChoices choices;
	private final int index;

	ChoiceClickListener(DialogIconChoices choices, int index) {
		this.choices = choices;
		this.index = index;
	}

	@Override
	public void onClick(View v) {
		((ChoiceListener) choices.getTargetFragment()).onChoice(choices.getTargetRequestCode(), index);
		choices.dismiss();
	}

}
