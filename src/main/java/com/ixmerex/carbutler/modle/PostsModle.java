/*
 * Serializable record for one post: ids for the post, its group and author, the author's name and
 * photo, title, body, creation time, a list of photo strings, and like and comment counts. Every
 * accessor only reads or writes its field, so counts are stored as given and never worked out from
 * other data.
 */
package com.ixmerex.carbutler.modle;

import java.io.Serializable;
import java.util.List;

public class PostsModle implements Serializable{

	private static final long serialVersionUID = 1L;

	private int PostId; // 帖子标识

	private int GroupId; // 组编号

	/**
	 * UserId is a String while PostId and GroupId are ints, matching the String UserId in
	 * GroupModle and UserHomeModle.
	 */
	private String UserId; // 用户Id

	private String UserName; // 用户名字

	private String PostTitle; // 帖子标题

	private String Content; // 帖子正文内容

	public String getUserPhoto() {
		return UserPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		UserPhoto = userPhoto;
	}

	public List<String> getPhoto() {
		return Photo;
	}

	public void setPhoto(List<String> photo) {
		Photo = photo;
	}

	/**
	 * Post images are a list of strings, while the author's UserPhoto is a single string; the list
	 * is kept by reference.
	 */
	private List<String> Photo;
	private String UserPhoto;

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	private String CreateTime; // 发表时间

	public String getPostTitle() {
		return PostTitle;
	}

	public void setPostTitle(String postTitle) {
		PostTitle = postTitle;
	}

	public int getPraisedNumber() {
		return PraisedNumber;
	}

	public void setPraisedNumber(int praisedNumber) {
		PraisedNumber = praisedNumber;
	}

	private int PraisedNumber; // 赞数

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public int getCommentNumber() {
		return CommentNumber;
	}

	public void setCommentNumber(int commentNumber) {
		CommentNumber = commentNumber;
	}

	private int CommentNumber;

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public int getPostId() {
		return PostId;
	}

	public void setPostId(int postId) {
		PostId = postId;
	}

	public int getGroupId() {
		return GroupId;
	}

	public void setGroupId(int groupId) {
		GroupId = groupId;
	}

}
