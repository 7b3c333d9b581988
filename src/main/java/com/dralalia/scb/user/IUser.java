/*
 * A read-only view of a user that both ShortUser and User implement, covering identity, names,
 * level, avatar URL and the follow and block lists.
 */
package com.dralalia.scb.user;

import java.util.ArrayList;

public interface IUser 
{
	String getUserId();
	UserType getUserType();
	String getFullName();
	String getScreenName();
	String getAvatarImageURL();
	ArrayList<ShortUser> getUsersIAmFollowing();
	ArrayList<ShortUser> getUsersIAmBlocking();
	ArrayList<ShortUser> getUsersFollowingMe();
	String getLevel();
}
