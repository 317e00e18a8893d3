/*
 * An announcement with an id, title and creation date whose body may be absent. The three-argument
 * constructor leaves the body null, and setAnnoucement can fill it later.
 */
package com.priletix.mmdatrafficnavigator.interfaces;

public class Announcement {

	private String id, title, announcement, creation_date;

	public Announcement(String id, String title, String announcement, String creation_date) {
		// Chains to the three-argument constructor, then adds the body.
		this(id, title, creation_date);
		this.announcement = announcement;
	}

	public Announcement(String id, String title, String creation_date) {
		this.id = id;
		this.title = title;
		this.creation_date = creation_date;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getAnnoucement() {
		return announcement;
	}

	public void setAnnoucement(String announcement) {
		this.announcement = announcement;
	}

	public String getCreation_date() {
		return creation_date;
	}
}
