/*
 * Declares one callback through which an implementer receives a user's posts count length as an
 * int.
 */
package com.ixmerex.carbutler.interfaces;

public interface UserInterface {
	public void setUserPostsCountLength(int userPostsCountLength);
}
