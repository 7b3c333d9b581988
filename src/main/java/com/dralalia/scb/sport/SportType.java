/*
 * Gives each of the three sports a fixed feed element name and a numeric code, 0 for NFL, 1 for
 * NHL and 2 for MLB.
 */
package com.dralalia.scb.sport;

public enum SportType implements FeedElement
{
	NFL(0)
	{
		public String getFeedElement()
		{
			return "NflScores";
		}
	},
	NHL(1)
	{
		public String getFeedElement()
		{
			return "NhlScores";
		}
	},
	MLB(2)
	{
		public String getFeedElement()
		{
			return "MlbScores";
		}
	};
	
	private int code;

	private SportType(int c) {
		code = c;
	}

	public int getSportType() {
		return code;
	}
}
