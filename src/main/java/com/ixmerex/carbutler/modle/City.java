/*
 * Plain bean for one named row of the A-Z lists: getters and setters only, with no checks, so
 * unset fields stay null.
 */
package com.ixmerex.carbutler.modle;

/**
 * One row of the sticky A-Z list: a city (CitySelectActivity) or a car brand with its logo
 * (CarModelActivity). Photo stays null for cities, which hides the logo.
 */
public class City {

	private String Name; // 名称
	private String Photo; // 图片地址

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getPhoto() {
		return Photo;
	}

	public void setPhoto(String photo) {
		Photo = photo;
	}
}
