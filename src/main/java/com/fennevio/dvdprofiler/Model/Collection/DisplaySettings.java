/*
 * Holds the collection display options with built-in defaults and overwrites them from a versioned
 * binary file. Fields are read in a fixed order of booleans, enum bytes and one string, so the
 * file layout and this read order must match exactly.
 */
package com.fennevio.dvdprofiler.Model.Collection;

import com.fennevio.dvdprofiler.Model.constants.AdultRating;
import com.fennevio.dvdprofiler.Model.constants.CastNameFormat;
import com.fennevio.dvdprofiler.Model.constants.EditionFormat;
import com.fennevio.dvdprofiler.Model.constants.TitleDisplayFormat;
import com.fennevio.dvdprofiler.util.BinaryInputStream;

import java.io.FileInputStream;
import java.io.IOException;

public class DisplaySettings {

	public boolean showCoverArt;
	public boolean showBoxSet;
	public boolean showLanguages;
	public boolean showRuntime;
	public boolean showRating;
	public boolean showNotes;
	public boolean showPersonalNotes;
	public String filterName;
	public boolean showSpecialFeatures;
	public boolean showSubtitles;
	public EditionFormat editionFormat;
	public TitleDisplayFormat titleFormat;
	public CastNameFormat castNameFormat;
	public AdultRating adultRatingDefault;
	
	public DisplaySettings() {
		super();
		showCoverArt = true;
		showBoxSet = false;
		showLanguages = false;
		showRuntime = true;
		showRating = true;
		showNotes = false;
		showPersonalNotes = false;
		// Stays null unless readFromStream supplies a string.
		filterName = null;
		showSpecialFeatures = true;
		showSubtitles = true;
		titleFormat = TitleDisplayFormat.TitleDisplayFormatTitle;
		editionFormat = EditionFormat.EditionFormatColon;
		adultRatingDefault = AdultRating.AdultRatingDef21;
		castNameFormat = CastNameFormat.CastNameFormatFML;
	}
	
	/**
	 * For versions above 2 nothing is read after the version, and the current values are kept;
	 * versions 0 to 2 all use the same layout.
	 */
	public void readFromStream(BinaryInputStream stream) throws IOException{
		int version = stream.readInt();
		if (version <= 2) {
			showCoverArt = stream.readBoolean();
			showBoxSet = stream.readBoolean();
			showLanguages = stream.readBoolean();
			showRuntime = stream.readBoolean();
			showRating = stream.readBoolean();
			showNotes = stream.readBoolean();
			showPersonalNotes = stream.readBoolean();
			// Each enum is stored as its ordinal in one byte and looked up through values().
			// Reordering the enum constants therefore changes what stored files mean, and a byte
			// past the last constant throws ArrayIndexOutOfBoundsException.
			titleFormat = TitleDisplayFormat.values()[stream.readByte()];
			editionFormat = EditionFormat.values()[stream.readByte()];
			castNameFormat = CastNameFormat.values()[stream.readByte()];
			filterName = stream.readString();
			showSpecialFeatures = stream.readBoolean();
			showSubtitles = stream.readBoolean();
			adultRatingDefault = AdultRating.values()[stream.readByte()];
		}
	}


	public void loadFromFile(String path) throws IOException {
		FileInputStream fileInputStream = new FileInputStream(path);
		BinaryInputStream stream = new BinaryInputStream(fileInputStream);
		readFromStream(stream);
		stream.close();
		fileInputStream.close();
	}
}
