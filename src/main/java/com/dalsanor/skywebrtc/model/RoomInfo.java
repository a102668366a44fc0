/*
 * Plain data holder pairing a room identifier with its size.
 */
package com.dalsanor.skywebrtc.model;

public class RoomInfo {
  public String roomId;
  public int roomSize;
}
