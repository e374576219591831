/*
 * A crew credit that adds a department code, a job code and an optional custom title to Credit.
 * parseCrewLine fills these and the names from one delimited line. getJobTitle, which getRole also
 * returns, turns the code pair into a label unless a custom title was parsed.
 */
package com.fennevio.dvdprofiler.Model.DVD;

public class CrewCredit extends Credit {
	public short departmentCode;
	
	public short jobCode;
	
    /**
     * When non-empty, this replaces the coded job label in getJobTitle.
     */
    String customTitle = "";

	
	public static String getDepartmentName(short departmentId) {
		switch (departmentId) {
			case 0: return "Direction";
			case 1: return "Writing";
			case 2: return "Production";
			case 3: return "Cinematography";
			case 4: return "Film Editing";
			case 5: return "Music";
			case 6: return "Sound";
			case 7: return "Art";
			case 8: return "Other";
			default: return "";
		}
	}

    public void parseCrewLine(String strCredit) {
        StringBuilder sb = new StringBuilder(strCredit);
        String first = takeUntil(sb, "\""), middle = "";
        lastName = takeUntil(sb, "\"");
        departmentCode = Short.parseShort(takeUntil(sb, "\""));
        int incomingDelim = sb.indexOf("\"");
        // With no further '"', the rest is the job code, and the order and display name are reset
        // while customTitle keeps its value.
        if(incomingDelim == -1) {
            jobCode = Short.parseShort(sb.toString());
            creditOrder = 0;
            displayName = "";
        }
        else {
            jobCode = Short.parseShort(takeUntil(sb, "\""));
            incomingDelim = sb.indexOf("\u00ff");
            // Only a middle name follows the job, so the order, display name and title keep their
            // current values.
            if(incomingDelim == -1){
                middle = sb.toString();
            }else{
                middle = takeUntil(sb, "\u00ff");
                creditOrder = Short.parseShort(takeUntil(sb, "\u00ff"));

                incomingDelim = sb.indexOf("\u00ff");
                if(incomingDelim == -1){
                    displayName = sb.toString();
                    customTitle = "";
                }else{
                    displayName = takeUntil(sb, "\u00ff");
                    customTitle = sb.toString();
                }
            }
        }

        // The middle name is joined after a space only when present. The '~' to '"' swap happens
        // after splitting because '"' is the field delimiter.
        firstName = String.format("%s%s%s", first, (middle.length()>0 ? " " : ""), middle);
        firstName = firstName.replace('~', '"');
        lastName = lastName.replace('~', '"');
    }

    public String getJobTitle() {
		// A custom title wins. Otherwise the department selects a table of job labels, and any
		// pair without an entry, including every department 8 job, falls through to the empty
		// string. Department 1 with job 2 gives "Writer".
		if (customTitle.length() > 0)
			return customTitle;
        else if(departmentCode == 0){
            switch (jobCode) {
                case 0: return "Director";
            }
        }else if(departmentCode == 1){
            switch(jobCode){
                case 0: return "Original Material By";
                case 1: return "Screenwriter";
                case 2: return "Writer";
                case 3: return "Original Characters By";
                case 4: return "Created By";
                case 5: return "Story By";
            }
        }else if(departmentCode == 2){
            switch(jobCode){
                case 0: return "Producer";
                case 1: return "Executive Producer";
            }
        }else if(departmentCode == 3){
            switch(jobCode){
                case 0: return "Cinematographer";
                case 1: return "Director of Photography";
            }
        }else if(departmentCode == 4){
            switch(jobCode){
                case 0: return "Film Editor";
            }
        }else if(departmentCode == 5){
            switch(jobCode){
                case 0: return "Composer";
                case 1: return "Songwriter";
                case 2: return "Theme By";
            }
        }else if(departmentCode == 6){
            switch(jobCode){
                case 0: return "Sound Editor"; // Editor
                case 1: return "Sound Re-recording Mixer"; // Mixer
                case 2: return "Sound Designer"; // Designer
                case 3: return "Sound"; // Sound
                case 4: return "Supervising Sound Editor"; // Supervising Editor
                case 5: return "Production Sound Mixer"; // Production Sound Mixer
            }
        }else if(departmentCode == 7){
            switch(jobCode){
                case 0: return "Production Designer";
                case 1: return "Art Director";
                case 2: return "Costume Designer";
                case 3: return "Make-up Artist";
                case 4: return "Visual Effects";
                case 5: return "Make-up Effects";
                case 6: return "Creature Design";
            }
        }
        return "";
    }
	
	@Override
	public String getRole() {
		return getJobTitle();
	}
}
