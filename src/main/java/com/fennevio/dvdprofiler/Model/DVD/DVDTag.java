/*
 * Pairs a tag name with whether it is active.
 */
package com.fennevio.dvdprofiler.Model.DVD;

public class DVDTag
{
	public String name = null;
	public boolean active = false;
}
