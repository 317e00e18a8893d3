/*
 * A mutable advisory record of seven strings: the two road names, route, type, status, message and
 * date. It is Serializable so a list of advisories can travel in an intent extra, as
 * NotifiedAdvisoryActivity reads it.
 */
package com.priletix.mmdatrafficnavigator.interfaces;

import java.io.Serializable;

public class Advisory implements Serializable {

	/**
	 * A fixed version id, so instances serialized before a field is added still deserialize, with
	 * the new field left null.
	 */
	private static final long serialVersionUID = 1L;
	private String majorRoadName, minorRoadName, route, type, status, message, date;

	public String getMajorRoadName() {
		return majorRoadName;
	}

	public void setMajorRoadName(String majorRoadName) {
		this.majorRoadName = majorRoadName;
	}

	public String getMinorRoadName() {
		return minorRoadName;
	}

	public void setMinorRoadName(String minorRoadName) {
		this.minorRoadName = minorRoadName;
	}

	public String getRoute() {
		return route;
	}

	public void setRoute(String route) {
		this.route = route;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
