/*
 * Confirm-button handler that removes one tag from the tags list's profile, refreshes the list and
 * saves the change.
 */
package com.fennevio.dvdprofiler.Interface.ProfileView;

import android.content.DialogInterface;

class TagRemoveListener implements DialogInterface.OnClickListener
{
	final FragmentTagsList tagsList;
	private final String tag;
	TagRemoveListener(FragmentTagsList ftl, String s)
	{
		tagsList = ftl;
		tag = s;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		TagListAdapter adapter;

		//Make the change locally
		tagsList.dvdTags.tags.remove(tag);
		adapter = (TagListAdapter)tagsList.getListAdapter();
		// refreshAdapter refills the rows from the updated list, and notifyDataSetChanged then
		// redraws them.
		tagsList.refreshAdapter();
		adapter.notifyDataSetChanged();

		//Save the changes to the local changelog
		tagsList.saveTagChanges();
	}
}
