/*
 * Holds one disc profile as public fields and moves it to and from a binary record stream. The
 * stream has a major and a minor version byte, the profile id, then records, each a short field
 * code (a ProfileField ordinal) followed by a string value, and ends with a DVD_END code.
 * readProfile fills the fields from such records, then assigns cast and crew division codes and
 * sorts the events. writeProfile writes the catalog fields, then calls writeDetails for the
 * personal ones; writeSummary uses writeDetails alone. copyRecords and readProfileBytes pass
 * records through while dropping those isSkippedField flags. The remaining methods build display
 * text, drawable resource ids and bitmaps from the fields, and several of them scan the sorted
 * events list from its end.
 */
package com.fennevio.dvdprofiler.Model.DVD;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.Model.Collection.CollectionTag;
import com.fennevio.dvdprofiler.Model.sync.Rating;
import com.fennevio.dvdprofiler.Model.constants.CaseType;
import com.fennevio.dvdprofiler.Model.constants.CollectionType;
import com.fennevio.dvdprofiler.Model.constants.CoverBanner;
import com.fennevio.dvdprofiler.Model.constants.CreditDivision;
import com.fennevio.dvdprofiler.Model.constants.CurrencyType;
import com.fennevio.dvdprofiler.Model.constants.DVDEventType;
import com.fennevio.dvdprofiler.Model.constants.ProfileField;
import com.fennevio.dvdprofiler.util.AppContext;
import com.fennevio.dvdprofiler.util.BinaryInputStream;
import com.fennevio.dvdprofiler.util.BinaryOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

public class DVDProfile {

	/**
	 * Raw id string; getProfileId reads the integer after its first '.', and formatBarcode lays it
	 * out for display.
	 */
	public String profileId = "";
	public String title = "";
	public String originalTitle = "";
	public String privateSortTitle = "";
	public String distributionTrait = "";
	public CollectionType collectionType = CollectionType.CollectionTypeNone;
	public String boxSetParent = "";
	/**
	 * Starts at 1 and is written back as DVD_CountAs by writeDetails.
	 */
	public int countAs = 1;
	public int exclusions = 0;
	public boolean hasDvd = true;
	public boolean hasBluRay = false;
	public boolean hasHdDvd = false;
	/**
	 * Stays at -1 until a DVD_CustomMediaTypeName record resolves it. getFormatText and
	 * getBannerCode use it only when it is above 0.
	 */
	public int mediaFormatId = -1;
	public String easterEggs = "";
	
	/**
	 * The date comes from DVD_LastEdited and the time of day from DVD_LastEditedTime, which is
	 * applied to whatever value this field holds at that moment. writeDetails writes the date
	 * record first and the time record after it.
	 */
	public Date lastEdited = AppContext.getEpochDate();
	public Date dateStamp = AppContext.getEpochDate();
	public int onlineProfileVersion = 0;
	/**
	 * Set only by readFileHeader, and only when the file starts with a non-positive int.
	 */
	public int fileFlags = 0;
	
	public Date created = AppContext.getEpochDate();
	public Date releaseDate = AppContext.getEpochDate();
	public Date purchaseDate = AppContext.getEpochDate();
	public String purchasePlace = "";
	public String purchasePlaceType = "";
	public String purchasePlaceWebsite = "";
	public boolean receivedAsGift = false;
	public String giftFrom = "";
	public Money purchasePrice = new Money();
	public Money srp = new Money();
	public int collectionNumber = 0;
	public CaseType caseType = CaseType.DVDCaseNone;
	public boolean caseSlipCover = false;
	public ArrayList<AudioInfo> audioTracks = new ArrayList<AudioInfo>();
	public String subtitles = "";
	/**
	 * Review scores use a 0 to 9 scale in half steps: 1 is one star, 2 is one and a half, 9 is
	 * five, and 0 means none (see getStarRating and getStarBitmap).
	 */
	public short filmRating = 0;
	public short videoRating = 0;
	public short audioRating = 0;
	public short extrasRating = 0;
	public String overview = "";
	public String notes = "";
	public boolean bdRegionA = false;
	public boolean bdRegionB = false;
	public boolean bdRegionC = false;	
	
	/**
	 * Five genre slots. A 0 marks an empty slot for getGenreText, ids above 29 are looked up in
	 * the collection holder, and id 3 makes isAdultRated true.
	 */
	public int genres[] = new int[5];
	public boolean dvdRegion1 = false;
	public boolean dvdRegion2 = false;
	public boolean dvdRegion3 = false;
	public boolean dvdRegion4 = false;
	public boolean dvdRegion5 = false;
	public boolean dvdRegion6 = false;
	public int ratingSystem = 0;
	public int ratingAge = 0;
	public int ratingVariant = 0;
	public String ratingDescription = "";
	
	public short productionYear = 0;
	public int countryOfOrigin = 0;	
	public int countryOfOrigin2 = 0;
	public int countryOfOrigin3 = 0;
	/**
	 * 0 means unknown. getAspectRatioText then shows nothing, and getAspectRatioBitmap guesses a
	 * ratio from the format flags.
	 */
	public float aspectRatio = 0;	
	/**
	 * Length in minutes. getRunningTimeText, getRunningTimeRange and getRunningTimeBitmap split it
	 * into hours and minutes.
	 */
	public int runningTime = 0;	
	public CoverBanner frontBanner = CoverBanner.CoverBannerAuto;
	public CoverBanner backBanner = CoverBanner.CoverBannerOff;	
	public String loanedTo = "";
	public Date loanedDue = AppContext.getEpochDate();

	public ArrayList<DVDStorage> discs = new ArrayList<DVDStorage>();

	/**
	 * Both arrays hold three slots that stay null until a record fills them; getStudio and
	 * getMediaCompany return "" for null.
	 */
	public String studios[] = new String[3];
	public String mediaCompanies[] = new String[3];
	public ArrayList<String> boxSetChildren = new ArrayList<String>();
	public ArrayList<String> tags = new ArrayList<String>();
	
	public boolean hasDeletedScenes = false;
	public boolean hasBloopers = false;
	public boolean hasTrailer = false;
	public boolean hasBonusTrailers = false;
	public boolean hasMakingOf = false;
	public boolean hasProductionNotes = false;
	public boolean hasInterviews = false;
	public boolean hasStoryboards = false;
	public boolean hasPhotoGallery = false;
	public boolean hasSceneAccess = false;
	public boolean hasGame = false;
	public boolean hasMultiAngle = false;
	public boolean hasBluRayLive = false;
	public boolean hasDigitalCopy = false;
	public boolean hasDvdRomContent = false;
	public boolean hasClosedCaptions = false;
	public boolean hasThx = false;
	public boolean hasMusicVideos = false;
	public boolean hasPip = false;
	public String extraText = "";
	
	public boolean colorFlagColor = false;
	public boolean colorFlagBlackAndWhite = false;
	public boolean colorFlagColorized = false;
	public boolean colorFlagMixed = false;	
	public int dimension = 0;
	
	/**
	 * Order matters: findCastCredit takes group headers from the entries that come before a
	 * credit, and readProfile hands division codes to unlisted entries in list order.
	 */
	public ArrayList<CastCredit> cast = new ArrayList<CastCredit>();
	public ArrayList<CrewCredit> crew = new ArrayList<CrewCredit>();
	/**
	 * Kept in sortEvents order. The borrower and last-watched helpers scan from the end and use
	 * the first matching event they reach.
	 */
	public ArrayList<DVDEvent> events = new ArrayList<DVDEvent>();

	public boolean hasFormat16x9 = false;
	public boolean hasFormatLetterbox = false;
	public boolean hasFormatPanAndScan = false;
	public boolean hasFormatFullFrame = false;
	
	public String customLinks = "";
	public boolean hasUnknownFlag = false;
	/**
	 * Returned by getLastWatchedDate when no watched event exists.
	 */
	public Date defaultDate = AppContext.getEpochDate();
	public boolean hasPendingFlag = false;
	public String unusedText = "";
	
	/**
	 * 1 to 5 maps to the labels in getWantLabel; any other value gives "".
	 */
	public short wishPriority;

	/**
	 * Each entry is written by writeDetails as one record, with the entry's person as the field
	 * code and its name as the value.
	 */
	private ArrayList<CreditRef> customFields = new ArrayList<CreditRef>();

	public Date lastWatched = null;
	
	/**
	 * Fresh lists replace the old ones, so a list already handed out keeps its contents.
	 * audioTracks and customFields are left as they are.
	 */
	public void clearLists() {
		cast = new ArrayList<CastCredit>();
		crew = new ArrayList<CrewCredit>();
		events = new ArrayList<DVDEvent>();
		discs = new ArrayList<DVDStorage>();
		boxSetChildren = new ArrayList<String>();
		tags = new ArrayList<String>();
	}

