/*
 * An immutable list entry with message, type, status and date as public final strings; it never
 * counts as a section.
 */
package com.priletix.mmdatrafficnavigator.interfaces;

public class NewEntryItem implements Item {

	public final String message, type, status, date;

	public NewEntryItem(String message, String type, String status, String date) {
		this.message = message;
		this.type = type;
		this.status = status;
		this.date = date;
	}

	@Override
	public boolean isSection() {
		return false;
	}
}
