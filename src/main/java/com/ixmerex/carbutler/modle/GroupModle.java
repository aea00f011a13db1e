/*
 * Serializable record for one community group as the client shows it: names, photo, creator
 * fields, member count, pin flag, join state and type. Every accessor touches only its own field,
 * so coded ints such as JoinState and GroupTypeId are stored without any range check.
 */
package com.ixmerex.carbutler.modle;

import java.io.Serializable;

public class GroupModle implements Serializable{ /**热门组**/


	/**
	 * Fixed explicitly; changing it makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -7620435178023928252L;

	private int Grade;    //用户等级
	private String UserName;//用户名
	private String UserPhoto; //用户头像
	private String GroupTypeName; //组名	1-根据城市，2-根据品牌
	private int JoinState; //加入状态	1-已加入，2-未加入
	private String GroupName;
	/**
	 * Creation time is a raw string and is not parsed here.
	 */
	private String CreateTime;
	private String UserId;
	/**
	 * GroupId names this group; GroupTypeId below is a separate int for its type, and nothing ties
	 * the two together.
	 */
	private int GroupId;  
	private int GroupTypeId;  //组ID	
	private int UserNumber; //成员人数	
	private String Photo; //头像
	/**
	 * Pin flag kept as a plain int; its meaning comes from whoever fills it.
	 */
	private int Stick;    //置顶
	private String GroupContent; //组内容
	
	
	public int getStick() {
		return Stick;
	}
	public void setStick(int stick) {
		Stick = stick;
	}
	public String getUserName() {
		return UserName;
	}
	public String getGroupContent() {
		return GroupContent;
	}
	public void setGroupContent(String groupContent) {
		GroupContent = groupContent;
	}
	public int getGrade() {
		return Grade;
	}
	public void setGrade(int grade) {
		Grade = grade;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public String getUserPhoto() {
		return UserPhoto;
	}
	public void setUserPhoto(String userPhoto) {
		UserPhoto = userPhoto;
	}
	public String getGroupTypeName() {
		return GroupTypeName;
	}
	public void setGroupTypeName(String groupTypeName) {
		GroupTypeName = groupTypeName;
	}
	public String getGroupName() {
		return GroupName;
	}
	public void setGroupName(String groupName) {
		GroupName = groupName;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public String getUserId() {
		return UserId;
	}
	public void setUserId(String userId) {
		UserId = userId;
	}
	public int getUserNumber() {
		return UserNumber;
	}
	public void setUserNumber(int userNumber) {
		UserNumber = userNumber;
	}
	public String getPhoto() {
		return Photo;
	}
	public void setPhoto(String photo) {
		Photo = photo;
	}
	public int getGroupId() {
		return GroupId;
	}
	public void setGroupId(int groupId) {
		GroupId = groupId;
	}
	public int getGroupTypeId() {
		return GroupTypeId;
	}
	public void setGroupTypeId(int groupTypeId) {
		GroupTypeId = groupTypeId;
	}
	public int getJoinState() {
		return JoinState;
	}
	public void setJoinState(int joinState) {
		JoinState = joinState;
	}
}
