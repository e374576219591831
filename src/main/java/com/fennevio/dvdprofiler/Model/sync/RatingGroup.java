/*
 * Holds one group of ratings with its id and description, parsed from a Ratings XML element.
 * findRating matches ratings by age and variant, and addAdultRatingIfMissing makes sure the group
 * has an adult entry.
 */
package com.fennevio.dvdprofiler.Model.sync;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RatingGroup {
    public String description = "";
    public int id = -1;
    public int localityId = -1;
    ArrayList ratings = new ArrayList();

    public RatingGroup() {
    }

    /**
     * An exact age and variant match is returned at once. Otherwise the last rating with the right
     * age is returned, or null if no rating has that age. Example: with ratings (12,0), (12,1) and
     * (12,2), asking for (12,1) gives (12,1), asking for (12,5) gives (12,2), and asking for
     * (15,0) gives null.
     */
    public Rating findRating(int ratingAge, int ratingVariant) {
        Rating partialFit = null;
        Iterator iterator = this.ratings.iterator();

        while(iterator.hasNext()) {
            Rating r = (Rating)iterator.next();
            if (r.age == ratingAge) {
                if (r.variant == ratingVariant) {
                    return r;
                }

                partialFit = r;
            }
        }

        return partialFit;
    }

    /**
     * Clears localityId too, which is why Locality.parse assigns it after calling parse.
     */
    void reset() {
        this.description = "";
        this.id = -1;
        this.localityId = -1;
        this.ratings = new ArrayList();
    }

    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        this.reset();
        // The ID attribute must be numeric. Every Rating child is parsed and appended in document
        // order, and that order decides which partial match findRating returns.
        parser.require(2, (String)null, "Ratings");
        this.description = parser.getAttributeValue((String)null, "Description");
        this.id = Integer.parseInt(parser.getAttributeValue((String)null, "ID"));

        do {
            if (parser.next() == 3) {
                return;
            }

            if (parser.getEventType() == 2 && parser.getName().equals("Rating")) {
                Rating r = new Rating();
                r.parse(parser);
                this.ratings.add(r);
            }
        } while(true);
    }

    /**
     * Does nothing if any rating has adult set. Otherwise it appends a rating with age 18, variant
     * 1, name "Adult" and adult set to true.
     */
    public void addAdultRatingIfMissing() {
        Iterator iterator = this.ratings.iterator();

        Rating r;
        do {
            if (!iterator.hasNext()) {
                r = new Rating();
                r.adult = true;
                r.age = 18;
                r.variant = 1;
                r.name = "Adult";
                r.description = "Adult/Explicit Erotic";
                this.ratings.add(r);
                return;
            }

            r = (Rating)iterator.next();
        } while(!r.adult);

    }
}
