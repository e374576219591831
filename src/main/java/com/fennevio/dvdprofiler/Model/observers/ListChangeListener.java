/*
 * Callback contract for list updates: changed or moved items with a SyncPhase, and changed ranges
 * given as a start position and a count.
 */
package com.fennevio.dvdprofiler.Model.observers;

import com.fennevio.dvdprofiler.Model.constants.SyncPhase;

public interface ListChangeListener {
    void onItemChanged(SyncPhase phase);
    void onRangeChanged(int pos, int count);
    void onItemMoved(SyncPhase phase, int fromPosition);
}
