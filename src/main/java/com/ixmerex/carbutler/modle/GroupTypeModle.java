/*
 * Pairs a group type's int id with its display name; the accessors only read and write the two
 * fields, with no check on the id's value.
 */
package com.ixmerex.carbutler.modle;

public class GroupTypeModle {

	private int GroupTypeId; // 组类型标识 1-根据所在城市，2-根据品牌

	private String GroupTypeName; // 组类型名称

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

}
