/*
 * Pairs a numeric tag id with a name and reads or writes the pair as a binary record, id first.
 */
package com.fennevio.dvdprofiler.Model.Collection;

import com.fennevio.dvdprofiler.util.BinaryInputStream;
import com.fennevio.dvdprofiler.util.BinaryOutputStream;

import java.io.IOException;

public class CollectionTag {
    public int id;
    public String name;

    public CollectionTag() {
        name = "";
        id = 0;
    }

    public void readFrom(BinaryInputStream stream) throws IOException {
        // The id is stored as a 16-bit short, so it round-trips only within the short range.
        id = stream.readShort();
        name = stream.readString();
    }

    public void writeTo(BinaryOutputStream stream) throws IOException {
        stream.writeShort((short)id);
        stream.writeString(name);
    }

}
