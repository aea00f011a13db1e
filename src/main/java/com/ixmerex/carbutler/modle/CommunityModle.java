/*
 * Serializable bundle of one GroupModle and its list of PostsModle posts; both references are
 * stored and returned as given.
 */
package com.ixmerex.carbutler.modle;

import java.io.Serializable;
import java.util.List;

public class CommunityModle implements Serializable {

	private static final long serialVersionUID = 2L;

	private GroupModle GroupMessage;
	public GroupModle getGroupMessage() {
		return GroupMessage;
	}
	public List<PostsModle> getPost() {
		return post;
	}
	public void setPost(List<PostsModle> post) {
		this.post = post;
	}
	public void setGroupMessage(GroupModle groupMessage) {
		GroupMessage = groupMessage;
	}
	/**
	 * Static, so it returns the class constant without needing an instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	private List<PostsModle> post;
	

}
