package com.fennevio.dvdprofiler.Model.constants;

/**
 * Two of the values, ssirOKReadOnly (ordinal 3) and ssirOKReadWrite (ordinal 4), signal success.
 */
public enum SignInResult
{
    ssirFailed,             // Generic failure message to sign in
    ssirInvalidSession,     // An invalid session ID was passed
    ssirWrongPassword,      // The password did not match
    ssirOKReadOnly,         // Successful, read only sign in
    ssirOKReadWrite,       // Successful, read/write sign in
    ssirGeneralError,       // A generic error occur
    ssirVersionMissmatch;   // The server is either too new or too old to use
}
