/*
 * Holds a full user account record, built either from an id alone or from a JSON object whose keys
 * match the field names, minus one leading underscore. Follow and block relations are kept twice:
 * as lists returned by the getters and as maps keyed by user id. The add and remove methods change
 * both together, and the is-checks read only the maps. The JSON constructor fills the lists
 * through those same add methods, so entries with a repeated id are dropped. Equality and hashing
 * rest on UserId alone.
 */
package com.dralalia.scb.user;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dralalia.scb.enums.SubscriptionStatus;
import com.dralalia.scb.utils.Utility;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class User implements IUser, Serializable, Cloneable {

	private static final long serialVersionUID = -7964462353159306449L;
	private String UserId;
	private int PostsMadeCount;
	private int PostsLikedCount;
	private UserType _Type;
	private String ScreenName;
	private String FullName;
	private String Description;
	private String City;
	private String State;
	private String Country;
	private String ZipCode;
	/**
	 * Date, SubscriptionStatus and HashMap fields match no type check in the JSON constructor, so
	 * they are never read from JSON and stay at their initial values there.
	 */
	private Date SignUpDate;
	private String EmailAddress;
	private String Password;
	private String Level;
	private int Points;
	private SubscriptionStatus SubscriptionStatus;

	/**
	 * FollowingUsers holds who this user follows (getUsersIAmFollowing) and UsersFollowing holds
	 * who follows this user (getUsersFollowingMe). BlockingUsers and UsersBlocking pair the same
	 * way.
	 */
	private ArrayList<ShortUser> FollowingUsers = new ArrayList<ShortUser>();
	private ArrayList<ShortUser> UsersFollowing = new ArrayList<ShortUser>();
	private ArrayList<ShortUser> BlockingUsers = new ArrayList<ShortUser>();
	private ArrayList<ShortUser> UsersBlocking = new ArrayList<ShortUser>();

	/**
	 * Each map mirrors the list with the same base name, keyed by user id. Changes made straight
	 * to a returned list do not reach its map, so isFollowing and isBlocking would not see them.
	 */
	protected HashMap<String, ShortUser> FollowingUsersHashed = new HashMap<String, ShortUser>();
	protected HashMap<String, ShortUser> UsersFollowingHashed = new HashMap<String, ShortUser>();
	protected HashMap<String, ShortUser> BlockingUsersHashed = new HashMap<String, ShortUser>();
	protected HashMap<String, ShortUser> UsersBlockingHashed = new HashMap<String, ShortUser>();

	private boolean UseProfanityFilter;
	private boolean ShowHometown;

	private boolean EmailAddressVerified = false;
	private boolean DisplayEmailInProfile = false;
	private boolean realTimeUpdates = false;
	private boolean SendNotificationEmails = false;
	/**
	 * The only flag that starts true, and it stays true when the JSON key is absent or null.
	 */
	private boolean SubscribeToNewsletters = true;

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		this.UserId = userId;
	}

	public UserType getUserType() {
		return _Type;
	}

	public void setUserType(UserType type) {
		this._Type = type;
	}

	public String getScreenName() {
		return ScreenName;
	}

	public void setScreenName(String screenName) {
		this.ScreenName = screenName;
	}

	public String getFullName() {
		return FullName;
	}

	public void setFullName(String fullName) {
		this.FullName = fullName;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		this.Description = description;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		this.City = city;
	}

	public String getState() {
		return State;
	}

	public void setState(String state) {
		this.State = state;
	}

	public String getCountry() {
		return Country;
	}

	public void setCountry(String country) {
		this.Country = country;
	}

	public String getZipCode() {
		return ZipCode;
	}

	public void setZipCode(String zipCode) {
		this.ZipCode = zipCode;
	}

	public String getAvatarImageURL() {
		return Utility.getUserAvatarImageURL(UserId);
	}

	/**
	 * Sets each declared field from the JSON key of the same name if the value is non-null and of
	 * a supported type. A failure on one field is printed and skipped. Unlike ShortUser, it has no
	 * "Id" fallback, so UserId stays null when "UserId" is absent.
	 */
	public User(JsonObject obj) {
			// getClass() returns the runtime class, so for a subclass instance only that
			// subclass's own declared fields are read.
			Field[] flds = this.getClass().getDeclaredFields();
			for (int i = 0; i < flds.length; i++) {
				try {
				String fieldName = flds[i].getName();
				String jsonName;
				if (fieldName.startsWith("_"))
					jsonName = fieldName.replaceFirst("_", "");
				else
					jsonName = fieldName;

				if (obj.has(jsonName)) {
					JsonElement el = obj.get(jsonName);
					if (!el.isJsonNull()) {
						// The declared type picks the Gson accessor. An unknown Type string makes
						// valueOf throw, which leaves _Type null.
						if (flds[i].getType() == String.class)
							flds[i].set(this, el.getAsString());
						else if (flds[i].getType() == double.class)
							flds[i].set(this, el.getAsDouble());
						else if (flds[i].getType() == long.class)
							flds[i].set(this, el.getAsLong());
						else if (flds[i].getType() == int.class)
							flds[i].set(this, el.getAsInt());
						else if (flds[i].getType() == boolean.class)
							flds[i].set(this, el.getAsBoolean());
						else if (flds[i].getType() == UserType.class)
							flds[i].set(this, UserType.valueOf(el.getAsString()));
						else if (flds[i].getType() == ArrayList.class) {
							// Each element must be a JSON object. Any other shape ends this list
							// through the catch below.
							JsonArray arr = el.getAsJsonArray();
							// List entries added before a failing element stay in place, together
							// with their map entries.
							for (int j = 0; j < arr.size(); j++) {
								JsonElement temp = arr.get(j);
								// Each element becomes a ShortUser, which falls back to the "Id"
								// key. For example, [{"UserId":"a"},{"Id":"a"}] gives two records
								// with id "a", and only the first is kept.
								ShortUser newUser = new ShortUser(temp.getAsJsonObject());
								// The field name picks the add method, so the list and its map are
								// filled together and checked for duplicates by id.
								if (fieldName.equals("FollowingUsers")) {
									this.addFollowingUser(newUser);
								}
								if (fieldName.equals("UsersFollowing")) {
									this.addUserFollowing(newUser);
								}
								if (fieldName.equals("BlockingUsers")) {
									this.addBlockingUser(newUser);
								}
								if (fieldName.equals("UsersBlocking")) {
									this.addUserBlocking(newUser);
								}
							}
						}
					}
				}
				} catch (Exception e) {
					// A value that does not fit its field stops only that field; the other
					// fields are still filled.
					e.printStackTrace();
				}
			}
	}

	/**
	 * Sets only the id. The lists and maps start empty and the other fields keep their initial
	 * values.
	 */
	public User(String userId) {
		this.setUserId(userId);
	}

	@Override
	public ArrayList<ShortUser> getUsersIAmFollowing() {
		return FollowingUsers;
	}

	@Override
	public ArrayList<ShortUser> getUsersFollowingMe() {
		return UsersFollowing;
	}

	@Override
	public ArrayList<ShortUser> getUsersIAmBlocking() {
		return BlockingUsers;
	}

	public ArrayList<ShortUser> getUsersBlocking() {
		return UsersBlocking;
	}

	/**
	 * Constant-time lookup by id in the map.
	 */
	public boolean isFollowing(String userId) {
		return FollowingUsersHashed.containsKey(userId);
	}

	/**
	 * containsValue scans every entry and matches with ShortUser.equals, so any record with the
	 * same id counts, not only the same object.
	 */
	public boolean isFollowing(ShortUser user) {
		return FollowingUsersHashed.containsValue(user);
	}

	/**
	 * Keeps the first record added for an id and silently ignores later ones. The same rule holds
	 * for the other three add methods.
	 */
	public void addUserFollowing(ShortUser value) {
		if (!UsersFollowingHashed.containsKey(value.getUserId())) {
			UsersFollowingHashed.put(value.getUserId(), value);
			UsersFollowing.add(value);
		}
	}

	/**
	 * ArrayList.remove(Object) finds the entry through ShortUser.equals, that is by id. An unknown
	 * id changes nothing. The other remove methods work the same way.
	 */
	public void removeUserFollowing(String value) {
		if (UsersFollowingHashed.containsKey(value)) {
			UsersFollowing.remove(UsersFollowingHashed.get(value));
			UsersFollowingHashed.remove(value);
		}
	}

	public void addUserBlocking(ShortUser value) {
		if (!UsersBlockingHashed.containsKey(value.getUserId())) {
			UsersBlockingHashed.put(value.getUserId(), value);
			UsersBlocking.add(value);
		}
	}

	public void removeUserBlocking(String value) {
		if (UsersBlockingHashed.containsKey(value)) {
			UsersBlocking.remove(UsersBlockingHashed.get(value));
			UsersBlockingHashed.remove(value);
		}
	}

	public void addBlockingUser(ShortUser value) {
		if (!BlockingUsersHashed.containsKey(value.getUserId())) {
			BlockingUsersHashed.put(value.getUserId(), value);
			BlockingUsers.add(value);
		}
	}

	public void removeBlockingUser(String value) {
		if (BlockingUsersHashed.containsKey(value)) {
			BlockingUsers.remove(BlockingUsersHashed.get(value));
			BlockingUsersHashed.remove(value);
		}
	}

	public void addFollowingUser(ShortUser value) {
		if (!FollowingUsersHashed.containsKey(value.getUserId())) {
			FollowingUsersHashed.put(value.getUserId(), value);
			FollowingUsers.add(value);
		}
	}

	public void removeFollowingUser(String value) {
		if (FollowingUsersHashed.containsKey(value)) {
			FollowingUsers.remove(FollowingUsersHashed.get(value));
			FollowingUsersHashed.remove(value);
		}
	}

	/**
	 * Checks only the users this user blocks, not the users blocking this user.
	 */
	public boolean isBlocking(String userId) {
		return BlockingUsersHashed.containsKey(userId);
	}

	public String getEmailAddress() {
		return EmailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		EmailAddress = emailAddress;
	}

	public boolean isEmailAddressVerified() {
		return EmailAddressVerified;
	}

	public void setEmailIsVerified(boolean value) {
		EmailAddressVerified = value;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String password) {
		Password = password;
	}

	public boolean getUseProfanityFilter() {
		return UseProfanityFilter;
	}

	public void setUseProfanityFilter(boolean useProfanityFilter) {
		this.UseProfanityFilter = useProfanityFilter;
	}

	public boolean getShowHometown() {
		return ShowHometown;
	}

	public void setShowHometown(boolean showHometown) {
		this.ShowHometown = showHometown;
	}

	public boolean getDisplayEmailInProfile() {
		return DisplayEmailInProfile;
	}

	public void setDisplayEmailinProfile(boolean showEmail) {
		this.DisplayEmailInProfile = showEmail;
	}

	public Date getSignUpDate() {
		return SignUpDate;
	}

	public void setSignUpDate(Date signUpDate) {
		this.SignUpDate = signUpDate;
	}

	public SubscriptionStatus getSubscriptionStatus() {
		return SubscriptionStatus;
	}

	public void setSubscriptionStatus(SubscriptionStatus subscriptionStatus) {
		this.SubscriptionStatus = subscriptionStatus;
	}

	public int getPostsMadeCount() {
		return PostsMadeCount;
	}

	public void setPostsMadeCount(int postsMadeCount) {
		this.PostsMadeCount = postsMadeCount;
	}

	public int getPostsLikedCount() {
		return PostsLikedCount;
	}

	public void setPostsLikedCount(int postsLikedCount) {
		this.PostsLikedCount = postsLikedCount;
	}

	/**
	 * Matches only another User with an equal UserId. It throws NullPointerException when this
	 * UserId is null, and it is never equal to a ShortUser.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (this == obj) {
			result = true;
		} else if (obj != null && obj instanceof User) {
			User compareUser = (User) obj;
			result = this.UserId.equals(compareUser.getUserId());
		}
		return result;
	}

	/**
	 * Throws NullPointerException when UserId is null, for example after the JSON constructor ran
	 * on JSON without a "UserId" key.
	 */
	@Override
	public int hashCode() {
		return UserId.hashCode();
	}

	/**
	 * Object.clone copies field references, so the clone shares its lists and maps with the
	 * original, and follow or block changes on one show in the other.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public boolean wantsRealTimeUpdates() {
		return this.realTimeUpdates;
	}

	public void setWantsRealTimeUpdates(boolean value) {
		this.realTimeUpdates = value;
	}

	public boolean wantsNotificationEmails() {
		return SendNotificationEmails;
	}

	public void setWantsNotificationEmails(boolean value) {
		this.SendNotificationEmails = value;
	}

	public boolean getSubscribeToNewsletters() {
		return SubscribeToNewsletters;
	}

	public void setSubscribeToNewsletters(boolean subscribeToNewsletters) {
		this.SubscribeToNewsletters = subscribeToNewsletters;
	}

	public int getPoints() {
		return Points;
	}

	public void setPoints(int points) {
		Points = points;
	}

	@Override
	public String getLevel() {
		return Level;
	}
}
