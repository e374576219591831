package com.fennevio.dvdprofiler.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.InflaterInputStream;

/**
 * Reads numbers in little-endian byte order, unlike DataInputStream, while plain reads and UTF
 * strings go straight to the wrapped stream.
 */
public class BinaryInputStream extends InputStream implements DataInput {

	private InputStream input = null;
	private DataInputStream data = null;

	/**
	 * Scratch space for the fixed-size numeric reads. Eight bytes covers the longest value, a
	 * long. It is shared, so one instance must not be read from two threads at once.
	 */
	private byte[] buffer = null;

	public BinaryInputStream(InputStream stream) {
		input = stream;
		data = new DataInputStream(stream);
		buffer = new byte[8];
	}

	/**
	 * This method will read the next int and return an input stream so that the caller can read
	 * from the readed data. The returned stream will have as length the readed int.
	 * @return The new BinaryInputStream over the captured data.
	 * @throws IOException
	 */
	public BinaryInputStream readSubStream() throws IOException {
		final int blockSize = 4096;
		// The length prefix is a little-endian int. The loop below stops once that many bytes have
		// been copied.
		int fileLength = readInt();
		int readed;
		ByteArrayOutputStream temp = new ByteArrayOutputStream();
		byte[] buffer = new byte[blockSize];
		do {
			readed = read(buffer, 0, fileLength < blockSize ? fileLength : blockSize);
			// A plain read returns -1 at end of stream, not 0. A zero return only happens when the
			// requested length is zero.
			if (readed == 0) {
				break;
			}
			temp.write(buffer, 0, readed);
			fileLength -= readed;
		} while (fileLength > 0);
		// The whole block is buffered in memory, so a large length prefix means an equally large
		// array.
		InputStream bais = new ByteArrayInputStream(temp.toByteArray());
		return new BinaryInputStream(bais);		
	}
	
	public void transferTo(OutputStream output, int length) throws IOException {
		final int blockSize = 4096;
		int fileLength = length;
		int readed;
		byte[] buff = new byte[blockSize];
		do {
			// Each pass asks for at most 4096 bytes. For example, a length of 10000 is read as
			// 4096, 4096 and 1808.
			readed = read(buff, 0, fileLength < blockSize ? fileLength : blockSize);
			if (readed == 0) {
				break;
			}
			output.write(buff, 0, readed);
			fileLength -= readed;
		} while (fileLength > 0);
	}
	
	/**
	 * Read next int from stream and save to the indicated file the bytes that follows.
	 * @param fileName File path and name where the bytes have to be saved.
	 * @throws IOException Caused by an error related to IO operations.
	 */
	public void saveToFile(String fileName) throws IOException {
		final int blockSize = 4096;
		// The file gets exactly the number of bytes given by the prefix, provided each read
		// returns a positive count.
		int fileLength = readInt();
		int readed;
		FileOutputStream output = new FileOutputStream(fileName); 
		byte[] buffer = new byte[blockSize];
		do {
			readed = read(buffer, 0, fileLength < blockSize ? fileLength : blockSize);
			if (readed == 0) {
				break;
			}
			output.write(buffer, 0, readed);
			fileLength -= readed;
		} while (fileLength > 0);
		output.close();
	}
	
