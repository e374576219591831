/*
 * Holds one title's front, back and sleeve cover bitmaps plus its index and title. They are read
 * from a binary record of an int index, a string title and three length-prefixed image blobs.
 */
package com.fennevio.dvdprofiler.Model.Collection;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fennevio.dvdprofiler.util.BinaryInputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CoverImages {
    public int index;
    public String title;
    public Bitmap frontImage;
    public Bitmap backImage;
    public Bitmap sleeveImage;

    public CoverImages() {
        // An index of -1 and null images mark an entry that has not been read.
        index = -1;
        title = "";
        frontImage = null;
        backImage = null;
        sleeveImage = null;
    }

    /**
     * A length of zero or less means no image and returns null without consuming any bytes.
     * Otherwise exactly len bytes are consumed, and a blob that can't be decoded also yields null.
     */
    private Bitmap readBitmap(BinaryInputStream stream) throws IOException {
        Bitmap bmp = null;
        int len = stream.readInt();
        if (len > 0) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            stream.transferTo(baos, len);
            bmp = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, len);
        }
        return bmp;
    }

    public void readFrom(BinaryInputStream stream, int version) throws IOException {
        index = stream.readInt();
        title = stream.readString();
        frontImage = readBitmap(stream);
        backImage = readBitmap(stream);
        sleeveImage = readBitmap(stream);
    }
}
