/*
 * Mutable holder for search options: two boolean flags, an int search complexity, a preferDirect
 * flag, a language string and an int city, each with a getter and setter pair. Setters store
 * values with no checks, so any int or a null string is accepted, and unset fields keep Java
 * defaults (false, 0, null).
 */
package com.cyvinor.transport.transporturban.dataholders;

public class ComputingSettingsHolder {

	boolean useR;
	boolean useRP;
	int searchComplexity; 
	boolean preferDirect;
	String currentLang;
	int currentCity;
	public boolean isUseR() {
		return useR;
	}
	public void setUseR(boolean useR) {
		this.useR = useR;
	}
	public boolean isUseRP() {
		return useRP;
	}
	public void setUseRP(boolean useRP) {
		this.useRP = useRP;
	}
	public int getSearchComplexity() {
		return searchComplexity;
	}
	public void setSearchComplexity(int searchComplexity) {
		this.searchComplexity = searchComplexity;
	}
	public boolean isPreferDirect() {
		return preferDirect;
	}
	public void setPreferDirect(boolean preferDirect) {
		this.preferDirect = preferDirect;
	}
	public String getCurrentLang() {
		return currentLang;
	}
	public void setCurrentLang(String currentLang) {
		this.currentLang = currentLang;
	}
	public int getCurrentCity() {
		return currentCity;
	}
	public void setCurrentCity(int currentCity) {
		this.currentCity = currentCity;
	}

	
	
}