	/**
	 * Fills the fields from one record stream. showThumb selects readCompactString instead of
	 * readString for the id. readLoanHistory first replaces the list fields; without it, list
	 * records are appended to the existing lists. A major version above 1 returns right after the
	 * two version bytes, with only the two Money fields reset. A field code outside the
	 * ProfileField range throws out of the method, because the index lookup is outside the try. A
	 * value that fails to parse is logged, and reading goes on with the next record.
	 */
	public void readProfile(BinaryInputStream br, boolean showThumb, boolean readLoanHistory) throws IOException {
		if (readLoanHistory) {
			clearLists();
		}
		purchasePrice = new Money();
		srp = new Money();
		
		// Only the major version is checked; the minor byte is read just to move past it.
		byte majorVersion = br.readByte();
		br.readByte();
		if (majorVersion > 1) {
			return;
		}

		// The DVD_CastDivTypes and DVD_CrewDivTypes strings are kept until all records are read.
		// Each of their digits belongs to one unlisted credit, and the credits may come before or
		// after these records.
		String distributionTraitCodes = "";
		String crewCodes = "";
		// Created on the first custom genre record and shared by all later ones, so each genre
		// slot is remapped at most once per read.
		HashSet<Integer> grossGenreIds = null;

		if (showThumb) {
			this.profileId = br.readCompactString();
		} else {
			this.profileId = br.readString();
		}

		// Position cursors that pair later records with earlier ones. DVD_DiscPersonal fills discs
		// in list order, DVD_EventNote attaches to events in list order, and DVD_MediaCompany
		// fills up to three slots. A pairing record with no partner, or a fourth media company,
		// throws inside the try and is logged.
		int discI = 0;
		int eventI = 0;
		int compI = 0;
		// Holds the DVD_DateStamp value until DVD_TimeStamp combines it into dateStamp. A time
		// record with no date before it passes null to applyTimeOfDay.
		Date tempStampDate = null;
		
		ProfileField fields[] = ProfileField.values();
		
		// The loop ends only on DVD_END. A stream that ends first makes the reader throw out of
		// the method.
		while (true) {
			int fieldId = br.readShort();
			ProfileField field = fields[fieldId];
			if (field == ProfileField.DVD_END) {
				break;
			}
			// Every record except DVD_END carries a string value, including those the switch
			// ignores, so the stream stays in step.
			String data = br.readString();
			try {
				switch (field) {
					case DVD_Title:
						this.title = data;
						break;
					case DVD_OriginalTitle:
						this.originalTitle = data;
						break;
					case DVD_Crew:
						CrewCredit crewc = new CrewCredit();
						crewc.parseCrewLine(data);
						crew.add(crewc);
						break;
					case DVD_CrewDivTypes:
						crewCodes = data;
						break;
					// The local name hides the cast field, which is why the add goes through
					// this.cast.
					case DVD_Actor:
						CastCredit cast = new CastCredit();
						cast.parseCredit(data);
						this.cast.add(cast);
						break;
					case DVD_Studio1:
						this.studios[0] = data;
						break;
					case DVD_Studio2:
						this.studios[1] = data;
						break;
					case DVD_Studio3:
						this.studios[2] = data;
						break;
					case DVD_Genre1:
						this.genres[0] = Integer.parseInt(data);
						break;
					case DVD_Genre2:
						this.genres[1] = Integer.parseInt(data);
						break;
					case DVD_Genre3:
						this.genres[2] = Integer.parseInt(data);
						break;
					case DVD_Genre4:
						this.genres[3] = Integer.parseInt(data);
						break;
					case DVD_Genre5:
						this.genres[4] = Integer.parseInt(data);
						break;
					// An unparsable ratio becomes 0 (unknown) instead of being logged.
					case DVD_AspectRatio:
						try {
							aspectRatio = Float.parseFloat(data);
						} catch (Exception e) {
							aspectRatio = 0;
						}
						break;
					case DVD_FeatureSceneAccess:
						this.hasSceneAccess = AppContext.parseBoolean(data);
						break;
					case DVD_FeatureGame:
						this.hasGame = AppContext.parseBoolean(data);
						break;
					case DVD_FeatureDVDROMContent:
						this.hasDvdRomContent = AppContext.parseBoolean(data);
						break;
					case DVD_FeatureDigitalCopy:
						this.hasDigitalCopy = AppContext.parseBoolean(data);
						break;
					case DVD_FeatureMultiAngle:
						this.hasMultiAngle = AppContext.parseBoolean(data);
						break;
					case DVD_FeatureTrailer:
						this.hasTrailer = AppContext.parseBoolean(data);
						break;
					case DVD_FeatureDeletedScenes:
						this.hasDeletedScenes = AppContext.parseBoolean(data);
						break;
					case DVD_FeatureMakingOf:
						this.hasMakingOf = AppContext.parseBoolean(data);
						break;
					case DVD_FeatureProductionNotes:
						this.hasProductionNotes = AppContext.parseBoolean(data);
						break;
					case DVD_FeatureStoryboardComps:
						this.hasStoryboards = AppContext.parseBoolean(data);
						break;
					case DVD_FeaturePhotoGallery:
						this.hasPhotoGallery = AppContext.parseBoolean(data);
						break;
					case DVD_FeatureInterviews:
						this.hasInterviews = AppContext.parseBoolean(data);
						break;
					case DVD_FeatureClosedCaptioned:
						this.hasClosedCaptions = AppContext.parseBoolean(data);
						break;
					case DVD_FeatureTHX:
						this.hasThx = AppContext.parseBoolean(data);
						break;
					case DVD_FeatureMusicVideos:
						this.hasMusicVideos = AppContext.parseBoolean(data);
						break;
					case DVD_FeatureBloopers:
						this.hasBloopers = AppContext.parseBoolean(data);
						break;
					case DVD_FeaturePIP:
						this.hasPip = AppContext.parseBoolean(data);
						break;
					case DVD_FeatureBonusTrailers:
						this.hasBonusTrailers = AppContext.parseBoolean(data);
						break;
					case DVD_FeatureBDLive:
						this.hasBluRayLive = AppContext.parseBoolean(data);
						break;
					case DVD_Format16X9:
						this.hasFormat16x9 = AppContext.parseBoolean(data);
						break;
					case DVD_FormatLetterbox:
						this.hasFormatLetterbox = AppContext.parseBoolean(data);
						break;
					case DVD_FormatPanAndScan:
						this.hasFormatPanAndScan = AppContext.parseBoolean(data);
						break;
					case DVD_FormatFullFrame:
						this.hasFormatFullFrame = AppContext.parseBoolean(data);
						break;
					case DVD_ProductionYear:
						this.productionYear = Short.parseShort(data);
						break;
					case DVD_RunningTime:
						this.runningTime = Integer.parseInt(data);
						break;
					case DVD_Overview:
						this.overview = data;
						break;
					case DVD_Notes:
						this.notes = data;
						break;
					case DVD_Released:
						this.releaseDate = AppContext.parseDateShort(data);
						break;
					case DVD_SRP:
						this.srp.setAmount(data);
						break;
					// The number is an ordinal of CurrencyType. Out of range, it throws and is
					// logged, and the currency keeps its previous value.
					case DVD_SRPDenomination:
						this.srp.currency = CurrencyType.values()[Integer.parseInt(data)];
						break;
					case DVD_DistTrait:
						this.distributionTrait = data;
						break;
					case DVD_LastEdited:
						this.lastEdited = AppContext.parseDateShort(data);						
						break;
					// Takes the time of day and applies it to the lastEdited value already set, so
					// it must come after DVD_LastEdited.
					case DVD_LastEditedTime:
						this.lastEdited = AppContext.applyTimeOfDay(this.lastEdited, data);
						break;
					case DVD_CollectionType:
						this.collectionType = CollectionType.values()[Integer.parseInt(data)];
						break;
					case DVD_BoxSetParent:
						this.boxSetParent = data;
						break;
					case DVD_BoxSetChild:
						this.boxSetChildren.add(data);
						break;
					case DVD_CountAs:
						this.countAs = Integer.parseInt(data);
						break;
					case DVD_Exclusions:
						this.exclusions = Integer.parseInt(data);
						break;
					case DVD_Tag:
						tags.add(data);
						break;
					// Bad input falls back to 0, which getCollectionNumberLabel shows as no label.
					case DVD_CollectionNumber:
						try {
							collectionNumber = Integer.parseInt(data);
						} catch (Exception e) {
							collectionNumber = 0;
						}
						break;
					case DVD_CountryOfOrigin:
						this.countryOfOrigin = Integer.parseInt(data);
						break;
					case DVD_CountryOfOrigin2:
						this.countryOfOrigin2 = Integer.parseInt(data);
						break;
					case DVD_CountryOfOrigin3:
						this.countryOfOrigin3 = Integer.parseInt(data);
						break;
					case DVD_RatingSystem:
						this.ratingSystem = Integer.parseInt(data);
						break;
					case DVD_RatingAge:
						this.ratingAge = Integer.parseInt(data);
						break;
					case DVD_RatingDescription:
						this.ratingDescription = data;
						break;
					case DVD_RatingVariant:
						this.ratingVariant = Integer.parseInt(data);
						break;
					// Region flags are only ever set to true while reading. DVD_RegionAll and any
					// number of DVD_RegionNum records combine, and a region number outside 1 to 6
					// is ignored.
					case DVD_RegionAll:
						if (AppContext.parseBoolean(data)) {
							this.dvdRegion1 = true;
							this.dvdRegion2 = true;
							this.dvdRegion3 = true;
							this.dvdRegion4 = true;
							this.dvdRegion5 = true;
							this.dvdRegion6 = true;
						}
						break;
					case DVD_RegionNum:
						switch (Integer.parseInt(data)) {
							case 1:
								this.dvdRegion1 = true;
								break;
							case 2:
								this.dvdRegion2 = true;
								break;
							case 3:
								this.dvdRegion3 = true;
								break;
							case 4:
								this.dvdRegion4 = true;
								break;
							case 5:
								this.dvdRegion5 = true;
								break;
							case 6:
								this.dvdRegion6 = true;
								break;
						}
						break;
					// setBdRegions clears all three flags before setting them, so the last
					// DVD_BDRegion record wins.
					case DVD_BDRegion:
						setBdRegions(Integer.parseInt(data));
						break;
					case DVD_CaseType:
						caseType = CaseType.values()[Integer.parseInt(data)];
						break;
					case DVD_CaseSlipCover:
						caseSlipCover = AppContext.parseBoolean(data);
						break;
					case DVD_OnlineProfileVersion:
						onlineProfileVersion = Integer.parseInt(data);
						break;
					case DVD_FrontBanner:
						frontBanner = CoverBanner.values()[Integer.parseInt(data)];
						break;
					case DVD_BackBanner:
						backBanner = CoverBanner.values()[Integer.parseInt(data)];
						break;
					case DVD_Disc:
						DVDStorage d = new DVDStorage();
						d.deserialize(data);
						discs.add(d);
						break;
					case DVD_LoanedTo:
						loanedTo = data;
						break;
					case DVD_LoanedDue:
						loanedDue = AppContext.parseDateShort(data);
						break;
					case DVD_Event:
						DVDEvent event = new DVDEvent();
						event.deserialize(data);
						events.add(event);
						break;
					// Notes are matched to events by position, so the nth note belongs to the nth
					// event read.
					case DVD_EventNote:
						events.get(eventI++).note = data;
						break;
					// The value is "id;name". See parseCustomGenre for how it remaps genre slots
					// read earlier.
					case DVD_CustomGenreName:
						if (grossGenreIds == null) {
							grossGenreIds = new HashSet<Integer>();
						}
						parseCustomGenre(data, grossGenreIds);
						break;
					// Both sort-title codes fill privateSortTitle, and the last one read wins.
					case DVD_SortTitle:
					case DVD_PrivateSortTitle:
						this.privateSortTitle = data;
						break;
					case DVD_Dimension:
						this.dimension = Integer.parseInt(data);
						break;
					case DVD_EasterEggs:
						easterEggs = data;
						break;
					case DVD_CustomLinks:
						customLinks = data;
						break;
					case DVD_ReviewFilm:
						filmRating = Short.parseShort(data);
						break;
					case DVD_ReviewVideo:
						videoRating = Short.parseShort(data);
						break;
					case DVD_ReviewAudio:
						audioRating = Short.parseShort(data);
						break;
					case DVD_ReviewExtras:
						extrasRating = Short.parseShort(data);
						break;
					case DVD_PurchasePlace:
						this.purchasePlace = data;
						break;
					case DVD_PurchasePrice:
						purchasePrice.setAmount(data);
						break;
					case DVD_PurchaseDate:
						this.purchaseDate = AppContext.parseDateShort(data);
						break;
					case DVD_PurchPlaceType:
						purchasePlaceType = data;
						break;
					case DVD_PurchPlaceWebsite:
						purchasePlaceWebsite = data;
						break;
					case DVD_PurchasePriceDenomination:
						purchasePrice.currency = CurrencyType.values()[Integer.parseInt(data)];
						break;
					case DVD_ReceivedAsGift:
						receivedAsGift = AppContext.parseBoolean(data);
						break;
					case DVD_GiftFrom:
						giftFrom = data;
						break;
					case DVD_MediaTypes:
						this.setDvdFormatFlags(Integer.parseInt(data));
						break;
					// The stream stores whether a price is present, and Money keeps the opposite
					// as empty.
					case DVD_PurchasePriceHasData:
						purchasePrice.empty = !AppContext.parseBoolean(data);
						break;
					case DVD_Color:
						this.setColorFlags(Integer.parseInt(data));
						break;
					// Two audio record forms both append to audioTracks: this one is decoded with
					// parseCode, DVD_AudioTrack with parseTokens.
					case DVD_AudioTrack_Obs:
						AudioInfo info = new AudioInfo();
						info.parseCode(data);
						audioTracks.add(info);
						break;
					case DVD_Subtitles:
						subtitles = data;
						break;
					case DVD_WishPriority:
						this.wishPriority = Short.parseShort(data);
						break;
					case DVD_CastDivTypes:
						distributionTraitCodes = data;
						break;
					case DVD_MediaCompany:
						// The fourth record throws ArrayIndexOutOfBoundsException, which is
						// logged.
						this.mediaCompanies[compI++] = data;
						break;
					// The name is resolved to an id through the active database's custom media
					// type list.
					case DVD_CustomMediaTypeName:
						mediaFormatId = AppContext.getActiveDatabase().getCustomMediaTypeList().getIdByName(data);
						break;
					case DVD_DateStamp:						
						tempStampDate = AppContext.parseDateShort(data);
						break;
					// Combines the time with the date held from DVD_DateStamp.
					case DVD_TimeStamp:
						this.dateStamp = AppContext.applyTimeOfDay(tempStampDate, data);
						break;
					case DVD_AudioTrack:
						AudioInfo ainfo = new AudioInfo();
						ainfo.parseTokens(data);
						audioTracks.add(ainfo);
						break;
					// Adds shelf data to the disc that the matching DVD_Disc record created, so
					// every DVD_Disc record must come before these.
					case DVD_DiscPersonal:
						DVDStorage ds = discs.get(discI++);
						ds.parseShelfSlot(data);
						break;
					default:
						break;
				}
			} catch (Exception e) {
				AppContext.logMessage("RecType: " + field + " : " + data);
				e.printStackTrace();
			}
		}
		
		// With no original title in the stream, the title is used. writeProfile leaves out an
		// original title equal to the title, so the value survives a round trip.
		if (originalTitle.length() == 0) {
			originalTitle = title;
		}
		
		// Each unlisted cast entry takes the next digit of the codes, in list order, as a
		// CreditDivision ordinal. For codes "12" and cast [listed, unlisted, unlisted], the second
		// entry gets values()[1] and the third values()[2]. Unlisted entries past the end of the
		// codes keep their division. A non-digit here is outside the try and throws out of
		// readProfile.
		int cIdx = 0;
		for (CastCredit elem: cast) {
			if (elem.isUnlisted() && cIdx < distributionTraitCodes.length()) {
				int dc = Integer.parseInt(distributionTraitCodes.substring(cIdx, cIdx+1));
				elem.division = CreditDivision.values()[dc];
				cIdx++;
			}
		}
		
		// Same per-digit assignment as for cast, using the DVD_CrewDivTypes string on unlisted
		// crew entries.
		int cIdx2 = 0;
		for (CrewCredit elem: crew) {
			if (elem.isUnlisted() && cIdx2 < crewCodes.length()) {
				int dc = Integer.parseInt(crewCodes.substring(cIdx2, cIdx2+1));
				elem.division = CreditDivision.values()[dc];
				cIdx2++;
			}
		}
		
		// Done last so that the helpers scanning events from the end see the order they depend on.
		sortEvents();
	}

