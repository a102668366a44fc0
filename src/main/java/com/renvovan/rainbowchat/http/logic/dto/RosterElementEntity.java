package com.renvovan.rainbowchat.http.logic.dto;

import com.renvovan.rainbowchat.bean.RosterElementEntity1;

import java.util.Observer;

/** A roster user as the server lists it; holds the observer told of friends' online changes. */
public class RosterElementEntity extends RosterElementEntity1 {
	private static Observer liveStatusChangeObs;

	public static void setLiveStatusChangeObs(Observer obs) {
		liveStatusChangeObs = obs;
	}
}
