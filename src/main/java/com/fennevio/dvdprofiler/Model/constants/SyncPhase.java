package com.fennevio.dvdprofiler.Model.constants;

/**
 * None is the first value, with ordinal 0; the phases follow as ordinals 1 to 9.
 */
public enum SyncPhase
{
    None,
    ScanCollectionForUpload,
    ScanCollectionForDownload,
    DownloadProfiles,
    DownloadImages,
    UploadChanges,             // Uploads changes to the remote server
    UploadProfiles,
    UpdateProfiles,            // Pulls new data down from the remote server
    UpdateImages,              // Downloads updated images only
    ScanForUpdates            // Scans for updates on the remote server
}
