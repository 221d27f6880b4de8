package com.cyvinor.transport.transporturban.dataholders;

/**
 * Outcome of a route search as the parser read it: the status ("ok", "not found" or "failed"),
 * the number of routes, the server's computing time and its error message.
 */
public class ResultedRoutesInfo {

	String status;
	int noOfRoutes;
	String computingTime;
	String message;

	public void setStatus(String status) {
		this.status = status;
	}
	public int getNoOfRoutes() {
		return noOfRoutes;
	}
	public void setNoOfRoutes(int noOfRoutes) {
		this.noOfRoutes = noOfRoutes;
	}
	public String getComputingTime() {
		return computingTime;
	}
	public void setComputingTime(String computingTime) {
		this.computingTime = computingTime;
	}
	public void setMessage(String message) {
		this.message = message;
	}

}
