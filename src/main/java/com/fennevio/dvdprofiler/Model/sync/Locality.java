/*
 * Holds one locality read from a Locality XML element: its id, its description, its DVD region
 * number, its Blu-ray region mapped to the BD_REGION constants, and its rating groups. parse
 * resets everything and then fills it, handing each Ratings child to RatingGroup.parse. findRating
 * finds a group by id and asks that group for the best matching rating.
 */
package com.fennevio.dvdprofiler.Model.sync;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Locality {
    public static short BD_REGION_NONE = 0;
    public static short BD_REGION_A = 1;
    public static short BD_REGION_B = 2;
    public static short BD_REGION_C = 3;
    public static short regionCodeFour = 4;
    public static short regionCodeFive = 5;
    public static short regionCodeSix = 6;
    /**
     * -1 marks a locality that has not been parsed; reset restores these values before each parse.
     */
    public int localityId = -1;
    public String description = "";
    public short dvdRegion = -1;
    public short bdRegion = -1;
    public ArrayList ratingGroups = new ArrayList();

    private void reset() {
        this.localityId = -1;
        this.description = "";
        this.dvdRegion = -1;
        this.bdRegion = -1;
        this.ratingGroups = new ArrayList();
    }

    /**
     * Returns null when no group has the id, otherwise whatever the group's own age/variant match
     * returns, which may also be null.
     */
    public Rating findRating(int ratingGroupId, int ratingAge, int ratingVariant) {
        RatingGroup ratingGroup = this.findRatingGroup(ratingGroupId);
        return ratingGroup == null ? null : ratingGroup.findRating(ratingAge, ratingVariant);
    }

    /**
     * Returns the first group whose id matches, or null; duplicate ids after the first are never
     * reached.
     */
    public RatingGroup findRatingGroup(int ratingGroupId) {
        Iterator iterator = this.ratingGroups.iterator();

        RatingGroup ratingGroup;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            ratingGroup = (RatingGroup)iterator.next();
        } while(ratingGroup.id != ratingGroupId);

        return ratingGroup;
    }

    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        this.reset();
        // Event type 2 is XmlPullParser.START_TAG. The parser must be positioned on a Locality
        // start tag, and ID and DVDRegion must parse as numbers or a NumberFormatException is
        // thrown.
        parser.require(2, (String)null, "Locality");
        this.description = parser.getAttributeValue((String)null, "Description");
        this.localityId = Integer.parseInt(parser.getAttributeValue((String)null, "ID"));
        this.dvdRegion = Short.parseShort(parser.getAttributeValue((String)null, "DVDRegion"));
        String bdRegionStr = parser.getAttributeValue((String)null, "BDRegion");
        // "A" maps to 1 and "B" maps to 2. Any value ending in "C" maps to 3, and anything else
        // maps to BD_REGION_NONE.
        if (bdRegionStr.equals("A")) {
            this.bdRegion = BD_REGION_A;
        } else if (bdRegionStr.equals("B")) {
            this.bdRegion = BD_REGION_B;
        } else if (bdRegionStr.endsWith("C")) {
            this.bdRegion = BD_REGION_C;
        } else {
            this.bdRegion = BD_REGION_NONE;
        }

        do {
            // Event type 3 is END_TAG. Each RatingGroup.parse consumes its own closing tag, so the
            // first end tag reached here is the Locality's own.
            if (parser.next() == 3) {
                return;
            }

            if (parser.getEventType() == 2 && parser.getName().equals("Ratings")) {
                RatingGroup rgroup = new RatingGroup();
                rgroup.parse(parser);
                // Set after parse, because RatingGroup.parse resets localityId to -1.
                rgroup.localityId = this.localityId;
                this.ratingGroups.add(rgroup);
            }
        } while(true);
    }
}
