/*
 * A mutable holder for one plotted advisory: road names and main-road id, advisory type, message,
 * route, status, and a latitude and longitude. It has no checks, and each setter only stores its
 * value.
 */
package com.priletix.mmdatrafficnavigator.interfaces;

public class AccidentMapPlot {

	private String mainRoad, mainRoadID, minorRoad, advisoryType, message, route, status;
	/**
	 * Both coordinates are 0.0 until set, so an unset point cannot be told apart from one placed
	 * at 0, 0.
	 */
	private double latitude, longitude;

	public String getMainRoad() {
		return mainRoad;
	}

	public void setMainRoad(String mainRoad) {
		this.mainRoad = mainRoad;
	}

	public String getMainRoadID() {
		return mainRoadID;
	}

	public void setMainRoadID(String mainRoadID) {
		this.mainRoadID = mainRoadID;
	}

	public String getMinorRoad() {
		return minorRoad;
	}

	public void setMinorRoad(String minorRoad) {
		this.minorRoad = minorRoad;
	}

	public String getAdvisoryType() {
		return advisoryType;
	}

	public void setAdvisoryType(String advisoryType) {
		this.advisoryType = advisoryType;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getRoute() {
		return route;
	}

	public void setRoute(String route) {
		this.route = route;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
