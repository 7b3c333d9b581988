/*
 * Holds a small user record filled from a JSON object by reflection, where each declared field
 * reads the JSON key with its own name, minus one leading underscore. Equality and hashing use
 * only the user id, so two records with the same id match in sets, maps and list removal. The four
 * lists start empty and the getters return the live lists, not copies. User builds these records
 * for its follow and block lists.
 */
package com.dralalia.scb.user;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dralalia.scb.utils.Utility;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class ShortUser implements IUser, Serializable {

	private static final long serialVersionUID = 3491767790184588508L;
	/**
	 * Starts as an empty string, so equals and hashCode still have a non-null id when the JSON has
	 * none.
	 */
	private String UserId = "";
	/**
	 * Has no default, so it stays null when the JSON has no usable Level.
	 */
	private String Level;
	private String ScreenName = "";
	private String FullName = "";
	private UserType _Type;
	/**
	 * The constructor never fills these lists, because ArrayList matches none of its type checks.
	 */
	private ArrayList<ShortUser> FollowingUsers = new ArrayList<ShortUser>();
	private ArrayList<ShortUser> UsersFollowing = new ArrayList<ShortUser>();
	private ArrayList<ShortUser> BlockingUsers = new ArrayList<ShortUser>();
	private ArrayList<ShortUser> UsersBlocking = new ArrayList<ShortUser>();

	/**
	 * Walks every declared field and sets the ones whose JSON key holds a non-null value of a
	 * supported type, leaving the rest at their initial values.
	 */
	public ShortUser(JsonObject obj) {
			Field[] flds = this.getClass().getDeclaredFields();
			for (int i = 0; i < flds.length; i++) {
				try {
				String fieldName = flds[i].getName();
				String jsonName;
				// For example, the field _Type reads the JSON key "Type", while ScreenName reads
				// "ScreenName" unchanged.
				if (fieldName.startsWith("_"))
					jsonName = fieldName.replaceFirst("_", "");
				else
					jsonName = fieldName;

				// Fall back to "Id" when the user id is not sent as "UserId"
				if (fieldName == "UserId" & !obj.has(jsonName))
					jsonName = "Id";

				// An absent key or a JSON null leaves the field at its initial value.
				if (obj.has(jsonName)) {
					JsonElement el = obj.get(jsonName);
					if (!el.isJsonNull()) {
						// The declared type picks the Gson accessor. A Type string that names no
						// UserType constant makes valueOf throw, so _Type stays null.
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
					}
				}
				} catch (Exception e) {
					// A value that does not fit its field stops only that field; the other
					// fields are still filled.
					e.printStackTrace();
				}
			}
	}

	public String getUserId() {
		return UserId;
	}

	public UserType getUserType() {
		return _Type;
	}

	public String getScreenName() {
		return ScreenName;
	}

	public String getFullName() {
		return FullName;
	}

	/**
	 * Matches only by user id. A User object never equals a ShortUser, because it is not an
	 * instance of ShortUser.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (this == obj) {
			result = true;
		} else if (obj != null && obj instanceof ShortUser) {
			ShortUser compareUser = (ShortUser) obj;
			result = this.getUserId().equals(compareUser.getUserId());
		}
		return result;
	}

	@Override
	public int hashCode() {
		return this.getUserId().hashCode();
	}

	/**
	 * Built from UserId by Utility on every call, not stored.
	 */
	public String getAvatarImageURL() {
		return Utility.getUserAvatarImageURL(UserId);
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

	@Override
	public String getLevel() {
		return Level;
	}

}
