/*
 * Holds the groups of one type: a type name and id, a CountLength total and a GroupModle list.
 */
package com.ixmerex.carbutler.modle;

import java.util.List;

public class GroupStorModle {

	/**
	 * Package-private, like group below, so same-package code can set these directly.
	 */
	String GroupTypeName;// 组名
	int GroupTypeId; // 组类型标识 1-根据所在城市，2-根据品牌
	/**
	 * Set apart from group, so nothing keeps it equal to that list's size.
	 */
	private int CountLength; // 总行数

	public int getCountLength() {
		return CountLength;
	}

	public void setCountLength(int countLength) {
		CountLength = countLength;
	}

	public String getGroupTypeName() {
		return GroupTypeName;
	}

	public void setGroupTypeName(String groupTypeName) {
		GroupTypeName = groupTypeName;
	}

	public int getGroupTypeId() {
		return GroupTypeId;
	}

	public void setGroupTypeId(int groupTypeId) {
		GroupTypeId = groupTypeId;
	}

	List<GroupModle> group;

	public List<GroupModle> getGroup() {
		return group;
	}

	public void setGroup(List<GroupModle> group) {
		this.group = group;
	}

}
