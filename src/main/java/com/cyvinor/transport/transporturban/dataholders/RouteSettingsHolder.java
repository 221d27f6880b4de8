/*
 * Mutable holder for route filters: five boolean flags plus a search string, each exposed through
 * a getter and setter pair. Setters store values as given with no checks, and a new instance
 * starts with every flag false and the string null.
 */
package com.cyvinor.transport.transporturban.dataholders;

public class RouteSettingsHolder {

	boolean useMetro;
	boolean useBus;
	boolean useTram;
	boolean useNightLines;
	boolean useDayLines;
	String searchedString;
	
	public boolean isUseMetro() {
		return useMetro;
	}
	public void setUseMetro(boolean useMetro) {
		this.useMetro = useMetro;
	}
	public boolean isUseBus() {
		return useBus;
	}
	public void setUseBus(boolean useBus) {
		this.useBus = useBus;
	}
	public boolean isUseTram() {
		return useTram;
	}
	public void setUseTram(boolean useTram) {
		this.useTram = useTram;
	}
	public boolean isUseNightLines() {
		return useNightLines;
	}
	public void setUseNightLines(boolean useNightLines) {
		this.useNightLines = useNightLines;
	}
	public boolean isUseDayLines() {
		return useDayLines;
	}
	public void setUseDayLines(boolean useDayLines) {
		this.useDayLines = useDayLines;
	}
	public String getSearchedString() {
		return searchedString;
	}
	public void setSearchedString(String searchedString) {
		this.searchedString = searchedString;
	}
	
	
	
}
