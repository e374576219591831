/*
 * Holds where a disc is stored and its damaged and loaned flags, and converts them to and from
 * text in which each string is "<length>;<text>" and each flag is Y or N; serialize and
 * deserialize share one field order.
 */
package com.fennevio.dvdprofiler.Model.DVD;

import android.annotation.SuppressLint;

import com.fennevio.dvdprofiler.util.AppContext;

public class DVDStorage
{

	public String roomName = "";
	public String shelfName = "";
	public String sectionName = "";
	public String binName = "";
	public String cabinetName = "";
	public String sideName = "";

	public boolean isDamaged = false;
	public boolean isLoaned = false;

	public String shelf = "";
	public String slot = "";

	// Reads a length-prefixed field of the form "<len>;<text>" and removes it from the buffer
	private String readField(StringBuilder s)
	{
		int x = s.indexOf(";");
		int len = Integer.parseInt(s.substring(0, x));
		// The length, not a delimiter, ends the text, so it may contain semicolons: "5;Den A2;B1"
		// yields "Den A" and leaves "2;B1".
		String val = s.substring(x + 1, x + 1 + len);
		s.delete(0, x + 1 + len);
		return val;
	}

	// Reads a single Y/N flag and removes it from the buffer
	private boolean readBoolean(StringBuilder s)
	{
		boolean val = false;
		// An exhausted buffer reads as false, so shorter stored lines leave the later flags false.
		if (s.length() != 0)
		{
			val = (s.charAt(0) == 'Y');
			s.delete(0, 1);
		}
		return val;
	}

	public String getRoomSummary()
	{
		if ((roomName.length() > 0) && (shelfName.length() > 0))
		{
			return String.format("A:%s. B:%s", roomName, shelfName);
		}
		else
		{
			return roomName;
		}
	}

	// Input is "<shelf length>;<shelf><slot>"
	public void parseShelfSlot(String str)
	{
		if (str.length() == 0)
		{
			shelf = "";
			slot = "";
		}
		else
		{
			int x = str.indexOf(";");
			// Without a semicolon after at least one character, shelf and slot keep their old
			// values; "3;Topleft" gives shelf "Top" and slot "left".
			if (x > 0)
			{
				int len = AppContext.parseInt(str.substring(0, x), -1);
				if (len < 0)
				{
					shelf = "";
					slot = "";
				}
				else
				{
					shelf = str.substring(x + 1, x + 1 + len);
					slot = str.substring(x + 1 + len);
				}
			}
		}
	}

	public String getShelfSlotText()
	{
		if ((shelf.length() > 0) && (slot.length() > 0))
		{
			return String.format("%s, Slot:%s", shelf, slot);
		}
		else if (shelf.length() > 0)
		{
			return shelf;
		}
		else
		{
			return slot;
		}
	}

	public void deserialize(String s)
	{
		StringBuilder sb = new StringBuilder(s);
		roomName = readField(sb);
		shelfName = readField(sb);
		sectionName = readField(sb);
		binName = readField(sb);
		cabinetName = readField(sb);
		sideName = readField(sb);
		isDamaged = readBoolean(sb);
		isLoaned = readBoolean(sb);
		// Lines without this third flag, or with N, leave shelf and slot as they were.
		if (readBoolean(sb))
		{
			shelf = readField(sb);
			slot = readField(sb);
		}
	}

	@SuppressLint("DefaultLocale")
	public String serializeShelfSlot()
	{
		// Unlike serialize, the slot is not length-prefixed here; it is whatever follows the
		// shelf, as parseShelfSlot expects.
		return String.format("%d;%s%s", shelf.length(), shelf, slot);
	}

	@SuppressLint("DefaultLocale")
	public String serialize()
	{
		// The third flag is always written as Y, so deserialize always reads the shelf and slot
		// fields that follow it.
		return String.format("%d;%s%d;%s%d;%s%d;%s%d;%s%d;%s%s%s%s%d;%s%d;%s",
			roomName.length(), roomName,
			shelfName.length(), shelfName,
			sectionName.length(), sectionName,
			binName.length(), binName,
			cabinetName.length(), cabinetName,
			sideName.length(), sideName,
			isDamaged ? "Y" : "N",
			isLoaned ? "Y" : "N",
			"Y",
			shelf.length(), shelf,
			slot.length(), slot
		);
	}

}
