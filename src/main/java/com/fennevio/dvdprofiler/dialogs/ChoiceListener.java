package com.fennevio.dvdprofiler.dialogs;

/*
* Note: This interface notifies the target fragment of the choice picked
* in a DialogIconChoices dialog.
*/
public interface ChoiceListener {

	/**
	 * requestCode is the one given to newInstance. index is the choice's stored value, not its
	 * position.
	 */
	void onChoice(int requestCode, int index);

}
