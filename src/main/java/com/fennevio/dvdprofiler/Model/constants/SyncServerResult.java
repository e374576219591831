package com.fennevio.dvdprofiler.Model.constants;

/**
 * The ordinals run from 0 for ssrNoConnection to 7 for ssrUnknownClientID; ssrOK is 1, not 0.
 */
public enum SyncServerResult
{
    ssrNoConnection,       // No connection to the server
    ssrOK,                 // Command completed successfully
    ssrInvalidSessionKey,  // Session key doesn't match
    ssrWriteRestricted,    // User tried executing a write command without permission
    ssrGeneralError,       // A problem occurred
    ssrVersionMissmatch,   // A version mismatch occurred
    ssrUnknownCommand,     // Unknown command ID was sent
    ssrUnknownClientID;    // The client ID could not be matched

}
