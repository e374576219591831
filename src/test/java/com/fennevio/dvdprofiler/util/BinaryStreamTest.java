/*
 * Writes one value of each record type into memory through BinaryOutputStream and checks the byte
 * order. It then reads the values back, in the order they were written, with BinaryInputStream.
 * This is done once from the whole buffer and once through a stream that returns a single byte per
 * read.
 */
package com.fennevio.dvdprofiler.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The record format of the app's data files: what BinaryOutputStream writes, BinaryInputStream reads back. */
@RunWith(RobolectricTestRunner.class)
public class BinaryStreamTest {

	@Test
	public void recordsWrittenAreReadBack() throws Exception {
		AppContext.initialize(RuntimeEnvironment.getApplication());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		BinaryOutputStream out = new BinaryOutputStream(bytes);
		Date when = new Date(1357000000000L);
		out.writeInt(0x01020304);
		out.writeShort(-2);
		out.writeString("Caf\u00e9 Society");
		out.writeCompactString("Short title");
		// Makes 300 'x' characters by replacing the zero chars of a fresh array; this is long
		// enough that the compact length prefix outgrows one byte.
		String longTitle = new String(new char[300]).replace('\0', 'x');
		out.writeCompactString(longTitle);
		out.writeBoolean(true);
		out.writeDouble(2.5);
		out.writeDate(when);
		out.flush();

		byte[] data = bytes.toByteArray();
		// Written little-endian, 0x01020304 lays out as 04 03 02 01, so byte zero holds the lowest
		// byte.
		assertEquals("numbers are little-endian", 0x04, data[0]);

		BinaryInputStream in = new BinaryInputStream(new ByteArrayInputStream(data));
		assertEquals(0x01020304, in.readInt());
		assertEquals(-2, in.readShort());
		assertEquals("Caf\u00e9 Society", in.readString());
		assertEquals("Short title", in.readCompactString());
		assertEquals("a length of 128 or more takes two digits", longTitle, in.readCompactString());
		assertEquals(true, in.readBoolean());
		assertEquals(2.5, in.readDouble(), 0);
		assertEquals("dates keep whole seconds", when.getTime(), in.readDate().getTime(), 1000);

		// a stream that hands out one byte a read, as network and inflating streams may
		in = new BinaryInputStream(new FilterInputStream(new ByteArrayInputStream(data)) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				// Caps every bulk read at one byte, so a reader that expects one read to fill its
				// buffer comes up short.
				return super.read(b, off, Math.min(len, 1));
			}
		});
		// These two values are read only to get past them; the strings that follow are what the
		// one-byte reads exercise.
		in.readInt();
		in.readShort();
		assertEquals("Caf\u00e9 Society", in.readString());
		assertEquals("Short title", in.readCompactString());
	}
}
