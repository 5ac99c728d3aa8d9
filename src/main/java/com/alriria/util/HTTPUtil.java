/*
 * Plain URLConnection helpers for GET and POST that return the body as a string, a byte array or
 * an open stream, and return null instead of throwing on I/O failures. The short overloads build
 * the URL as protocol + "://" + server + "/" + urlPath. They pass a maxContentLength of 0, meaning
 * no limit, and timeouts of 0, which URLConnection treats as no timeout. Byte results go through
 * loadStreamData, which reads exactly the advertised length when the server gives one and reads to
 * end of stream otherwise.
 */
package com.alriria.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

public class HTTPUtil {
	private static final String LOG_TAG = "HTTPUtil";

	public static String getHttpString(String server, String urlPath)
	{
		return getHttpString(server,urlPath,0);
	}

	/**
	 * getContentLength makes the request and reads the headers. The size check applies only when
	 * both the header length and the limit are positive. With a limit of 1000, a 5000-byte
	 * response gives null, while an unknown length (-1) passes.
	 */
	public static String getHttpString(String server, String urlPath, int maxContentLength)
	{
		String str = null;
		try {
			URL url = new URL("http://" + server + "/" + urlPath);
			Log.i(LOG_TAG, "Send GET Request " + urlPath);
			URLConnection urlConnection = url.openConnection();
			int contentLen = urlConnection.getContentLength();
			if (contentLen > 0 && contentLen > maxContentLength && maxContentLength > 0)
			{
				return null;  // Make sure the response is not too big.
			}
			InputStream inputStream = urlConnection.getInputStream();
			str = Util.convertStreamToString(inputStream);
		} catch (FileNotFoundException e) {
			Log.i(LOG_TAG,"Get HTTP Data: Requested Resource Not Found");
		} catch (MalformedURLException e) {
			Log.e(LOG_TAG,"Exception Getting HTTP String",e);
		} catch (IOException e) {
			Log.e(LOG_TAG,"Exception Getting HTTP String",e);
		}
		return str;
	}

	/**
	 * Issues a GET and ignores the body. A response advertising over 10000 bytes stops before the
	 * stream is opened. Otherwise the stream is fetched only so the request completes, and it is
	 * never read.
	 */
	public static void pingUrl(String urlStr) {
		try {
			URL url = new URL(urlStr);
			Log.i(LOG_TAG, "Send GET Request " + urlStr);
			URLConnection urlConnection = url.openConnection();
			int contentLen = urlConnection.getContentLength();
			if (contentLen > 0 && contentLen > 10000)
			{
				return;  // Make sure the response is not too big.
			}
			urlConnection.getInputStream();
		} catch (FileNotFoundException e) {
			Log.i(LOG_TAG,"Get HTTP Data: Requested Resource Not Found");
		} catch (MalformedURLException e) {
			Log.e(LOG_TAG,"Exception Getting HTTP String",e);
		} catch (IOException e) {
			Log.e(LOG_TAG,"Exception Getting HTTP String",e);
		}
	}
	
	public static String postHttpsString(String server, String urlPath, String postData)
	{
		return postString("https", server,urlPath, postData);
	}

	public static String postHttpString(String server, String urlPath, String postData)
	{
		return postString("http", server, urlPath, postData);
	}
	
