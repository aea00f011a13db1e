/*
 * Plain bean pairing a city's code with its display name. It has accessors only, and unset fields
 * stay null.
 */
package com.ixmerex.carbutler.modle;

/**
 * A city that has traffic restrictions, from vehiclelimit/city.
 */
public class JisuCityModle {

	private String City; // 城市代码 (拼音)
	private String Cityname; // 城市名称

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		City = city;
	}

	public String getCityname() {
		return Cityname;
	}

	public void setCityname(String cityname) {
		Cityname = cityname;
	}
}
