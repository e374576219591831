/*
 * Intro step for a WiFi connection. It turns the tvLink text into a tappable HTML link coloured
 * NAVY_BLUE and hands the Continue and Cancel buttons to listeners that hold this fragment.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.util.AppContext;

public class FragmentWiFiIntro extends FragmentConnectionStep {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_conn_edit_wifi_intro, container, false);
        TextView tv = (TextView) view.findViewById(R.id.tvLink);
        tv.setText(Html.fromHtml("<a href=\"http://www.collectionapp.example/iPhone/DPConnect.aspx?FS=1\">http://www.collectionapp.example</a>"));
        // Without LinkMovementMethod the anchor would show as a link, but taps would not open it.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setLinkTextColor(AppContext.NAVY_BLUE);
        Button continueButton = (Button)view.findViewById(R.id.btnContinue);
        continueButton.setOnClickListener(new WiFiIntroSettingsListener(this));
        Button backButton = (Button)view.findViewById(R.id.btnCancel);
        backButton.setOnClickListener(new WiFiIntroBackListener(this));
        return view;
    }


}
