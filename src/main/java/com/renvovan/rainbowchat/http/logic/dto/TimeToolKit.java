package com.renvovan.rainbowchat.http.logic.dto;

public class TimeToolKit {
	/** Seconds as "mm:ss", e.g. 75 gives "01:15". */
	public static String getMMSSFromSS(int seconds) {
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}
}
