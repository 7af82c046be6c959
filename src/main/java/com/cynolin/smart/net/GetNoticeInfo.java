/*
 * Turns a page of "name= value" lines into a Hashtable with one blocking HTTP GET. Every failure
 * ends in a table and never in an exception: a bad URL or a non-200 answer gives an empty table,
 * and an error while reading keeps the lines already parsed.
 */
package com.cynolin.smart.net;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

/**
 * 포털 페이지의 "name= value" 줄을 읽어 온다. (예: ver.html 의 "ver= 1.2")
 */
public class GetNoticeInfo
{
	/**
	 * Fetches the page at url and returns its lines that hold a '=', split at the first one with
	 * both sides trimmed. A page that can't be had gives an empty table.
	 * It fetches on the caller's thread, which is not to be the main thread: Android allows no
	 * network there.
	 */
	public Hashtable<String, String> GetData(String url)
	{
		Hashtable<String, String> info = new Hashtable<String, String>();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Only the connect step is bounded, to 5000 ms. No read timeout is set here, so a
			// server that accepts the connection and stays silent holds the call until it answers
			// or closes.
			conn.setConnectTimeout(5000);
			conn.setUseCaches(false);
			if( conn.getResponseCode() == HttpURLConnection.HTTP_OK )
			{
				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
				String line;
				while( (line = br.readLine()) != null )
				{
					int i = line.indexOf('=');
					// i > 0 drops lines with no '=' and lines that begin with one, whose key would
					// be empty; for "ver= 1.2" i is 3, which gives the key "ver" and the value
					// "1.2".
					if( i > 0 )
					{
						// A later line with the same name replaces the earlier value.
						info.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
					}
				}
				br.close();
			}
		} catch (Exception e) {
		}
		return info;
	}
}
