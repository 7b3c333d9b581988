/*
 * Holds an interview's title and content, which stay null until deserializeJson copies them from
 * the JSON's Title and Content fields.
 */
package com.dralalia.scb.interview;

import com.google.gson.JsonObject;
import com.ralmenix.android.utils.Utility;

public class Interview
{
	private String title;
	private String content;

	public String getTitle()
	{
		return title;
	}

	public String getContent()
	{
		return content;
	}

	public void deserializeJson(JsonObject json) {
		title = Utility.JsonUtils.getValueFromJsonAsString(json, "Title");
	    content = Utility.JsonUtils.getValueFromJsonAsString(json, "Content");
    }
}
