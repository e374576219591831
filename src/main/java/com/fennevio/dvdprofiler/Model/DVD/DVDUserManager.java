/*
 * Keeps the list of users, saves and loads it as a versioned binary file, and derives per-user
 * state from it: last-watched comments from a profile's events, pending-change checks, name
 * uniqueness and removal of user image files no user references. Name lookups and comparisons
 * ignore case.
 */
package com.fennevio.dvdprofiler.Model.DVD;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.Model.constants.DVDEventType;
import com.fennevio.dvdprofiler.util.AppContext;
import com.fennevio.dvdprofiler.util.BinaryInputStream;
import com.fennevio.dvdprofiler.util.BinaryOutputStream;
import com.fennevio.dvdprofiler.util.DataFormatException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class DVDUserManager
{

		public ArrayList<DVDUser> users;

    public DVDUserManager() {
        users = new ArrayList<>();
    }

	/**
	 * Returns the first user whose first and last names both match ignoring case, or null.
	 */
	public DVDUser findUser(String firstName, String lastName)
	{
		for (DVDUser user : (ArrayList<DVDUser>)users)
		{
			if (user.firstName.equalsIgnoreCase(firstName) && user.lastName.equalsIgnoreCase(lastName))
			{
				return user;
			}
		}
		return null;
	}

	public void clearUsers()
	{
		// Replaces the list rather than clearing it, so a list reference taken earlier keeps its
		// old users.
		users = new ArrayList();
	}

	// Sets each user's comment to the most recent "watched" event of the profile
	public void applyLastWatched(DVDProfile profile)
	{
		for (DVDUser user : (ArrayList <DVDUser>)users)
		{
			user.comment = AppContext.getString2(R.string.last_watched_never);
		}

		if (profile != null)
		{
			// The loop below overwrites a user's comment on every matching watched event, so the
			// last one in the order sortEvents leaves wins.
			profile.sortEvents();
			for (DVDEvent profileEvent : (ArrayList<DVDEvent>)profile.events)
			{
				if (profileEvent.eventType == DVDEventType.DVDEventWatched)
				{
					DVDUser user = findUser(profileEvent.user.firstName, profileEvent.user.lastName);
					// Events whose user is not in this list are skipped.
					if (user != null)
					{
						user.comment = String.format("Last Watched %s%s%s", AppContext.formatDateLong(profileEvent.date), profileEvent.note.length() > 0 ? ": " : "", profileEvent.note);
					}
				}
			}
		}
	}

	public void readUsers(BinaryInputStream in) throws IOException
	{
		int version = in.readInt();
		// Versions above 1 are skipped without reading further, leaving the current list as it
		// was.
		if (version <= 1)
		{
			users = new ArrayList();
			int count = in.readInt();
			for (int i = 0; i < count; i++)
			{
				DVDUser user = new DVDUser();
				user.readExtended(in, version);
				users.add(user);
			}
		}
	}

	public void writeUsers(BinaryOutputStream out) throws IOException
	{
		// Always writes version 1 followed by the user count, the layout readUsers expects.
		int version = 1;
		out.writeInt(version);
		out.writeInt(users.size());
		for (DVDUser user : (ArrayList <DVDUser>)users)
		{
			user.writeExtended(out);
		}
	}

	public void loadFromFile(String fileName) throws IOException
	{
		// The file holds one readUsers record: version, count, then each user.
		FileInputStream fis = new FileInputStream(new File(fileName));
		BinaryInputStream bis = new BinaryInputStream(fis);
		readUsers(bis);
        bis.close();
		fis.close();
	}

	public boolean isNameUnique(DVDUser item)
	{
        for (DVDUser user : (ArrayList<DVDUser>)users)
		{
			// The item itself is skipped by identity, so a user may keep its own name; any other
			// user whose display name matches ignoring case makes this false.
			if ((user != item) && (user.getDisplayName().compareToIgnoreCase(item.getDisplayName()) == 0))
			{
				return false;
			}
		}
		return true;
	}

	public void clearNewFlags()
	{
        for (DVDUser user : (ArrayList<DVDUser>)users)
		{
			user.isSelected = false;
		}
	}

	public void saveToFile(String fileName) throws IOException
	{
		FileOutputStream fos = new FileOutputStream(new File(fileName));
		BinaryOutputStream bos = new BinaryOutputStream(fos);
		writeUsers(bos);
		bos.close();
		fos.close();
	}

    public void readUser(BinaryInputStream in) throws DataFormatException, IOException {
        DVDUser user = new DVDUser();
        // In this record the image name comes before the user data, and it is assigned after read
        // so it replaces any value read sets.
        String imgName = in.readString();
        user.read(in);
        user.imageName = imgName;
        users.add(user);
    }

	public void sortUsers()
	{
		// Uses DVDUser's natural ordering.
		Collections.sort(users);
	}

	public boolean hasPendingChanges()
	{
		for (DVDUser user : (ArrayList <DVDUser>)users)
		{
			// Blocked users count as pending even if they are not edited.
			if (user.isEdited || user.isBlocked)
			{
				return true;
			}
		}
		return false;
	}

    // Deletes every file in the user image folder that no user references
    public void deleteUnusedFiles() {
        String filePath = AppContext.getActiveDatabase().getUserImagesDir();
        File path = new File(filePath);
        boolean isFound;
        // listFiles returns null if the folder is missing, so it is made first.
        path.mkdirs();
        for(File file : path.listFiles()) {
            isFound = false;
            for (DVDUser user : (ArrayList<DVDUser>) users) {
                // The user file names carry no folder, so they are compared with the bare names.
                if (user.getImageFileName().equalsIgnoreCase(file.getName())) {
                    isFound = true;
                    break;
                }
                if (user.getThumbFileName().equalsIgnoreCase(file.getName())) {
                    isFound = true;
                    break;
                }
            }
            if (!isFound) {
                file.delete();
            }
        }
    }

	public void clearLastWatched()
	{
		for (DVDUser user : (ArrayList <DVDUser>)users)
		{
			// Unlike applyLastWatched, this sets comments to null rather than to the never-watched
			// text.
			user.comment = null;
		}
	}
}
