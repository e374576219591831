/*
 * Callback contract for a single item: validating and reporting name changes, reporting additions
 * and removals with a DBSyncStep, and reporting progress as a float.
 */
package com.fennevio.dvdprofiler.Model.observers;

import com.fennevio.dvdprofiler.Model.constants.DBSyncStep;

public interface ItemListener {
    boolean isNameValid(String name);
    void onNameChanged(String name);
    void onItemAdded(DBSyncStep step);
    void onItemRemoved(DBSyncStep step);
    void onProgress(float value);
}
