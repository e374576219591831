/*
 * Writes one profile's entry for a backup stream. Every entry starts with the compact id and a
 * local flag. A non-local entry adds its path, its title and a length-prefixed summary of the
 * profile, loaded from the active database. The summary is first rendered into a memory buffer, so
 * its byte count can be written before the bytes themselves.
 */
package com.fennevio.dvdprofiler.Model.sync;

import com.fennevio.dvdprofiler.Model.DVD.DVDProfile;
import com.fennevio.dvdprofiler.util.AppContext;
import com.fennevio.dvdprofiler.util.BinaryOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class DvdBackup {
    public String dvdId;
    public String dvdTitle;
    public boolean isLocal;
    public String dvdPath;
    public byte kind;

    public void writeTo(BinaryOutputStream outStream) throws IOException {
        outStream.writeCompactString(this.dvdId);
        outStream.writeBoolean(this.isLocal);
        if (!this.isLocal) {
            outStream.writeCompactString(this.dvdPath);
            outStream.writeCompactString(this.dvdTitle);
            // The record is loaded with a false second argument, whereas CollectionChange.apply
            // passes true when it rewrites a whole profile.
            DVDProfile dvdRecord = AppContext.getActiveDatabase().loadDvdRecord(dvdId, false);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            BinaryOutputStream tempStream = new BinaryOutputStream(baos);
            dvdRecord.writeSummary(tempStream);
            tempStream.close();
            baos.close();
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            // The int length comes first and then exactly that many bytes, copied from the
            // buffered summary.
            outStream.writeInt(baos.size());
            AppContext.copyStream(bais, outStream);
        }
    }
}
