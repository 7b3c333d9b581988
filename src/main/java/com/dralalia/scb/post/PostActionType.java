/*
 * Lists the kinds of action taken on a post, each with a fixed integer code that getPostActionType
 * returns.
 */
package com.dralalia.scb.post;

public enum PostActionType {
	None(0),
	RepliedTo(1);
	
	private int code;
	
	private PostActionType(int c) {
		code = c;
	}
	
	public int getPostActionType()
	{
		return code;
	}
}
