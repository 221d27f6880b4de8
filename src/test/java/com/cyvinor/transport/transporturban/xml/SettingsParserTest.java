/*
 * Checks SettingsParser against a small XML document: elements are read into the SettingsHolder's
 * fields, whatever their case or nesting.
 */
package com.cyvinor.transport.transporturban.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyvinor.transport.transporturban.dataholders.SettingsHolder;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsParserTest {

	private static SettingsHolder parse(String xml) {
		SettingsHolder holder = new SettingsHolder();
		// The constructor does all the parsing and fills the holder; the parser object itself is
		// dropped.
		new SettingsParser(holder, new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		return holder;
	}

	@Test
	public void readsTheSettingsIntoTheHolder() {
		// MAIN_COMPUTING_SITE is upper case and main_stations_site sits inside a group, yet both
		// are read.
		SettingsHolder holder = parse("<settings><MAIN_COMPUTING_SITE>http://h/compute</MAIN_COMPUTING_SITE>"
				+ "<group><main_stations_site>http://h/stations?android=true</main_stations_site></group>"
				+ "<block_app>TRUE</block_app><announcement_active>yes</announcement_active>"
				+ "<announcement_text/></settings>");
		assertEquals("http://h/compute", holder.urlMainComputationSite);
		assertEquals("http://h/stations?android=true", holder.urlMainStationsSite);
		// TRUE counts as true, while the yes below leaves announcementActive false.
		assertTrue(holder.blockedApp);
		assertFalse(holder.announcementActive);
		// An empty element gives an empty string, while an absent one leaves its field null.
		assertEquals("", holder.announcementText);
		assertNull(holder.announcementImageLink);
	}
}
