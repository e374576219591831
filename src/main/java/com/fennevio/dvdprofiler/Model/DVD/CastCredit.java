/*
 * A cast member credit that adds a character name and voice and uncredited flags to Credit. It
 * fills them by parsing one delimited line and presents them as role text.
 */
package com.fennevio.dvdprofiler.Model.DVD;

import com.fennevio.dvdprofiler.util.AppContext;

public class CastCredit extends Credit {
	String characterName = "";
	
	boolean isVoice = false;
	
	boolean isUncredited = false;
	
	@Override
	public String getRole() {
		String strResult;
		if (isVoice && isUncredited)
			strResult = String.format("%s (Uncredited Voice)", characterName);
		else if (isVoice)
			strResult = String.format("%s (Voice)", characterName);
		else if (isUncredited)
			strResult = String.format("%s (Uncredited)", characterName);
		else
			strResult = characterName;
		
		return strResult;
	}


    void parseCredit(String strCredit) {
        StringBuilder sb = new StringBuilder(strCredit);
        String first = takeUntil(sb, "\"");
        String middle = takeUntil(sb, "\"");
        firstName = String.format("%s%s%s", first, (middle.length()>0 ? " " : ""), middle).replace('~', '"');
        lastName = takeUntil(sb, "\"").replace('~', '"');
        int match = sb.indexOf("\u00ff");
        if( match == -1){
            characterName = sb.toString();
            AppContext.logMessage("Got nothin");
            return;
        }
        characterName = takeUntil(sb, "\u00ff");
        creditOrder = Short.parseShort(takeUntil(sb, "\u00ff"));
        displayName = takeUntil(sb, "\u00ff");
        isVoice = AppContext.parseBoolean(sb.substring(0,1));
        isUncredited = AppContext.parseBoolean(sb.substring(1));
    }



}