	/**
	 * Inflates the rest of the stream, which holds zlib deflated data, into the indicated file.
	 * @param fileName File path and name where the inflated bytes have to be saved.
	 * @throws IOException Caused by an error related to IO operations or by bad deflated data.
	 */
	public void extractTo(String fileName) throws IOException {
		// The inflater is not closed, since that would close this stream too.
		InflaterInputStream inflater = new InflaterInputStream(this);
		FileOutputStream output = new FileOutputStream(fileName);
		try {
			AppContext.copyStream(inflater, output);
		} finally {
			output.close();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.InputStream#available()
	 */
	@Override
	public int available() throws IOException {
		return data.available();
	}

	public Date readDate() throws IOException {

		// get the date as double
		Double dDate = this.readDouble();

		// calculate the date as number of days and seconds (fractional part of day)
		int days = dDate.intValue();
		// The fractional part of the day becomes whole seconds, truncated. For example, 0.5 days
		// gives 43200 seconds.
		int seconds = (int) ((dDate - days) * 24 * 60 * 60);

		// last, calculate the final date
		Calendar cal = Calendar.getInstance();
		// The result counts from the application's epoch date in the default time zone. Days and
		// seconds are added separately, so the calendar applies its own rollover.
		cal.setTime(AppContext.getEpochDate());
		cal.add(Calendar.DAY_OF_MONTH, days);
		cal.add(Calendar.SECOND, seconds);

		return cal.getTime();
	}

	/**
	 * Reads the next bytes as a compacted string. The first byte holds the length of the
	 * string in its lower 7 bits, and the string bytes follow it.
	 * 
	 * @return The string contained in the compacted stream.
	 * @throws IOException
	 *             Thrown when read functions produces an unexpected error.
	 */
	public String readCompactString() throws IOException {
		int readed = 0;
		int len = 0;
		do { 
			readed = this.readUnsignedByte();
			// Each byte of 128 or more is one 7-bit digit, highest first, as writeCompactString
			// writes them; the loop continues while a byte reads as 128 or more.
			len = len * 128 + (readed & 0x7F);
		} while (readed >= 128);
		byte[] resul = new byte[len];
		// The whole array is filled before the string is built.
		this.readFully(resul);
		return new String(resul, AppContext.getCharset());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.InputStream#close()
	 */
	@Override
	public final void close() throws IOException {
		data.close();
	}

	public String readString() throws IOException {
		short len = this.readShort();
		// A negative length prefix is treated as an empty string.
		if (len < 0) {
			return "";
		} else {
			byte[] buffer = new byte[len];
			this.readFully(buffer);
			return new String(buffer, AppContext.getCharset());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.InputStream#read()
	 */
	@Override
	public int read() throws IOException {
		return input.read();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.InputStream#read(byte[], int, int)
	 */
	@Override
	public final int read(byte[] buffer, int offset, int len) throws IOException {
		return input.read(buffer, offset, len);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.DataInput#readBoolean()
	 */
	@Override
	public final boolean readBoolean() throws IOException {
		return data.readBoolean();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.DataInput#readByte()
	 */
	@Override
	public final byte readByte() throws IOException {
		return data.readByte();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.DataInput#readChar()
	 */
	@Override
	public final char readChar() throws IOException {
		data.readFully(buffer, 0, 2);
		// Reads a little-endian char: the second byte is the high byte.
		return (char) (((buffer[1] & 0xFF) << 8) | (buffer[0] & 0xFF));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.DataInput#readDouble()
	 */
	@Override
	public final double readDouble() throws IOException {
		return Double.longBitsToDouble(this.readLong());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.DataInput#readFloat()
	 */
	@Override
	public final float readFloat() throws IOException {
		return Float.intBitsToFloat(this.readInt());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.DataInput#readFully(byte[])
	 */
	@Override
	public final void readFully(byte[] arg0) throws IOException {
		data.readFully(arg0, 0, arg0.length);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.DataInput#readFully(byte[], int, int)
	 */
	@Override
	public final void readFully(byte[] arg0, int arg1, int arg2) throws IOException {
		data.readFully(arg0, arg1, arg2);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.DataInput#readInt()
	 */
	@Override
	public final int readInt() throws IOException {
		data.readFully(buffer, 0, 4);
		// The top byte is left signed so that the sign of the int comes from the last byte read.
		// For example, bytes 01 00 00 80 give 0x80000001.
		return (buffer[3] << 24) | ((buffer[2] & 0xFF) << 16) | ((buffer[1] & 0xFF) << 8) | (buffer[0] & 0xFF);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.DataInput#readLine()
	 */
	@Override
	@Deprecated
	public final String readLine() throws IOException {
		return data.readLine();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.DataInput#readLong()
	 */
	@Override
	public final long readLong() throws IOException {
		data.readFully(buffer, 0, 8);
		// Reads eight bytes least significant first. The same order is used by readDouble.
		return (((long) buffer[7]) << 56) | (((long) (buffer[6] & 0xFF)) << 48) | (((long) (buffer[5] & 0xFF)) << 40)
				| (((long) (buffer[4] & 0xFF)) << 32) | (((long) (buffer[3] & 0xFF)) << 24)
				| (((long) (buffer[2] & 0xFF)) << 16) | (((long) (buffer[1] & 0xFF)) << 8) | ((long) (buffer[0] & 0xFF));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.DataInput#readShort()
	 */
	@Override
	public final short readShort() throws IOException {
		data.readFully(buffer, 0, 2);
		return (short) (((buffer[1] & 0xFF) << 8) | (buffer[0] & 0xFF));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.DataInput#readUTF()
	 */
	@Override
	public final String readUTF() throws IOException {
		return data.readUTF();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.DataInput#readUnsignedByte()
	 */
	@Override
	public final int readUnsignedByte() throws IOException {
		return data.readUnsignedByte();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.DataInput#readUnsignedShort()
	 */
	@Override
	public final int readUnsignedShort() throws IOException {
		data.readFully(buffer, 0, 2);
		return ((buffer[1] & 0xFF) << 8) | (buffer[0] & 0xFF);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.DataInput#skipBytes(int)
	 */
	@Override
	public final int skipBytes(int arg0) throws IOException {
		return data.skipBytes(arg0);
	}


}
