/*
 * Plain bean for one comment under a post, holding both sides of an exchange. One side is the
 * commenter's identity, avatar and grade; the other is the user answered, for a reply. It has
 * accessors only and no checks, so unset numbers stay 0 and unset texts stay null.
 */
package com.ixmerex.carbutler.modle;

import java.util.List;

/**
 * A comment on a post (回复). Comment* describe the commenter; UserId and UserName the user
 * replied to.
 */
public class PostsReplyModle {

	/**
	 * ID identifies this comment itself, while PostId names the post it belongs to.
	 */
	private int ID; // 评论标识
	private int PostId; // 帖子标识
	private String CommentUserId; // 评论者标识
	private String CommentUserName; // 评论者
	private String CommentPhoto; // 评论者头像
	private int CommentGrade; // 评论者等级
	private String UserId; // 被回复用户标识
	private String UserName; // 被回复用户
	private int Mark; // 0 = 评论帖子, 其他 = 回复用户
	private String Content; // 内容
	private String CreateTime; // 评论时间
	private List<String> Photo; // 图片
	private int PraisedNumber; // 赞数

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public int getPostId() {
		return PostId;
	}

	public void setPostId(int postId) {
		PostId = postId;
	}

	public String getCommentUserId() {
		return CommentUserId;
	}

	public void setCommentUserId(String commentUserId) {
		CommentUserId = commentUserId;
	}

	public String getCommentUserName() {
		return CommentUserName;
	}

	public void setCommentUserName(String commentUserName) {
		CommentUserName = commentUserName;
	}

	public String getCommentPhoto() {
		return CommentPhoto;
	}

	public void setCommentPhoto(String commentPhoto) {
		CommentPhoto = commentPhoto;
	}

	public int getCommentGrade() {
		return CommentGrade;
	}

	public void setCommentGrade(int commentGrade) {
		CommentGrade = commentGrade;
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

	/**
	 * Callers tell a comment on the post from a reply to a user by whether this is 0; an unset
	 * Mark reads 0, so it counts as a comment on the post.
	 */
	public int getMark() {
		return Mark;
	}

	public void setMark(int mark) {
		Mark = mark;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	/**
	 * Returns the very list that was set, or null when none was; callers must check before
	 * iterating.
	 */
	public List<String> getPhoto() {
		return Photo;
	}

	public void setPhoto(List<String> photo) {
		Photo = photo;
	}

	public int getPraisedNumber() {
		return PraisedNumber;
	}

	public void setPraisedNumber(int praisedNumber) {
		PraisedNumber = praisedNumber;
	}
}
