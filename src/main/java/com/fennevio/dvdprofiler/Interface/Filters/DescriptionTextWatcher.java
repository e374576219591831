/*
 * Keeps the filter set's query equal to the text of the description field after every edit; the
 * other two callbacks do nothing.
 */
package com.fennevio.dvdprofiler.Interface.Filters;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Copies the typed description into the set's query.
 */
class DescriptionTextWatcher implements TextWatcher
{
	final FragmentFilterSetName fragmentFilterSetName;
	DescriptionTextWatcher(FragmentFilterSetName fragmentFilterSetName)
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
		// This runs after every change, pasted text included, so query always matches the field.
		fragmentFilterSetName.filterSet.query = s.toString();
	}
}
