/*
 * Loads country-of-origin entries from an XML file whose root element is COOs. It builds one
 * CountryOfOrigin per COO child and logs any other tag. Lookups scan the list in order and return
 * the first entry with the requested id, and sortByDescription reorders the list in place.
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

public class CountryOfOriginList {
    /**
     * Raw list of CountryOfOrigin objects in file order until sortByDescription reorders it.
     */
    public ArrayList entries = new ArrayList();

    private void clear() {
        entries = new ArrayList();
    }

    public CountryOfOrigin findById(int id) {
        Iterator iterator = this.entries.iterator();
        while (iterator.hasNext()) {
            CountryOfOrigin coo = (CountryOfOrigin) iterator.next();
            if (coo.id == id)
                return coo;
        }
        return null;
    }

    public void sortByDescription() {
        Collections.sort(this.entries, new CountryOfOriginDescriptionComparator());
    }

    public void load(String filename) throws IOException, XmlPullParserException {
        // Starts from an empty list so a reload replaces earlier entries.
        this.clear();
        AppContext.logMessage(filename);
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        FileInputStream f = new FileInputStream(filename);
        parser.setInput(f, "UTF-8");
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, "COOs");
        // Each COO is consumed through its end tag by parse, so the END_TAG that ends this loop is
        // the root's.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("COO")) {
                    CountryOfOrigin coo = new CountryOfOrigin();
                    coo.parse(parser);
                    this.entries.add(coo);
                } else {
                    AppContext.logMessage("*** Unknown tag:" + name);
                }

            }
        }
    }

    /**
     * Unknown ids give an empty string rather than null.
     */
    public String getDescriptionById(int country) {
        CountryOfOrigin coo = findById(country);
        if (coo == null)
            return "";
        return coo.description;
    }
}
