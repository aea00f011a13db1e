/*
 * Holds the signed-in user's basic profile behind one lazily created shared instance. Most getters
 * and setters skip the fields and go straight to a key-value store through a new MyAndroidUtil on
 * the application instance. Those values therefore outlive this object and are shared with any
 * code using the same keys. LastTime and CreateTime live only in fields, and setUserName also
 * writes its field, while getUserName reads only the store.
 */
package com.ixmerex.carbutler.modle;

import com.ixmerex.carbutler.app.CarButlerApplication;
import com.ixmerex.carbutler.utlis.MyAndroidUtil;

/**用户的基本信息**/
public class UserBaseInfo {
	private String UserId;
	private String Photo;
	private Boolean LoginCheck;
	private String TravelTime;
	private String DriveTime;
	private String UserName;
	private int Authority; /*权限*/
	private String Password;
	private String CreateTime;
	private String LastTime;
	private int Grade; /*用户等级*/
	private String LoginName;
	/**
	 * Holder for the shared instance; it stays null until getInstance first runs.
	 */
	private static UserBaseInfo baseInfo;

	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static UserBaseInfo getInstance(){  
        if(baseInfo==null){  
            baseInfo = new UserBaseInfo();  
        }  
        return baseInfo;  
    }  
	/**
	 * Login name uses the "phonenumber" key; getter and setter must keep the same key string or
	 * stored values stop being found.
	 */
	public String getLoginName() {
		return new MyAndroidUtil().getUserInforString(
				CarButlerApplication.getInstance(), "phonenumber");
	}

	public void setLoginName(String loginName) {
		new MyAndroidUtil().setUserInforString(
				CarButlerApplication.getInstance(), loginName, "phonenumber");
	}

	public int getGrade() {
		return new MyAndroidUtil().getUserInforInt(
				CarButlerApplication.getInstance(), "Grade");
	}

	public void setGrade(int grade) {
		new MyAndroidUtil().setUserInforInt(
				CarButlerApplication.getInstance(), grade, "Grade");
	}

	/**
	 * Kept only in this field, so unlike the stored values it is gone when the process ends.
	 */
	public String getLastTime() {
		return LastTime;
	}

	public void setLastTime(String lastTime) {
		LastTime = lastTime;
	}

	public String getPassword() {
		return new MyAndroidUtil().getUserInforString(
				CarButlerApplication.getInstance(), "password");
	}

	public void setPassword(String password) {
		new MyAndroidUtil().setUserInforString(
				CarButlerApplication.getInstance(), password, "password");
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public int getAuthority() {
		return new MyAndroidUtil().getUserInforInt(
				CarButlerApplication.getInstance(), "Authority");
	}

	public void setAuthority(int authority) {
		new MyAndroidUtil().setUserInforInt(
				CarButlerApplication.getInstance(), authority, "Authority");
	}

	public String getUserName() {
		return new MyAndroidUtil().getUserInforString(
				CarButlerApplication.getInstance(), "name");
	}

	/**
	 * Writes both the field and the "name" key, but getUserName reads only the key, so the field
	 * never feeds a result.
	 */
	public void setUserName(String userName) {
		UserName = userName;
		new MyAndroidUtil().setUserInforString(
				CarButlerApplication.getInstance(), userName, "name");
	}

	public String getDriveTime() {
		return new MyAndroidUtil().getUserInforString(
				CarButlerApplication.getInstance(), "DriveTime");
	}

	public void setDriveTime(String driveTime) {
		new MyAndroidUtil().setUserInforString(
				CarButlerApplication.getInstance(), driveTime, "DriveTime");
	}

	public String getUserId() {
		return new MyAndroidUtil().getUserInforString(
				CarButlerApplication.getInstance(), "userid");
	}

	public void setUserId(String userId) {
		new MyAndroidUtil().setUserInforString(
				CarButlerApplication.getInstance(), userId, "userid");
	}

	/**
	 * Photo uses the "phono" key in both directions.
	 */
	public String getPhoto() {
		return new MyAndroidUtil().getUserInforString(
				CarButlerApplication.getInstance(), "phono");
	}

	public void setPhoto(String photo) {
		new MyAndroidUtil().setUserInforString(
				CarButlerApplication.getInstance(), photo, "phono");
	}

	public String getTravelTime() {
		return new MyAndroidUtil().getUserInforString(
				CarButlerApplication.getInstance(), "TravelTime");
	}
	public void setTravelTime(String travelTime) {
		new MyAndroidUtil().setUserInforString(
				CarButlerApplication.getInstance(), travelTime, "TravelTime");
	}

	/**
	 * Returns a boxed Boolean, handed back as the store gives it under the "login" key.
	 */
	public Boolean getLoginCheck() {
		return new MyAndroidUtil().getUserInforBoolean(
				CarButlerApplication.getInstance(), "login");
	}

	public void setLoginCheck(Boolean loginCheck) {
		new MyAndroidUtil().setUserInforBoolean(
				CarButlerApplication.getInstance(), loginCheck, "login");
	}
}
