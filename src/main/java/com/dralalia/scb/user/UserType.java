/*
 * Seven user kinds with codes 0 to 6, and JSON type strings must match these constant names
 * exactly.
 */
package com.dralalia.scb.user;

	public enum UserType
	{
		Invalid(0),
		Standard(1),
		Celebrity(2),
		Athlete(3),
		Admin(4),
		Blogger(5),
		Media(6);
		
		private int code;
		
		private UserType(int c) {
			code = c;
		}
		
		public int getUserType() {
			return code;
		}
	}
