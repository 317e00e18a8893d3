/*
 * A bare holder of four public string fields, with no methods.
 */
package com.priletix.mmdatrafficnavigator.interfaces;

public class Tweet {

	public String userName, userId, tweetText, tweetTime;
}
