/*
 * Callbacks that tell a listener a disc was chosen or removed.
 */
package com.fennevio.dvdprofiler.Interface.ProfileView;

import com.fennevio.dvdprofiler.Model.DVD.DVDStorage;

public interface DiscSelectionListener
{
	void onDiscSelected(DVDStorage disc);
	void onDiscRemoved(DVDStorage disc);
}
