/*
 * Callback that receives the id of a selected value.
 */
package com.fennevio.dvdprofiler.Interface.ProfileView;

public interface ValueSelectListener
{
	void onValueSelected(String valId);
}
