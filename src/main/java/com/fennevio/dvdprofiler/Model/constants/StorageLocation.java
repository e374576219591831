/*
 * Storage places: internal storage, an internal SD card, or an external SD card.
 */
package com.fennevio.dvdprofiler.Model.constants;

public enum StorageLocation
{
    InternalStorage,
    InternalSDCard,
    ExternalSDCard


}
