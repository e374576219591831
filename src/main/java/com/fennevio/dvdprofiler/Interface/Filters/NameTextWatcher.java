package com.fennevio.dvdprofiler.Interface.Filters;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.fennevio.dvdprofiler.R;

/**
 * Copies the typed name into the set and enables Save only while the name is not empty.
 */
class NameTextWatcher implements TextWatcher
{
	final FragmentFilterSetName fragmentFilterSetName;
	NameTextWatcher(FragmentFilterSetName fragmentFilterSetName)
	{
		this.fragmentFilterSetName = fragmentFilterSetName;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// The name is stored untrimmed. Spaces alone count as non-empty, so they still enable
		// Save.
		fragmentFilterSetName.filterSet.name = s.toString();
		fragmentFilterSetName.findButton(R.id.btnSave).setEnabled(!TextUtils.isEmpty(s));
	}
}
