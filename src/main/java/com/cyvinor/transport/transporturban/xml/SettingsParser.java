/*
 * Reads a settings XML stream with a pull parser and copies the text of recognised elements into
 * the given SettingsHolder's fields. Tag names match regardless of case, unknown tags are skipped,
 * and fields whose tags are absent keep their earlier values.
 */
package com.cyvinor.transport.transporturban.xml;

import android.util.Log;
import android.util.Xml;

import com.cyvinor.transport.transporturban.dataholders.SettingsHolder;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class SettingsParser {

	private static final String LOG_TAG = "GalleryX - " + SettingsParser.class.getSimpleName();

	public SettingsParser(SettingsHolder out, InputStream inputStream) {
		try {
			Log.d(LOG_TAG, "trying to parse settings");
			XmlPullParser parser = Xml.newPullParser();
			// A null encoding lets the parser detect it from the stream itself.
			parser.setInput(inputStream, null);

			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equalsIgnoreCase("main_computing_site")) {
						// nextText returns the element's text and leaves the parser on its end
						// tag, so the next() call moves past it.
						out.urlMainComputationSite = parser.nextText();
					} else if (name.equalsIgnoreCase("main_stations_site")) {
						out.urlMainStationsSite = parser.nextText();
					} else if (name.equalsIgnoreCase("announcement_active")) {
						// parseBoolean gives true only for "true" in any case, so any other text
						// gives false.
						out.announcementActive = Boolean.parseBoolean(parser.nextText());
					} else if (name.equalsIgnoreCase("announcement_text")) {
						out.announcementText = parser.nextText();
					} else if (name.equalsIgnoreCase("announcement_image")) {
						out.announcementImageLink = parser.nextText();
					} else if (name.equalsIgnoreCase("update_announcement")) {
						out.updateAnnouncement = Boolean.parseBoolean(parser.nextText());
					} else if (name.equalsIgnoreCase("block_app")) {
						out.blockedApp = Boolean.parseBoolean(parser.nextText());
					}
					break;

				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			// A parse or I/O error ends parsing here, and fields already filled stay filled.
			e.printStackTrace();
		}
	}

}
