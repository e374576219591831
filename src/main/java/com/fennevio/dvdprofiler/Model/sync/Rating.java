/*
 * Holds one rating parsed from a Rating XML element: its name, description, age, variant and adult
 * flag.
 */
package com.fennevio.dvdprofiler.Model.sync;

import com.fennevio.dvdprofiler.util.AppContext;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Rating {
    public String name = "";
    public String description = "";
    public int age;
    public int variant;
    public boolean adult;

    public Rating() {
    }

    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Age and Variant fall back to 0 when missing or not numeric, since Integer.parseInt
        // throws on both and the exception is caught.
        parser.require(2, (String)null, "Rating");
        this.name = parser.getAttributeValue((String)null, "Name");
        this.description = parser.getAttributeValue((String)null, "Description");

        try {
            this.age = Integer.parseInt(parser.getAttributeValue((String)null, "Age"));
        } catch (Exception e) {
            this.age = 0;
        }

        try {
            this.variant = Integer.parseInt(parser.getAttributeValue((String)null, "Variant"));
        } catch (Exception e) {
            this.variant = 0;
        }

        this.adult = AppContext.parseBoolean(parser.getAttributeValue((String)null, "Adult"));

        // Skips events up to the next end tag and requires it to be the Rating's own, so a Rating
        // element is expected to have no child elements.
        while(parser.next() != 3) {
            ;
        }

        parser.require(3, (String)null, "Rating");
    }
}
