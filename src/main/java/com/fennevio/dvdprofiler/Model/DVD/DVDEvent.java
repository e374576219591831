/*
 * Records one loan or viewing event for a user, and converts it to and from a quote-separated text
 * line of first name, last name, event type ordinal, date and time.
 */
package com.fennevio.dvdprofiler.Model.DVD;

import android.annotation.SuppressLint;

import com.fennevio.dvdprofiler.Model.constants.DVDEventType;
import com.fennevio.dvdprofiler.util.AppContext;

import java.util.Date;

public class DVDEvent
{

	public DVDUser user = new DVDUser();
	public DVDEventType eventType = DVDEventType.DVDEventBorrowed;
	public Date date = null;
	public String note = "";

	// Reads the text up to the next double quote and removes it (with the quote) from the buffer
	private String readQuotedField(StringBuilder s)
	{
		String val;
		// With no quote left, the rest of the buffer is the field, so the last field needs no
		// closing quote.
		int x = s.indexOf("\"");
		if (x == -1)
		{
			val = s.toString();
			s.setLength(0);
		}
		else
		{
			val = s.substring(0, x);
			s.delete(0, x + 1);
		}
		return val;
	}

	public int compareByDate(DVDEvent o2)
	{
		// Both events need a date set; earlier dates compare as smaller.
		return date.compareTo(o2.date);
	}

	// Double quotes separate fields, so they are replaced by \u00ff inside values
	public String getUserData()
	{
		return String.format("%s\"%s\"", user.phone.replace('"', (char)255), user.email.replace('"', (char)255));
	}

	public void deserialize(String s)
	{
		StringBuilder sb = new StringBuilder(s);
		user.firstName = readQuotedField(sb);
		user.lastName = readQuotedField(sb);
		// The type is stored by its enum ordinal, so reordering the DVDEventType constants changes
		// what stored lines mean.
		eventType = DVDEventType.values()[Integer.parseInt(readQuotedField(sb))];
		date = AppContext.parseDateShort(readQuotedField(sb));
		// The time field is merged into the date parsed just above, so these two reads must stay
		// in this order.
		date = AppContext.applyTimeOfDay(date, readQuotedField(sb));
	}

	public void setUser(String fn, String ln)
	{
		user = new DVDUser();
		user.firstName = fn;
		user.lastName = ln;
	}

	@SuppressLint("DefaultLocale")
	public String serialize()
	{
		return String.format("%s\"%s\"%d\"%s\"%s",
			user.firstName.replace('"', (char)255),
			user.lastName.replace('"', (char)255),
			eventType.ordinal(),
			AppContext.formatDateUs(date),
			AppContext.formatTime(date));
	}

}
