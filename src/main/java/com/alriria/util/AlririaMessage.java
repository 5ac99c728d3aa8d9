/*
 * Reads and writes a length-prefixed binary message whose body is covered by a DSA signature.
 * readMessage stores the bytes, and parseMessageData walks them with one shared offset: a
 * three-character start marker, a version, a header message id, the signature, then the size of a
 * signed region. That region is checked with SecurityUtil before its tagged parts are read into
 * the text, link, code-list and image fields. Each part is a two-byte code, then a length (two
 * bytes for codes up to 0xff, four bytes above), then the data. The get...Bytes methods build the
 * same header pieces and parts for a writer to join.
 */
package com.alriria.util;

import android.util.Log;

import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;

public class AlririaMessage {
	private static final String LOG_TAG = "AlririaMessage";
	
	public static final int MESSAGE_CODE_DISPLAY_END_OF_GAME = 2;
	public static final int MESSAGE_CODE_DISPLAY_BEGINNING_AND_END_OF_GAME = 3;
	public static final int MESSAGE_CODE_DRAW_DOWN_DEAD = 10;
	public static final int MESSAGE_CODE_BIG_NIGHT_FISHING = 7;
	public static final int MESSAGE_CODE_BIG_RIVER_FISHING = 9;
	public static final int MESSAGE_CODE_BIG_DINO_FISHING = 8;
	public static final int MESSAGE_CODE_BIG_SPORT_FISHING = 11;
	
	private static final String MESSAGE_START = "RMM";
	private static final int MESSAGE_VERSION = 1;
	
	private static final short CODE_CODE = 1;
	private static final short TITLE_CODE = 2;
	private static final short MESSAGE_1_CODE = 3;
	private static final short MESSAGE_2_CODE = 4;
	private static final short DOWNLOAD_BUTTON_TEXT_CODE = 5;
	private static final short CANCEL_BUTTON_TEXT_CODE = 6;
	private static final short MARKET_LINK_CODE = 7;
	private static final short WEB_LINK_CODE = 8;
	private static final short AMAZON_LINK_CODE = 9;
	/**
	 * 0x0101 is 257, above 0xff, so image parts carry a four-byte int length where the other parts
	 * use a two-byte short.
	 */
	private static final short IMAGE_CODE = 0x0101;
	
	private static final String CODE_NODE = "Code";
	private static final String TITLE_NODE = "Title";
	private static final String IMAGE_NODE = "Image";
	private static final String MESSAGE_1_NODE = "Message1";
	private static final String MESSAGE_2_NODE = "Message2";
	private static final String BUTTON_TEXT_NODE = "ButtonText";
	private static final String MARKET_NODE = "Market";
	private static final String WEB_NODE = "Web";
	private static final String AMAZON_NODE = "Amazon";
	
	private static final String MESSAGE_ID_NODE = "MessageId";
	private static final String DOWNLOAD_BUTTON_NODE = "DownloadButton";
	private static final String CANCEL_TEXT_NODE = "CancelText";
			
	/**
	 * Read position into messageData shared by every parse helper; parseMessageData resets it to
	 * 0, and parseData never moves it past the array end.
	 */
	private int offset = 0;
	private int version = MESSAGE_VERSION;
	private int messageId = 0;
	
	private byte[] messageData;
	
	/**
	 * Filled by each code part in the order read; nothing here clears it, so a second readMessage
	 * on the same instance appends to the earlier codes.
	 */
	private List<String> codeList = new ArrayList<String>();	
	private String title;
	private String message1;
	private String message2;
	private String buttonText;
	private String cancelText;
	private byte[] imageData;
	private String marketLink;
	private String webLink;
	private String amazonLink;
	
	/**
	 * Set once the signed region is found to fit in the data, so it can be true even when parsing
	 * returns false because the signed version does not match.
	 */
	public boolean signatureValid;
	
	@SuppressWarnings("null")
	public static AlririaMessage loadMessage(byte[] messageData, PublicKey publicKey) {
		AlririaMessage message = new AlririaMessage();
		// Returns null whenever readMessage returns false (bad marker, signed region too large,
		// bad signature or version mismatch).
		return (message.readMessage(messageData, publicKey) ? message : null);
	}

	public int getVersion() {
		return version;
	}

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	/**
	 * @return the codeList
	 */
	public List<String> getCodeList() {
		return codeList;
	}

	public void addCode(String code) {
		codeList.add(code);
	}
	
	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the message
	 */
	public String getMessage1() {
		return message1;
	}

	/**
	 * @param message1 the message to set
	 */
	public void setMessage1(String message1) {
		this.message1 = message1;
	}

	public String getMessage2() {
		return message2;
	}

	public void setMessage2(String message2) {
		this.message2 = message2;
	}

	/**
	 * @return the imageData
	 */
	public byte[] getImageData() {
		return imageData;
	}

	/**
	 * @param imageData the imageData to set
	 */
	public void setImageData(byte[] imageData) {
		this.imageData = imageData;
	}

	
	/**
	 * @return the buttonText
	 */
	public String getButtonText() {
		return buttonText;
	}

