/*
 * Declares one callback, setGroupID, through which an implementer receives a group id as an int.
 */
package com.ixmerex.carbutler.interfaces;

public interface GroupInterface {
	public void setGroupID(int id);
}