	/**
	 * Reads only the start of a file. A non-positive first int means an online profile version
	 * short and a flags int follow; otherwise both fields are left as they are. An IOException is
	 * printed and not thrown.
	 */
	public void readFileHeader(String filename) {
		try {
			FileInputStream fis = new FileInputStream(filename);
			BinaryInputStream bis = new BinaryInputStream(fis);
			int longVal = bis.readInt();
			if (longVal <= 0) {
				onlineProfileVersion = bis.readShort();
				fileFlags = bis.readInt();
			}
			bis.close();
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Reads a profile file and replaces the list fields first. Any exception is swallowed, so
	 * fields read before the failure stay set and the rest keep their earlier values. The stream
	 * is closed in the finally block on both paths.
	 */
	public void loadProfile(String filename, boolean strict) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filename);
			BinaryInputStream bis = new BinaryInputStream(fis);
			readProfile(bis, false, true);
		} catch (Exception e) {
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * Copies a record stream unchanged except that records isSkippedField flags are dropped. The
	 * version bytes, the id and the DVD_END code are always copied. An IOException is printed and
	 * leaves the output cut short, with no end code.
	 */
	public static void copyRecords(BinaryInputStream bis, BinaryOutputStream bos) {
		String data;
		try {
			bos.writeByte(bis.readByte());
			byte b2 = bis.readByte();
			bos.writeByte(b2);
			String id = bis.readString();
			bos.writeString(id);

			ProfileField propFields[] = ProfileField.values();

			while (true) {
				int fieldId = bis.readShort();
				ProfileField field = propFields[fieldId];
				if (field == ProfileField.DVD_END) {
					bos.writeShort(field.ordinal());
					break;
				}
				data = bis.readString();
				if (!isSkippedField(field)) {
					bos.writeShort(field.ordinal());
					bos.writeString(data);
				}
			}	
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	// personal and collection-specific fields that are not part of the shared profile data
	public static boolean isSkippedField(ProfileField field) {
		// Any code not listed, DVD_END included, falls through to false.
		switch (field) {
			case DVD_BoxSetChild:
			case DVD_BoxSetParent:
			case DVD_CollectionNumber:
			case DVD_CollectionType:
			case DVD_ContribIndicator:
			case DVD_CRC:
			case DVD_DateStamp:
			case DVD_Event:
			case DVD_EventNote:
			case DVD_EventUserData:
			case DVD_GiftFrom:
			case DVD_ReceivedAsGift:
			case DVD_LastEdited:
			case DVD_LastEditedTime:
			case DVD_LockAudioSubtitles:
			case DVD_LockAudioTracks:
			case DVD_LockBoxSetContents:
			case DVD_LockCast:
			case DVD_LockCrew:
			case DVD_LockCaseType:
			case DVD_LockDiscInformation:
			case DVD_LockEasterEggs:
			case DVD_LockEntire:
			case DVD_LockFeatures:
			case DVD_LockGenres:
			case DVD_LockMediaType:
			case DVD_LockOverview:
			case DVD_LockProductionYear:
			case DVD_LockRating:
			case DVD_LockReleaseDate:
			case DVD_LockRegion:
			case DVD_LockRunningTime:
			case DVD_LockScans:
			case DVD_LockSRP:
			case DVD_LockStudios:
			case DVD_LockSubtitles:
			case DVD_LockTitle:
			case DVD_LockVideoFormats:
			case DVD_Notes:
			case DVD_PurchasePrice:
			case DVD_PurchasePriceDenomination:
			case DVD_PurchasePriceHasData:
			case DVD_PurchaseDate:
			case DVD_ReviewAudio:
			case DVD_ReviewExtras:
			case DVD_ReviewFilm:
			case DVD_ReviewVideo:
			case DVD_ScanDateStamp:
			case DVD_ScanTimeStamp:
			case DVD_TimeStamp:
			case DVD_WishPriority:
			case DVD_PurchPlaceWebsite:
			case DVD_PurchPlaceType:  
			case DVD_LoanedTo:
			case DVD_LoanedDue:
			case DVD_PurchasePlace:
			case DVD_LoanedToLast:
			case DVD_PrivateSortTitle:
			case DVD_SortTitle:
			case DVD_Exclusions:
			case DVD_Genre4:
			case DVD_Genre5:
			case DVD_CustomLinks:
			case DVD_OnlineProfileVersion:
			case DVD_CustomMediaTypeName:				
			case DVD_CustomCollTypeImageIndex:
			case DVD_CustomCollTypeName:
			case DVD_CustomGenreName:
			case DVD_FrontBanner:
			case DVD_BackBanner:		
			case DVD_OriginalTitle:
			case DVD_Review:
			case DVD_Tag:
			case DVD_CountAs:
				return true;
		}
		return false;
	}
	
	/**
	 * Parses "id;name". Values without ';' and ids below 100, including an unparsable id read as
	 * -1, are ignored. The name is looked up as a collection tag and created and saved if missing.
	 * If the local tag id differs from the stored one, slots still holding the stored id take the
	 * local id and are marked in grossGenreIds2. For stored genres [100, 101], "100;X" mapping to
	 * 101 changes slot 0 and marks it. A later "101;Y" mapping to 102 then changes only slot 1,
	 * not the slot just rewritten. Only slots filled by earlier DVD_GenreN records can match.
	 */
	private void parseCustomGenre(String data, HashSet<Integer> grossGenreIds2) {
		int csv = data.indexOf(';');
		if (csv > -1) {
			int genreId = AppContext.parseInt(data.substring(0, csv), -1);
			
			String genreName = data.substring(csv+1);
			if (genreId >= 100) {
				CollectionTag ct = AppContext.getActiveDatabase().getCollectionHolder().findByName(genreName);
				if (ct == null) {
					ct = AppContext.getActiveDatabase().getCollectionHolder().addTag(genreName);
					AppContext.getActiveDatabase().saveCollection();
				}
				if (ct.id != genreId) {
					// remap genre slots that still hold the stored id to the local id
					for (int j=0; j < 5; j++) {
						if (!grossGenreIds2.contains(j)) {
							if (this.genres[j] == genreId) {
								grossGenreIds2.add(j);
								this.genres[j] = ct.id;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Writes only the personal and collection part of the profile, using the same header and end
	 * code as a full profile.
	 */
	public void saveSummaryToFile(String filename) throws IOException {
		FileOutputStream fos = new FileOutputStream(filename);
		BinaryOutputStream bos = new BinaryOutputStream(fos);
		writeSummary(bos);
		bos.close();
		fos.close();
	}
	
	/**
	 * Version 1.0, the id, the detail records, then DVD_END. readProfile accepts this layout
	 * because the major version is not above 1.
	 */
	public void writeSummary(BinaryOutputStream bos) throws IOException {
		bos.writeByte(1);
		bos.writeByte(0);
		bos.writeString(this.profileId);
		writeDetails(bos);
		bos.writeShort(ProfileField.DVD_END.ordinal());
	}
	
	/**
	 * Writes the personal and collection records shared by writeSummary and writeProfile. Numbers
	 * are written as decimal strings and booleans as "True" or "False", the forms readProfile
	 * parses back.
	 */
	public void writeDetails(BinaryOutputStream bos) throws IOException {
		writeIntField(ProfileField.DVD_CollectionType, bos, collectionType.ordinal());
		writeIntField(ProfileField.DVD_ReviewFilm, bos, filmRating);
		writeIntField(ProfileField.DVD_ReviewVideo, bos, videoRating);
		writeIntField(ProfileField.DVD_ReviewAudio, bos, audioRating);
		writeIntField(ProfileField.DVD_ReviewExtras, bos, extrasRating);
		// With no Money object, only a has-data flag of true is written. Reading it back sets the
		// new price's empty flag to false, with amount and currency left at their defaults.
		if (this.purchasePrice != null) {
			writeStringField(ProfileField.DVD_PurchasePrice, bos, this.purchasePrice.getAmountString());
			writeIntField(ProfileField.DVD_PurchasePriceDenomination, bos, purchasePrice.currency.ordinal());
			writeBooleanField(ProfileField.DVD_PurchasePriceHasData, bos, !purchasePrice.empty);
		} else {
			writeBooleanField(ProfileField.DVD_PurchasePriceHasData, bos, true);
		}
		writeStringField(ProfileField.DVD_PurchaseDate, bos, AppContext.formatDateUs(purchaseDate));
		writeBooleanField(ProfileField.DVD_ReceivedAsGift, bos, receivedAsGift);
		// Only one source is written: the giver when the disc was a gift, otherwise the three
		// purchase place fields.
		if (receivedAsGift) {
			writeStringField(ProfileField.DVD_GiftFrom, bos, this.giftFrom);			
		} else {
			writeStringField(ProfileField.DVD_PurchasePlace, bos, purchasePlace);
			writeStringField(ProfileField.DVD_PurchPlaceType, bos, purchasePlaceType);
			writeStringField(ProfileField.DVD_PurchPlaceWebsite, bos, purchasePlaceWebsite);
		}
		writeIntField(ProfileField.DVD_WishPriority, bos, wishPriority);
		// The date record is written before the time record because readProfile applies the time
		// to the date it already holds.
		writeStringField(ProfileField.DVD_LastEdited, bos, AppContext.formatDateUs(lastEdited));
		writeStringField(ProfileField.DVD_LastEditedTime, bos, AppContext.formatTime(lastEdited));
		writeIntField(ProfileField.DVD_CollectionNumber, bos, collectionNumber);
		for(String tag: tags) {
			writeStringField(ProfileField.DVD_Tag, bos, tag);
		}
		for(String bso: boxSetChildren) {
			writeStringField(ProfileField.DVD_BoxSetChild, bos, bso);
		}
		writeStringField(ProfileField.DVD_BoxSetParent, bos, boxSetParent);
		writeIntField(ProfileField.DVD_Exclusions, bos, exclusions);
		writeIntField(ProfileField.DVD_CountAs, bos, countAs);
		writeIntField(ProfileField.DVD_FrontBanner, bos, frontBanner.ordinal());
		writeIntField(ProfileField.DVD_BackBanner, bos, backBanner.ordinal());
		AppContext.logMessage("Writing profile datestamp: " + AppContext.formatDateUs(dateStamp));
		writeStringField(ProfileField.DVD_DateStamp, bos, AppContext.formatDateUs(dateStamp));
		AppContext.logMessage("Writing profile timestamp: " + AppContext.formatTime(dateStamp));		
		writeStringField(ProfileField.DVD_TimeStamp, bos, AppContext.formatTime(dateStamp));
		writeStringField(ProfileField.DVD_LoanedDue, bos, AppContext.formatDateUs(loanedDue));
		writeStringField(ProfileField.DVD_CustomLinks, bos, customLinks);
		// The loaned-to name written here comes from the latest borrow event through
		// getCurrentBorrower, not from the loanedTo field. It is "" when the disc is not out.
		DVDUser du = getCurrentBorrower();
		String loanName = du != null ? du.getDisplayName() : "";
		
		writeStringField(ProfileField.DVD_LoanedTo, bos, loanName);
		// A note record follows every event, even an empty one, because readProfile pairs notes
		// with events by position. readProfile's switch has no case for the user data record.
		for(DVDEvent event: events) {
			writeStringField(ProfileField.DVD_Event, bos, event.serialize());
			writeStringField(ProfileField.DVD_EventNote, bos, event.note);
			writeStringField(ProfileField.DVD_EventUserData, bos, event.getUserData());
		}
		writeIntField(ProfileField.DVD_OnlineProfileVersion, bos, onlineProfileVersion);
		writeStringField(ProfileField.DVD_Notes, bos, notes);
		// Left out when equal to the title. A read with no sort-title record keeps the existing
		// privateSortTitle value.
		if (!privateSortTitle.equals(this.title)) {
			writeStringField(ProfileField.DVD_PrivateSortTitle, bos, this.privateSortTitle);
		}
		// Written in the same disc order as the DVD_Disc records in writeProfile, which lets
		// readProfile's disc cursor match them.
		for(DVDStorage ds: discs) {
			writeStringField(ProfileField.DVD_DiscPersonal, bos, ds.serializeShelfSlot());
		}
		
		// The field code for each of these records is taken from the entry itself, not fixed here.
		for(CreditRef cr: customFields) {
			writeStringField(cr.person, bos, cr.name);
		}

	}

	/**
	 * Writes a full profile: header, catalog records, one DVD_Disc per disc, the detail records,
	 * overview, subtitles and the end code. Disc and genre records come before writeDetails, which
	 * keeps the order readProfile needs for shelf slots and custom genres. Only the fields listed
	 * here are written; cast, crew, audio tracks, studios, media companies, regions, feature and
	 * color flags are not among them.
	 */
	public void writeProfile(BinaryOutputStream bos) throws IOException {
		bos.writeByte(1);
		bos.writeByte(0);
		bos.writeString(this.profileId);
		
		writeIntField(ProfileField.DVD_MediaTypes, bos, getFormatFlags());
		writeStringField(ProfileField.DVD_Title, bos, title);
		// readProfile puts the title back into originalTitle when this record is absent.
		if (!TextUtils.isEmpty(originalTitle) && !originalTitle.equals(title)) {
			writeStringField(ProfileField.DVD_OriginalTitle, bos, originalTitle);
		}

		writeIntField(ProfileField.DVD_CountryOfOrigin, bos, countryOfOrigin);
		writeIntField(ProfileField.DVD_CountryOfOrigin2, bos, countryOfOrigin2);
		writeIntField(ProfileField.DVD_CountryOfOrigin3, bos, countryOfOrigin3);
		   
		writeStringField(ProfileField.DVD_DistTrait, bos, distributionTrait);
                
		// Without a Money object, neither the suggested price nor its currency is written.
		if (srp != null) {	
			writeStringField(ProfileField.DVD_SRP, bos, srp.getAmountString());	
			writeIntField(ProfileField.DVD_SRPDenomination, bos, srp.currency.ordinal());
		}
		
        writeIntField(ProfileField.DVD_ProductionYear, bos, productionYear);
        writeStringField(ProfileField.DVD_Released, bos, AppContext.formatDateUs(releaseDate));	
        writeIntField(ProfileField.DVD_RunningTime, bos, runningTime);	
        writeIntField(ProfileField.DVD_CaseType, bos, caseType.ordinal());
		writeBooleanField(ProfileField.DVD_CaseSlipCover, bos, caseSlipCover);
        writeIntField(ProfileField.DVD_RatingSystem, bos, ratingSystem);
        writeIntField(ProfileField.DVD_RatingAge, bos, ratingAge);
        writeIntField(ProfileField.DVD_RatingVariant, bos, ratingVariant);
        writeStringField(ProfileField.DVD_RatingDescription, bos, ratingDescription);
        
		writeIntField(ProfileField.DVD_Genre1, bos, genres[0]);
		writeIntField(ProfileField.DVD_Genre2, bos, genres[1]);
		writeIntField(ProfileField.DVD_Genre3, bos, genres[2]);
		writeIntField(ProfileField.DVD_Genre4, bos, genres[3]);
		writeIntField(ProfileField.DVD_Genre5, bos, genres[4]);
		
		// These records must come before the DVD_DiscPersonal records that writeDetails writes.
		for (DVDStorage ds: discs) {
			writeStringField(ProfileField.DVD_Disc, bos, ds.serialize());
		}
		
		// Personal records go between the catalog records and the overview. readProfile accepts
		// records in any order apart from the pairings.
		writeDetails(bos);

		writeStringField(ProfileField.DVD_Overview, bos, overview);
		writeStringField(ProfileField.DVD_Subtitles, bos, subtitles);
		
		bos.writeShort(ProfileField.DVD_END.ordinal());
	}

	/**
	 * One record: the field's ordinal as a short and the value as a string. readProfile reads the
	 * same layout.
	 */
	private void writeStringField(ProfileField code, BinaryOutputStream bos,
			String value) throws IOException {
		bos.writeShort(code.ordinal());
		bos.writeString(value);
	}
	
	/**
	 * Integers become decimal text, which readProfile parses back with Integer.parseInt or
	 * Short.parseShort.
	 */
	private void writeIntField(ProfileField code, BinaryOutputStream bos, int value) throws IOException {
		writeStringField(code, bos, String.format("%d", value));
	}

	/**
	 * Writes "True" or "False" for AppContext.parseBoolean to read back.
	 */
	private void writeBooleanField(ProfileField code, BinaryOutputStream bos,
			boolean value) throws IOException {
		writeStringField(code, bos, value ? "True" : "False");
	}

	/**
	 * Finds how a credit appears in this profile's cast. Walking the list, a group entry sets the
	 * current group name and an end-group entry clears it. The first matching credit sets the name
	 * to its role, prefixed with the group: "Group Role" with no character name, "Group: Role"
	 * with one. A second match sets active and stops. With no match, the name stays as the DVDTag
	 * constructor left it.
	 */
	public DVDTag findCastCredit(CastCredit cast2) {
		String divClassName = "";		
		DVDTag out = new DVDTag();
		for (CastCredit castc: this.cast) {
			// Group and end-group entries are checked before matching, so a header entry's own
			// name is already in effect if that entry matches.
			if (castc.division.equals(CreditDivision.CreditDivGroup)) {
				divClassName = castc.displayName;
			} else if (castc.division.equals(CreditDivision.CreditDivEndGroup)) {
				divClassName = "";
			}
			
			// The active flag means the same person matched more than once.
			if (castc.equalsCredit(cast2)) {
				if (out.name != null) {
					out.active = true;
					break;
				}
				if (divClassName.length() > 0) {
					if (castc.characterName.length() == 0) {
						out.name = String.format("%s %s", divClassName, castc.getRole());
					} else {
						out.name =  String.format("%s: %s", divClassName, castc.getRole());
					}
				} else {
					out.name = castc.getRole();
				}
			}
		}
		return out;
	}
	
	/**
	 * Crew version of findCastCredit with no group tracking: the name is the first matching job
	 * title, and a second match sets active.
	 */
	public DVDTag findCrewCredit(CrewCredit cast2) {
		DVDTag out = new DVDTag();
		
		for (CrewCredit castc: this.crew) {
			if (castc.equalsCredit(cast2)) {
				if (out.name != null) {
					out.active = true;
					break;
				}
					
				out.name =  castc.getJobTitle();
			}
		}
		return out;
	}

	/**
	 * Compares on an upper-cased copy, so matching ignores case, and removes the first matching
	 * article and its space from the original. "The Matrix" becomes "Matrix". The list articles
	 * apply for every locale, and only the first match is removed. A title without the trailing
	 * space, such as "A", is left whole.
	 */
	public static String stripLeadingArticle(String title, int locale) {
		String upperTitle = title.toUpperCase();
		for (String article : new String[]{"THE ", "A ", "DAS ", "AN ", "LE ", "EL ", "LOS ", "LES ", "UN ", "UNE ", "DES ",
				"DER ", "EIN ", "EINE ", "DE ", "HET ", "EEN "}) {
			if (upperTitle.startsWith(article)) {
				title = title.substring(article.length());
				return title;
			}
		}
		// these articles are only dropped for particular locales
		if (locale == 5) {
			if (upperTitle.startsWith("DIE ")) {
				title = title.substring(4);
			}
		} else if ((locale == 25 || locale == 10 || locale == 15) && upperTitle.startsWith("LAS ")) {
			title = title.substring(4);
		}
		return title;
	}
    
    /**
     * Computes a barcode check digit from the digits before it. Returns "" for null, empty or
     * shorter input than 10 characters. The start index is chosen so that, for the 11 and 12
     * character bodies isValidBarcode passes, the last digit is weighted 3. For "12345678901", the
     * digits at even indexes sum to 26, times 3 is 78, plus the odd-index digits 20 gives 98, so
     * the check digit is 10 - 8 = 2. A non-digit counts as 0.
     */
    public static String computeCheckDigit(String profileId) {
    	if (TextUtils.isEmpty(profileId) || profileId.length() < 10) {
    		return "";
    	}
    	int total = 0;
    	int start = 1;
    	// An odd length puts the weight-3 digits at even indexes, an even length at odd ones.
    	if (profileId.length() == 11) {
    		start = 0;
    	}
    	for (int j = start; j < profileId.length(); j=j+2) {
    		total += AppContext.parseInt(profileId.substring(j, j+1), 0);
    	}
    	total = total * 3;
    	int start2 = 0;
    	if (profileId.length() == 11) {
    		start2 = 1;
    	}
    	for (int j = start2; j < profileId.length(); j=j+2) {
    		total += AppContext.parseInt(profileId.substring(j, j+1), 0);
    	}
    	// A remainder of 0 would give 10, so it is turned into 0 to keep a single digit.
    	int checkDigit = 10 - (total % 10);
    	if (checkDigit == 10) {
    		checkDigit = 0;
    	}
    	return String.format("%d", checkDigit);
    }

	/**
	 * Hashes a profile's record file so that changes can be detected. The file comes from the
	 * active database. Versions with a major above 1, or 1 with a minor above 0, give "". Without
	 * showThumb, skipped records are dropped before hashing, so only shared profile data counts.
	 * With showThumb, every record is kept, and the image file's modification time is added when
	 * the file exists. Returns the MD5 hex of the id and records, or "" on any exception.
	 */
	public static String readProfileBytes(String profileId, boolean showThumb) {
		try {
			String filename = AppContext.getActiveDatabase().getDoiFile(profileId);

            FileInputStream fis = new FileInputStream(filename);
            BinaryInputStream bis = new BinaryInputStream(fis);
            byte majorVersion = bis.readByte();
            byte minorVersion = bis.readByte();
            if (majorVersion > 1) {
            	return "";
            }
            // Unlike readProfile, a minor version above 0 is rejected here.
            if (majorVersion == 1 && minorVersion > 0) {
            	return "";
            }
            
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            BinaryOutputStream bop = new BinaryOutputStream(bos);
            String currentProfileId = bis.readString();
            bop.writeString(currentProfileId);
            ProfileField propFields[] = ProfileField.values();
            String data;
            while (true) {
            	int fieldId = bis.readShort();
            	ProfileField field = propFields[fieldId];
            	if (field == ProfileField.DVD_END) {
            		break;
            	}
            	data = bis.readString();
            	// The header bytes are not part of the hashed bytes; the id is, and so are the
            	// records kept here.
            	if (isSkippedField(field) && !showThumb) {
                    continue;
                }
            	bop.writeShort(field.ordinal());
            	bop.writeString(data);
            }
			// The image's modification time becomes part of the hash, so a changed image changes
			// the result.
			if (showThumb) {
				String filename2 = AppContext.getActiveDatabase().getImagePath(profileId, true);
	            
				File dbFile = new File(filename2);
				if (dbFile.exists()) {
					bop.writeString(AppContext.formatDateTime(new Date(dbFile.lastModified())));
				}
			}
            bop.close();
            bos.close();

            // The hash is taken from the in-memory copy after its streams are closed.
            String profileRecord = AppContext.md5Hex(bos.toByteArray());
            bis.close();
            fis.close();
            
            return profileRecord;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return "";
	}
	
	/**
	 * Accepts only 12 or 13 characters whose last character equals computeCheckDigit of the rest.
	 * Null input throws.
	 */
	public static boolean isValidBarcode(String barcode) {
		int len = barcode.length();
		if (len == 12 || len == 13) {
			String lastDigit = computeCheckDigit(barcode.substring(0, len-1));
			return barcode.substring(len-1).equals(lastDigit);
		} 
		return false;
	}

	
	/**
	 * Bits 8, 16, 32 and 64 map to the four color flags, and lower bits are ignored. A value of 24
	 * sets color and black-and-white.
	 */
	public void setColorFlags(int value) {
		colorFlagColor = (value & 8) == 8;
		colorFlagBlackAndWhite = (value & 16) == 16;
		colorFlagColorized = (value & 32) == 32;
		colorFlagMixed = (value & 64) == 64;
	}
	
    /**
     * Bits 1, 2 and 4 give DVD, HD DVD and Blu-ray, the reverse of getFormatFlags. Any bit that is
     * clear turns its flag off.
     */
    public void setDvdFormatFlags(int value)
    {
        hasDvd = (value & 1) == 1;
        hasHdDvd = (value & 2) == 2;
        hasBluRay = (value & 4) == 4;
    }
    
    /**
     * True as soon as one track is not empty; an empty list gives false.
     */
    public boolean hasVisibleAudioTrack() {
    	boolean foundFirstTrack = false;
        for (AudioInfo audioTrack : audioTracks) {
            if (!audioTrack.isEmpty()) {
                foundFirstTrack = true;
                break;
            }
        }
    	return foundFirstTrack;
    }
    
    /**
     * Orders events with DVDEventComparator. Do this after changing events, because the lookup
     * helpers read the list from the end.
     */
    public void sortEvents() {
    	Collections.sort(events, new DVDEventComparator());   
    }
    
    /**
     * Codes 1 to 6 pick one or two regions. Every other value, 0 included, selects all three.
     */
    public void setBdRegions(int value) {
    	this.bdRegionA = false;
        this.bdRegionB = false;
        this.bdRegionC = false;

    	switch (value)
        {
            case 1: //region A
                this.bdRegionA = true;
                break;
            case 2: //region B
                this.bdRegionB = true;
                break;
            case 3: //region C
                this.bdRegionC = true;
                break;
            case 4: //regions AB
                this.bdRegionA = true;
                this.bdRegionB = true;
                break;
            case 5: //regions AC
                this.bdRegionA = true;
                this.bdRegionC = true;
                break;
            case 6: //regions BC
                this.bdRegionB = true;
                this.bdRegionC = true;
                break;
            default:
                this.bdRegionA = true;
                this.bdRegionB = true;
                this.bdRegionC = true;
                break;
        }
    }
        
    /**
     * Returns the adult flag of the rating found in the search settings for this rating system,
     * age and variant, or false when none is found.
     */
    public boolean isInDatabase() {
        Rating rating =  AppContext.getInstance2().searchSettings.findRating(this.getProfileId(), ratingSystem, ratingAge, ratingVariant);
        return rating == null ? false : rating.adult;
    }

	/**
	 * Writes the full profile, and an existing file is overwritten.
	 */
	public void saveToFile(String filename) throws IOException {

		FileOutputStream fos = new FileOutputStream(filename);
		BinaryOutputStream bos = new BinaryOutputStream(fos);
		

		this.writeProfile(bos);
		bos.close();
		fos.close();
	}

	/**
	 * True when any genre slot holds id 3 (the adult genre in getGenreName), otherwise the
	 * rating's adult flag decides.
	 */
	public boolean isAdultRated() {
		for (int j=0; j < 5; j++) {
			if (this.genres[j] == 3) {
				return true;
			}
		}
        Rating rating =  AppContext.getInstance2().searchSettings.findRating(this.getProfileId(), ratingSystem, ratingAge, ratingVariant);
        return rating == null ? false : rating.adult;
	}

	/**
	 * Returns the number after the first '.', or 0 when there is none.
	 */
	public int getProfileId() {
		return parseIdSuffix(profileId);
	}

	/**
	 * Each character of subtitles is one language code, so "EF" gives [English, French]. Unknown
	 * codes come out as "Other".
	 */
	public ArrayList getSubtitleLanguages() {
		ArrayList list = new ArrayList<String>();
		for (int j=0; j < subtitles.length(); j++) {
			list.add(getLanguageName(subtitles.charAt(j)));
		}
		return list;
	}

	public String formatTitle() {
		return formatTitle(title, this.distributionTrait, originalTitle);
	}

	
	/**
	 * Builds the display title. The active collection's title format adds the original title in
	 * parentheses or uses it alone when present. A non-empty edition is then added in the chosen
	 * style. For title "Alien" and edition "Director's Cut", the dash style gives "Alien -
	 * Director's Cut". The colon style and any unlisted style give "Alien: Director's Cut", and
	 * the none style leaves the edition out.
	 */
	public static String formatTitle(String title, String distributionTrait, String originalTitle) {
		String dispTitle = title;
		switch (AppContext.getActiveDatabase().getCollectionInfo().titleFormat) {
			case TitleDisplayFormatBoth:
				if (TextUtils.isEmpty(originalTitle) || originalTitle.equals(title)) {
					dispTitle = title;
				} else {
					dispTitle = String.format("%s (%s)", title, originalTitle);
				}
				break;
			case TitleDisplayFormatOriginal:
				if (!TextUtils.isEmpty(originalTitle)) {
					dispTitle = originalTitle;
				} else {
					dispTitle = title;
				}						
				break;
			default:
				dispTitle = title;
				break;
		}

		// An empty edition leaves the title as the first switch made it.
		if (!TextUtils.isEmpty(distributionTrait)) {
			switch (AppContext.getActiveDatabase().getCollectionInfo().editionFormat) {
				case EditionFormatDash:
					dispTitle = String.format("%s - %s", dispTitle, distributionTrait);
					break;
				case EditionFormatColon:
				default:
					dispTitle = String.format("%s: %s", dispTitle, distributionTrait);
					break;
				case EditionFormatParen:
					dispTitle = String.format("%s (%s)", dispTitle, distributionTrait);
					break;
				case EditionFormatNone:

					break;
			}
		}	
		return dispTitle;
	}


	/**
	 * Display names joined by ", "; an empty list gives "".
	 */
	public static String joinCrewNames(ArrayList<CrewCredit> credits) {
		StringBuilder sb = new StringBuilder();
		for (CrewCredit c: credits) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(c.getDisplayName());
		}
		return sb.toString();
	}

	/**
	 * Gives "Any" when all six regions or none are set. Otherwise it lists the set region numbers
	 * separated by commas when there are three or fewer, and "M" for four or five. Regions 1 and 2
	 * give "1,2"; regions 1 to 4 give "M".
	 */
	public static String formatRegionCodes(boolean dvdRegion1, boolean dvdRegion2,
			boolean dvdRegion3, boolean dvdRegion4, boolean dvdRegion5,
			boolean dvdRegion6) {
		
		String displayRatingText;
        if ((dvdRegion1 && dvdRegion2 && dvdRegion3 && dvdRegion4 && dvdRegion5 && dvdRegion6) || (!dvdRegion1 && !dvdRegion2 && !dvdRegion3 && !dvdRegion4 && !dvdRegion5 && !dvdRegion6))
        {
            displayRatingText = "Any";
        }
        else
        {
        	StringBuilder sb = new StringBuilder();
            int count = 0;

            if (dvdRegion1) {
                count++;
                sb.append("1");
            }
            
            if (dvdRegion2) {
                count++;
                if (sb.length() > 0) {
                	sb.append(",");
                }
                sb.append("2");
            }

            if (dvdRegion3) {
                count++;
                if (sb.length() > 0) {
                	sb.append(",");
                }
                sb.append("3");
            }

            if (dvdRegion4) {
                count++;
                if (sb.length() > 0) {
                	sb.append(",");
                }
                sb.append("4");
            }

            if (dvdRegion5) {
                count++;
                if (sb.length() > 0) {
                	sb.append(",");
                }
                sb.append("5");
            }

            if (dvdRegion6) {
                count++;
                if (sb.length() > 0) {
                	sb.append(",");
                }
                sb.append("6");
            }

            // The count is checked only after the list is built, so a list is never longer than
            // three numbers.
            displayRatingText = (count <=3) ? sb.toString() : "M";
        }
        
        return displayRatingText;

	}

	/**
	 * Returns "" when show is false.
	 */
	public String getDvdRegionText(boolean show) {
		return show ? formatRegionCodes(dvdRegion1, dvdRegion2, dvdRegion3, dvdRegion4, dvdRegion5, dvdRegion6) : "";
	}

	/**
	 * Valid indexes are 0 to 2; others throw.
	 */
	public String getStudio(int i) {
		return studios[i] == null ? "" : studios[i];
		
	}

	public String getMediaCompany(int i) {
		return mediaCompanies[i] == null ? "" : mediaCompanies[i];
	}

	/**
	 * Maps a one-character subtitle code to an English language name. Upper and lower case are
	 * different codes, and anything unlisted gives "Other".
	 */
	public String getLanguageName(char subcode) {
		String lang = "Other";
		switch (subcode) {
		case 'E':
			lang = "English";
			break;
		case 'F':
			lang = "French";
			break;
		case 'Y':
			lang = "Swiss German";
			break;
		case 'S':
			lang = "Spanish";
			break;
		case 'I':
			lang = "Italian";
			break;
		case 'D':
			lang = "Danish";
			break;
		case 'C':
			lang = "Chinese";
			break;
		case 'G':
			lang = "German";
			break;
		case 'Z':
			lang = "Zulu";
			break;
		case 'R':
			lang = "Russian";
			break;
		case '0':
			lang = "Vietnamese";
			break;
		case '1':
			lang = "Serbian";
			break;
		case '2':
			lang = "Tibetan";
			break;
		case '3':
			lang = "Georgian";
			break;	
		case 'a':
			lang = "Afrikaans";
			break;
		case 'A':
			lang = "Arabic";
			break;
		case 'B':
			lang = "Bulgarian";
			break;
		case 'b':
			lang = "Bahasa";
			break;
		case 'c':
			lang = "Croatian";
			break;
		case 'p':
			lang = "Polish";
			break;
		case 'd':
			lang = "Bambara";
			break;
		case 'o':
			lang = "Galician";
			break;
		case 'H':
			lang = "Finnish";
			break;
		case 'e':
			lang = "Hebrew";
			break;
		case 'f':
			lang = "Farsi";
			break;
		case 'N':
			lang = "Norwegian";
			break;
		case 'x':
			lang = "Pashtu";
			break;
		case 'W':
			lang = "Swedish";
			break;
		case 'g':
			lang = "Greek";
			break;
		case 'h':
			lang = "Hungarian";
			break;
		case 'i':
			lang = "Icelandic";
			break;
		case 'j':
			lang = "Basque";
			break;
		case 'J':
			lang = "Japanese";
			break;
		case 'k':
			lang = "Catalonian";
			break;
		case 't':
			lang = "Czech";
			break;
		case 'X':
			lang = "Xhosa";
			break;
		case 'K':
			lang = "Korean";
			break;
		case 'l':
			lang = "Tagalog";
			break;
		case 'm':
			lang = "Estonian";
			break;
		case 'n':
			lang = "Flemish";
			break;
		case 'M':
			lang = "Commentary";
			break;
		case 'P':
			lang = "Portuguese";
			break;
		case 'w':
			lang = "Thai";
			break;
		case 'L':
			lang = "Hindi";
			break;
		case 'T':
			lang = "Trivia";
			break;
		case 'r':
			lang = "Romanian";
			break;
		case 'y':
			lang = "Rumantsch";
			break;			
		case 'v':
			lang = "Mongolian";
			break;			
		case 'U':
			lang = "Dutch";
			break;					
		case 'u':
			lang = "Turkish";
			break;						
		case 'z':
			lang = "Valencian";
			break;			
		case 'q':
			lang = "Latvian";
			break;		
		case 's':
			lang = "Slovakian";
			break;			
		case 'V':
			lang = "Slovenian";
			break;	
		case 'Q':
			lang = "Lithuanian";
			break;	
		}
		return lang;
	}

	/**
	 * Anything that is not a CastCredit is cast to CrewCredit, and another Credit subtype throws
	 * ClassCastException.
	 */
	public DVDTag findCredit(Credit credit) {
		if (credit instanceof CastCredit) {
			return this.findCastCredit((CastCredit)credit);
		}
		return findCrewCredit((CrewCredit)credit);
	}
	
	/**
	 * Removes only these exact lowercase tags; other markup and attributes stay in the text.
	 */
	public static String stripHtmlTags(String data) {

		data = data.replace("<b>", "");
		data = data.replace("</b>", "");
		data = data.replace("<i>", "");
		data = data.replace("</i>", "");
		data = data.replace("<p>", "");
		data = data.replace("</p>", "");
		return data;
	}
	
	/**
	 * Formats an id for display. Anything from the first '.' on is dropped. 'M' and 'N' prefixes
	 * use localized templates, and 'I' with 17 characters is split into four groups of four.
	 * Otherwise 10 characters split 5-5, 12 split 6-6 and 13 split 1-6-6, so "1234567890123"
	 * becomes "1-234567-890123". Other lengths come back unchanged.
	 */
	public static String formatBarcode(String barcode) {
		if (barcode == null ) barcode = "";

		int ndx = barcode.indexOf('.');
		
		if (ndx > -1) {
			barcode = barcode.substring(0, ndx);
		}
		
		// Only a leading letter counts, since indexOf must be 0.
		if (barcode.indexOf('M') == 0 ) {
			return String.format(AppContext.getString2(R.string.manual_s), barcode.substring(1));
		}
		if (barcode.indexOf('N') == 0 ) {
			return String.format(AppContext.getString2(R.string.custom_s), barcode.substring(1));
		}
		// An 'I' id of any length other than 17 gives "".
		if (barcode.indexOf('I') == 0 ) {
			if (barcode.length() == 17) {
				return String.format("%s-%s-%s-%s", barcode.substring(1, 5), barcode.substring(5,9), barcode.substring(9,13), barcode.substring(13));
			}
			return "";
		} else if (barcode.length() == 10) {
			return String.format("%s-%s", barcode.substring(0, 5), barcode.substring(5));		
		} else if (barcode.length() == 12) {
			return String.format("%s-%s", barcode.substring(0, 6), barcode.substring(6));
		} else {	
			if (barcode.length() == 13) {
				return String.format("%s-%s-%s", barcode.substring(0, 1), barcode.substring(1,7), barcode.substring(7));
			}
			return barcode;
		}
	}

	/**
	 * Returns 0 with no '.', and throws NumberFormatException when the suffix is not an integer.
	 */
	public static int parseIdSuffix(String id) {
		int ndx = id.indexOf('.');
		if (ndx == -1) {
			return 0;
		}
		return Integer.parseInt(id.substring(ndx + 1));
	}

	/**
	 * Priorities 1 to 5 map to localized labels; anything else, including 0, gives "".
	 */
	public static String getWantLabel(int priority) {
		String label;
		switch (priority) {
			case 1:
				label = AppContext.getString2(R.string.vague_interest);
				break;
			case 2:
				label = AppContext.getString2(R.string.like_to_have);
				break;
			case 3:
				label = AppContext.getString2(R.string.want);
				break;
			case 4:
				label = AppContext.getString2(R.string.really_want);
				break;
			case 5:
				label = AppContext.getString2(R.string.need);
				break;
			default:
				label = "";
				break;
		}
		return label;
	}

	/**
	 * Same half-step scale as the review fields: score n shows (n+1)/2 stars, with ".. 1/2" on
	 * even scores. 0 gives the localized "none" and values past 9 give "".
	 */
	public static String getReviewScoreText(int score) {
		String text;
		switch (score) {
			case 0:
				text = AppContext.getString2(R.string.none);
				break;
			case 1:
				text = "1";
				break;
			case 2:
				text = "1 1/2";
				break;
			case 3:
				text = "2";
				break;
			case 4:
				text = "2 1/2";
				break;
			case 5:
				text = "3";
				break;
			case 6:
				text = "3 1/2";
				break;
			case 7:
				text = "4";
				break;
			case 8:
				text = "4 1/2";
				break;
			case 9:
				text = "5";
				break;
			default:
				text = "";
				break;
		}
		return text;
	}

	/**
	 * Half-hour buckets with inclusive upper bounds. 95 minutes gives "1:30-2:00", 0 and negative
	 * values fall in the first bucket, and anything over 300 gives "> 5:00".
	 */
	public static String getRunningTimeRange(int minutes) {
		if (minutes <= 30) {
			return "0-0:30";
		} else if (minutes <= 60) {
			return "0:30-1:00";
		} else if (minutes <= 90) {
			return "1:00-1:30";
		} else if (minutes <= 120) {
			return "1:30-2:00";
		} else if (minutes <= 150) {
			return "2:00-2:30";
		} else if (minutes <= 180) {
			return "2:30-3:00";
		} else if (minutes <= 210) {
			return "3:00-3:30";
		} else if (minutes <= 240) {
			return "3:30-4:00";
		} else if (minutes <= 270) {
			return "4:00-4:30";
		} else if (minutes <= 300) {
			return "4:30-5:00";
		}
		return "> 5:00";
	}

	/**
	 * Ids above 29 are custom tags looked up by id in the collection holder. 1 to 29 are built-in
	 * localized names, and 0 or a negative id gives "".
	 */
	public static String getGenreName(int genre) {
		String name = "";
		if (genre > 29) {
			name = AppContext.getActiveDatabase().getCollectionHolder().getNameById(genre);			
		} else {
			switch (genre) {
				case 2:
					name = AppContext.getString2(R.string.action);
					break;
				case 1:
					name = AppContext.getString2(R.string.accessories);
					break;
				case 3:
					name = AppContext.getString2(R.string.adult);
					break;
				case 4:
					name = AppContext.getString2(R.string.animation);
					break;
				case 11:
					name = AppContext.getString2(R.string.music);
					break;
				case 5:
					name = AppContext.getString2(R.string.classic);
					break;
				case 15:
					name = AppContext.getString2(R.string.western);
					break;
				case 6:
					name = AppContext.getString2(R.string.comedy);
					break;
				case 7:
					name = AppContext.getString2(R.string.drama);
					break;
				case 8:
					name = AppContext.getString2(R.string.family);
					break;
				case 9:
					name = AppContext.getString2(R.string.foreign);
					break;
				case 10:
					name = AppContext.getString2(R.string.horror);
					break;
				case 25:
					name = AppContext.getString2(R.string.martial_arts);
					break;
				case 12:
					name = AppContext.getString2(R.string.science_fiction);
					break;
				case 13:
					name = AppContext.getString2(R.string.special_interest);
					break;
				case 14:
					name = AppContext.getString2(R.string.suspense_thriller);
					break;
				case 24:
					name = AppContext.getString2(R.string.war);
					break;
				case 16:
					name = AppContext.getString2(R.string.adventure);
					break;
				case 17:
					name = AppContext.getString2(R.string.romance);
					break;
				case 21:
					name = AppContext.getString2(R.string.musical);
					break;
				case 18:
					name = AppContext.getString2(R.string.fantasy);
					break;
				case 19:
					name = AppContext.getString2(R.string.anime);
					break;
				case 20:
					name = AppContext.getString2(R.string.documentary);
					break;
				case 26:
					name = AppContext.getString2(R.string.crime);
					break;
				case 22:
					name = AppContext.getString2(R.string.television);
					break;
				case 23:
					name = AppContext.getString2(R.string.sports);
					break;
				case 27:
					name = AppContext.getString2(R.string.disaster);
					break;
				case 28:
					name = AppContext.getString2(R.string.film_noir);
					break;
				case 29:
					name = AppContext.getString2(R.string.children_s);
					break;
				default:
					name = "";
					break;
			}
		}
		return name;
		
	}

	/**
	 * Notes with the simple formatting tags removed by stripHtmlTags.
	 */
	public String getNotesText() {
		return stripHtmlTags(notes);
	}

	public String getOverviewText() {
		return stripHtmlTags(overview);
	}

	/**
	 * An epoch or null date means unknown and gives "".
	 */
	public String getReleaseDateText() {
    	if (AppContext.isEpochOrNull(releaseDate)) {
			return "";
		} 
		return AppContext.formatDateLong(releaseDate);
	}

	/**
	 * Adds 1 for DVD, 2 for HD DVD and 4 for Blu-ray, so DVD plus Blu-ray gives 5.
	 * setDvdFormatFlags reads the same bits.
	 */
	public int getFormatFlags() {
		int formatFlags = 0;
		if (hasDvd) {
			formatFlags+=1;
		}
		if (hasHdDvd) {
			formatFlags+=2;
		}
		if (hasBluRay) {
			formatFlags+=4;
		}
		return formatFlags;
		
	}

	/**
	 * Display form of profileId; see formatBarcode.
	 */
	public String getFormattedProfileId() {
		return formatBarcode(profileId);
	}

	public int getBdRegionCode() {
		return getBdRegionGlyph(this.bdRegionA, this.bdRegionB, this.bdRegionC);
	}
	
	/**
	 * All three regions, or none, give the ABC glyph. Otherwise pairs are tested before single
	 * regions, so A and C gives the AC glyph.
	 */
	public static int getBdRegionGlyph(boolean bdRegionA, boolean bdRegionB, boolean bdRegionC) {
		int rc = R.drawable.glyph_bdrabc;
		
    	if ((!bdRegionA || !bdRegionB || !bdRegionC)) {
    		if (bdRegionA && bdRegionB) {
    			rc = R.drawable.glyph_bdrab;
    		} else if (bdRegionA && bdRegionC) {
    			rc = R.drawable.glyph_bdrac;
    		} else if (bdRegionB && bdRegionC) {
    			rc = R.drawable.glyph_bdrbc;
    		} else if (bdRegionA) {
    			rc = R.drawable.glyph_bdra;
    		} else if (bdRegionB) {
    			rc = R.drawable.glyph_bdrb;
    		} else if (bdRegionC) {
    			rc = R.drawable.glyph_bdrc;
    		}
    	}
    	return rc;
	}

	/**
	 * Joins the names from getSubtitleLanguages with ", ".
	 */
	public String getGenreNames() {
		StringBuilder sb = new StringBuilder();
		ArrayList<String> list = getSubtitleLanguages();
		for (String s: list) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(s);
		}
		
		return sb.toString();
	}
	
	/**
	 * Scans events from the end. A return event reached first means the disc is not out (null); a
	 * borrow event reached first gives its user. Other event types are passed over.
	 */
	public DVDUser getCurrentBorrower() {
		for (int j = events.size()-1; j >= 0; j--) {
			DVDEvent event = events.get(j);
			switch (event.eventType) {
				case DVDEventReturned:
					return null;
				case DVDEventBorrowed:
					return event.user;
				default:
			}
		}
		return null;
	}
	
	/**
	 * Same scan as getCurrentBorrower, giving the borrow date, or the epoch date when the disc is
	 * not out or has never been borrowed.
	 */
	public Date getLastBorrowedDate() {
		for (int j = events.size()-1; j >= 0; j--) {
			DVDEvent event = events.get(j);
			switch (event.eventType) {
				case DVDEventReturned:
					return AppContext.getEpochDate();
				case DVDEventBorrowed:
					return event.date;
				default:
			}
		}
		return AppContext.getEpochDate();
	}


	/**
	 * The last watched event in list order gives the date; with none, defaultDate is returned.
	 */
	public Date getLastWatchedDate() {
		for (int j = events.size()-1; j >= 0; j--) {
			DVDEvent event = events.get(j);
			if (event.eventType == DVDEventType.DVDEventWatched) {
				return event.date;
			}
		}
		return defaultDate;
	}
	
	/**
	 * Same scan as getCurrentBorrower, reduced to a yes or no.
	 */
	public boolean isCurrentlyBorrowed() {
		for (int j = events.size()-1; j >= 0; j--) {
			DVDEvent event = events.get(j);
			switch (event.eventType) {
				case DVDEventReturned:
					return false;
				case DVDEventBorrowed:
					return true;
				default:
			}
		}
		return false;
	}
	
	public String getWishPriorityText() {
		return getWantLabel(wishPriority);
	}
	
	/**
	 * 0 means unknown and gives "".
	 */
	public String getProductionYearText() {
		return productionYear == 0 ? "" : String.format("%d", productionYear);
	}
	
	/**
	 * Asterisk form of the film score: 1 is "*", 2 is "* 1/2", up to 9 as "*****". 0 and values
	 * outside 0 to 9 give "".
	 */
	public String getStarRating() {
		String stars = "";
        switch (filmRating)
        {
            case 0:
                stars = "";
                break;
            case 1:
                stars = "*";
                break;
            case 2:
                stars = "* 1/2";
                break;
            case 3:
                stars = "**";
                break;
            case 4:
                stars = "** 1/2";
                break;
            case 5:
                stars = "***";
                break;
            case 6:
                stars = "*** 1/2";
                break;
            case 7:
                stars = "****";
                break;
            case 8:
                stars = "**** 1/2";
                break;
            case 9:
                stars = "*****";
                break;
        }
        return stars;
	}

	/**
	 * With no matching rating, gives the localized "nr" text. Otherwise it gives the name alone
	 * when it equals the description, or "name (description)".
	 */
	public String getRatingDisplay() {
		Rating rating = AppContext.getInstance2().searchSettings.findRating(this.getProfileId(), ratingSystem, ratingAge, ratingVariant);
		String ratingName = rating == null ? AppContext.getString2(R.string.nr) : (rating.name.equals(rating.description) ? rating.name : String.format("%s (%s)", rating.name, rating.description)); 
		return ratingName;
	}

	/**
	 * Only -1 gives ""; the default 0 is still passed to the lookup.
	 */
	public String getCountryOfOrigin() {
		if (countryOfOrigin == -1) {
			return "";
		}
		return AppContext.getInstance2().coosData.getDescriptionById(countryOfOrigin);
	}

	/**
	 * Two decimals over 1, so 1.85 shows as "1.85:1"; 0 shows nothing.
	 */
	public String getAspectRatioText() {
		return aspectRatio == 0 ? "" : String.format("%.2f:1", aspectRatio);
		
	}

	/**
	 * Display names of at most six distinct listed cast members, joined by ", ".
	 */
	public String getTopCastNames() {
		ArrayList list = topUniqueCast();
		StringBuilder sb = new StringBuilder();
		for (CastCredit c: (ArrayList<CastCredit>)list) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(c.getDisplayName());
		}
		return sb.toString();
	}

	/**
	 * Skips unlisted entries and any credit equal by equalsCredit to one already taken, and stops
	 * once six are collected.
	 */
	private ArrayList topUniqueCast() {
		ArrayList uniqueCast = new ArrayList();
		for (CastCredit c: this.cast) {
			if (c.isUnlisted()) {
				continue;
			}
			boolean found = false;
			for(Iterator iterator2 = uniqueCast.iterator(); iterator2.hasNext();) {
				CastCredit c2 = (CastCredit)iterator2.next();
				if (c.equalsCredit(c2)) {
					found = true;
					break;
				}
			}
			
			if (!found) {
				uniqueCast.add(c);
			}
			
			// The size check follows the add, so the list never grows past six.
			if (uniqueCast.size() >= 6) {
				break;
			}
		}		
		return uniqueCast;
	}

	/**
	 * Like topUniqueCast, but keeps only crew with department code 0. The limit is checked after
	 * an add, so a size of 0 or less still returns one entry when any crew entry qualifies.
	 */
	public ArrayList getTopCrew(int size) {
		ArrayList uniqueCast = new ArrayList();
		for (CrewCredit c: this.crew) {
			if (c.isUnlisted()) {
				continue;
			}
			if (c.departmentCode != 0) {
				continue;
			}
			boolean found = false;
			for(Iterator iterator2 = uniqueCast.iterator(); iterator2.hasNext();) {
				CrewCredit c2 = (CrewCredit)iterator2.next();
				if (c.equalsCredit(c2)) {
					found = true;
					break;
				}
			}
			
			if (!found) {
				uniqueCast.add(c);
			}
			
			if (uniqueCast.size() >= size) {
				break;
			}
		}		
		return uniqueCast;
	}

	/**
	 * Positive numbers only, for example 12 gives "#12".
	 */
	public String getCollectionNumberLabel() {
		return collectionNumber <= 0 ? "" : String.format("#%d", collectionNumber);
	}

	/**
	 * Two-digit language codes, each followed by a comma, from non-empty tracks. Codes 1 and 12
	 * give "01,12,".
	 */
	public String getAudioTrackCodes() {
		StringBuilder sb = new StringBuilder();
		for(AudioInfo ai: audioTracks) {
			if (ai.isEmpty()) {
				continue;
			}
			sb.append(String.format("%02d,", ai.languageCode));
		}
		return sb.toString();
	}

	/**
	 * Non-empty studios first, then non-empty media companies, one per line using the system line
	 * separator.
	 */
	public String getMediaCompaniesText() {
		ArrayList asrc = new ArrayList();
		for(String s: studios) {
			if (s != null && s.length() > 0) {
				asrc.add(s);
			}
		}	
		for(String s: mediaCompanies) {
			if (s != null && s.length() > 0) {
				asrc.add(s);
			}
		}
		StringBuilder sb = new StringBuilder();
		for (String src: (ArrayList<String>)asrc) {
			if (sb.length() > 0) {
				sb.append(System.getProperty("line.separator"));
			}
			sb.append(src);
		}
		return sb.toString();
	}

	/**
	 * Only carriage returns become line breaks; newline characters are kept.
	 */
	public String getNotesHtml() {
		return notes.replace("\r", "<br />");
	}

	/**
	 * Hours and zero-padded minutes, so 135 gives "2:15"; 0 gives "".
	 */
	public String getRunningTimeText() {
		if (runningTime == 0) {
			return "";
		}
		
		int hours = runningTime / 60;
		int minutes = runningTime % 60;
		return String.format("%d:%02d", hours, minutes);
	}

	/**
	 * Shows the last watched day with how long ago it was, counted in whole days to today. Under
	 * 21 days the count is in days, under 90 in weeks (45 days gives 6), under 730 in months of 30
	 * days (400 gives 13), and beyond that in years of 365 days (800 gives 2). A negative count
	 * uses the future text, and no watched date gives the localized "never".
	 */
	public String getLastWatchedText() {
		Date lastWatched = getLastWatchedDate();
		Date lastWatchedDayOnly = AppContext.getDateOnly(lastWatched);
		if (AppContext.isEpochOrNull(lastWatchedDayOnly)) {
			return AppContext.getString2(R.string.never);
		} 
		String dateDisplay = AppContext.formatDateLong(lastWatchedDayOnly);
		int days = AppContext.daysBetween(lastWatchedDayOnly, AppContext.getToday());
		return days < 0 ? String.format(AppContext.getString2(R.string._s_the_future_), dateDisplay) : (days == 0 ? String.format(AppContext.getString2(R.string._s_today_), dateDisplay) : (days == 1 ? String.format(AppContext.getString2(R.string._s_yesterday_), dateDisplay) : (days < 21 ? String.format(AppContext.getString2(R.string._1_s_2_d_days_ago_), dateDisplay, days) : (days < 90 ? String.format(AppContext.getString2(R.string._1_s_2_d_weeks_ago_), dateDisplay, days / 7) : (days < 730 ? String.format(AppContext.getString2(R.string._1_s_2_d_months_ago_), dateDisplay, days / 30) : String.format(AppContext.getString2(R.string._1_s_2_d_years_ago_), dateDisplay, days / 365))))));		
	}

	/**
	 * Draws one clock glyph per started hour, each full hour filled, and the last clock filled
	 * only for the leftover minutes. With glyph width w, the clocks share 1.5w of spacing, capped
	 * at w/1.3 per clock. For 135 minutes there are 3 clocks spaced 0.5w apart in a 2w wide
	 * bitmap, with full clocks at 0 and 0.5w and a 15-minute clock at w. A running time of 0
	 * returns the plain glyph.
	 */
	public Bitmap getRunningTimeBitmap() {
		
		Bitmap bmpHr = AppContext.getInstance2().decodeRawBitmap(R.drawable.glyph_clock);
		int orgWidth = bmpHr.getWidth();
		int orgHeight = bmpHr.getHeight();
		int targetCompactWidth = (int)(orgWidth * 2.5);
		int targetHeight = orgHeight;
		int hours = runningTime / 60;
		int minutes = runningTime % 60;
		// A partly used hour counts as a clock of its own.
		int effectiveHourCount = minutes > 0 ? hours+1 : hours;
		// at most 17 clocks are drawn, the last one showing the remaining minutes
		int maxNumClocks = 17;
		
		int clockHoursDisplayed = 0;
		float widthOfClock = 0;
		// Over the cap, 17 full clocks are drawn, or 16 when the last one shows minutes.
		if (effectiveHourCount > maxNumClocks) {
			clockHoursDisplayed = maxNumClocks-(minutes > 0 ? 1 : 0);
			effectiveHourCount = maxNumClocks;
		} else {
			clockHoursDisplayed = hours;
		}
		
		// A single clock would get 1.5w of spacing, so the cap brings it to about 0.77w; the width
		// formula then gives just w.
		if (effectiveHourCount != 0) {
			widthOfClock = (float)(targetCompactWidth - orgWidth) / (float)effectiveHourCount;
			
			if (widthOfClock > orgWidth / 1.3) {
				widthOfClock = orgWidth / 1.3f;
			}
		} else {
			return bmpHr;
		}
		
		// The first clock takes a full glyph width and each further one adds one spacing step, so
		// neighboring clocks overlap.
		int teffw = (int)(orgWidth + ((effectiveHourCount -1) * widthOfClock));
		Bitmap resizedBitmap = Bitmap.createBitmap(teffw, (int) targetHeight,
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(resizedBitmap);
		Paint paint = new Paint();

		Bitmap circleBitmap = null;
		if (clockHoursDisplayed > 0) {
			circleBitmap = circleBitmap(bmpHr);
		}
		// Later clocks are drawn over the right part of earlier ones.
		for (int j = 0; j < clockHoursDisplayed; j++) {

			canvas.drawBitmap(circleBitmap, j * widthOfClock, 0, paint);
		}
		
		// The partial clock sits right after the last full one.
		if (minutes > 0) {
			canvas.drawBitmap(pieChartBitmap(bmpHr, minutes), clockHoursDisplayed * widthOfClock, 0, paint);
		}
		return resizedBitmap;
	}
	
	/**
	 * Draws a white disk, a blue sector outlined in black for the minutes, then the glyph on top.
	 * 15 minutes fills a quarter.
	 */
	private Bitmap pieChartBitmap(Bitmap bitmap, int minutes) {		
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();

		paint.setStyle(Style.FILL);
		paint.setColor(Color.WHITE);
		// A radius of 46% of the width keeps the disk inside the glyph's outline.
		int radius45 = (int) (bitmap.getWidth() * .46);
		canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
				radius45, paint);

		// filled sector for the minutes, 6 degrees per minute starting at 12 o'clock
		paint.setStyle(Style.FILL);
		paint.setColor(Color.BLUE);

		canvas.drawArc(new RectF(bitmap.getWidth() * .07f, bitmap.getWidth() * .07f, bitmap.getWidth() * .93f, bitmap.getWidth() * .93f), -90, minutes*6, true, paint);
		paint.setStyle (Style.STROKE);
		
		paint.setStrokeWidth(1);
		paint.setColor(Color.BLACK);

		canvas.drawArc(new RectF(bitmap.getWidth() * .07f, bitmap.getWidth() * .07f, bitmap.getWidth() * .93f, bitmap.getWidth() * .93f), -90, minutes*6, true, paint);
		canvas.drawBitmap(bitmap, 0f, 0f, paint);
		return output;
	}
	
	/**
	 * Full-hour clock: a filled blue disk of the same 46% radius with the glyph drawn over it.
	 */
	private Bitmap circleBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		paint.setStyle(Style.FILL);
		paint.setColor(Color.BLUE);
		
		int radius = (int) (bitmap.getWidth() * (.46));
		canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
				radius, paint);

		canvas.drawBitmap(bitmap, 0f, 0f, paint);
		return output;
	}

	/**
	 * Returns the foreground glyph unchanged for a ratio of about 16:9. Otherwise it draws the
	 * background and copies back only the part of the foreground matching the ratio. With no
	 * ratio, 16:9 or letterbox flags give 1.78 and full-frame or pan-and-scan flags give 1.33.
	 */
	public Bitmap getAspectRatioBitmap() {
		float ratio = this.aspectRatio;
		if (ratio == 0) {
			if (hasFormat16x9 || hasFormatLetterbox) {
				ratio = 1.78f;
			} else if (hasFormatFullFrame || hasFormatPanAndScan) {
				ratio = 1.33f;
			}
		}
		// The foreground, or the composite built from it, is the return value.
		Bitmap fgBitmap = AppContext.getInstance2().decodeRawBitmap(R.drawable.glyph_ar_fg);
		Bitmap bgBitmap = AppContext.getInstance2().decodeRawBitmap(R.drawable.glyph_ar_bg);
		// a 16:9 ratio shows the foreground glyph unchanged
		if (!(ratio > 1.77) || !(ratio < 1.79)) {
			Bitmap output = Bitmap.createBitmap(bgBitmap.getWidth(), bgBitmap.getHeight(), Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			Paint paint = new Paint();
			canvas.drawBitmap(bgBitmap, 0f, 0f, paint);
			boolean wideScreen = hasBluRay || hasHdDvd || hasFormat16x9;
			Rect frame;
			// Wide formats use a frame covering 3.5% to 96.5% of the width; others use the
			// narrower 21% to 79% band. Both span 10% to 88.7% of the height.
			if (wideScreen) {
				frame = new Rect((int) (fgBitmap.getWidth() * 0.035), (int) (fgBitmap.getHeight() * 0.1),
						(int) (fgBitmap.getWidth() * 0.965), (int) (fgBitmap.getHeight() * 0.887));
			} else {
				frame = new Rect((int) (fgBitmap.getWidth() * 0.21), (int) (fgBitmap.getHeight() * 0.1),
						(int) (fgBitmap.getWidth() * 0.79), (int) (fgBitmap.getHeight() * 0.887));
			}
			Rect visible;
			if (wideScreen) {
				// Narrower than 16:9 shrinks the width symmetrically; wider shrinks the height.
				// For ratio 2.35 and a frame 100 high, the visible height is 100 * 1.78 / 2.35,
				// about 75, centered with about 12 cut from top and bottom.
				if (ratio < 1.78) {
					float width = (float) (ratio * frame.width() / 1.78);
					float margin = frame.width() - width;
					int left = (int) (frame.left + margin / 2.0f);
					int top = frame.top;
					visible = new Rect(left, top, (int) (frame.width() - margin) + left, frame.height() + top);
				} else {
					float height = (float) (frame.height() * 1.78 / ratio);
					float margin = frame.height() - height;
					int left = frame.left;
					int top = (int) (frame.top + margin / 2.0f);
					visible = new Rect(left, top, frame.width() + left, (int) (frame.height() - margin) + top);
				}
			} else {
				// The narrow frame is scaled against 1.33 for height.
				float height = (float) (frame.height() * 1.33 / ratio);
				float margin = frame.height() - height;
				int left = frame.left;
				int top = (int) (frame.top + margin / 2.0f);
				visible = new Rect(left, top, frame.width() + left, (int) (frame.height() - margin) + top);
			}
			// The same rectangle is used as source and destination, so the copied part stays in
			// place over the background.
			canvas.drawBitmap(fgBitmap, visible, visible, paint);
			fgBitmap = output;
		}
		return fgBitmap;
	}

	/**
	 * Replaces each U+00FF character with a space, then trims; null gives "".
	 */
	public String getGiftFromName() {
		return giftFrom == null ? "" : giftFrom.replace('\u00ff',  ' ').trim();
	}

	public String getPurchaseDateText() {
		return AppContext.formatDateShort(purchaseDate);
	}

	public String getPurchasePriceText() {
		return purchasePrice.getFormattedAmountWithSymbol();
	}

	/**
	 * Names of the non-zero genre slots in slot order, joined by ", ".
	 */
	public String getGenreText() {
		StringBuilder sb = new StringBuilder();
		for (int g: genres) {
			if (g == 0) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(getGenreName(g));
		}
		return sb.toString();
	}

	/**
	 * Lists formats in a fixed order: Blu-ray, HD DVD, DVD, then the custom media type name when
	 * one is set. Blu-ray plus DVD gives "Blu-ray, DVD".
	 */
	public String getFormatText() {
		StringBuilder sb = new StringBuilder();
		if (this.hasBluRay) {
			sb.append("Blu-ray");
		}
		if (this.hasHdDvd) {
			sb.append(String.format("%s%s", sb.length() > 0 ? ", " : "","HD DVD"));
		}
		if (this.hasDvd) {
			sb.append(String.format("%s%s", sb.length() > 0 ? ", " : "","DVD"));
		}
		if (mediaFormatId > 0) {
			sb.append(String.format("%s%s", sb.length() > 0 ? ", " : "",AppContext.getActiveDatabase().getCustomMediaTypeList().getNameById(mediaFormatId)));
		}
		return sb.toString();
	}

	/**
	 * Front banner code as computed by getBannerCode.
	 */
	public int getFrontBannerCode() {
		int rc = getBannerCode(frontBanner);
		return rc;
	}

	/**
	 * An automatic back banner always gives -100, without the case check that getBannerCode makes.
	 */
	public int getBackBannerCode() {
		
		int rc = this.backBanner.equals(CoverBanner.CoverBannerAuto) ? -100 : getBannerCode(backBanner);
		
		return rc;		
	}
	
	/**
	 * Returns -100 for an off banner. Otherwise it returns a negative code for the built-in
	 * formats: -5 Blu-ray with DVD, -3 Blu-ray, -4 HD DVD with DVD, -2 HD DVD, -1 DVD. Blu-ray
	 * with HD DVD but no DVD gives -3. When the result would be -100 and a custom media type is
	 * set, its positive id is returned instead.
	 */
	private int getBannerCode(CoverBanner coverBanner) {
		int resBanner = -100;
		int format;
		if (!coverBanner.equals(CoverBanner.CoverBannerOff)) {
			
			// Blu-ray together with DVD is tested first, so it wins over the single-format codes.
			if (this.hasBluRay && hasDvd) {
				format = -5;
			} else {
				if (this.hasBluRay) {
					format = -3;
				} else if (this.hasHdDvd && hasDvd) {
					format = -4;
				} else if (hasHdDvd) {
					format = -2;
				} else if (hasDvd) {
					format = -1;
				} else {
					format = -100;
				}
			}
			if (coverBanner.equals(CoverBanner.CoverBannerAuto)) {
				// automatic banners are only kept for HD cases without a slip cover
				if (!this.caseSlipCover && (this.caseType.equals(CaseType.DVDCaseHDKeepCase) || this.caseType.equals(CaseType.DVDCaseHDSlim))) {
					
				} else {
					format = -100;
				}
			} 
			// A Blu-ray and DVD disc with an automatic banner gives -5 in an HD keep case with no
			// slip cover. With a slip cover it gives -100, or the custom media type id when one is
			// set.
			resBanner = format == -100 && mediaFormatId > 0 ? mediaFormatId : format;

		}
		return resBanner;
	}

	/**
	 * No flag set gives the color glyph, and more than one gives the multiple glyph. A single flag
	 * picks its own glyph, with color alone using the color glyph.
	 */
	public int getColorIcon() {
		int colorCnt = 0;
		if (colorFlagColor) {
			colorCnt++;
		}
		if (colorFlagBlackAndWhite) {
			colorCnt++;
		}
		if (colorFlagColorized) {
			colorCnt++;
		}
		if (colorFlagMixed) {
			colorCnt++;
		}
		return colorCnt == 0 ? R.drawable.glyph_color_color : 
			colorCnt > 1 ? R.drawable.glyph_color_multiple : (colorFlagBlackAndWhite ? R.drawable.glyph_color_bandw : 
			(colorFlagColorized ? R.drawable.glyph_color_colorized : (colorFlagMixed ? R.drawable.glyph_color_mixed :  R.drawable.glyph_color_color)
			));
	}

	/**
	 * Draws the film score as stars on a strip wide enough for five stars with a 1-pixel gap each.
	 * (rating+1)/2 full stars are drawn, then a half star for even scores. Score 4 gives two full
	 * stars and a half, score 3 gives two full stars. A score of 0 gives null.
	 */
	public Bitmap getStarBitmap() {
		
		if (this.filmRating != 0) {
			int rating = this.filmRating;
			
			Bitmap fullBitmap = AppContext.getInstance2().decodeRawBitmap(R.drawable.glyph_star_yellow_full);
			Bitmap halfBitmap = AppContext.getInstance2().decodeRawBitmap(R.drawable.glyph_star_yellow_half);
			Bitmap resizedBitmap = Bitmap.createBitmap(
					(fullBitmap.getWidth() + 1) * 5,
					fullBitmap.getHeight(), Config.ARGB_8888);

			Canvas canvas = new Canvas(resizedBitmap);
			Paint paint = new Paint();
			int cnt = 0;
			// Integer division rounds the full-star count down, so even scores leave room for the
			// half star.
			for (int j = 0; j < ((rating + 1) / 2); j++) {
				cnt++;
				canvas.drawBitmap(fullBitmap, (fullBitmap.getWidth() + 1) * j, 0, paint);
			}

			// The half star goes right after the last full star.
			boolean half = rating > 0 && rating % 2 == 0;
			if (half) {
				canvas.drawBitmap(halfBitmap, cnt * (fullBitmap.getWidth() + 1), 0, paint);
			}
			return resizedBitmap;
		}
		return null;
	}
}