	/**
	 * @param buttonText the buttonText to set
	 */
	public void setButtonText(String buttonText) {
		this.buttonText = buttonText;
	}

	public String getCancelText() {
		return cancelText;
	}

	public void setCancelText(String cancelText) {
		this.cancelText = cancelText;
	}

	/**
	 * @return the marketLink
	 */
	public String getMarketLink() {
		return marketLink;
	}

	/**
	 * @param marketLink the marketLink to set
	 */
	public void setMarketLink(String marketLink) {
		this.marketLink = marketLink;
	}

	/**
	 * @return the webLink
	 */
	public String getWebLink() {
		return webLink;
	}

	/**
	 * @param webLink the webLink to set
	 */
	public void setWebLink(String webLink) {
		this.webLink = webLink;
	}

	/**
	 * @return the amazonLink
	 */
	public String getAmazonLink() {
		return amazonLink;
	}

	/**
	 * @param amazonLink the amazonLink to set
	 */
	public void setAmazonLink(String amazonLink) {
		this.amazonLink = amazonLink;
	}
	
	/**
	 * Keeps the caller's array itself rather than a copy; all parse helpers read from this field.
	 */
	public boolean readMessage(byte[] messageData, PublicKey publicKey) {
		this.messageData = messageData;
		return parseMessageData(publicKey);
	}
	
	private boolean parseMessageData(PublicKey publicKey) {
		offset = 0;
		boolean valid = false;
		
		String messageStart = parseMessageStart();
		// Input shorter than the marker yields a shorter string from parseData, so this comparison
		// fails and false is returned without reading further.
		if (messageStart.equals(MESSAGE_START)) {
			version = parseVersion();

			// This header id only advances the offset; the id kept in the field is the one read
			// from inside the signed region below.
			int messageId = parseMessageId();

			int signatureSize = parseInt();
			byte[] signature = parseData(signatureSize);
			System.out.println("Signature Size: " + signatureSize);
			
			int tbsMessageSize = parseInt();
			// The signed region starts right after its size field; its bytes are copied for
			// verification and then parsed again in place from this offset.
			int tbsOffset = offset;
			
			//
			// Verify Signature
			//
			if ((tbsMessageSize >= 0) && ((messageData.length - tbsOffset) >= tbsMessageSize)) {
				// Reached only when the declared size is non-negative and fits; e.g. 100 bytes of
				// data with tbsOffset 60 accepts sizes 0 to 40.
				byte[] tbsMessageData = new byte[tbsMessageSize];
				System.arraycopy(messageData, tbsOffset, tbsMessageData, 0, tbsMessageSize);
				signatureValid = SecurityUtil.dsaVerifySignature(tbsMessageData, signature, publicKey);
				System.out.println("Signature Valid: " + signatureValid);
				
				//
				// If Signature Valid - Parse Data
				//
				if (signatureValid) {					
					int tbsVersion = parseVersion();
					// The signed copy of the version must equal the unsigned header version read
					// earlier, or the message is rejected.
					if (tbsVersion == this.version) {
						this.messageId = parseMessageId();
						
						// Ends once the offset reaches the region end; parseData stops at the
						// array end, and the size check puts that at or past the region end, so
						// the loop always finishes. A part whose length crosses the region end is
						// still read whole.
						while (offset - tbsOffset < tbsMessageSize) {
							int partCode = parsePartCode();
							parseMessagePart(partCode);
						}
	
						valid = true;
					} else {
						// Message Versions Do Not Match
					}
				} else {
					// Invalid Signature
				}	
			} else {
				// Incomplete tbsMessage Data
			}
		}

		return valid;
	}

	private void parseMessagePart(int partCode) {
		// Later parts of the same kind overwrite earlier ones, except codes, which accumulate;
		// unknown codes are read and discarded by length so the next part code stays aligned.
		switch (partCode) {
		case CODE_CODE:
			codeList.add(parseMessageCode());
			break;
		case TITLE_CODE:
			title = parseTitle();
			break;
		case MESSAGE_1_CODE:
			message1 = parseMessage1();
			break;
		case MESSAGE_2_CODE:
			message2 = parseMessage2();
			break;
		case DOWNLOAD_BUTTON_TEXT_CODE:
			buttonText = parseString(partCode);
			break;
		case CANCEL_BUTTON_TEXT_CODE:
			cancelText = parseString(partCode);
			break;
		case MARKET_LINK_CODE:
			marketLink = parseString(partCode);
			break;
		case WEB_LINK_CODE:
			webLink = parseString(partCode);
			break;
		case AMAZON_LINK_CODE:
			amazonLink = parseString(partCode);
			break;
		case IMAGE_CODE:
			imageData = parseImage();
			break;
		default:
			parseBinary(partCode);
			break;
		}
	}

	private int parseLength(int messagePartCode) {
		// E.g. TITLE_CODE 2 reads a two-byte length, IMAGE_CODE 0x0101 a four-byte one; this rule
		// must match lengthSize in getMessagePartBytes.
		return messagePartCode > 0xff ? parseInt() : parseShort();
	}
	
