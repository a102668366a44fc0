/*
 * Holds a shared location: coordinates, a title, a content string and a preview image file name.
 * It is Serializable and stored as Gson JSON in a location message's text.
 */
package com.renvovan.rainbowchat.logic.chat_root.meta;

import com.google.gson.Gson;
import java.io.Serializable;

public class LocationMeta implements Serializable {
	/**
	 * Primitive doubles stay 0.0 when the JSON omits them, so a missing coordinate cannot be told
	 * apart from zero.
	 */
	private double longitude;
	private double latitude;
	private String locationTitle;
	private String locationContent;
	/**
	 * The field name is also the JSON key, spelling included; other code that reads the JSON must
	 * use the same key.
	 */
	private String prewviewImgFileName;

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getLocationTitle() {
		return locationTitle;
	}

	public void setLocationTitle(String locationTitle) {
		this.locationTitle = locationTitle;
	}

	public String getLocationContent() {
		return locationContent;
	}

	public void setLocationContent(String locationContent) {
		this.locationContent = locationContent;
	}

	public String getPrewviewImgFileName() {
		return prewviewImgFileName;
	}

	public void setPrewviewImgFileName(String prewviewImgFileName) {
		this.prewviewImgFileName = prewviewImgFileName;
	}

	public static LocationMeta fromJSON(String json) {
		return new Gson().fromJson(json, LocationMeta.class);
	}
}
