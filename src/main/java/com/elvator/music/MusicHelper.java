/*
 * Holds a static consume method that accepts a MusicHelper and does nothing.
 */
package com.elvator.music;

public class MusicHelper {
	public static void consume(MusicHelper helper) {}
}
