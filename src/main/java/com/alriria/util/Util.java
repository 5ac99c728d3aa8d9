/*
 * Provides the app's static helpers. These cover a length-prefixed byte framing with big-endian
 * integer codecs and hex dumps, lenient string-to-number parsing, device and package queries,
 * dialogs and link launching, and one private SharedPreferences file that holds identity, usage
 * counters, retention and prompt flags and the latest app-control XML. Every member is static and
 * takes its Context or Activity as an argument; the only mutable static state is the hex lookup
 * map, filled on first use. Play counting runs through incrementPlayCount, which stores the new
 * play count, moves the day and month counters and reports buckets to Analytics.
 * ShowRatingPromptDialog later reads that stored play count to decide when each rating prompt
 * appears. Getters that find 0 or an empty string for an identifier or install fact treat it as
 * unset, and generate and store a value on that call.
 */
package com.alriria.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.alriria.drawdown.R;
import com.alriria.gui.InfoMessageDialog;
import com.alriria.gui.ProblemsDialog;
import com.alriria.gui.RatingPromptDialog;
import com.alriria.gui.WelcomeScreenDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class Util {
	private static final String LOG_TAG = "Util";

	/**
	 * Millisecond conversions used by getTimeString and the day and month numbers; the long
	 * literals keep products such as 24 × 60 × 60 × 1000 in long arithmetic.
	 */
	public static final long MSEC_PER_SEC = 1000L;
	public static final long MSEC_PER_MIN = 60L * 1000L;
	public static final long MSEC_PER_HOUR = 60L * 60L * 1000L;
	public static final long MSECS_PER_DAY = 24L * 60L * 60L * 1000L;
	/**
	 * An average month of 365.25 / 12 = 30.4375 days; 30.4375 × 86,400,000 ms = 2,629,800,000, the
	 * divisor calcMonthNumber uses.
	 */
	public static final long MSECS_PER_MONTH = 2629800000L;

	/**
	 * Reads the whole stream as one token: the \A delimiter matches only at the start of input, so
	 * next() returns everything after it. A null stream, an empty stream (NoSuchElementException)
	 * or any other failure gives null. Neither the Scanner nor the stream is closed here, so the
	 * caller still owns the stream.
	 */
	public static String convertStreamToString(InputStream inStream) {

		String result = null;

		if (inStream != null) {
			try {
				result = new Scanner(inStream).useDelimiter("\\A").next();
			} catch (NoSuchElementException e) {
			} catch (Exception e) {
			}
		}

		return result;
	}
	
	/**
	 * Frames byte arrays into one buffer with big-endian headers. A null or empty list gives an
	 * empty array. One entry gives a 2-byte count of 1 and then its bytes. Several entries give a
	 * 2-byte count and then, for each entry, a 4-byte size (entry length + 2), a 2-byte count of 1
	 * and the bytes. Example: {A,B} and {C} give 00 02 | 00 00 00 04 00 01 A B | 00 00 00 03 00 01
	 * C, 17 bytes, which splitData turns back into the two arrays.
	 */
	public static byte[] combineData(List<byte[]> dataList) {
		byte[] data;
		
		if(dataList == null || dataList.size() == 0)
			data = new byte[0];
		else if(dataList.size() == 1) {
			byte[] entryData = dataList.get(0);
			
			// Two extra bytes hold the leading count of 1, so splitData's single-entry path, which
			// takes size − 2, recovers exactly entryData.length bytes.
			data = new byte[entryData.length + 2];
			System.arraycopy(Util.getShortBytes((short)1), 0, data, 0, 2);
			System.arraycopy(entryData, 0, data, 2, entryData.length);
		}
		else {
			int dataPos = 0;
			// Starts at 2 for the overall count. Each entry then adds its 4-byte size, its own
			// 2-byte count and its data, matching exactly what the second loop writes.
			int dataSize = 2;
			for(byte[] entryData : dataList)
				dataSize += 2 + 4 + entryData.length;
			data = new byte[dataSize];
			
			// The list size must fit in a short for this count header to read back as written.
			System.arraycopy(Util.getShortBytes((short)dataList.size()), 0, data, dataPos, 2);
			dataPos += 2;
			
			for(byte[] entryData : dataList) {
				// The size written covers the nested count as well as the data. getIntBytes always
				// returns 4 bytes, so the 2 + 2 copy length takes all of them.
				System.arraycopy(Util.getIntBytes(entryData.length + 2), 0, data, dataPos, 2 + 2);
				dataPos += 4;
				// Each entry is written as its own single-entry frame, which is what lets
				// splitData recurse into it with the entry's size.
				System.arraycopy(Util.getShortBytes((short)1), 0, data, dataPos, 2);
				dataPos += 2;
				System.arraycopy(entryData, 0, data, dataPos, entryData.length);
				dataPos += entryData.length;				
			}
		}
		
		return data;
	}
	
	/**
	 * Parses a whole buffer as framed by combineData; the array must be non-null because its
	 * length is read here.
	 */
	public static List<byte[]> splitData(byte[] data) {
		return splitData(data, 0, data.length);
	}
	
	/**
	 * Decodes the frame of dataSize bytes starting at dataOffset and returns the entries in order.
	 * A size of 0, or a size larger than the array, gives an empty list. Otherwise it reads the
	 * 2-byte count. Above 1, it reads each 4-byte entry size and recurses into that sub-frame,
	 * stopping early once the offset reaches the end of the array. At 1 or less, it copies the
	 * dataSize − 2 bytes after the count as one entry. Progress is logged at info level.
	 */
	public static List<byte[]> splitData(byte[] data, int dataOffset, int dataSize) {
		List<byte[]> dataList = new ArrayList<byte[]>();
		
		if(dataSize != 0 && dataSize <= data.length) {
			// A size of exactly 1 adds the caller's array itself as the only entry, not a copy of
			// one byte.
			if(dataSize == 1) {
				dataList.add(data);
			}
			else {
				short entryCount = getShortFromBytes(data, dataOffset);
				Log.i(LOG_TAG, "Entry Count: " + entryCount);
				dataOffset += Short.SIZE/8;
				if(entryCount > 1) {
					// Trace for the two-entry example: count 2, offset 2. Size 4 is read at offset
					// 2 and the call recurses on (6, 4), which copies 2 bytes from offset 8. The
					// offset becomes 10, size 3 is read there, and the call recurses on (14, 3),
					// which copies 1 byte from 16.
					for(short i=0; i<entryCount && dataOffset < data.length; i++) {
						Log.i(LOG_TAG, "Data Offset: " + dataOffset);
						int entrySize = getIntFromBytes(data, dataOffset);
						Log.i(LOG_TAG, "Entry Size: " + entrySize);
						dataOffset += Integer.SIZE/8;
						
						// The nested frame starts with the count of 1 written by combineData, so
						// the recursive call takes the copy branch with size entrySize − 2.
						dataList.addAll(Util.splitData(data, dataOffset, entrySize));
						
						// Skipping exactly entrySize bytes lands on the next entry's 4-byte size,
						// because entrySize already includes the nested 2-byte count.
						dataOffset += entrySize;
					}
				}
				else {
					// The 2 bytes removed are the count just read; for a single-entry buffer of n
					// + 2 bytes this copies the n data bytes.
					int entrySize = dataSize - 2;
					Log.i(LOG_TAG, "Entry Size: " + entrySize);
					byte[] entryData = new byte[entrySize];
					System.arraycopy(data, dataOffset, entryData, 0, entrySize);
					Log.i(LOG_TAG, "Entry Data: " + toFormatedHexString(entryData));
					dataList.add(entryData);
					
					dataOffset += entrySize;
				}
			}
		}
		
		return dataList;
	}
	
	/**
	 * Big-endian, most significant byte first. Example: 258 gives {0x00, 0x00, 0x01, 0x02}. Each
	 * byte cast keeps only the low 8 bits of its shifted part.
	 */
	public static byte[] getIntBytes(int value) {
		return new byte[] {(byte)(value >>> 24), (byte)(value >>> 16), (byte)(value >>> 8), (byte)value};
	}
	
	public static int getIntFromBytes(byte[] bytes) {
		return getIntFromBytes(bytes, 0);
	}
	
	/**
	 * Reads 4 big-endian bytes at offset, the inverse of getIntBytes. When fewer than 4 bytes
	 * remain it returns 0, which looks the same as an encoded 0. The first byte needs no mask
	 * because the 24-bit shift puts its sign bit at the top. The other three are masked with 0xFF
	 * so negative bytes do not spread ones into higher bits. Example: {0x00, 0x00, 0x01, 0x02}
	 * gives 258.
	 */
	public static int getIntFromBytes(byte[] bytes, int offset) {
		int val = 0;
		
		if(bytes.length >= offset + Integer.SIZE/8)
			val = (bytes[offset] << 24)
				+ ((bytes[offset+1] & 0xFF) << 16)
				+ ((bytes[offset+2] & 0xFF) << 8)
				+ (bytes[offset+3] & 0xFF);
		
		return val;
	}
	
	/**
	 * Two big-endian bytes: 258 gives {0x01, 0x02}.
	 */
	public static byte[] getShortBytes(short value) {
		return new byte[] {(byte)(value >>> 8), (byte)value};		
	}
	
	public static short getShortFromBytes(byte[] bytes) {
		return getShortFromBytes(bytes, 0);
	}
	
	/**
	 * Inverse of getShortBytes. Both bytes are masked before combining and the sum is cast back to
	 * short, so {0xFF, 0xFE} gives 0xFFFE, that is −2. When fewer than 2 bytes remain after offset
	 * the result is 0.
	 */
	public static short getShortFromBytes(byte[] bytes, int offset) {
		short val = 0;
		
		if(bytes.length >= offset + Short.SIZE/8)
			val = (short) (((bytes[offset] & 0xFF) << 8) +
					(short) (bytes[offset+1] & 0xFF));
		
		return val;
	}
	
	public static boolean stringToBoolean(String booleanString) {
		return stringToBoolean(booleanString, false);
	}
	
	/**
	 * Null or empty keeps the default. Any other text goes through Boolean.parseBoolean, which
	 * gives true only for "true" in any letter case, so "yes" or "1" give false rather than the
	 * default.
	 */
	public static boolean stringToBoolean(String booleanString, boolean defaultValue) {
		if(booleanString != null && booleanString.length() != 0)
			defaultValue = Boolean.parseBoolean(booleanString);
		
		return defaultValue;
	}
	
	public static short stringToShort(String shortString) {
		return stringToShort(shortString, (short)0);
	}
	
	/**
	 * Null or empty returns the default silently. Text that does not parse, including values
	 * outside −32768..32767, is logged and also returns the default. Example: "12" gives 12, while
	 * "70000" gives defaultShort.
	 */
	public static short stringToShort(String shortString, short defaultShort) {
		if(shortString != null && shortString.length() != 0) {
			try {
				defaultShort = Short.parseShort(shortString);
			}
			catch(NumberFormatException e) {
				Log.e(LOG_TAG, "Exception converting string to short: " + shortString, e);
			}
		}
		
		return defaultShort;
	}
	
	public static int stringToInt(String intString) {
		return stringToInt(intString, 0);
	}
	
	/**
	 * Same rules as stringToShort for int. Integer.parseInt rejects surrounding whitespace, so "
	 * 5" is logged and returns the default.
	 */
	public static int stringToInt(String intString, int defaultInt) {
		if(intString != null && intString.length() != 0) {
			try {
				defaultInt = Integer.parseInt(intString);
			}
			catch(NumberFormatException e) {
				Log.e(LOG_TAG, "Exception converting string to int: " + intString, e);
			}
		}
		
		return defaultInt;
	}
	
	public static long stringToLong(String longString) {
		return stringToLong(longString, 0L);
	}

	/**
	 * Same null, empty and parse-failure handling for long: the failure is logged and defaultLong
	 * comes back.
	 */
	public static long stringToLong(String longString, long defaultLong) {
		if(longString != null && longString.length() != 0) {
			try {
				defaultLong = Long.parseLong(longString);
			}
			catch(NumberFormatException e) {
				Log.e(LOG_TAG, "Exception converting string to long: " + longString, e);
			}
		}
		
		return defaultLong;
	}

	public static float stringToFloat(String floatString) {
		return stringToFloat(floatString, 0.0f);
	}
	
	/**
	 * Same handling for float. Unlike the integer parsers, Float.parseFloat accepts surrounding
	 * whitespace and forms such as "1e3" or "NaN".
	 */
	public static float stringToFloat(String floatString, float defaultFloat) {
		if(floatString != null && floatString.length() != 0) {
			try {
				defaultFloat = Float.parseFloat(floatString);
			}
			catch(NumberFormatException e) {
				Log.e(LOG_TAG, "Exception converting string to float: " + floatString, e);
			}
		}
		
		return defaultFloat;
	}

	/**
	 * Upper-case digits indexed by nibble value. Shared by both hex encoders, and by
	 * parseHexString through hexCharMap.
	 */
	private static final char[] HEX_CHARS =
		{   '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
			'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * Maps each one-character digit string to its value. parseHexString fills it on first use and
	 * only reads it after that.
	 */
	private static Map<String, Integer> hexCharMap = new HashMap<String, Integer>(); 
	
	private static void initHexCharMap()	{
		for(int i=0; i<HEX_CHARS.length; i++)
			hexCharMap.put(String.valueOf(HEX_CHARS[i]), i);
	}
	
	/**
	 * Decodes pairs of hex digits into bytes, high nibble first, after upper-casing so lower-case
	 * digits also work. The buffer holds length / 2 bytes, so a trailing odd digit is read but
	 * never stored. Example: "1aF0" becomes "1AF0" and gives {0x1A, 0xF0}. Every character is
	 * looked up in hexCharMap, so the input must hold only hex digits, with no spaces or
	 * separators.
	 */
	public static byte[] parseHexString(String hexString) {
		// The map is empty only before the first call, so this fills it once.
		if(hexCharMap.size() == 0)
			initHexCharMap();
	    int dataSize = 0;
	    hexString = hexString.toUpperCase();
	    int stringSize = hexString.length();
	    boolean firstByteSet = true;
	    byte workingByte = 0;
	    byte nextByte;		
	    byte[] buffer = new byte[stringSize / 2];
	    for(int s=0; s<stringSize; s++) {
	    	int nextVal = hexCharMap.get(hexString.substring(s, s+ 1));
		    if(nextVal>= 0) {
		    	// firstByteSet is true when the next digit starts a new byte; it flips after every
		    	// digit.
		    	if(firstByteSet) {
		    		workingByte = (byte) (nextVal << 4);
		    		firstByteSet = false;
		    	}
		    	else {
		    		nextByte = (byte) (nextVal & 0xFF);
		    		workingByte |= nextByte;
		    		// dataSize counts finished bytes and is also the write index. A byte is stored
		    		// only on every second digit, so the index stays below length / 2.
		    		buffer[dataSize] = workingByte;
		    		dataSize++;
		    		firstByteSet = true;
		    	}
		    }
	    }

	    return buffer;
	}	
	
	/**
	 * Two upper-case digits per byte with no separators: {0x0A, 0xFF} gives "0AFF", and null gives
	 * an empty string. Masking with 0xF0 before the shift keeps each nibble in 0..15 even for
	 * negative bytes.
	 */
	public static String toHexString(byte[] data) {
		String dataString = "";
		
		if(data != null) {
			StringBuilder dataStringBuilder = new StringBuilder();
			for(int d = 0; d < data.length; d++)
			{
				int firstPart = (data[d] & 0xF0) >> 4;
				int secondPart = (data[d] & 0x0F);
				dataStringBuilder.append(HEX_CHARS[firstPart]);
				dataStringBuilder.append(HEX_CHARS[secondPart]);
			}
			
			dataString = dataStringBuilder.toString();
		}
		
		return dataString;		
	}

	/**
	 * Builds a multi-line hex dump in rows of 32 bytes. Each row starts with a hex offset and two
	 * spaces, has a three-space gap after its 16th byte, and ends with a character column from
	 * getCharDisplay and CR LF. Null gives an empty string.
	 */
	public static String toFormatedHexString(byte[] data) {
		String dataString = "";
		
		if(data != null) {
			StringBuilder dataStringBuilder = new StringBuilder();
			int dataLength = data.length;
			for(int d = 0; d < dataLength; d++)
			{
				// The gap goes before bytes 16, 48, 80 and so on, the middle of each 32-byte row.
				if(d % 16 == 0 && d % 32 != 0)
					dataStringBuilder.append("   ");
				
				// At each row start after the first, the previous row's character column and line
				// end are appended before the new offset.
				if(d % 32 == 0) {
					if(d != 0) {
						dataStringBuilder.append(Util.getCharDisplay(data, d, 32));
						dataStringBuilder.append("\r\n");
					}
					
					// Offset padding: an odd-length hex string gets one leading zero, then
					// anything of two digits or fewer gets two more. So 0 becomes "0000", 32
					// ("20") becomes "0020" and 256 ("100") becomes "0100".
					String offsetString = Integer.toHexString(d);
					if(offsetString.length() % 2 != 0)
						offsetString = "0"+ offsetString;
					if(offsetString.length() <= 2)
						offsetString = "00"+ offsetString;
					dataStringBuilder.append(offsetString);
					dataStringBuilder.append("  ");
				}
				
				int firstPart = (data[d] & 0xF0) >> 4;
				int secondPart = (data[d] & 0x0F);
				dataStringBuilder.append(HEX_CHARS[firstPart]);
				dataStringBuilder.append(HEX_CHARS[secondPart]);
				dataStringBuilder.append(" ");
			}
			
			// A partial final row is padded so its character column lines up with full rows. It
			// gets three spaces per missing byte, plus three more for the mid-row gap when the row
			// never reached its 17th byte. Example: 20 bytes gives (32 − 20) × 3 = 36 spaces.
			int dataCount = dataLength % 32;
			if(dataCount != 0) {
				int spaceCount = (32 - dataCount) * 3;
				if(dataCount <= 16)
					spaceCount += 3;
				for(int d=0; d<spaceCount; d++)
					dataStringBuilder.append(' ');
				// dataLength is used as the end position, so getCharDisplay covers the last
				// dataCount bytes.
				dataStringBuilder.append(Util.getCharDisplay(data, dataLength, dataCount));
				dataStringBuilder.append("\r\n");
			}
			
			dataString = dataStringBuilder.toString();
		}
		
		return dataString;		
	}
	
	/**
	 * Renders the dataCount bytes that end just before dataPos as text after two leading spaces.
	 * One extra space goes at the middle of each 32-byte row, judged by the byte's absolute index.
	 * Bytes 0x00 to 0x1F become '.', and every other byte is cast straight to char.
	 */
	private static String getCharDisplay(byte[] data, int dataPos, int dataCount) {
		StringBuilder charDisplayString = new StringBuilder();
		charDisplayString.append("  ");
		
		for(int i = dataPos - dataCount; i < dataPos; i++) {
			if(i % 16 == 0 && i % 32 != 0)
				charDisplayString.append(" ");
			
			// A byte passes when its upper nibble is at least 2. Negative bytes also pass, because
			// their masked value is 0x80 or more.
			if((data[i] & 0xF0) > 31)
				charDisplayString.append((char)data[i]);
			else
				charDisplayString.append('.');
		}
		
		return charDisplayString.toString();
	}
	
	public static Date getCurrentDate() {
		return new Date();
	}
	
	/**
	 * Milliseconds since the epoch from a fresh Date, the same clock System.currentTimeMillis
	 * reads.
	 */
	public static long getCurrentTimestamp() {
		return getCurrentDate().getTime();
	}
	
	/**
	 * Formats a duration as m:ss, or as h:mm:ss once it reaches an hour. Minutes are zero-padded
	 * only after an hour part, and leftover milliseconds are dropped. Example: 3,725,000 ms gives
	 * 1 hour with 125,000 ms left, then 2 minutes and 5 seconds, so "1:02:05". Likewise 65,000 ms
	 * gives "1:05".
	 */
	public static String getTimeString(long timeInMsec) {
		int hours = (int)(timeInMsec / MSEC_PER_HOUR);
		long totalMsec = timeInMsec % MSEC_PER_HOUR;
		int min = (int)(totalMsec / MSEC_PER_MIN);
		totalMsec %= MSEC_PER_MIN;
		int sec = (int)(totalMsec / MSEC_PER_SEC);
		
		StringBuffer timeString = new StringBuffer();
		
		if(hours > 0) {
			timeString.append(hours);
			timeString.append(":");
		}
		
		if(hours > 0 && min < 10)
			timeString.append('0');
		timeString.append(min);
		timeString.append(":");
		if(sec < 10)
			timeString.append('0');
		timeString.append(sec);
		
		return timeString.toString();
	}

	/**
	 * Downloads and decodes an image on a new thread and posts the result to handler, so
	 * onImageUpdate runs on the handler's thread with the URL and bitmap. Returns true as soon as
	 * the thread starts, not when the image arrives. A null stream or a failure inside the thread
	 * is only logged, and no callback is made. If BitmapFactory cannot decode the data it returns
	 * null, and the callback receives a null bitmap.
	 */
	public static boolean getRemoteImage(final ImageUpdateInterface imageUpdateInterface, final String imageUrl, final Handler handler) {
		boolean imageDownloadStarted = false;
		
		try {
			Thread thread = new Thread(new Runnable() {
	
				@Override
				public void run() {
					try {
						InputStream responseData = HTTPUtil.getHttpStream(imageUrl);
				
						if(responseData != null) {
							final Bitmap newImage;
							// The stream is closed in finally, so it is released even when
							// decoding throws, including OutOfMemoryError.
							try {
								newImage = BitmapFactory.decodeStream(responseData);
							}
							finally {
								try {
									responseData.close();
								} catch (IOException e) {
									Log.e(LOG_TAG, "Exception Reading Stream Data", e);
								}
							}
							
							// newImage is final so the posted Runnable can capture it. Posting
							// keeps the callback off the download thread.
							handler.post(new Runnable() {
								@Override
								public void run() {
									imageUpdateInterface.onImageUpdate(imageUrl, newImage);
								}
							});
						}
						else
							Log.e(LOG_TAG, "Failed to load image: "+ imageUrl);
					} catch(OutOfMemoryError e) {
						Log.e(LOG_TAG, "Out of Memory Reading Remote Image Response", e);
					} catch (Exception e) {
						Log.e(LOG_TAG, "Exception Reading Remote Image Response", e);
					}
				}
			});            			
			thread.start();
			imageDownloadStarted = true;
		} catch(OutOfMemoryError e) {
			Log.e(LOG_TAG, "Out of Memory Reading Remote Image Response", e);
		} catch (Exception e) {
			Log.e(LOG_TAG, "Exception Reading Remote Image Response", e);
		}
		
		return imageDownloadStarted;
	}

	/**
	 * A long toast centred on screen, shifted vertically by the toast_vertical_offset dimension
	 * truncated to whole pixels.
	 */
	public static void displayToast(Context context, String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, (int)context.getResources().getDimension(R.dimen.toast_vertical_offset));
		toast.show();
	}
	
	public static void displayTextRequestDialog(Context context, String title, String message, OnTextEntryConfirm onOkAction) {
		displayTextRequestDialog(context, title, message, "", onOkAction);
	}
	
	/**
	 * Shows a cancelable dialog holding a single EditText prefilled with initialText. onConfirm
	 * receives the text only when Ok is pressed; Cancel or the back key close the dialog with no
	 * callback.
	 */
	public static void displayTextRequestDialog(Context context, String title, String message, String initialText, final OnTextEntryConfirm onConfirm) {
		AlertDialog.Builder textRequestDialog = new AlertDialog.Builder(context);
		
		textRequestDialog.setTitle(title);
		textRequestDialog.setMessage(message);
		
		// Final so the Ok listener can read the text at click time, after the user has edited it.
		final EditText editText = new EditText(context);
		editText.setText(initialText);
		textRequestDialog.setView(editText);
		
		textRequestDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onConfirm.onTextEntryConfirm(editText.getText().toString());
			}
		});
		
		textRequestDialog.setNegativeButton("Cancel", 
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {						
						// Canceled.
					}
				});
		
		textRequestDialog.setCancelable(true);

		textRequestDialog.show();

	}
	
	/**
	 * Ok runs onOkAction; Cancel and the back key only dismiss.
	 */
	public static void confirmMessage(Context context, String title, String message, DialogInterface.OnClickListener onOkAction) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);

		dialog.setTitle(title);
		dialog.setMessage(message);

		dialog.setPositiveButton("Ok", onOkAction);

		dialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Canceled.
					}
				});

		dialog.setCancelable(true);

		dialog.show();
	}

	/**
	 * Name of the single private SharedPreferences file that every getter and setter in this class
	 * shares. Changing it would leave values already saved under the old name unread.
	 */
	private static final String PREFERENCES = "Preferences";
	private static final String PLAYER_NAME = "PlayerName";
	private static final String PLAYER_ID = "PlayerId";
	/**
	 * Returned by getPlayerName when no name has been stored.
	 */
	private static final String DEFAULT_PLAYER_NAME = "Player1";
	
	public static String getPlayerName(Context context) {
		SharedPreferences playerPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		return playerPreferences.getString(PLAYER_NAME, DEFAULT_PLAYER_NAME);
	}

	/**
	 * Each setter commits synchronously and does not check the returned success flag, so it blocks
	 * briefly on the disk write.
	 */
	public static void setPlayerName(Context context, String playerName) {
		SharedPreferences playerPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = playerPreferences.edit();
		editor.putString(PLAYER_NAME, playerName);
		editor.commit();
	}
	
	/**
	 * An empty string means no player id has been stored; nothing here generates one.
	 */
	public static String getPlayerId(Context context) {
		SharedPreferences playerPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		return playerPreferences.getString(PLAYER_ID, "");
	}

	public static void setPlayerId(Context context, String playerId) {
		SharedPreferences playerPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = playerPreferences.edit();
		editor.putString(PLAYER_ID, playerId);
		editor.commit();
	}	

	/**
	 * A random version 4 UUID in its 36-character dashed form.
	 */
	public static String generateUniqueId() {
		String uniqueId = UUID.randomUUID().toString();
		return uniqueId.trim();
	}
	
	
	public static ActivityManager getActivityManager(Context context) {
		return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	}

	/**
	 * Prefers the large memory class. Only when that is 0 or less, as before Honeycomb or after a
	 * failure, does it call getMemoryClass. Both are reached by reflection, and any failure is
	 * logged and gives 0. The value is in megabytes, as ActivityManager reports it.
	 */
	public static int getMemoryClass(Context context) {
		int memoryClass = getLargeMemoryClass(context);

		if(memoryClass <= 0) {
			try{
				Method memClassMethod = null;
				memoryClass =0;

				ActivityManager activityManager = getActivityManager(context);
				if(activityManager != null) {
					Class cls = activityManager.getClass();
					memClassMethod = cls.getMethod("getMemoryClass");
					memoryClass = (Integer)memClassMethod.invoke(activityManager);
				}
			} catch (Exception e) {
				Log.e(LOG_TAG, "Exception getting memory class", e);
			} 		
		}

		return memoryClass;
	}
	
	public static int getLargeMemoryClass(Context context) {
		int memoryClass = 0;
		
		// Before Honeycomb this returns 0, which makes getMemoryClass fall back to the normal
		// class.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
			try{
				Method memClassMethod = null;
				
				ActivityManager activityManager = getActivityManager(context);
				if(activityManager != null) {			
					Class cls = activityManager.getClass();
					memClassMethod = cls.getMethod("getLargeMemoryClass");
					memoryClass = (Integer)memClassMethod.invoke(activityManager);
				}
			} catch (Exception e) {
				Log.e(LOG_TAG, "Exception getting memory class", e);
			} 		
		}

		return memoryClass;			
	}
	
	/**
	 * Calls Display.getRotation by reflection. Any failure, including a null display, is logged
	 * and gives null, so callers must handle a null result.
	 */
	public static Integer getScreenRotation(Context context) {
		Integer rotation = null;
		
		try {
			Class displayClass = Class.forName("android.view.Display");
			Method rotationMethod = displayClass.getMethod("getRotation");
			Display displayData = Util.getDisplayData(context);
			rotation = (Integer) rotationMethod.invoke(displayData); 
		}
		catch(Exception e) {
			Log.e(LOG_TAG, "Exception getting screen rotation", e);
		}
		
		return rotation;
	}
	
	/**
	 * Null when the window service is unavailable; getDefaultDisplay is deprecated on newer API
	 * levels, hence the suppression.
	 */
	@SuppressWarnings("deprecation")
	public static Display getDisplayData(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		return (windowManager != null) ? windowManager.getDefaultDisplay() : null; 
	}
	
	public static DisplayMetrics getDisplayMetrics(Context context) {
		return getDisplayMetrics(getDisplayData(context));
	}
	
	/**
	 * A null display gives null metrics; otherwise a new DisplayMetrics is filled from the
	 * display.
	 */
	public static DisplayMetrics getDisplayMetrics(Display displayData) {
		DisplayMetrics metrics = null;
		
		if(displayData != null) {
			metrics = new DisplayMetrics();			
			displayData.getMetrics(metrics);
		}
		
		return metrics;
	}
	
	/**
	 * Size of the system root partition in MiB: block count × block size, widened to long before
	 * multiplying so large partitions do not overflow int, then divided by 1,048,576 (2^20).
	 * Example: 262,144 blocks of 4,096 bytes gives 1,024.
	 */
	public static int getTotalMemory() {
		StatFs stat = new StatFs(Environment.getRootDirectory().getAbsolutePath());
		int totalMemory = (int) ((long)stat.getBlockCount()*stat.getBlockSize()/1048576);
		return totalMemory;
	}

	/**
	 * Same computation using blocks available to apps, which leaves out reserved blocks.
	 */
	public static int getFreeMemory() {
		StatFs stat = new StatFs(Environment.getRootDirectory().getAbsolutePath());
		int freeMemory = (int) ((long)stat.getAvailableBlocks()*stat.getBlockSize()/1048576);
		return freeMemory;
	}

	/**
	 * Total minus available, each rounded down to whole MiB before subtracting.
	 */
	public static int getBusyMemory() {
		StatFs stat = new StatFs(Environment.getRootDirectory().getAbsolutePath());
		int totalMemory = (int) ((long)stat.getBlockCount()*stat.getBlockSize()/1048576);
		int freeMemory = (int) ((long)stat.getAvailableBlocks()*stat.getBlockSize()/1048576);
		int busyMemory = totalMemory - freeMemory;
		return busyMemory;
	}
	
	/**
	 * Free space on the data partition in MiB. It uses getFreeBlocks, which counts blocks reserved
	 * from normal apps, unlike getFreeMemory.
	 */
	public static int getFreeStorage() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		long megAvailable = ((long)stat.getFreeBlocks() * (long)stat.getBlockSize()) / (long)1048576;
		return (int) megAvailable;
	}

	/**
	 * Builds a short code of letters for the sensors present, in a fixed order: G gyroscope, O
	 * orientation, M magnetic field, A accelerometer, then C, which tests the magnetic field
	 * again. As a result M and C always appear together. No sensors gives "N". Example: a device
	 * with only an accelerometer and a magnetometer gives "MAC".
	 */
	public static String getSensorCode(Context context) {
		StringBuilder sensorCode = new StringBuilder();
		
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if(sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null)
			sensorCode.append("G");
		if(sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION) != null)
			sensorCode.append("O");
		if(sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null)
			sensorCode.append("M");
		if(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null)
			sensorCode.append("A");
		if(sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null)
			sensorCode.append("C");
		if(sensorCode.length() == 0)
			sensorCode.append("N");
		
		return sensorCode.toString();
	}
	
	public static int getAndroidVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}
	
	/**
	 * Every link of the chain is null-checked before it compares the ISO 3166 three-letter country
	 * code with "USA".
	 */
	public static boolean isUSLocale(Context context) {
		boolean isUSLocale = false;
		
		if(context != null && context.getResources() != null && context.getResources().getConfiguration() != null && context.getResources().getConfiguration().locale != null)
			isUSLocale = context.getResources().getConfiguration().locale.getISO3Country().equals("USA");

		return isUSLocale;
	}
	
	/**
	 * Reads the market name from the string resource, using "Android" only when resources are
	 * null. The market checks below compare this value with exact literals such as "Android" and
	 * "Amazon", so the resource must match their spelling.
	 */
	public static String getMarket(Context context) {
		String market = "Android";
		
		Resources resources = context.getResources();
		if(resources != null)
			market = resources.getString(R.string.market);
		
		return market;
	}
	
	/**
	 * Example output "Memory: 512 MB (192) 1024/300/4000". It shows available RAM divided by
	 * 1,000,000 (decimal MB), the memory class, then system partition total, system partition
	 * available and data partition free, all in MiB. Only the prefix comes back when the activity
	 * service is missing.
	 */
	public static String getMemoryString(Context context) {
		StringBuilder memoryString = new StringBuilder("Memory: ");
		
		ActivityManager activityManager = Util.getActivityManager(context);
		if(activityManager != null) {
			ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(memInfo);
			memoryString.append(memInfo.availMem / 1000000L).append(" MB (").append(Util.getMemoryClass(context)).append(")");
			memoryString.append(" ").append(Util.getTotalMemory());
			memoryString.append("/").append((Util.getFreeMemory()));
			memoryString.append("/").append((Util.getFreeStorage()));
		}
		
		return memoryString.toString();
	}
	
	/**
	 * Flags 0 asks for basic package data. A missing package is logged and gives null, as does a
	 * null manager or package name.
	 */
	@SuppressWarnings("deprecation")
	public static PackageInfo getPackageInfo(Context context) {
		PackageInfo packageInfo = null;
		
		PackageManager packageManager = context.getPackageManager();
		String packageName = context.getPackageName();
		if(packageManager != null && packageName != null) {
			try {
				packageInfo = packageManager.getPackageInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(LOG_TAG, "Exception getting application package Info", e);
			}
		}
		
		return packageInfo;
	}
	
	public static String getPackageName(Context context) {
		return context.getPackageName();
	}
	
	/**
	 * Label of the application from its info; null when package info, application info or the
	 * label is missing.
	 */
	public static String getAppName(Context context){
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = getPackageInfo(context);
		String appName = null;
		
		if (packageInfo != null && packageInfo.applicationInfo != null){
			CharSequence cs = packageInfo.applicationInfo.loadLabel(packageManager);
			if(cs != null)
				appName = cs.toString();
		}
		return appName;
	}
	
	/**
	 * NameNotFoundException is the normal signal for an absent package and gives false.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		boolean installed = false;
		try{
			PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);

			if(packageInfo != null)
				installed = true;
		}
		catch(PackageManager.NameNotFoundException e) {}

		return installed;
	}

	private static final String FIRST_INSTALLED_VERSION = "firstInstalledVersion";
	
	/**
	 * Remembers the version code seen on the first call. The stored 0 counts as unset, so the
	 * current version code is stored and returned, and later calls keep returning it across
	 * upgrades. If package info cannot be read, 0 is stored again and the next call retries.
	 */
	public static int getFirstInstalledVersion(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		int version = preferences.getInt(FIRST_INSTALLED_VERSION, 0);
		
		if(version == 0) {
			version = Util.getVersionCode(context);
			Util.setFirstInstalledVersion(context, version);
		}

		return version;
	}

	private static void setFirstInstalledVersion(Context context, int version) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = preferences.edit();
		prefEditor.putInt(FIRST_INSTALLED_VERSION, version);
		prefEditor.commit();
	}
	
	private static final String INSTALL_TIMESTAMP = "installTimestamp";
	
	/**
	 * Milliseconds since the epoch at the first call that asks for it; later calls return the same
	 * stored value. It is set lazily, so it marks that first call rather than the package install
	 * time.
	 */
	public static long getInstallTimestamp(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		long timestamp = preferences.getLong(INSTALL_TIMESTAMP, 0);

		if(timestamp == 0) {
			timestamp = Util.getCurrentTimestamp();

			SharedPreferences.Editor prefEditor = preferences.edit();
			prefEditor.putLong(INSTALL_TIMESTAMP, timestamp);
			prefEditor.commit();
		}
		
		return timestamp;
	}

	private static final String ZERO_DAY_RETENTION = "zeroDayRetention";
	
	/**
	 * Retention flags are one-way: each setter only ever stores true, and each getter defaults to
	 * false.
	 */
	public static boolean getZeroDayRetention(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		return preferences.getBoolean(ZERO_DAY_RETENTION, false);
	}

	public static void setZeroDayRetention(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = preferences.edit();
		prefEditor.putBoolean(ZERO_DAY_RETENTION, true);
		prefEditor.commit();
	}
	
	private static final String ONE_DAY_RETENTION = "oneDayRetention";
	
	public static boolean getOneDayRetention(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		return preferences.getBoolean(ONE_DAY_RETENTION, false);
	}

	public static void setOneDayRetention(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = preferences.edit();
		prefEditor.putBoolean(ONE_DAY_RETENTION, true);
		prefEditor.commit();
	}
	
	private static final String SEVEN_DAY_RETENTION = "sevenDayRetention";
	
	public static boolean getSevenDayRetention(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		return preferences.getBoolean(SEVEN_DAY_RETENTION, false);
	}

	public static void setSevenDayRetention(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = preferences.edit();
		prefEditor.putBoolean(SEVEN_DAY_RETENTION, true);
		prefEditor.commit();
	}	

	private static final String THIRTY_DAY_RETENTION = "thirtyDayRetention";
	
	public static boolean getThirtyDayRetention(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		return preferences.getBoolean(THIRTY_DAY_RETENTION, false);
	}

	public static void setThirtyDayRetention(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = preferences.edit();
		prefEditor.putBoolean(THIRTY_DAY_RETENTION, true);
		prefEditor.commit();
	}
	
	private static final String RUNS_PER_DAY = "runsPerDay";
	
	public static int getRunsPerDay(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		return preferences.getInt(RUNS_PER_DAY, 0);
	}

	public static void setRunsPerDay(Context context, int runsPerDay) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = preferences.edit();
		prefEditor.putInt(RUNS_PER_DAY, runsPerDay);
		prefEditor.commit();
	}
	
	/**
	 * Read, add one, store, then log and send "Run n" to Analytics; returns the new count, and
	 * nothing in this class resets it.
	 */
	public static int incrementRunsPerDay(Activity context) {
		int runs = getRunsPerDay(context);
		runs++;
		setRunsPerDay(context, runs);
		Log.i(LOG_TAG, "Runs: "+ runs);
		Analytics.recordEvent(context, "Runs Per Day", "Run "+ runs);
		
		return runs;
	}	

	/**
	 * 0 when package info is unavailable, which getFirstInstalledVersion treats as unset.
	 */
	public static int getVersionCode(Context context) {
		PackageInfo packageInfo = Util.getPackageInfo(context);
		return (packageInfo != null) ? packageInfo.versionCode : 0; 
	}
	
	/**
	 * Empty string when package info is unavailable.
	 */
	public static String getVersionName(Context context) {
		PackageInfo packageInfo = Util.getPackageInfo(context);
		return (packageInfo != null) ? packageInfo.versionName : ""; 
	}
	
	/**
	 * Milliseconds since the epoch from PackageInfo, available from Gingerbread; earlier versions
	 * and missing package info give 0.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static long getFirstInstallTime(Context context) {
		long installTime = 0;
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			PackageInfo packageInfo = Util.getPackageInfo(context);
			
			if(packageInfo != null)
				installTime = packageInfo.firstInstallTime;
		}
		
		return installTime; 
	}	

	/**
	 * Same rules as getFirstInstallTime, for the most recent install or update.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static long getLastUpdateTime(Context context) {
		long lastUpdateTime = 0;
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			PackageInfo packageInfo = Util.getPackageInfo(context);

			if(packageInfo != null)
				lastUpdateTime = packageInfo.lastUpdateTime;
		}
		
		return lastUpdateTime; 
	}	

	/**
	 * Total RAM in bytes from MemoryInfo.totalMem, available from Jelly Bean. Earlier versions,
	 * and any Exception or Error, give 0.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static long getDeviceRAM(Activity activity) {
		try {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				ActivityManager actManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
				ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
				actManager.getMemoryInfo(memInfo);
				return memInfo.totalMem;
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Exception Getting Device RAM", e);
		} catch (Error e) {
			Log.e(LOG_TAG, "Error Getting Device RAM", e);
		}
		
		return 0;
	}
	
	public static boolean isAndroidMarket(Context context){
		return Util.getMarket(context).equals("Android");
	}

	public static boolean isAmazonMarket(Context context){
		return Util.getMarket(context).equals("Amazon");
	}
	/**
	 * Two-letter code for the market string, "un" for any name not listed; example "Opera" gives
	 * "op".
	 */
	public static String getMarketShortName(Context context){
		String market = Util.getMarket(context);
		String shortname = "un";
		if(market.equals("Android")){
			shortname = "an";
		} else if(market.equals("Amazon")){
			shortname = "az";
		} else if(market.equals("Opera")){
			shortname = "op";
		} else if(market.equals("Nabi")){
			shortname = "nb";
		} else if(market.equals("Meep")){
			shortname = "mp";
		}
		
		return shortname;
	}

	private static final String INSTALL_ID = "installId";
	
	/**
	 * A stored 0 means unset. The first call draws an id from RandomUtil.getRandomInt(1, 1000) and
	 * stores it, and later calls return the stored value.
	 */
	public static int getInstallId(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		int installId = preferences.getInt(INSTALL_ID, 0);
		
		if(installId == 0) {
			installId = Util.generateInstallId();
			setInstallId(context, installId);
		}
		
		return installId;
	}
	
	private static void setInstallId(Context context, int installId) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = preferences.edit();
		prefEditor.putInt(INSTALL_ID, installId);
		prefEditor.commit();
	}

	private static final String GROUP_ID = "groupId";
	
	/**
	 * Same lazy scheme as getInstallId under its own key, so the two values are drawn
	 * independently.
	 */
	public static int getGroupId(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		int groupId = preferences.getInt(GROUP_ID, 0);
		
		if(groupId == 0) {
			groupId = Util.generateGroupId();
			setGroupId(context, groupId);
		}
		
		return groupId;
	}
	
	private static void setGroupId(Context context, int groupId) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = preferences.edit();
		prefEditor.putInt(GROUP_ID, groupId);
		prefEditor.commit();
	}
	
	private static final String RM_PUBLIC_ID = "rmPublicId";
	
	/**
	 * The stored value is trimmed on read and on write. When it is empty, a new UUID is generated
	 * and stored. An empty result is turned into null, so callers get either a non-empty id or
	 * null.
	 */
	public static String getRMPublicId(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String rmPublicId = preferences.getString(RM_PUBLIC_ID, "").trim();
		
		if(rmPublicId.length() == 0) {
			rmPublicId = Util.generateUniqueId();
			
			if(rmPublicId != null && rmPublicId.length() > 0)
				setRMPublicId(context, rmPublicId);
		}

		if(rmPublicId != null && rmPublicId.length() == 0)
			rmPublicId = null;

		return rmPublicId;
	}
	
	private static void setRMPublicId(Context context, String rmPublicId) {
		if(rmPublicId != null) {
			SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = preferences.edit();
			prefEditor.putString(RM_PUBLIC_ID, rmPublicId.trim());
			prefEditor.commit();
		}
	}	
	
	public static int generateInstallId() {
		int installId = RandomUtil.getRandomInt(1, 1000);
		return installId;
	}

	public static int generateGroupId() {
		int random = RandomUtil.getRandomInt(1, 1000);
		return random;
	}	

	private static final String LAST_ADCTRL_SERIAL_NUMBER = "lastAdCtrlSerialNumber";
	
	/**
	 * Defaults to 1, not 0, when nothing is stored; the app-control serial number below does the
	 * same.
	 */
	public static int getLastAdCtrlSerialNumber(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		return preferences.getInt(LAST_ADCTRL_SERIAL_NUMBER, 1);
	}
	
	public static void setLastAdCtrlSerialNumber(Context context, int serialNumber) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = preferences.edit();
		prefEditor.putInt(LAST_ADCTRL_SERIAL_NUMBER, serialNumber);
		prefEditor.commit();
	}

	private static final String LAST_APPCTRL_SERIAL_NUMBER = "lastAppCtrlSerialNumber";
	
	public static int getLastAppCtrlSerialNumber(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		return preferences.getInt(LAST_APPCTRL_SERIAL_NUMBER, 1);
	}
	
	public static void setLastAppCtrlSerialNumber(Context context, int serialNumber) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = preferences.edit();
		prefEditor.putInt(LAST_APPCTRL_SERIAL_NUMBER, serialNumber);
		prefEditor.commit();
	}	

	private static final String LAST_PROMPTED_VERSION_NUMBER = "lastPromptedVersionNumber";
	
	/**
	 * Stored as a long, unlike the int version code; 0 when nothing is stored.
	 */
	public static long getLastPromptedVersionNumber(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		return preferences.getLong(LAST_PROMPTED_VERSION_NUMBER, 0);
	}
	
	public static void setLastPromptedVersionNumber(Context context, long versionNumber) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = preferences.edit();
		prefEditor.putLong(LAST_PROMPTED_VERSION_NUMBER, versionNumber);
		prefEditor.commit();
	}	

	private static final String LAST_MESSAGE_ID = "lastMessageId";
	
	public static int getLastMessageId(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		return preferences.getInt(LAST_MESSAGE_ID, 0);
	}
	
	public static void setLastMessageId(Context context, int lastMessageId) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = preferences.edit();
		prefEditor.putInt(LAST_MESSAGE_ID, lastMessageId);
		prefEditor.commit();
	}
	
	private static final String MESSAGE_REQUEST_SENT = "messageRequestSent";
	
	/**
	 * Also read by isNewInstall, so setting it changes whether the install counts as new.
	 */
	public static boolean messageRequestWasSent(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		return preferences.getBoolean(MESSAGE_REQUEST_SENT, false);
	}
	
	public static void setMessageRequestSent(Context context, boolean messageRequestSent) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = preferences.edit();
		prefEditor.putBoolean(MESSAGE_REQUEST_SENT, messageRequestSent);
		prefEditor.commit();
	}	

	private static final String DAY_COUNT = "dayCount";
	
	public static int getDayCount(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		return preferences.getInt(DAY_COUNT, 0);
	}
	
	public static void setDayCount(Context context, int dayCount) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = preferences.edit();
		prefEditor.putInt(DAY_COUNT, dayCount);
		prefEditor.commit();
	}

	private static final String MONTH_COUNT = "monthCount";
	
	public static int getMonthCount(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		return preferences.getInt(MONTH_COUNT, 0);
	}
	
	public static void setMonthCount(Context context, int monthCount) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = preferences.edit();
		prefEditor.putInt(MONTH_COUNT, monthCount);
		prefEditor.commit();
	}
	
	/**
	 * Adds one to the stored day count and sends a "Day Count" event only on the step to 1.
	 * incrementPlayCount calls it on every play.
	 */
	public static int incrementDayCount(Activity context) {
		int dayCount = getDayCount(context);
		dayCount++;
		setDayCount(context, dayCount);
		
		if(dayCount == 1)
			Analytics.recordEvent(context, "Play Count", "Day Count");
		
		return dayCount;
	}
	
	/**
	 * Same as incrementDayCount for the month counter, with a "Month Count" event only on the step
	 * to 1.
	 */
	public static int incrementMonthCount(Activity context) {
		int monthCount = getMonthCount(context);
		monthCount++;
		setMonthCount(context, monthCount);

		if(monthCount == 1)
			Analytics.recordEvent(context, "Play Count", "Month Count");
		
		return monthCount;
	}	
	
	private static final String PLAY_COUNT = "playCount";
	
	/**
	 * The play count methods take an Activity but only use its Context methods.
	 */
	public static int getPlayCount(Activity activity) {
		SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		return preferences.getInt(PLAY_COUNT, 0);
	}
	
	public static void setPlayCount(Activity activity, int playCount) {
		SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = preferences.edit();
		prefEditor.putInt(PLAY_COUNT, playCount);
		prefEditor.commit();
	}

	/**
	 * The new count is stored first so recordPlayCountAnalytics reports it. The day and month
	 * counters then move, and device details are reported on every call. Returns the new play
	 * count.
	 */
	public static int incrementPlayCount(Activity activity) {
		int playCount = getPlayCount(activity);
		playCount++;
		setPlayCount(activity, playCount);

		recordPlayCountAnalytics(activity, playCount);		
		
		incrementDayCount(activity);
		incrementMonthCount(activity);
		
		recordDeviceAnalytics(activity);
		
		return playCount;
	}
	
	/**
	 * Buckets the count with getLastCountString. A label is sent only at boundaries (each of 0..9,
	 * then 10, 15, 20, 30, 50, 100, 500, 1000, 5000, 10000), and also with the device model when
	 * it is known. The "Average Play Count" event carries the raw count every time. Example: 15
	 * sends "15-19", while 16 sends only the average event. Failures are logged and not passed on.
	 */
	public static void recordPlayCountAnalytics(Activity activity, int playCount) {
		try {
			String playCountString = getLastCountString(playCount);
			if(playCountString != null) {
				Analytics.recordEvent(activity, "Play Count", playCountString);
				String buildModel = Build.MODEL;
				if(buildModel != null)
					Analytics.recordEvent(activity, "Device", buildModel, playCountString);
			}
			Analytics.recordEvent(activity, "Play Count", "Average Play Count", playCount);		

		}
		catch(Exception e) {
			Log.e(LOG_TAG, "Exception recording play count analytics", e);
		}
	}

	/**
	 * Sends the device model, memory class and screen size in pixels, keyed by the Android
	 * release. Nothing is sent when display metrics are unavailable. Example: memory class 128 and
	 * a 720 × 1280 screen give "<model> 128MB 720x1280".
	 */
	public static void recordDeviceAnalytics(Activity activity) {
		DisplayMetrics displayMetrics = Util.getDisplayMetrics(Util.getDisplayData(activity));
		if(displayMetrics != null) {
			int height = displayMetrics.heightPixels;
			int width = displayMetrics.widthPixels;
			int memoryClass = Util.getMemoryClass(activity);
			String deviceModel = Build.MODEL;
			String deviceVersion = android.os.Build.VERSION.RELEASE;
			StringBuilder deviceString = new StringBuilder();
			deviceString.append(deviceModel).append(" ").append(memoryClass).append("MB ").append(width).append("x").append(height);
			Analytics.recordEvent(activity, "Device Count", deviceVersion, deviceString.toString());		
			Analytics.recordEvent(activity, "Memory Count", deviceVersion, Integer.toString(memoryClass));		
		}
	}
	
	/**
	 * Maps a count to a bucket label only at exact boundaries. Nine or less gives the number
	 * itself, so 0 gives "0". Values 10 and 30 give "10-14" and "30-49", and any value between
	 * boundaries, such as 11, gives null. recordPlayCountAnalytics uses null to skip the labelled
	 * events.
	 */
	public static String getLastCountString(int count) {
		String countString = null;
		
		if(count <= 9)
			countString = Integer.toString(count);
		else if(count == 10)
			countString = "10-14";
		else if(count == 15)
			countString = "15-19";
		else if(count == 20)
			countString = "20-29";
		else if(count == 30)
			countString = "30-49";
		else if(count == 50)
			countString = "50-99";
		else if(count == 100)
			countString = "100-499";
		else if(count == 500)
			countString = "500-1000";
		else if(count == 1000)
			countString = "1000-4999";
		else if(count == 5000)
			countString = "5000-10000";
		else if(count == 10000)
			countString = "10000+";

		return countString;
	}
	
	private static final String LAST_DAY_NUMBER = "lastDayNumber";
	
	/**
	 * Default 0 when nothing is stored; calcDayNumber and calcMonthNumber produce numbers on the
	 * same scales.
	 */
	public static int getLastDayNumber(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		return preferences.getInt(LAST_DAY_NUMBER, 0);
	}
	
	public static void setLastDayNumber(Context context, int dayNumber) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = preferences.edit();
		prefEditor.putInt(LAST_DAY_NUMBER, dayNumber);
		prefEditor.commit();
	}	

	private static final String LAST_MONTH_NUMBER = "lastMonthNumber";
	
	public static int getLastMonthNumber(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		return preferences.getInt(LAST_MONTH_NUMBER, 0);
	}
	
	public static void setLastMonthNumber(Context context, int monthNumber) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = preferences.edit();
		prefEditor.putInt(LAST_MONTH_NUMBER, monthNumber);
		prefEditor.commit();
	}

	private static final String LAST_RUN_TIMESTAMP = "lastRunTimestamp";
	
	/**
	 * Whole days since the epoch in UTC, so the number changes at UTC midnight rather than local
	 * midnight. Example: 1,000,000,000,000 ms gives 11,574.
	 */
	public static int calcDayNumber() {
		return (int) (System.currentTimeMillis() / MSECS_PER_DAY);
	}

	/**
	 * Whole average months since the epoch using MSECS_PER_MONTH, so the boundaries do not line up
	 * with calendar months. Example: 1,000,000,000,000 ms gives 380.
	 */
	public static int calcMonthNumber() {
		return (int) (System.currentTimeMillis() / MSECS_PER_MONTH);
	}
	
	/**
	 * The string is encoded with the platform default charset by getBytes before parsing; null
	 * comes back if no DocumentBuilder can be made.
	 */
	public static Document parseXMLString(String validXmlString) throws IOException, SAXException {
		ByteArrayInputStream xmlInputStream = new ByteArrayInputStream(validXmlString.getBytes());
		return Util.parseXML(xmlInputStream);
	}
	
	/**
	 * The three parse overloads share one pattern: a fresh builder per call, null when
	 * configuration failed, and parser exceptions thrown to the caller.
	 */
	public static Document parseXML(File file) throws IOException, SAXException {
		Document document;
		DocumentBuilder documentBuilder = getXMLDocumentBuilder();
		
		if(documentBuilder != null)
			document = documentBuilder.parse(file);
		else
			document = null;
	
		return document;
	}
	
	public static Document parseXML(InputStream inputStream) throws IOException, SAXException {
		Document document;
		DocumentBuilder documentBuilder = getXMLDocumentBuilder();
		
		if(documentBuilder != null)
			document = documentBuilder.parse(inputStream);
		else
			document = null;
	
		return document;
	}

	/**
	 * sysId is a URI that the parser resolves and reads itself, not XML text; parseXMLString takes
	 * text.
	 */
	public static Document parseXML(String sysId) throws IOException, SAXException {
		Document document;
		DocumentBuilder documentBuilder = getXMLDocumentBuilder();
		
		if(documentBuilder != null)
			document = documentBuilder.parse(sysId);
		else
			document = null;

		return document;
	}

	/**
	 * A new factory on each call, with default settings such as no namespace awareness.
	 */
	public static DocumentBuilderFactory getXMLDocumentBuilderFactory() {
		return DocumentBuilderFactory.newInstance();
	}	
	
	/**
	 * Builds from a new factory. A feature the parser does not support is ignored and the builder
	 * is still created, while a failure to create the builder gives null.
	 */
	public static DocumentBuilder getXMLDocumentBuilder() {
		DocumentBuilder documentBuilder = null;
		
		try {
			DocumentBuilderFactory factory = getXMLDocumentBuilderFactory();
			try {
				// Refuse external entities where the parser supports these features
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
			}
			documentBuilder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			documentBuilder = null;
		}
		
		return documentBuilder;
	}

	/**
	 * Removes every space, CR, LF and tab, including those inside text and attribute values, so
	 * "<a> b c </a>" becomes "<a>bc</a>". The result can differ in content from the input
	 * document, so only compare it with values stripped the same way.
	 */
	public static String canonicalizeXmlString(String xmlString) {
		StringBuilder xmlBuilder = new StringBuilder(xmlString.length());
		
		for(int i=0; i<xmlString.length(); i++) {
			char c = xmlString.charAt(i);
			if(c != ' ' && c != '\r' && c != '\n' && c != '\t') {
				xmlBuilder.append(c);
			}
		}
		
		return xmlBuilder.toString();
	}	

	/**
	 * Same stripping for a StringBuilder input, which is only read.
	 */
	public static String canonicalizeXmlString(StringBuilder xmlString) {
		StringBuilder xmlBuilder = new StringBuilder(xmlString.length());
		
		for(int i=0; i<xmlString.length(); i++) {
			char c = xmlString.charAt(i);
			if(c != ' ' && c != '\r' && c != '\n' && c != '\t') {
				xmlBuilder.append(c);
			}
		}
		
		return xmlBuilder.toString();
	}	

	/**
	 * Null when nothing is stored or the stored text does not parse.
	 */
	public static Document getLatestAppCtrl(Context context) {
		String latestAppCtrlString = getLatestAppCtrlString(context);
		return getAppCtrlDocument(latestAppCtrlString);
	}
	
	/**
	 * Parse errors are logged at info level and give null; a null builder also gives null through
	 * parseXMLString.
	 */
	public static Document getAppCtrlDocument(String latestAppCtrlString) {
		if(latestAppCtrlString != null) {
			try {
				Document document = Util.parseXMLString(latestAppCtrlString);
				
				return document;
			} catch(SAXParseException e) {
				Log.i(LOG_TAG, "Exception parsing latest appctrl", e);
			} catch (SAXException e) {
				Log.i(LOG_TAG, "Exception parsing latest appctrl", e);
			} catch (IOException e) {
				Log.i(LOG_TAG, "Exception parsing latest appctrl", e);
			}
		}
		
		return null;
	}	
	
	private static final String LATEST_APPCTRL = "latestAppCtrl";
	
	/**
	 * A stored empty string counts as unset and comes back as null.
	 */
	public static String getLatestAppCtrlString(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String appCtrl = preferences.getString(LATEST_APPCTRL, "");
		
		if(appCtrl.length() == 0)
			appCtrl = null;
		
		return appCtrl;
	}
	
	/**
	 * Stores the raw text; getLatestAppCtrl parses it again on every call.
	 */
	public static void setLatestAppCtrlString(Context context, String appCtrlString) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = preferences.edit();
		prefEditor.putString(LATEST_APPCTRL, appCtrlString);
		prefEditor.commit();
	}
	
	/**
	 * True for null or zero length; a string of only spaces counts as non-empty.
	 */
	public static boolean isEmpty(String stringToCheck) {
		return (stringToCheck == null || stringToCheck.length() == 0);
	}
	
	/**
	 * Only an Ok button, with onDismiss as its click listener; the back key closes the dialog
	 * without calling it.
	 */
	public static void displayMessage(Context context, String title, String message, DialogInterface.OnClickListener onDismiss) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);

		dialog.setTitle(title);
		dialog.setMessage(message);

		dialog.setPositiveButton("Ok", onDismiss);

		dialog.show();
	}
	
	/**
	 * onCancel covers closing by cancellation such as the back key, which does not run the Ok
	 * listener.
	 */
	public static void displayMessage(Context context, String title, String message, DialogInterface.OnClickListener onDismiss, DialogInterface.OnCancelListener onCancel) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);

		dialog.setTitle(title);
		dialog.setMessage(message);

		dialog.setPositiveButton("Ok", onDismiss);
		dialog.setOnCancelListener(onCancel);

		dialog.show();
	}
		
	/**
	 * A null activity gives null; otherwise the dialog is built but not shown.
	 */
	public static InfoMessageDialog getInfoMessageDialog(Activity context, AlririaMessage message) {
		InfoMessageDialog dialog;
		
		if(context != null) {
			InfoMessageDialog.Builder builder = new InfoMessageDialog.Builder(context, message);
			dialog = builder.create();
		}
		else
			dialog = null;
		
		return dialog;
	}
	
	/**
	 * Opening the link happens only when the dismissed dialog's selection is OK. Errors, including
	 * running out of memory, are logged and swallowed.
	 */
	public static void displayInfoMessageDialog(final AlririaMessage message, final Activity activity) {
		try {
			// A message that is not displayable shows nothing and registers no listener.
			if(message.isDisplayable()) {
				final InfoMessageDialog infoMessageDialog = getInfoMessageDialog(activity, message);
				infoMessageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						Log.i(LOG_TAG, "OnDismiss Info Message Dialog");
						// The selection is read when the dialog closes, so every way of dismissing
						// it reaches here, but only OK leads to handleLink.
						int dialogSelection = infoMessageDialog.getDialogSelection();
						if(dialogSelection == InfoMessageDialog.OK) {
							Log.i(LOG_TAG, "Ok selected on Info Message Dialog");
							handleLink(message, activity);
						}
					}
				});
				infoMessageDialog.show();
			}
		} catch(OutOfMemoryError e) {
			Log.e(LOG_TAG, "Out of Memory displaying Alriria Message", e);
		} catch (Exception e) {
			Log.e(LOG_TAG, "Exception displaying Alriria Message", e);
		}
	}

	/**
	 * Picks a link by market. On Amazon with an Amazon link it opens that link. On other markets
	 * with a market link it opens that, falling back to the web link and then to a "Market Not
	 * Found" message. Every other case, including Amazon without an Amazon link, goes to the web
	 * link. Each launch is an ACTION_VIEW intent.
	 */
	public static void handleLink(AlririaMessage message, Activity activity){
		String market = Util.getMarket(activity);
		String marketLink = message.getMarketLink();
		String webLink = message.getWebLink();
		String amazonLink = message.getAmazonLink();
		
		if(market.equals("Amazon") && amazonLink != null){
				try{
					Uri uri = Uri.parse(amazonLink);
					Intent i = new Intent(  Intent.ACTION_VIEW, uri);
					activity.startActivity( i );
				} catch(ActivityNotFoundException e){
					Util.displayMessage(activity, "Browser Not Found"
							, "No web browser application is installed on this device!"
							, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}		
							});
				}			
		} else if(marketLink != null && !market.equals("Amazon")){
			try{
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(marketLink));
				activity.startActivity(i);
			} catch(ActivityNotFoundException e){
				if(webLink != null){
					handleWebLink(webLink, message, market, activity);
				} else {
					Util.displayMessage(activity, "Market Not Found"
							, "No market application is installed on this device!"
							, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}		
							});
				}
			}
		} else {
			handleWebLink(webLink, message, market, activity);
		}
	}
	
	/**
	 * Does nothing for a null link; with no app to handle it, a message is shown instead of an
	 * exception.
	 */
	public static void handleWebLink(String webLink, AlririaMessage message, String market, Activity activity){
		if(webLink != null){
			try{
				Uri uri = Uri.parse(webLink);
				Intent i = new Intent(  Intent.ACTION_VIEW, uri);
				activity.startActivity( i );
			} catch(ActivityNotFoundException e){
				Util.displayMessage(activity, "Browser Not Found"
						, "No web browser application is installed on this device!"
						, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}		
						});
			}			
		}
	}
	
	/**
	 * Private file in the app's internal files directory that holds the one stored message.
	 */
	private static final String RK_MESSAGE_FILE = "message.rmm";
	
	/**
	 * Overwrites the single stored message file.
	 */
	public static boolean saveAlririaMessage(byte[] messageData, Context context) {
		boolean messageSaved = false;

		try {
			// Opening in MODE_PRIVATE truncates any existing file before writing.
			FileOutputStream fOut = context.openFileOutput(Util.RK_MESSAGE_FILE, Context.MODE_PRIVATE); 
			if (fOut != null) {  
				try {
					fOut.write(messageData);
				} finally {
					fOut.close();
				}
				// Set only after both write and close succeed; an IOException from either leaves
				// it false.
				messageSaved = true;
			}
		} catch (FileNotFoundException e) {
			Log.e(LOG_TAG, "Exception Saving Alriria Message", e);				
		} catch (IOException e) {
			Log.e(LOG_TAG, "Exception Saving Alriria Message", e);				
		}	
		
		return messageSaved;
	}

	/**
	 * Reads the whole file into memory and hands it, with the key, to AlririaMessage.loadMessage.
	 * No file, an empty file or an IOException all give null.
	 */
	public static AlririaMessage loadAlririaMessage(Context context, PublicKey publicKey) {
		try {
			String filename = Util.RK_MESSAGE_FILE;
			File file = new File(context.getFilesDir(), filename);
			if (file.exists()) {
				FileInputStream fIn = context.openFileInput(Util.RK_MESSAGE_FILE); 
				if (fIn != null) {
					long fileLength = file.length();
					// The int cast requires the file to be shorter than 2^31 bytes.
					byte[] data = new byte[(int)fileLength];
					long bytesRead = 0;
					try {
						// read may return fewer bytes than asked for, so it loops until the file
						// length is reached. A return of 0 or −1 ends the loop early, leaving the
						// rest of the array zero-filled.
						do {
							long bytes = fIn.read(data, (int)bytesRead, (int)(fileLength - bytesRead));
							bytesRead += bytes;
							if(bytes <= 0)
								break;
						} while(bytesRead < fileLength);
					} finally {
						fIn.close();
					}
					// Decoding and validation of the bytes is left to loadMessage with the given
					// key.
					return (data != null && data.length > 0) ? AlririaMessage.loadMessage(data, publicKey) : null;
				}
			}
		} catch (FileNotFoundException e) {
			Log.e(LOG_TAG, "Exception Loading Alriria Message", e);				
		} catch (IOException e) {
			Log.e(LOG_TAG, "Exception Loading Alriria Message", e);				
		}	
		
		return null;
	}	
	
	/**
	 * deleteFile returns false when the file is absent, and the result is not checked.
	 */
	public static void deleteAlririaMessage(Context context) {
		String filename = Util.RK_MESSAGE_FILE;
		context.deleteFile(filename);
	}
	
	private static final String WELCOME_SCREEN_VIEWED = "welcomeScreenViewed";	
	
	public static boolean getWelcomeScreenViewed(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		return preferences.getBoolean(WELCOME_SCREEN_VIEWED, false);
	}

	public static void setWelcomeScreenViewed(Context context, boolean viewed) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = preferences.edit();
		prefEditor.putBoolean(WELCOME_SCREEN_VIEWED, viewed);
		prefEditor.commit();
	}

	/**
	 * The builder receives the two problem flags; a null activity gives null.
	 */
	public static ProblemsDialog getProblemsDialog(Activity context, boolean noGyroscope, boolean lowMemory) {
		ProblemsDialog dialog;
		
		if(context != null) {
			ProblemsDialog.Builder builder = new ProblemsDialog.Builder(context, noGyroscope, lowMemory);
			dialog = builder.create();
		}
		else
			dialog = null;
		
		return dialog;
	}

	private static final String PROBLEM_DIALOG_VIEWED = "problemDialogViewed";	
	
	public static boolean getProblemDialogViewed(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		return preferences.getBoolean(PROBLEM_DIALOG_VIEWED, false);
	}

	public static void setProblemDialogViewed(Context context, boolean viewed) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = preferences.edit();
		prefEditor.putBoolean(PROBLEM_DIALOG_VIEWED, viewed);
		prefEditor.commit();
	}
	
	private static final String RATING_PROMPT1_VIEWED = "ratingPrompt1Viewed";	

	public static boolean getRatingPrompt1Viewed(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		return preferences.getBoolean(RATING_PROMPT1_VIEWED, false);
	}

	public static void setRatingPrompt1Viewed(Context context, boolean ratingPromptViewed) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = preferences.edit();
		prefEditor.putBoolean(RATING_PROMPT1_VIEWED, ratingPromptViewed);
		prefEditor.commit();
	}
	
	private static final String RATING_PROMPT2_VIEWED = "ratingPrompt2Viewed";	

	public static boolean getRatingPrompt2Viewed(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		return preferences.getBoolean(RATING_PROMPT2_VIEWED, false);
	}

	public static void setRatingPrompt2Viewed(Context context, boolean ratingPromptViewed) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = preferences.edit();
		prefEditor.putBoolean(RATING_PROMPT2_VIEWED, ratingPromptViewed);
		prefEditor.commit();
	}
	
	private static final String GAME_RATED = "gameRated";	

	public static boolean getGameRated(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		return preferences.getBoolean(GAME_RATED, false);
	}

	public static void setGameRated(Context context, boolean ratingPromptRated) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = preferences.edit();
		prefEditor.putBoolean(GAME_RATED, ratingPromptRated);
		prefEditor.commit();
	}
	
	private static final String NEXT_RATING_PROMPT_PLAY_COUNT = "nextRatingPromptPlayCount";
	
	public static int getNextRatingPromptPlayCount(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		return preferences.getInt(NEXT_RATING_PROMPT_PLAY_COUNT, 0);
	}

	public static void setNextRatingPromptPlayCount(Context context, int playCount) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = preferences.edit();
		prefEditor.putInt(NEXT_RATING_PROMPT_PLAY_COUNT, playCount);
		prefEditor.commit();
	}	

	public static RatingPromptDialog getRatingPromptDialog(Activity context) {
		RatingPromptDialog dialog;
		
		if(context != null) {
			RatingPromptDialog.Builder builder = new RatingPromptDialog.Builder(context);
			dialog = builder.create();
		}
		else
			dialog = null;
		
		return dialog;
	}
	
	/**
	 * Shows at most one rating prompt per call, and only on the "Android" market while the game is
	 * not rated. The first prompt appears once the play count reaches 3 and stores a target four
	 * plays later. The second appears once the play count reaches that stored target. Example: the
	 * first shows at play 3 and stores 7, and the second shows at play 7 or later. Returns true
	 * when a prompt was shown.
	 */
	public static boolean ShowRatingPromptDialog(final Activity activity) {
		boolean displayed = false;
		boolean isAndroidMarket =  getMarket(activity).equals("Android");
		if(isAndroidMarket){
			boolean gameRated = getGameRated(activity);
			if(!gameRated) {
				int lastCount = getPlayCount(activity);
				boolean ratingPrompt1Viewed = getRatingPrompt1Viewed(activity);
				boolean ratingPrompt2Viewed;
				if(!ratingPrompt1Viewed) {
					if(lastCount >= 3) {
						// The second prompt comes four plays after the first
						int ratingPrompt2Count = lastCount + 4; 
						setNextRatingPromptPlayCount(activity, ratingPrompt2Count);
						// The flags are committed before the dialog shows, so the prompt does not
						// repeat even if the app stops while it is open.
						setRatingPrompt1Viewed(activity, true);
						displayed = true;
						ShowRatingPrompt(activity);
					}
				}
				else {
					ratingPrompt2Viewed = getRatingPrompt2Viewed(activity);
					if(!ratingPrompt2Viewed) {
						int ratingPrompt2Count = getNextRatingPromptPlayCount(activity);
						if(lastCount >= ratingPrompt2Count) {
							setRatingPrompt2Viewed(activity, true);
							displayed = true;
							ShowRatingPrompt(activity);
						}
					}
					
				}
			}
		}
		
		return displayed;
	}
	
	/**
	 * Records the show event, then opens the dialog; the choice is handled in the dismiss
	 * listener.
	 */
	private static void ShowRatingPrompt(final Activity activity) {
		Analytics.recordEvent(activity, "RatingPrompt", "Show Rating Prompt");
		final RatingPromptDialog ratingPromptDialog = getRatingPromptDialog(activity);
		ratingPromptDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				// OK counts as choosing to rate. The flag is set before the store opens,
				// so the game is marked rated even if no store app exists.
				if(ratingPromptDialog.getDialogSelection() == RatingPromptDialog.OK) {
					Analytics.recordEvent(activity, "RatingPrompt", "Rate Game");
					setGameRated(activity, true);
					ShowMarketListing(activity);
				}
			}
		});
		ratingPromptDialog.show();				
	}
	
	public static boolean ShowMarketListing(Activity activity){
		boolean opened = false;
		
		try{
			if(getMarket(activity).equals("Amazon")) {
				Uri uri = Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.alriria.drawdown");
				Intent i = new Intent(  Intent.ACTION_VIEW, uri);
				activity.startActivity( i );
				opened = true;
			} else {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.alriria.drawdown"));
				activity.startActivity(i);
				opened = true;
			}
		} catch(ActivityNotFoundException e){
			Util.displayMessage(activity, "Market Not Found"
					, "No market application is installed on this device!"
					, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}		
					});
		}
		
		return opened;
	}

	/**
	 * A null activity gives null; otherwise the dialog is built but not shown.
	 */
	public static WelcomeScreenDialog getWelcomeScreenDialog(Activity context) {
		WelcomeScreenDialog dialog;
		
		if(context != null) {
			WelcomeScreenDialog.Builder builder = new WelcomeScreenDialog.Builder(context);
			dialog = builder.create();
		}
		else
			dialog = null;
		
		return dialog;
	}
	
	/**
	 * true gives 1 and false gives 0.
	 */
	public static int BooleanToInt(boolean value) {
		int intValue = 0;
		
		if(value == true){
			intValue = 1;
		}
		
		return intValue;
	}

	/**
	 * New means no plays stored and no message request sent; either one makes it false.
	 */
	public static boolean isNewInstall(Activity activity) {
		return (getPlayCount(activity) == 0 && !messageRequestWasSent(activity));
	}
	
	/**
	 * A null context shows nothing.
	 */
	public static void displayMessage(Context context, String title, String message) {
		// The Ok button's listener is empty, so pressing it only dismisses.
		if (context != null) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			
			dialog.setTitle(title);
			dialog.setMessage(message);
			dialog.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			dialog.show();
		}
	}
	
	/**
	 * Returns true in every case; the context is not read.
	 */
	public static boolean showAds(Context _context) {
		boolean showAds = true;
		
		return showAds;
	}
}
