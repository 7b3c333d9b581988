/*
 * Holds a post's text, empty by default, and a poster name, with read-only getters.
 */
package com.dralalia.scb.post;

public class PostListItem {
	
	private String _text = "";
	public String getText() { return _text;	}
	
	private String _postedByUserFillName;
	public String getPostedByUserFillName() { return _postedByUserFillName; }
	
}
