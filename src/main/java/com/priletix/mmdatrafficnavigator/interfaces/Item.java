/*
 * Marks list entries that report whether they are sections; NewEntryItem answers false.
 */
package com.priletix.mmdatrafficnavigator.interfaces;

public interface Item {

	boolean isSection();
}
