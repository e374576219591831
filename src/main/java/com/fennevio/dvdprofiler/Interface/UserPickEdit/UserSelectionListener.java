/*
 * Callback the list fragment calls with the tapped user in GiftFrom mode.
 */
package com.fennevio.dvdprofiler.Interface.UserPickEdit;

import com.fennevio.dvdprofiler.Model.DVD.DVDUser;

public abstract interface UserSelectionListener
{
    public abstract void onUserSelected(DVDUser user);
}
