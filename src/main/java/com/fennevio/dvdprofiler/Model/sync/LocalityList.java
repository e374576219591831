/*
 * Loads a Localities XML file into a list of Locality objects and answers lookups by locality id,
 * and from there by rating group and rating. sort orders the list by description, ignoring case.
 * After parsing, every rating group is given an adult rating if it does not already have one.
 */
package com.fennevio.dvdprofiler.Model.sync;

import android.util.Xml;

import com.fennevio.dvdprofiler.util.AppContext;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LocalityList {
    public ArrayList localities = new ArrayList();

    private void clearLocalities() {
        this.localities = new ArrayList();
    }

    /**
     * Linear search that returns the first locality with the id, or null.
     */
    public Locality findLocality(int localityId) {
        Iterator iterator = this.localities.iterator();

        Locality loc;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            loc = (Locality)iterator.next();
        } while(loc.localityId != localityId);

        return loc;
    }

    /**
     * Null if either the locality or, inside it, the group or rating is not found.
     */
    public Rating findRating(int localityId, int groupId, int ratingAge, int ratingVariant) {
        Locality locality = this.findLocality(localityId);
        return locality == null ? null : locality.findRating(groupId, ratingAge, ratingVariant);
    }

    public void sort() {
        Collections.sort(this.localities, new LocalityNameComparator());
    }

    /**
     * The list is cleared first, so a failed load leaves only the localities parsed before the
     * error.
     */
    public void load(String fileName) throws IOException, XmlPullParserException {
        this.clearLocalities();
        AppContext.logMessage(fileName);
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
        parser.setInput(new FileInputStream(fileName), "UTF-8");
        // nextTag moves to the root element, which must be a Localities start tag.
        parser.nextTag();
        parser.require(2, (String)null, "Localities");

        // Each Locality.parse consumes its own end tag, so the loop ends at the root's closing
        // tag. Other start tags are only logged.
        while(parser.next() != 3) {
            if (parser.getEventType() == 2) {
                String name = parser.getName();
                if (name.equals("Locality")) {
                    Locality loc = new Locality();
                    loc.parse(parser);
                    this.localities.add(loc);
                } else {
                    AppContext.logMessage("*** Unknown tag:" + name);
                }
            }
        }

        // Runs only after the whole file is parsed, so each group gets at most one added adult
        // rating.
        Iterator localityIterator = this.localities.iterator();

        while(localityIterator.hasNext()) {
            Locality locality = (Locality)localityIterator.next();
            Iterator groupIterator = locality.ratingGroups.iterator();

            while(groupIterator.hasNext()) {
                RatingGroup ratings = (RatingGroup)groupIterator.next();
                ratings.addAdultRatingIfMissing();
            }
        }

    }

    /**
     * An unknown id gives an empty string instead of null.
     */
    public String getDescription(int localityId) {
        Locality locality = this.findLocality(localityId);
        return locality == null ? "" : locality.description;
    }
}
