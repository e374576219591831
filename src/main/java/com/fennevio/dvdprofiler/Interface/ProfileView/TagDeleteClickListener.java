/*
 * Delete-button handler for one tag row. It asks the owning tags list to confirm removal of the
 * tag it was created with.
 */
package com.fennevio.dvdprofiler.Interface.ProfileView;

import android.view.View;

class TagDeleteClickListener implements View.OnClickListener
{
	final TagListAdapter adapter;
	private final String tag;

	TagDeleteClickListener(TagListAdapter adapter, String deleteTag)
	{
		this.adapter = adapter;
		tag = deleteTag;
	}

	@Override
	public void onClick(View view)
	{
		adapter.tagsList.confirmRemoveTag(tag);
	}

}