	private byte[] parseData(int length) {
		// Clamps the request to between 0 and the remaining bytes; e.g. offset 8 in a 10-byte
		// array asking for 4 returns 2 bytes and leaves offset at 10.
		if (length < 0) {
			length = 0;
		}
		if (length > messageData.length - offset) {
			length = messageData.length - offset;
		}
		byte[] data;
		if ((length > 0) && (offset < messageData.length)) {
			data = new byte[length];
			System.arraycopy(messageData, offset, data, 0, length);
		} else {
			data = new byte[0];
		}
		offset += length;
		if (offset > messageData.length) {
			offset = messageData.length;
		}
		return data;
	}
	
	private int parseInt() {
		byte[] data = parseData(4);
		return Util.getIntFromBytes(data);		
	}
	
	private short parseShort() {
		byte[] data = parseData(2);
		return Util.getShortFromBytes(data);		
	}

	private String parseStringData(int length) {
		byte[] data = parseData(length);
		// Decodes with the platform default charset, the same one String.getBytes uses in
		// getStringBytes.
		return (length > 0 ? new String(data) : "");
	}

	private int parsePartCode() {
		return parseShort();
	}
	
	private String parseMessageStart() {
		return parseStringData(MESSAGE_START.length());		
	}

	private int parseVersion() {
		return parseInt();
	}
	
	private int parseMessageId() {
		return parseInt();
	}

	private String parseString(int messagePartCode) {
		int length = parseLength(messagePartCode);
		return parseStringData(length);
	}	

	private byte[] parseBinary(int messagePartCode) {
		int length = parseLength(messagePartCode);
		return parseData(length);
	}	

	private String parseMessageCode() {
		return parseString(CODE_CODE);
	}	
	
	private String parseTitle() {
		return parseString(TITLE_CODE);
	}
	
	private String parseMessage1() {
		return parseString(MESSAGE_1_CODE);
	}
	
	private String parseMessage2() {
		return parseString(MESSAGE_2_CODE);
	}
	
	private byte[] parseImage() {
		return parseBinary(IMAGE_CODE);
	}
	
	public byte[] getMessageStartBytes() {
		// Default-charset bytes of the marker that parseMessageStart expects at offset 0.
		return MESSAGE_START.getBytes();
	}
	
	public byte[] getMessageVersionBytes() {
		return Util.getIntBytes(MESSAGE_VERSION);
	}
	
	public byte[] getMessageIdBytes(int messageId) {
		return Util.getIntBytes(messageId);
	}
	
	/**
	 * Lays out code, length and data as parseMessagePart reads them; e.g. a 5-byte title gives 2 +
	 * 2 + 5 = 9 bytes, a 100-byte image 2 + 4 + 100 = 106. Null data gives null.
	 */
	public byte[] getMessagePartBytes(short code, byte[] data) {
		byte[] binary = null;
		if (data != null) {
			int dataLength = data.length;
			int lengthSize = (code > 0xff ? 4 : 2);
			binary = new byte[2 + lengthSize + dataLength];
			System.arraycopy(Util.getShortBytes(code), 0, binary, 0, 2);
			
			if (lengthSize < 4) {
				System.arraycopy(Util.getShortBytes((short)dataLength), 0, binary, 2, lengthSize);				
			} else {
				System.arraycopy(Util.getIntBytes(dataLength), 0, binary, 2, lengthSize);				
			}
			System.arraycopy(data, 0, binary, 2 + lengthSize, dataLength);			
		}
		return binary;
	}
	
	public byte[] getStringBytes(short code, String string) {
		return (string != null ? getMessagePartBytes(code, string.getBytes()) : null);
	}

	public byte[] getCodeBytes(String messageCode) {
		return getStringBytes(CODE_CODE, messageCode);
	}	
	
	public byte[] getTitleBytes(String title) {
		return getStringBytes(TITLE_CODE, title);
	}
		
	public byte[] getMessage1Bytes(String message) {
		return getStringBytes(MESSAGE_1_CODE, message);
	}
	
	public byte[] getMessage2Bytes(String message) {
		return getStringBytes(MESSAGE_2_CODE, message);
	}
	
	public byte[] getImageBytes(byte[] imageData) {
		return getMessagePartBytes(IMAGE_CODE, imageData);
	}
	
	public boolean isDisplayable() {
		// A title, button text or links alone do not make the message displayable.
		return ((message1 != null) || (message2 != null) || (imageData != null));
	}
	
	public int getMessageCodeNumber(String messageCode) {
		// For "12:extra" the text before the colon gives 12; a colon at index 0 is not treated as
		// a separator, so the whole string is parsed, and text that is not a number returns 0
		// after logging.
		int messageCodeNumber = 0;
		String codeString = messageCode;
		int colinPos = messageCode.indexOf(':');
		if (colinPos > 0) {
			codeString = messageCode.substring(0, colinPos);
		}
		try {
			messageCodeNumber = Integer.parseInt(codeString);
		} catch (NumberFormatException e) {
			Log.e(LOG_TAG, "Exception Parsing Message Code Number", e);
		}		
		return messageCodeNumber;
	}
}
