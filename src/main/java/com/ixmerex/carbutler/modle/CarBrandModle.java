/*
 * Serializable car brand bean with an int CarTypeId, a Photo string and a CarName; each getter and
 * setter only copies its one field and does no checking.
 */
package com.ixmerex.carbutler.modle;

import java.io.Serializable;

public class CarBrandModle implements Serializable {
	private static final long serialVersionUID = 10L;

	private int CarTypeId;
	private String Photo;
	private String CarName;

	public int getCarTypeId() {
		return CarTypeId;
	}

	public void setCarTypeId(int carTypeId) {
		CarTypeId = carTypeId;
	}

	public String getPhoto() {
		return Photo;
	}

	public void setPhoto(String photo) {
		Photo = photo;
	}

	public String getCarName() {
		return CarName;
	}

	public void setCarName(String carName) {
		CarName = carName;
	}

}
