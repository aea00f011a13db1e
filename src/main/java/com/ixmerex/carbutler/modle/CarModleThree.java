/*
 * Serializable car bean with an int CarTypeId, a Photo and a CarName, the same shape as
 * CarBrandModle; each accessor only reads or writes its one field.
 */
package com.ixmerex.carbutler.modle;

import java.io.Serializable;

public class CarModleThree implements Serializable {
	private static final long serialVersionUID = 19L;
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
