package parser;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import models.WallpaperItem;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

/**
 * This class is iS the SAX parser that create the wallpaper item objects.
 * It also hold the information about where to download the current xml.
 *
 */
public class WallpapersParser extends DefaultHandler
{
	/**
	 * The server base can be overridden with the wallpaper.server system property. The category is
	 * appended after name= exactly as given.
	 */
	final String SERVER_ADDRESS_PREFIX = System.getProperty("wallpaper.server", "http://wallpaper-server.example") + "/WallpaperHeft/getWallpapers.php?name=";
	ArrayList<WallpaperItem> listOfWallpaperItems;
	WallpaperItem currentWallpaperItem;
	StringBuffer currentValue = null;
	String tempValueFromXMLTag;
	int position = 0;// as wallpapers are not saved anywhere on the server,
						// we need to give them id's on the go

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException,
			NumberFormatException
	{
		// Tags match on qName, ignoring case. Each <items> starts a new list, so only the last
		// <items> block is returned.
		if (qName.equalsIgnoreCase("items"))
		{
			listOfWallpaperItems = new ArrayList<WallpaperItem>();
		} else if (qName.equalsIgnoreCase("item"))
		{
			currentWallpaperItem = new WallpaperItem();
		} else if (qName.equalsIgnoreCase("mediaUrl")
				|| qName.equalsIgnoreCase("displayUrl")
				|| qName.equalsIgnoreCase("thumbnailUrl"))
		{
			// A fresh buffer per URL tag keeps earlier text out of this tag's value.
			currentValue = new StringBuffer();
		}

	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException
	{
		// The buffer is read for every closing tag, but the value is stored only for the three URL
		// tags.
		tempValueFromXMLTag = currentValue == null ? null : currentValue.toString();
		if (qName.equalsIgnoreCase("item"))
		{
			// Ids start at 0 on a new parser and keep counting across parses on the same instance.
			// For example, a second three-item parse gives ids 3, 4 and 5.
			currentWallpaperItem.id = position++;// We give the wallpaper id by
													// its position in the list
			listOfWallpaperItems.add(currentWallpaperItem);
		} else if (qName.equalsIgnoreCase("items"))
		{
		}
		// ifs that distuingsh the variable saved
		else if (qName.equalsIgnoreCase("mediaUrl"))
		{
			currentWallpaperItem.mediaURL = tempValueFromXMLTag;
		} else if (qName.equalsIgnoreCase("displayUrl"))
		{
			currentWallpaperItem.displayURL = tempValueFromXMLTag;
		} else if (qName.equalsIgnoreCase("thumbnailUrl"))
		{
			currentWallpaperItem.thumbNailURL = tempValueFromXMLTag;
		}
	}

	/**
	 * SAX may split one tag's text into several calls, so the chunks are appended.
	 */
	public void characters(char[] ch, int start, int length)
			throws SAXException
	{
		if (currentValue == null)
		{
			currentValue = new StringBuffer();
		}
		currentValue.append(ch, start, length);
	}

	/**
	 * Main parser method
	 */
	public synchronized ArrayList<WallpaperItem> parseXML(Context c, String selectedCategory)
			throws Exception
	{
		// Synchronized because all parse state lives in this handler's fields. Any fetch or parse
		// failure becomes an IOException. The result is null if the document had no <items>
		// element.
		if (parseXMLFromServer(SERVER_ADDRESS_PREFIX + selectedCategory, c) < 0)
			throw new IOException("Fetching the wallpapers of " + selectedCategory + " failed");
		return listOfWallpaperItems;
	}
	
	/**
	 * Downloads the xml with HttpURLConnection and parses it.
	 */
	private int parseXMLFromServer(String url, Context c)
	{
		// Returns 1 once parsed, or -1 on a non-200 response or any caught exception.
		HttpURLConnection con = null;
		URL obj = null;
		try
		{
			obj = new URL(url);
			con = (HttpURLConnection) obj.openConnection();
			con.setRequestMethod("GET");
			con.setReadTimeout(10000);
			con.setConnectTimeout(10000);
			int responseCode = con.getResponseCode();
			System.out.println("GET Response Code :: " + responseCode);
			if (responseCode == HttpURLConnection.HTTP_OK) {
				// The parser calls back into this handler, which fills listOfWallpaperItems.
				ParserAdapter pa = new ParserAdapter(SAXParserFactory
						.newInstance().newSAXParser().getParser());
				pa.setContentHandler(this);
				pa.parse(new InputSource(con.getInputStream()));
				return 1;
			} else {
				Log.e("LWP_logic", "bad response");
				return -1;
			}
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
			return -1;
		} catch (ProtocolException e)
		{
			e.printStackTrace();
			return -1;
		} catch (IOException e)
		{
			e.printStackTrace();
			return -1;
		} catch (SAXException e)
		{
			e.printStackTrace();
			return -1;
		} catch (ParserConfigurationException e)
		{
			e.printStackTrace();
			return -1;
		}

	}

	/**
	 * Returns 0 on success, or -5 on a non-200 status or any caught exception. Parsed items are
	 * left in listOfWallpaperItems.
	 */
	public int executeLinkAndParseXml(String selectedCategory)
	{
		/**
		 * Method gets the wallpapers xml from server, and than parses it and returns
		 * status of parser
		 */
		int statusOfOperation = 0;

		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		// The default value is zero, that means the timeout is not used.
		int timeoutConnection = 3000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 5000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		HttpGet httpGet = new HttpGet(SERVER_ADDRESS_PREFIX + selectedCategory);
		try
		{
			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK)
				return -5;
			HttpEntity entity = response.getEntity();
			ParserAdapter pa = new ParserAdapter(SAXParserFactory.newInstance()
					.newSAXParser().getParser());
			pa.setContentHandler(this);
			pa.parse(new InputSource(entity.getContent()));
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			statusOfOperation = -5;
		} catch (ClientProtocolException e)
		{
			e.printStackTrace();
			statusOfOperation = -5;
		} catch (IOException e)
		{
			e.printStackTrace();
			statusOfOperation = -5;
		} catch (ParserConfigurationException e)
		{
			e.printStackTrace();
			statusOfOperation = -5;
		} catch (SAXException e)
		{
			e.printStackTrace();
			statusOfOperation = -5;
		}
		return statusOfOperation;
	}
}
