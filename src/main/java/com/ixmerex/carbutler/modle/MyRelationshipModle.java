/*
 * Plain bean for one user row in the relationship lists. It carries an Id for the relationship
 * itself, separate from the user's UserId, along with the user's name, avatar, grade and counts.
 * It has accessors only and no checks, so unset numbers stay 0 and unset texts stay null.
 */
package com.ixmerex.carbutler.modle;

/**
 * A user in my follows, fans or blacklist (我的关注/粉丝/拉黑).
 */
public class MyRelationshipModle {

	private int Id; // 关系标识
	private String UserId; // 用户标识
	private String UserName; // 用户名
	private String Photo; // 用户头像
	private int Grade; // 等级
	private int FollowNumber; // 粉丝数量
	private int PostNumber; // 帖子数量

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getPhoto() {
		return Photo;
	}

	public void setPhoto(String photo) {
		Photo = photo;
	}

	public int getGrade() {
		return Grade;
	}

	public void setGrade(int grade) {
		Grade = grade;
	}

	public int getFollowNumber() {
		return FollowNumber;
	}

	public void setFollowNumber(int followNumber) {
		FollowNumber = followNumber;
	}

	public int getPostNumber() {
		return PostNumber;
	}

	public void setPostNumber(int postNumber) {
		PostNumber = postNumber;
	}
}
