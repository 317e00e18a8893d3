/*
 * An immutable name and phone-number pair, both fixed in the constructor.
 */
package com.priletix.mmdatrafficnavigator.interfaces;

public class ContactNumbers {

	private final String name, number;

	public ContactNumbers(String name, String number) {
		this.name = name;
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}
}
