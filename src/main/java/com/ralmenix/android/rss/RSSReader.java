package com.ralmenix.android.rss;

import android.net.Uri;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Fetches an RSS 2.0 feed over HTTP and parses its items: title, link, description, pubDate
 * (RFC 822) and media:thumbnail. Call close when done with the reader.
 */
public class RSSReader {

	private static final String MEDIA_RSS_NS = "http://search.yahoo.com/mrss/";

	private HttpURLConnection connection;

	/**
	 * Reads the feed at uri. Throws RSSReaderException when the server answers other than 200 and
	 * RSSFault when the feed cannot be read or parsed.
	 */
	public RSSFeed load(String uri) throws RSSReaderException {
		try {
			close();
			connection = (HttpURLConnection) new URL(uri).openConnection();
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new RSSReaderException(status, connection.getResponseMessage());
			}
			InputStream in = connection.getInputStream();
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setNamespaceAware(true);
				RSSHandler handler = new RSSHandler();
				factory.newSAXParser().parse(in, handler);
				return handler.feed;
			} finally {
				in.close();
			}
		} catch (RSSReaderException e) {
			throw e;
		} catch (Exception e) {
			throw new RSSFault(e);
		}
	}

	/**
	 * Releases the connection of the last load.
	 */
	public void close() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}

	private static class RSSHandler extends DefaultHandler {
		final RSSFeed feed = new RSSFeed();
		private RSSItem item;
		private final StringBuilder text = new StringBuilder();
		private final SimpleDateFormat rfc822 = new SimpleDateFormat("d MMM yyyy HH:mm:ss Z", Locale.US);

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			text.setLength(0);
			if (uri.length() == 0 && localName.equals("item")) {
				item = new RSSItem();
			} else if (item != null && MEDIA_RSS_NS.equals(uri) && localName.equals("thumbnail")
					&& attributes.getValue("url") != null) {
				item.addThumbnail(new MediaThumbnail(Uri.parse(attributes.getValue("url"))));
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			text.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			if (item == null || uri.length() != 0) {
				return;
			}
			String value = text.toString().trim();
			if (localName.equals("item")) {
				feed.addItem(item);
				item = null;
			} else if (localName.equals("title")) {
				item.setTitle(value);
			} else if (localName.equals("link")) {
				item.setLink(Uri.parse(value));
			} else if (localName.equals("description")) {
				item.setDescription(value);
			} else if (localName.equals("pubDate")) {
				try {
					// The day name ("Tue, ") is optional in RFC 822
					item.setPubDate(rfc822.parse(value.substring(value.indexOf(',') + 1).trim()));
				} catch (ParseException e) {
					item.setPubDate(null);
				}
			}
		}
	}
}