	/**
	 * The protocol string goes straight into the URL, so "https" or "http" selects the connection
	 * type. The body is written in the platform default charset. The writer is closed before
	 * getInputStream, which completes the request and reads the response.
	 */
	public static String postString(String protocol, String server, String urlPath, String postData)
	{
		String str = null;
		try {
			URL url = new URL(protocol + "://" + server + "/" + urlPath);
			URLConnection urlConnection = url.openConnection();
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);
			// Only HTTP connections get an explicit POST; other URLConnection types rely on
			// setDoOutput alone.
			if (urlConnection instanceof HttpURLConnection) { 
				HttpURLConnection httpUrlConnection = (HttpURLConnection) urlConnection;
				httpUrlConnection.setRequestMethod("POST");
			}

			OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
			wr.write(postData);
			wr.close();

			InputStream inputStream = urlConnection.getInputStream();
			str = Util.convertStreamToString(inputStream);
		} catch (FileNotFoundException e) {
			Log.i(LOG_TAG,"POST HTTP Data: Requested Resource Not Found");
		} catch (MalformedURLException e) {
			Log.e(LOG_TAG,"Exception Posting HTTP String",e);
		} catch (IOException e) {
			Log.e(LOG_TAG,"Exception Getting HTTP String",e);
		}
		return str;
	}
	
	public static byte[] postHttpsData(String server, String urlPath, byte[] postData)
	{
		return postData("https", server, urlPath, postData);
	}

	public static byte[] postHttpsData(String server, String urlPath, byte[] postData, int maxContentLength)
	{
		return postData("https", server, urlPath, postData, maxContentLength);
	}

	public static byte[] postHttpData(String server, String urlPath, byte[] postData)
	{
		return postData("http", server, urlPath, postData);
	}

	public static byte[] postHttpData(String server, String urlPath, byte[] postData, int maxContentLength)
	{
		return postData("http", server, urlPath, postData, maxContentLength);
	}

	public static byte[] postHttpData(String server, String urlPath, byte[] postData, int maxContentLength, int connectTimeout, int readTimeout)
	{
		return postData("http", server, urlPath, postData, maxContentLength, connectTimeout, readTimeout);
	}
	
	public static byte[] postData(String protocol, String server, String urlPath, byte[] postData)
	{
		return postData(protocol,server,urlPath,postData,0);
	}
	public static byte[] postData(String protocol, String server, String urlPath, byte[] postData, int maxContentLength)
	{
		return postData(protocol,server,urlPath,postData,maxContentLength,0,0);
	}
	/**
	 * Unlike the GET helpers, the length check runs after the body is sent, because response
	 * headers exist only once the request has gone out. A limit of 0 disables the check, and an
	 * unknown length passes it.
	 */
	public static byte[] postData(String protocol, String server, String urlPath, byte[] postData, int maxContentLength, int connectTimeout, int readTimeout)
	{
		byte[] data = null;
		try {
			URL url = new URL(protocol + "://" + server + "/" + urlPath);
			URLConnection urlConnection = url.openConnection();
			urlConnection.setConnectTimeout(connectTimeout);
			urlConnection.setReadTimeout(readTimeout);
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);
			if (urlConnection instanceof HttpURLConnection) { 
				HttpURLConnection httpUrlConnection = (HttpURLConnection) urlConnection;
				// setRequestMethod can throw ProtocolException. It is logged, and the request goes
				// on with the method that setDoOutput leaves.
				try {
					httpUrlConnection.setRequestMethod("POST");
				} catch (Exception e) {
					Log.e(LOG_TAG,"Exception Setting POST Method",e);
				}
			}

			OutputStream out = urlConnection.getOutputStream();
			// A null postData throws NullPointerException, which reaches the caller, since only
			// I/O exceptions are caught.
			out.write(postData,0,postData.length);
			out.close();

			int contentLen = urlConnection.getContentLength();
			if (maxContentLength > 0 && contentLen > maxContentLength)
			{
				return null;  // Make sure the response is not too big.
			}
			InputStream inputStream = urlConnection.getInputStream();
			data = loadStreamData(inputStream, contentLen);
		} catch (FileNotFoundException e) {
			// The log line includes the full URL and the post body as hex from Util.
			Log.i(LOG_TAG,"POST HTTP Data: Requested Resource Not Found - "  + protocol + "://" + server + "/" + urlPath + "  :  " + Util.toFormatedHexString(postData));
		} catch (MalformedURLException e) {
			Log.e(LOG_TAG,"Malformed URL Exception Posting HTTP String",e);
		} catch (SocketTimeoutException e) {
			Log.e(LOG_TAG,"Socket Timeout Exception", e);
		} catch (IOException e) {
			Log.e(LOG_TAG,"IO Exception Posting HTTP String",e);
		}
		return data;
	}
	public static byte[] getHttpData(String urlPath, int maxContentLength)
	{
		return getHttpData(urlPath, maxContentLength, 0, 0);
	}
	
	public static byte[] getHttpData(String server, String urlPath, int maxContentLength)
	{
		return getHttpData("http://" + server + "/" + urlPath, maxContentLength);
	}

	public static byte[] getHttpData(String urlPath, int maxContentLength, int connectTimeout, int readTimeout)
	{
		byte[] data = null;
		try {
			URL url = new URL(urlPath);
			Log.i(LOG_TAG, "Send GET Request " + urlPath);
			URLConnection urlConnection = url.openConnection();
			urlConnection.setConnectTimeout(connectTimeout);
			urlConnection.setReadTimeout(readTimeout);
			int contentLen = urlConnection.getContentLength();
			// Same size rule as postData, checked before the body is read; with a 0 limit any size
			// is loaded.
			if (maxContentLength > 0 && contentLen > maxContentLength)
			{
				return null;  // Make sure the response is not too big.
			}
			InputStream inputStream = urlConnection.getInputStream();
			data = loadStreamData(inputStream, contentLen);
		} catch (FileNotFoundException e) {
			Log.i(LOG_TAG,"Get HTTP Data: Requested Resource Not Found");
		} catch (MalformedURLException e) {
			Log.e(LOG_TAG,"Exception Getting HTTP Data",e);
		} catch (SocketTimeoutException e) {
			Log.e(LOG_TAG,"Socket Timeout Exception", e);
		} catch (IOException e) {
			Log.e(LOG_TAG,"Exception Getting HTTP Data",e);
		}
		return data;
	}
	
	/**
	 * With a known length, reads at most contentLen bytes in chunks of up to 8192. It stops at
	 * that total or when read returns 0 or -1, so a short stream gives a shorter array. For 20000
	 * bytes the reads are 8192, 8192 and 3616. A length of 0 skips reading and returns an empty
	 * array. Any read or close error returns null.
	 */
	public static byte[] loadStreamData(InputStream inputStream, int contentLen)
	{
		byte[] data = null;
		if (contentLen >= 0)
		{
			long totalDataRead = 0;
			long dataRead = 0;
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[Math.min(contentLen, 8192)];
			boolean readMore = contentLen > 0;
			while(readMore) {
				try {
					dataRead = inputStream.read(chunk, 0, (int)Math.min(chunk.length, contentLen - totalDataRead));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return null;
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
				if (dataRead > 0) {
					buffer.write(chunk, 0, (int)dataRead);
					totalDataRead += dataRead;
				}
				if ((dataRead > 0) && (totalDataRead < contentLen)) {
					readMore = true;
				} else {
					readMore = false;
				}
			}
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			data = buffer.toByteArray();
		} else { // Stream Length is not known (this is usually for a Chunked encoded HTTP response)
			// Read to the end of the stream as bytes, so binary bodies come back unchanged.
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			// A read returning 0 also ends the loop. An error partway through returns null, not
			// the partial bytes.
			byte[] chunk = new byte[8192];
			try {
				int dataRead;
				while ((dataRead = inputStream.read(chunk)) > 0) {
					buffer.write(chunk, 0, dataRead);
				}
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			data = buffer.toByteArray();
		}
		return data;
	}
	
	public static InputStream getHttpStream(String server, String urlPath)
	{
		return getHttpStream(server,urlPath,0);
	}
	public static InputStream getHttpStream(String urlPath)
	{
		return getHttpStream(urlPath,0);
	}
	
	public static InputStream getHttpStream(String server, String urlPath, int maxContentLength)
	{
		return getHttpStream("http://" + server + "/" + urlPath, maxContentLength);
	}
	
	/**
	 * Returns the open response stream, so the caller must close it. Null means an error, a 404,
	 * or an advertised length over the limit.
	 */
	public static InputStream getHttpStream(String urlPath, int maxContentLength)
	{
		InputStream inputStream = null;
		try {
			URL url = new URL(urlPath);
			Log.i(LOG_TAG, "Send GET Request " + urlPath);
			URLConnection urlConnection = url.openConnection();
			int contentLen = urlConnection.getContentLength();
			if (maxContentLength > 0 && contentLen > maxContentLength)
			{
				return null;  // Make sure the response is not too big.
			}
			inputStream = urlConnection.getInputStream();
		} catch (FileNotFoundException e) {
			Log.i(LOG_TAG,"Get HTTP Data: Requested Resource Not Found");
		} catch (MalformedURLException e) {
			Log.e(LOG_TAG,"Exception Getting HTTP Stream",e);
		} catch (IOException e) {
			Log.e(LOG_TAG,"Exception Getting HTTP Stream",e);
		}
		return inputStream;
	}
}
