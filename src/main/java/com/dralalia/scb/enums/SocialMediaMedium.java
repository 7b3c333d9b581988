/*
 * Gives each social network an integer code: Invalid 0, Facebook 1, Twitter 2.
 */
package com.dralalia.scb.enums;

public enum SocialMediaMedium {
	Invalid(0),
	Facebook(1),
	Twitter(2);
	
    private int code;

    SocialMediaMedium(int c) {
        code = c;
    }

    public int getSocialMediaMedium() {
        return code;
    }
}
