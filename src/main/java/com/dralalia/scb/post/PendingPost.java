/*
 * Holds a post that has been composed but is not yet a Post: the author id, the text, the ids of
 * the post being answered, of its author and of its thread's root post, an attached image id and a
 * feed id. It is a plain serializable bean. Every field starts null, and each setter stores its
 * argument as given, so no field is checked or required before the object is passed on.
 */
package com.dralalia.scb.post;

import java.io.Serializable;

public class PendingPost implements Serializable
{

	/**
	 * Fixed version id, so Java serialization keeps accepting saved instances as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 7034092673432162049L;
	private String PostedById;
	private String Text;
	private String InReplyToPostId;
	private String InReplyToPostedById;
	private String InReplyToRootPostId;
	private String AttachedImageId;
	
	private String feedId = null;

	public void setPostedById(String _postedById)
	{
		this.PostedById = _postedById;
	}

	public String getPostedById()
	{
		return this.PostedById;
	}

	public void setText(String _text)
	{
		this.Text = _text;
	}

	public String getText()
	{
		return this.Text;
	}

	public void setInReplyToPostId(String _inReplyToPostId)
	{
		this.InReplyToPostId = _inReplyToPostId;
	}

	public String getInReplyToPostId()
	{
		return this.InReplyToPostId;
	}

	public void setInReplyToPostedById(String _inReplyToPostedById)
	{
		this.InReplyToPostedById = _inReplyToPostedById;
	}

	public String getInReplyToPostedById()
	{
		return this.InReplyToPostedById;
	}

	public void setInReplyToRootPostId(String _inReplyToRootPostId)
	{
		this.InReplyToRootPostId = _inReplyToRootPostId;
	}

	public String getInReplyToRootPostId()
	{
		return this.InReplyToRootPostId;
	}

	public String getAttachedImageId() {
		return AttachedImageId;
	}

	public void setAttachedImageId(String value) {
		AttachedImageId = value;
	}

	public String getFeedId()
	{
		return feedId;
	}

	public void setFeedId(String feedId)
	{
		this.feedId = feedId;
	}
}
