/*
 * Orders events by date, earliest first, through a raw Comparator that casts both arguments to
 * DVDEvent.
 */
package com.fennevio.dvdprofiler.Model.DVD;

import java.util.Comparator;

public class DVDEventComparator implements Comparator
{
	public int compareEvents(DVDEvent o1, DVDEvent o2)
	{
		return o1.compareByDate(o2);
	}

	@Override
	public int compare(Object o1, Object o2)
	{
		return compareEvents((DVDEvent) o1, (DVDEvent) o2);
	}
}
