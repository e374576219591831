/*
 * Holds one audio track of a disc profile as three small codes for language, format and channel
 * layout, and turns them into display text and a speaker-layout icon. The codes are filled either
 * by parseTokens from a semicolon-separated triple or by parseCode, which maps one combined audio
 * code onto a format and channel pair; both read their input through takeShort. The static name
 * lookups return an empty string for any code they don't list, and getSummary and languageSuffix
 * build on them. createIcon reads only channelCode and draws onto a new bitmap on each call.
 */
package com.fennevio.dvdprofiler.Model.DVD;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class AudioInfo {
	/**
	 * Read by languageName; 0 marks an empty track for isEmpty, and 6, 7, 8, 35 and 36 are the
	 * non-language tracks picked out by isSpecialTrack.
	 */
	public short languageCode;
	/**
	 * Read by formatName, where 1 to 10 have names; parseCode sets 0 for audio codes it does not
	 * map.
	 */
	public short formatCode;
	/**
	 * Read by channelName and by the layout switch in createIcon, where 0 draws only the frame.
	 */
	public short channelCode;

    /**
     * Parses the text before the first ';' and deletes it together with the separator, so repeated
     * calls walk through a list. With no ';' it parses the whole remainder and leaves the builder
     * as it is. Empty or non-numeric text throws NumberFormatException. For "1;3;7", three calls
     * yield 1, 3 and 7.
     */
    private short takeShort(StringBuilder sb) {
        short tempShort;
        int comma = sb.indexOf(";");
        if(comma==-1) {
            tempShort = Short.parseShort(sb.toString());
        }else {
            tempShort = Short.parseShort(sb.substring(0, comma));
            sb.delete(0, comma + 1);
        }
        return tempShort;
    }

	/**
	 * Outlines the 24x24 square the speaker squares are placed around, using whatever stroke the
	 * caller has set on the paint.
	 */
	private void drawFrame(Canvas canvas, Paint paint) {
		Rect outerRect = new Rect(4, 5, 28, 29);
		canvas.drawRect(outerRect, paint);
	}
	
	/**
	 * In languageName these codes are Commentary, Music Only, Other, Audio Descriptive and Special
	 * Effects, so they describe a track type rather than a spoken language.
	 */
	public static boolean isSpecialTrack(short langCode) {
		return langCode == 6 || langCode == 7 || langCode == 8 || langCode == 35 || langCode == 36;
	}
	
	public static String languageName(short langCode) {
		String strResult;
		switch (langCode) {
		// Code 0 and every unlisted code give an empty string, which getSummary shows as a blank
		// word.
		case 0: strResult = ""; break;
		case 23: strResult = "Bulgarian"; break;
		case 24: strResult = "Czech"; break;
		case 25: strResult = "Greek"; break;
		case 26: strResult = "Hebrew"; break;
		case 27: strResult = "Hungarian"; break;
		case 28: strResult = "Tagalog"; break;
		case 29: strResult = "Romanian"; break;
		case 30: strResult = "Icelandic"; break;
		case 31: strResult = "Farsi"; break;
		case 32: strResult = "Turkish"; break;
		case 33: strResult = "Flemish"; break;
		case 34: strResult = "Vietnamese"; break;
		case 35: strResult = "Audio Descriptive"; break;
		case 36: strResult = "Special Effects"; break;
		case 37: strResult = "Basque"; break;
		case 38: strResult = "Galician"; break;
		case 39: strResult = "Catalonian"; break;
		case 40: strResult = "Valencian"; break;
		case 41: strResult = "Estonian"; break;
		case 42: strResult = "Latvian"; break;
		case 43: strResult = "Lithuanian"; break;
		case 44: strResult = "Serbian"; break;
		case 45: strResult = "Swiss German"; break;
		case 46: strResult = "Rumantsch"; break;
		case 47: strResult = "Slovak"; break;
		case 48: strResult = "Pashtu"; break;
		case 49: strResult = "Bambara"; break;
		case 50: strResult = "Tibetan"; break;
		case 51: strResult = "Mongolian"; break;
		case 52: strResult = "Bahasa"; break;
		case 53: strResult = "Thai"; break;
		case 54: strResult = "Afrikaans"; break;
		case 55: strResult = "Georgian"; break;
        case 1: strResult = "English"; break;
		case 2: strResult = "French"; break;
		case 3: strResult = "Spanish"; break;
		case 4: strResult = "Japanese"; break;
		case 5: strResult = "Mandarin"; break;
		case 6: strResult = "Commentary"; break;
		case 7: strResult = "Music Only"; break;
		case 8: strResult = "Other"; break;
		case 9: strResult = "German"; break;
		case 10: strResult = "Italian"; break;
		case 11: strResult = "Russian"; break;
		case 12: strResult = "Dutch"; break;
		case 13: strResult = "Swedish"; break;
		case 14: strResult = "Norwegian"; break;
		case 15: strResult = "Danish"; break;
		case 16: strResult = "Finnish"; break;
		case 17: strResult = "Portuguese"; break;
		case 18: strResult = "Cantonese"; break;
		case 19: strResult = "Korean"; break;
		case 20: strResult = "Hindi"; break;
		case 21: strResult = "Polish"; break;
		case 22: strResult = "Arabic"; break;
		
		default: strResult = ""; break;
		}
		
		return strResult;
	}

	/**
	 * Speaker squares are 7x7 fills on a grid whose columns start at 1, 13 and 25 and whose rows
	 * start at 2, 14 and 26; this one is the top row, middle column.
	 */
	private void drawTopCenter(Canvas canvas, Paint paint) {
		Rect rect = new Rect(13, 2, 20, 9);
		canvas.drawRect(rect, paint);
	}

    public static String formatName(short fmtCode) {
        String strResult;
        switch (fmtCode) {
            case 1: strResult = "PCM"; break;
            case 2: strResult = "MP2"; break;
            case 3: strResult = "Dolby Digital"; break;
            case 4: strResult = "Dolby Digital EX"; break;
            case 5: strResult = "DTS"; break;
            case 6: strResult = "DTS ES"; break;
            case 7: strResult = "Dolby Digital Plus"; break;
            case 8: strResult = "Dolby TrueHD"; break;
            case 9: strResult = "DTS-HD High Resolution"; break;
            case 10: strResult = "DTS-HD Master Audio"; break;
            default: strResult = ""; break;
        }
        return strResult;
    }

	private void drawMidCenter(Canvas canvas, Paint paint) {
		Rect rect = new Rect(13, 14, 20, 21);
		canvas.drawRect(rect, paint);
	}

	public static String channelName(short chanCode) {
		String strResult;
		switch (chanCode) {
		case 1: strResult = "Mono"; break;
		case 2: strResult = "2-Channel Stereo"; break;
		case 3: strResult = "Dolby Surround"; break;
		case 4: strResult = "4.0"; break;
		case 5: strResult = "4.1"; break;
		case 6: strResult = "5.0"; break;
		case 7: strResult = "5.1"; break;
		case 8: strResult = "5.1 (Matrixed 6.1)"; break;
		case 9: strResult = "6.1 (Discrete)"; break;
		case 10: strResult = "7.1"; break;
		default: strResult = ""; break;
		}
		return strResult;
	}

	private void drawTopSides(Canvas canvas, Paint paint) {
		Rect rect = new Rect(1, 2, 8, 9);
		canvas.drawRect(rect, paint);
		rect = new Rect(25, 2, 32, 9);
		canvas.drawRect(rect, paint);
	}

	/**
	 * Prefixes special tracks with '_', which sorts before letters when LanguageComparator
	 * compares ignoring case. Code 6 gives "_Commentary" and code 1 gives "English", so
	 * "_Commentary" sorts first.
	 */
	public static String languageSuffix(short langCode) {
		String strSuffix;		
		strSuffix = languageName(langCode);
		if (isSpecialTrack(langCode))
			strSuffix = String.format("_%s", strSuffix);
		
		return strSuffix;
	}

	private void drawMidSides(Canvas canvas, Paint paint) {
		Rect rect = new Rect(1, 14, 8, 21);
		canvas.drawRect(rect, paint);
		rect = new Rect(25, 14, 32, 21);
		canvas.drawRect(rect, paint);
	}

	private void drawBottomSides(Canvas canvas, Paint paint) {
		Rect rect = new Rect(1, 26, 8, 33);
		canvas.drawRect(rect, paint);
		rect = new Rect(25, 26, 32, 33);
		canvas.drawRect(rect, paint);
	}

	private void drawBottomCenter(Canvas canvas, Paint paint) {
		Rect rect = new Rect(13, 26, 20, 33);
		canvas.drawRect(rect, paint);
	}

	public Bitmap createIcon() {
		Bitmap bmp = Bitmap.createBitmap(33, 35, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		
		Paint paint = new Paint();
		// The paint starts as a black 3-pixel stroke for the frame and the center line, and is
		// then switched to a fill for the squares.
		paint.setColor(0xFF000000);
		paint.setStrokeWidth(3);
		paint.setStyle(Paint.Style.STROKE);
		
		drawFrame(canvas, paint);
		
		int stereoColor = 0xFF000066;
		int extraColor = 0xFF7373B3;
		
		// Draws the center vertical line for code 5 and every code above 6, while the paint is
		// still the black stroke. If this step moved below the paint changes, the line would be
		// drawn as a hairline in the speaker colour.
		if (channelCode == 5 || channelCode > 6) {
			canvas.drawLine(16, 17, 16, 29, paint);
		}
		
		paint.setColor(stereoColor);
		paint.setStrokeWidth(0);
		paint.setStyle(Paint.Style.FILL);
		
		// Each case draws one channel layout. Codes with no case, including 0, leave only the
		// frame.
		switch (channelCode) {
		case 1:
			drawTopCenter(canvas, paint);
			
			break;
		case 2:
			drawTopSides(canvas, paint);
			
			break;
		case 3: 
			drawTopSides(canvas, paint);
			// Switching to extraColor after the other squares keeps only the bottom-center square
			// in the lighter shade. For code 3 the top pair stays dark, and the same ordering
			// applies in case 8.
			paint.setColor(extraColor);
			drawBottomCenter(canvas, paint);
			break;
		case 4:
			drawTopSides(canvas, paint);
			drawTopCenter(canvas, paint);
			drawBottomCenter(canvas, paint);
			break;
		case 5:
			drawTopSides(canvas, paint);
			drawTopCenter(canvas, paint);
			drawBottomCenter(canvas, paint);
			drawMidCenter(canvas, paint);
			break;
		case 6:
			drawTopSides(canvas, paint);
			drawTopCenter(canvas, paint);
			drawBottomSides(canvas, paint);
			break;
		case 7:
			drawTopSides(canvas, paint);
			drawTopCenter(canvas, paint);
			drawBottomSides(canvas, paint);
			drawMidCenter(canvas, paint);
			break;
		case 8:
			drawTopSides(canvas, paint);
			drawMidSides(canvas, paint);
			drawTopCenter(canvas, paint);
			drawMidCenter(canvas, paint);
			paint.setColor(extraColor);
			drawBottomCenter(canvas, paint);
			break;
		case 9:
			drawTopSides(canvas, paint);
			drawMidSides(canvas, paint);
			drawTopCenter(canvas, paint);
			drawMidCenter(canvas, paint);
			drawBottomCenter(canvas, paint);
			break;
		case 10:
			drawTopSides(canvas, paint);
			drawMidSides(canvas, paint);
			drawTopCenter(canvas, paint);
			drawMidCenter(canvas, paint);
			drawBottomSides(canvas, paint);
			break;
		case 11:
			drawTopSides(canvas, paint);
			drawMidCenter(canvas, paint);
			drawBottomCenter(canvas, paint);
			break;
		}
		
		return bmp;
	}

	/**
	 * Expects "language;audio". The language part goes through takeShort, and the rest must be a
	 * single integer, which is translated into a formatCode and channelCode pair. For example,
	 * "1;5" gives languageCode 1 (English), formatCode 3 (Dolby Digital) and channelCode 7 (5.1).
	 * Several audio codes map to the same pair, and unlisted codes clear both fields to 0.
	 */
	public void parseCode(String strTemp) {
        StringBuilder sb = new StringBuilder(strTemp);
        languageCode = takeShort(sb);
        int nAudioCode = Integer.parseInt(sb.toString());
        switch(nAudioCode) {
            case 1: formatCode = 3; channelCode = 1; break; // AC-3 1.0
            case 2: formatCode = 3; channelCode = 2; break; // AC-3 2.0
            case 3: formatCode = 3; channelCode = 3; break; // AC-3 Dolby Surround
            case 4: formatCode = 3; channelCode = 6; break; // AC-3 5.0
            case 5: formatCode = 3; channelCode = 7; break; // AC-3 5.1
            case 6: formatCode = 4; channelCode = 8; break; // AC-3 Dolby Digital EX
            case 7: formatCode = 5; channelCode = 7; break; // DTS 5.1
            case 9: formatCode = 5; channelCode = 7; break; // DTS 5.1
            case 10: formatCode = 6; channelCode = 8; break; // DTS-ES
            case 8: formatCode = 6; channelCode = 7; break; // DTS-ES
            case 11: formatCode = 6; channelCode = 9; break; // DTS-ES
            case 13: formatCode = 1; channelCode = 2; break; // PCM 2.0
            case 14: formatCode = 1; channelCode = 7; break; // PCM 5.1
            case 15: formatCode = 2; channelCode = 1; break; // MPEG 1.0
            case 20: formatCode = 1; channelCode = 6; break; // PCM 5.0
            case 21: formatCode = 2; channelCode = 1; break; // MPEG 1.0 Mono
            case 22: formatCode = 2; channelCode = 4; break; // MPEG 4.0
            case 23: formatCode = 1; channelCode = 9; break; // LPCM 6.1
            case 24: formatCode = 1; channelCode = 10; break; // LPCM 7.1
            case 12: formatCode = 9; channelCode = 10; break; // DTS-HD High Resolution
            case 18: formatCode = 10; channelCode = 10; break; // DTS-HD Master Audio
            case 17: formatCode = 5; channelCode = 6; break; // DTS 5.0
            case 19: formatCode = 3; channelCode = 4; break; // AC-3 4.0
            case 0:
            case 16:
            default: formatCode = 0; channelCode = 0; break; // Undetermined.
        }
	}

	/**
	 * Only the language decides emptiness, so a track with a format and channel but language 0
	 * still counts as empty.
	 */
	public boolean isEmpty() {
		return languageCode == 0;
	}

	public String getSummary() {
		// Joins the three names with single spaces even when one of them is empty; codes 1, 3 and
		// 7 give "English Dolby Digital 5.1".
		return String.format("%s %s %s", languageName(languageCode), formatName(formatCode), channelName(channelCode));
	}

	/**
	 * Expects three numbers separated by ';'. With fewer, takeShort parses the last remaining
	 * number again for each later field, so "2;3" yields 2, 3 and 3. Values past the third are
	 * ignored.
	 */
	public void parseTokens(String str) {
        StringBuilder sb = new StringBuilder(str);
        languageCode = takeShort(sb);
        formatCode = takeShort(sb);
        channelCode = takeShort(sb);
	}
}
