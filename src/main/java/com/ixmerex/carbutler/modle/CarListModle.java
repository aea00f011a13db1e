/*
 * Plain, non-serializable record for one car in a list. It mixes catalog names, per-vehicle
 * details such as plate, engine model and mileage, and owner and date strings. Every accessor only
 * reads or writes its own field, so no value is checked, converted or derived from another.
 */
package com.ixmerex.carbutler.modle;

public class CarListModle {
	private String Photo;
	private int CarId;  /*车子的id*/
	private String CarName3; /*1级车名称*/
	private String EngineNumber; /*发动机型号*/
	private String CarName2;
	private String CarName1;
	/**
	 * Held as a String here, unlike the int CarTypeId in CarBrandModle and CarModleThree, so
	 * comparing the two needs a conversion.
	 */
	private String CarTypeId;
	private String CarName;
	/**
	 * Both date fields stay raw strings; no parsing or format rule is applied in this class.
	 */
	private String InseuranceData; /*投保日期*/
	private String LssuingData; /*购买日期*/
	private String UserId;
	/**
	 * An int, so it holds whole kilometres only.
	 */
	private int TravelKM;   //行驶公里
	/**
	 * Ident and CarId are separate int fields; setting one never changes the other.
	 */
	private int Ident;  //车辆id
	private String CarNumber;  //车牌号

	
	public int getIdent() {
		return Ident;
	}
	public void setIdent(int ident) {
		Ident = ident;
	}
	public String getCarNumber() {
		return CarNumber;
	}
	public void setCarNumber(String carNumber) {
		CarNumber = carNumber;
	}
	public int getTravelKM() {
		return TravelKM;
	}
	public void setTravelKM(int travelKM) {
		TravelKM = travelKM;
	}
	public String getUserId() {
		return UserId;
	}
	public void setUserId(String userId) {
		UserId = userId;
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
	public int getCarId() {
		return CarId;
	}
	public void setCarId(int carId) {
		CarId = carId;
	}
	public String getCarName3() {
		return CarName3;
	}
	public void setCarName3(String carName3) {
		CarName3 = carName3;
	}
	public String getEngineNumber() {
		return EngineNumber;
	}
	public void setEngineNumber(String engineNumber) {
		EngineNumber = engineNumber;
	}
	public String getCarName2() {
		return CarName2;
	}
	public void setCarName2(String carName2) {
		CarName2 = carName2;
	}
	public String getCarName1() {
		return CarName1;
	}
	public void setCarName1(String carName1) {
		CarName1 = carName1;
	}
	public String getCarTypeId() {
		return CarTypeId;
	}
	public void setCarTypeId(String carTypeId) {
		CarTypeId = carTypeId;
	}
	public String getInseuranceData() {
		return InseuranceData;
	}
	public void setInseuranceData(String inseuranceData) {
		InseuranceData = inseuranceData;
	}
	public String getLssuingData() {
		return LssuingData;
	}
	public void setLssuingData(String lssuingData) {
		LssuingData = lssuingData;
	}
}
