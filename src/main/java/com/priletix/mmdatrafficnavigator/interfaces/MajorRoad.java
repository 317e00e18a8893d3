/*
 * A mutable major-road record of an id, a name and an event flag. The flag is false until set, and
 * its getter is named getIsEvent.
 */
package com.priletix.mmdatrafficnavigator.interfaces;

public class MajorRoad {

	private String id, roadName;
	private boolean isEvent;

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

	public boolean getIsEvent() {
		return isEvent;
	}

	public void setIsEvent(boolean isEvent) {
		this.isEvent = isEvent;
	}
}
