/*
 * Plain bean for one violation of a car: where, what and when, the fine, the points, and whether
 * it was handled. It has accessors only, so unset numbers stay 0, which State reads as not
 * handled.
 */
package com.ixmerex.carbutler.modle;

/**
 * A traffic violation of a car (违章).
 */
public class ViolaterRgulationsModle {

	private int Id; // 违章标识
	private int CarId; // 车辆标识
	private String Address; // 违章地点
	private String Content; // 违章内容
	/**
	 * Kept as the text received; nothing here parses or checks it.
	 */
	private String IllegalTime; // 违章时间
	/**
	 * Price and Score are whole numbers with no unit or range applied here.
	 */
	private int Price; // 罚款
	private int Score; // 扣分
	private int State; // 处理状态, 0 = 未处理

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public int getCarId() {
		return CarId;
	}

	public void setCarId(int carId) {
		CarId = carId;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getIllegalTime() {
		return IllegalTime;
	}

	public void setIllegalTime(String illegalTime) {
		IllegalTime = illegalTime;
	}

	public int getPrice() {
		return Price;
	}

	public void setPrice(int price) {
		Price = price;
	}

	public int getScore() {
		return Score;
	}

	public void setScore(int score) {
		Score = score;
	}

	public int getState() {
		return State;
	}

	public void setState(int state) {
		State = state;
	}
}
