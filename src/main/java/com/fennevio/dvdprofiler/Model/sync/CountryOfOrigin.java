/*
 * Holds one country-of-origin entry, an integer id and a description, and fills it from the ID and
 * Desc attributes of a single COO XML element.
 */
package com.fennevio.dvdprofiler.Model.sync;

import com.fennevio.dvdprofiler.util.AppContext;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CountryOfOrigin {
    public int id;
    public String description;
    public boolean legacy;

    /**
     * The id -1 and empty description mark an entry that has not been parsed.
     */
    public CountryOfOrigin() {
        this.id = -1;
        this.description = "";
        this.legacy = false;
    }

    public CountryOfOrigin(int id, String description) {
        this.id = id;
        this.description = description;
        this.legacy = false;
    }

    /**
     * Must be called with the parser on a COO start tag and leaves it on that element's end tag.
     * That lets the caller carry on with the next sibling. ID goes through AppContext.parseInt
     * with -1 as the fallback, and a missing Desc becomes an empty string.
     */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "COO");
        this.id = AppContext.parseInt(parser.getAttributeValue(null, "ID"), -1);
        this.description = parser.getAttributeValue(null, "Desc");
        if (this.description == null)
            this.description = "";
        AppContext.parseBoolean(parser.getAttributeValue(null, "Legacy"));
        // skip to the end of this element
        while (parser.next() != XmlPullParser.END_TAG){
        }
        parser.require(XmlPullParser.END_TAG, null, "COO");
    }
}
