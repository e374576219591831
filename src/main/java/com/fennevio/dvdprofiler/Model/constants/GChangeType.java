/*
 * Change types for adding or removing DVDs and users, renaming a user, and editing a retailer.
 */
package com.fennevio.dvdprofiler.Model.constants;

public enum GChangeType
{
    GChangeTypeAddDVD,
    GChangeTypeRemoveDVD,
    GChangeTypeAddUser,
    GChangeTypeRemoveUser,
    GChangeTypeChangeUserName,
    GChangeTypeEditRetailer


}
