/*
 * Holds the eleven values of a sign-up form, set once in the constructor and only read back
 * through getters.
 */
package com.dralalia.scb.user;

/**
 * The details of a new account, sent by UserManager.Request.Register.
 */
public class Registration {

	/**
	 * There are no setters, so a Registration keeps the values it was built with.
	 */
	private String fullName, screenName, emailAddress, password, city, state, country, zipCode, referredBy;
	private boolean showHometown, subscribe;

	/**
	 * Arguments are stored as given, with no checks or trimming; nine strings come before the two
	 * booleans, and callers must pass them in this order.
	 */
	public Registration(String fullName, String screenName, String emailAddress, String password, String city,
			String state, String country, String zipCode, String referredBy, boolean showHometown, boolean subscribe) {
		this.fullName = fullName;
		this.screenName = screenName;
		this.emailAddress = emailAddress;
		this.password = password;
		this.city = city;
		this.state = state;
		this.country = country;
		this.zipCode = zipCode;
		this.referredBy = referredBy;
		this.showHometown = showHometown;
		this.subscribe = subscribe;
	}

	public String getFullName() { return fullName; }
	public String getScreenName() { return screenName; }
	public String getEmailAddress() { return emailAddress; }
	public String getPassword() { return password; }
	public String getCity() { return city; }
	public String getState() { return state; }
	public String getCountry() { return country; }
	public String getZipCode() { return zipCode; }
	public String getReferredBy() { return referredBy; }
	/**
	 * These boolean getters use the get prefix, not is.
	 */
	public boolean getShowHometown() { return showHometown; }
	public boolean getSubscribe() { return subscribe; }
}
