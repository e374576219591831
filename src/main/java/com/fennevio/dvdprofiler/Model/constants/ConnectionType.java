/*
 * Connection modes, with Unset first at ordinal zero ahead of four connection kinds.
 */
package com.fennevio.dvdprofiler.Model.constants;

public enum ConnectionType
{
    ConnectionTypeUnset,
    ConnectionTypeLocalOnly,
    ConnectionTypeLocalDPO,
    ConnectionTypeLocalWiFi,
    ConnectionTypeWiFiDirect


}
