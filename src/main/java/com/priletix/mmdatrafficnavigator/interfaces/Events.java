/*
 * A mutable pair of an id and a road name, both null until set.
 */
package com.priletix.mmdatrafficnavigator.interfaces;

public class Events {

	private String id, roadName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRoadName() {
		return roadName;
	}

	public void setRoadName(String roadName) {
		this.roadName = roadName;
	}
}
