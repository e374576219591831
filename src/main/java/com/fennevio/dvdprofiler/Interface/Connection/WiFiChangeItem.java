/*
 * Row model for the changes list: the one-argument constructor makes a header holding only a
 * title, the two-argument one a detail row with label and text.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

class WiFiChangeItem {
	public WiFiChangeItem(FragmentWiFiChanges changes, String title){
		this.changes = changes;
		
		isHeader = true;
		this.title = title;
	}
	
	public WiFiChangeItem(FragmentWiFiChanges changes, String label, String text){
		this.changes = changes;
		
		isHeader = false;
		this.title = label;
		details = text;
	}
	
	final FragmentWiFiChanges changes;
	
	public boolean isHeader = false;
	public String title = null;
	public String details = null;
}
