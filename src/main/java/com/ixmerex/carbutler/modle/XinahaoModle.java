/*
 * Plain bean for one city's restriction on one day. It is Serializable so that a whole instance
 * can travel in an Intent, and it has accessors only, so unset fields stay null.
 */
package com.ixmerex.carbutler.modle;

import java.io.Serializable;
import java.util.List;

/**
 * Today's traffic restriction of a city (限号), from vehiclelimit/query. Serializable: it goes to
 * XianhaoDataActivity as an Intent extra.
 */
public class XinahaoModle implements Serializable {

	/**
	 * A fixed id keeps serialized instances readable across compatible edits of the class, instead
	 * of the id changing with them.
	 */
	private static final long serialVersionUID = 41L;

	private String Cityname; // 城市名称
	private String Date; // 日期
	private String Week; // 星期
	/**
	 * Serializing the whole object needs the list held here to be a serializable implementation,
	 * such as ArrayList, or writing the extra fails.
	 */
	private List<String> Time; // 限行时间
	private String Area; // 限行区域
	private String Summary; // 说明
	private String Numberrule; // 尾号规则
	/**
	 * Number and Numberrule are kept as text; nothing here parses them.
	 */
	private String Number; // 限行尾号

	public String getCityname() {
		return Cityname;
	}

	public void setCityname(String cityname) {
		Cityname = cityname;
	}

	public String getDate() {
		return Date;
	}

	public void setDate(String date) {
		Date = date;
	}

	public String getWeek() {
		return Week;
	}

	public void setWeek(String week) {
		Week = week;
	}

	public List<String> getTime() {
		return Time;
	}

	public void setTime(List<String> time) {
		Time = time;
	}

	public String getArea() {
		return Area;
	}

	public void setArea(String area) {
		Area = area;
	}

	public String getSummary() {
		return Summary;
	}

	public void setSummary(String summary) {
		Summary = summary;
	}

	public String getNumberrule() {
		return Numberrule;
	}

	public void setNumberrule(String numberrule) {
		Numberrule = numberrule;
	}

	public String getNumber() {
		return Number;
	}

	public void setNumber(String number) {
		Number = number;
	}
}
