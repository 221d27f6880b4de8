/*
 * Holder with public fields and no methods: two URL strings, three flags and two announcement
 * strings, read and written directly.
 */
package com.cyvinor.transport.transporturban.dataholders;

public class SettingsHolder {

	public String urlMainStationsSite;
	public String urlMainComputationSite;
	public boolean blockedApp;
	public boolean updateAnnouncement;
	public boolean announcementActive;
	public String announcementText;
	public String announcementImageLink;
	
}
