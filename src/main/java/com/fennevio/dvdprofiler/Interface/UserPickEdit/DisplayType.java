/*
 * Modes of the user list screen; the fragment picks one by ordinal from an int argument, so
 * constant order matters.
 */
package com.fennevio.dvdprofiler.Interface.UserPickEdit;

public enum DisplayType
{
    GiftFrom,
    WatchedBy,
    LoanTo,
    Edit
}
