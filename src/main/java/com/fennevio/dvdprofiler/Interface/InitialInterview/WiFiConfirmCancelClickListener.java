/*
 * Cancel handler that pops the back stack, leaving the Wi-Fi confirmation and returning to the
 * screen shown before it.
 */
package com.fennevio.dvdprofiler.Interface.InitialInterview;

import android.view.View;

class WiFiConfirmCancelClickListener implements View.OnClickListener
{
	final FragmentInitialInterviewWiFiConfirm confirm;
	WiFiConfirmCancelClickListener(FragmentInitialInterviewWiFiConfirm confirm)		{ this.confirm = confirm; }

	@Override
	public void onClick(View view)
	{
		confirm.getFragmentManager().popBackStack();
	}
}
