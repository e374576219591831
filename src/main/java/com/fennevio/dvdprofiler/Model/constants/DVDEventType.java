/*
 * Three DVD event kinds, borrowed, returned and watched, at ordinals zero to two.
 */
package com.fennevio.dvdprofiler.Model.constants;

public enum DVDEventType
{
    DVDEventBorrowed,
    DVDEventReturned,
    DVDEventWatched
}
