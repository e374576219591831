/*
 * Orders CurrencyType values alphabetically by the country label from Money.getCountryName,
 * ignoring case; compare casts both arguments, so any other type throws ClassCastException.
 */
package com.fennevio.dvdprofiler.Model.DVD;

import com.fennevio.dvdprofiler.Model.constants.CurrencyType;

import java.util.Comparator;

public class CountryComparator implements Comparator
{
	public int compareByCountry(CurrencyType object1, CurrencyType object2)
	{
		return Money.getCountryName(object1).compareToIgnoreCase(Money.getCountryName(object2));
	}

	@Override
	public int compare(Object object1, Object object2)
	{
		return compareByCountry((CurrencyType)object1, (CurrencyType)object2);
	}
}
