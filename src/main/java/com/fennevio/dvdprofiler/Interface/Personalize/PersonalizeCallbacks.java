/*
 * Empty interface; it declares no methods for an implementer to supply.
 */
package com.fennevio.dvdprofiler.Interface.Personalize;

public interface PersonalizeCallbacks {
}
