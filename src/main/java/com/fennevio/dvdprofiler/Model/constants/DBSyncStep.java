/*
 * Progress steps of a database sync; the trailing comments record each step's ordinal, zero to
 * nine.
 */
package com.fennevio.dvdprofiler.Model.constants;

public enum DBSyncStep
{
    DBSyncProgressStepConnect,            // 0
    DBSyncProgressStepSendChanges,        // 1
    DBSyncProgressStepReadDB,             // 2
    DBSyncProgressStepCopyProfiles,       // 3
    DBSyncProgressStepCopyImages,         // 4
    DBSyncProgressStepUploadingChanges,   // 5
    DBSyncProgressStepUploadingProfiles,  // 6
    DBSyncProgressStepScanningCollection, // 7
    DBSyncProgressStepDownloadingProfiles,// 8
    /**
     * The trailing comma after this last constant is legal Java and adds no constant.
     */
    DBSyncProgressStepDownloadingImages,  // 9
}
