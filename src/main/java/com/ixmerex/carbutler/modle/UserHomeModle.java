/*
 * Serializable data for a user's home page: profile fields, follow and fan counts, follow state,
 * viewer relation code, a total post count, a row number and that user's posts. All accessors are
 * plain field reads and writes.
 */
package com.ixmerex.carbutler.modle;

import java.io.Serializable;
import java.util.List;

public class UserHomeModle implements Serializable{  /**用户主页**/

	private static final long serialVersionUID = 5L;

	/**
	 * Kept apart from UserPost, so it can differ from the list's size; nothing here derives one
	 * from the other.
	 */
	private int CountLength;// 用户发表的帖子总行数
	private int Grade; //等级
	private String UserName;      //用户名
	private String UserId;        //用户标识
	private String Photo;         //用户头像
	private int FollowIdent ;    // 1-已关注 	2-未关注
	private int UserCompetence;   //1-被访问用户及访问用户均为自己 2-被访问用户及访问用户均非自己
	private int FollowCount;      //关注数量
	private int FansCount;      //粉丝数量
	/**
	 * Set and read as given; no other field is computed from it.
	 */
	private int RowNumber;
	/**
	 * Package-private and kept by reference, so same-package code can replace it without the
	 * setter.
	 */
	List<PostsModle> UserPost;  
	
	
	public List<PostsModle> getUserPost() {
		return UserPost;
	}

	public void setUserPost(List<PostsModle> userPost) {
		UserPost = userPost;
	}

	public int getCountLength() {
		return CountLength;
	}

	public void setCountLength(int countLength) {
		CountLength = countLength;
	}

	public int getGrade() {
		return Grade;
	}

	public void setGrade(int grade) {
		Grade = grade;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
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

	public int getFollowIdent() {
		return FollowIdent;
	}

	public void setFollowIdent(int followIdent) {
		FollowIdent = followIdent;
	}

	public int getUserCompetence() {
		return UserCompetence;
	}

	public void setUserCompetence(int userCompetence) {
		UserCompetence = userCompetence;
	}

	public int getFansCount() {
		return FansCount;
	}

	public void setFansCount(int fansCount) {
		FansCount = fansCount;
	}

	public int getRowNumber() {
		return RowNumber;
	}

	public void setRowNumber(int rowNumber) {
		RowNumber = rowNumber;
	}

	public int getFollowCount() {
		return FollowCount;
	}

	public void setFollowCount(int followCount) {
		FollowCount = followCount;
	}
}
