/*
 * Callback contract for collection-level changes: whole-collection changes carry a SyncCommand,
 * single-item changes add a SyncServerResult, and group changes carry a SignInResult.
 */
package com.fennevio.dvdprofiler.Model.observers;

import com.fennevio.dvdprofiler.Model.constants.SignInResult;
import com.fennevio.dvdprofiler.Model.constants.SyncCommand;
import com.fennevio.dvdprofiler.Model.constants.SyncServerResult;

public interface CollectionListener {
    void onCollectionChanged(SyncCommand command);
    void onCollectionItemChanged(SyncCommand command, SyncServerResult result);
    void onGroupChanged(SignInResult signInResult);
}
