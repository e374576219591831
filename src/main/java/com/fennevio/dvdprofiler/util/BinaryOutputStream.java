package com.fennevio.dvdprofiler.util;

import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Date;

/**
 * Writer counterpart to BinaryInputStream. Numbers go out least significant byte first. Booleans,
 * bytes and UTF strings are written through DataOutputStream.
 */
public class BinaryOutputStream extends FilterOutputStream implements DataOutput {
	
	public BinaryOutputStream(OutputStream stream) {
		super(new DataOutputStream(stream));
	}

	public void writeString(String data) throws IOException {
		
		// get the input string, or an empty one if argument is null
		String temp = (data != null) ? data : "";

		// get the bytes buffer for the string
		byte[] buffer = temp.getBytes(Charset.forName("Windows-1252"));

		// write the length of the buffer (and so the string)
		this.writeShort(buffer.length);

		// write the buffer bytes
		this.write(buffer);
		
	}
	
	public void writeDate(Date data) throws IOException {
		
		// get a calendar for the date to write
		Calendar cal = Calendar.getInstance();
		cal.setTime(data);
		
		// calculate and write the days and fractional part of day since the epoch date
		double days = data.getTime() - AppContext.getEpochDate().getTime() + cal.get(Calendar.DST_OFFSET);
		// Days are stored as a fraction. For example, 36 hours becomes 1.5.
		days /= (24 * 60 * 60 * 1000);
		this.writeDouble(days);
		
	}
	
	public void writeCompactString(String data) throws IOException {
		
		// get the input string, or an empty one if argument is null
		String temp = (data != null) ? data : "";

		// get the bytes buffer for the string
		byte[] buffer = temp.getBytes(Charset.forName("Windows-1252"));
		
		// write the header for the string containing the compact encoded length
		int len = buffer.length;
		// Writes one byte with the high bit set for each power of 128 the length reaches, from
		// 128^3 down to 128^1. The remaining length under 128 is written last without the high
		// bit. For example, 300 becomes 0x82 then 44.
		for (int i = 3; i > 0; --i) {
			int exp = AppContext.power(128, i);
			if (len >= exp) {
				int x = len / exp;
				this.writeByte(x + 0x80);
				len -= x * exp;
			}
		}
		this.writeByte(len);

		// write the buffer bytes
		this.write(buffer);
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.FilterOutputStream#write(byte[], int, int)
	 */
	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException {
		out.write(buffer, offset, count);
	}

	@Override
	public void writeBoolean(boolean data) throws IOException {
		((DataOutputStream) out).writeBoolean(data);
	}

	@Override
	public void writeByte(int data) throws IOException {
		((DataOutputStream) out).writeByte(data);
	}

	@Deprecated
	@Override
	public void writeBytes(String data) throws IOException {
		((DataOutputStream) out).writeBytes(data);
	}

	@Override
	public void writeChar(int data) throws IOException {
		// A char is written as two little-endian bytes, matching BinaryInputStream.readChar.
		writeShort(data);
	}

	@Override
	public void writeChars(String data) throws IOException {
		for (int i = 0; i < data.length(); i++) {
			writeChar(data.charAt(i));
		}
	}

	@Override
	public void writeDouble(double data) throws IOException {
		writeLong(Double.doubleToLongBits(data));
	}

	@Override
	public void writeFloat(float data) throws IOException {
		writeInt(Float.floatToIntBits(data));
	}

	@Override
	public void writeInt(int data) throws IOException {
		out.write((data) & 0xFF);
		out.write((data >> 8) & 0xFF);
		out.write((data >> 16) & 0xFF);
		out.write((data >> 24) & 0xFF);
	}

	@Override
	public void writeLong(long data) throws IOException {
		out.write((byte) ((data) & 0xFF));
		out.write((byte) ((data >> 8) & 0xFF));
		out.write((byte) ((data >> 16) & 0xFF));
		out.write((byte) ((data >> 24) & 0xFF));
		out.write((byte) ((data >> 32) & 0xFF));
		out.write((byte) ((data >> 40) & 0xFF));
		out.write((byte) ((data >> 48) & 0xFF));
		out.write((byte) ((data >> 56) & 0xFF));
	}

	@Override
	public void writeShort(int data) throws IOException {
		out.write((data) & 0xFF);
		out.write((data >> 8) & 0xFF);
	}

	@Override
	public void writeUTF(String data) throws IOException {
		((DataOutputStream) out).writeUTF(data);		
	}

}
