/*
 * A base credit record shared by cast and crew: name parts, sort order, division and display
 * helpers. It also holds takeUntil, which subclasses use to cut delimited fields from a builder.
 * Subclasses override getRole, which returns an empty string here.
 */
package com.fennevio.dvdprofiler.Model.DVD;

import com.fennevio.dvdprofiler.Model.constants.CreditDivision;
import com.fennevio.dvdprofiler.util.AppContext;

public class Credit {
	
	public int index = -1;

	public String firstName = "";
	
	public String lastName = "";
	
	public String displayName = "";
	
	public short creditOrder = 0;

	public boolean isPrimary = false;
	
	public CreditDivision division = CreditDivision.CreditDivNone;
	
	public boolean isHidden = false;

	public String bracketedTag = null;

	public String getRole() {
		return "";
	}
	
	/**
	 * Returns the text before the first delim and deletes it along with the delimiter. The
	 * delimiter must be present, because an index of -1 makes substring throw.
	 */
	protected String takeUntil(StringBuilder sb, String delim) {
		int delimIndex = sb.indexOf(delim);
		String strResult = sb.substring(0, delimIndex);
		sb.delete(0, delimIndex + 1);
		return strResult;
	}
	
	/**
	 * Uses the same three fields as toKey, so credits that are equal here produce equal keys.
	 */
	public boolean equalsCredit(Credit other) {
		return firstName.equals(other.firstName) && lastName.equals(other.lastName) && creditOrder == other.creditOrder;
	}
	
	public int getBracketIndex() {
		return AppContext.countChar(bracketedTag, ']');
	}
	
	public String getFullName() {
		return firstName.length() > 0 ? String.format("%s %s", firstName, lastName) : lastName;
	}
	
	public String getDisplayName() {
		return displayName.length() > 0 ? displayName : getFullName();
	}
	
	public String toKey() {
		return String.format("%s~%s~%d", firstName, lastName, creditOrder);
	}
	
	public boolean isUnlisted() {
		return !division.equals(CreditDivision.CreditDivNone) || firstName.length() + lastName.length() == 0;
	}
}
