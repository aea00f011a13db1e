/*
 * Serializable car brand bean with CarTypeId kept as a String, unlike the int id in CarBrandModle
 * and CarModleThree; its accessors only copy values in and out.
 */
package com.ixmerex.carbutler.modle;

import java.io.Serializable;

public class CarModle implements Serializable {
	private static final long serialVersionUID = 22L;
	private String CarTypeId;
	private String Photo;
	private String CarName; /* 车品牌名称 */

	public String getCarTypeId() {
		return CarTypeId;
	}

	public void setCarTypeId(String carTypeId) {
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
