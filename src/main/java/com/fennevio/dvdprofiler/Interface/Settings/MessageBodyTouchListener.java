/*
 * Lets the message body field keep its own touch gestures by stopping its parent from intercepting
 * touches until the finger lifts.
 */
package com.fennevio.dvdprofiler.Interface.Settings;

import android.view.MotionEvent;
import android.view.View;

import com.fennevio.dvdprofiler.R;

class MessageBodyTouchListener implements View.OnTouchListener
{
	final FragmentSettingsLoanReminder reminder;
	MessageBodyTouchListener(FragmentSettingsLoanReminder r)
	{
		reminder = r;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
        if(v.getId() == R.id.txtMessageBody)
        {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            // Masking removes the pointer-index bits, so the action compares cleanly with
            // ACTION_UP.
            switch(event.getAction()&MotionEvent.ACTION_MASK)
            {
                case MotionEvent.ACTION_UP:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
		
		// Returning false leaves the event for the view's own handling.
		return false;
	}
}
