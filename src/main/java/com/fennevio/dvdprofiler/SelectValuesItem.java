/*
 * One row for the value selection list. The value is the string stored in the selection, the label
 * is the text shown, and header marks a section title.
 */
package com.fennevio.dvdprofiler;

public class SelectValuesItem {

	final FragmentSelectValues owner;
	public String value;
	public String label;
	public boolean header;
		
	public SelectValuesItem(FragmentSelectValues owner, int value, String label) {
		this.owner = owner;
		this.value = null;
		this.label = null;
		this.header = false;
		// Numeric values are stored as their decimal text, for example -2 becomes "-2", to match
		// the comma-split strings in selectedIds.
		this.value = String.format("%d", value);
		this.label = label;
	}
	
	public SelectValuesItem(FragmentSelectValues owner, String label) {
		this.owner = owner;
		this.value = null;
		this.label = null;
		this.header = false;
		this.label = label;
		// Header rows keep a null value and are told apart only by this flag.
		this.header = true;
	}
	
	public SelectValuesItem(FragmentSelectValues owner, String value, String label) {
		this.owner = owner;
		this.value = null;
		this.label = null;
		this.header = false;
		this.value = value;
		this.label = label;
	}
}
