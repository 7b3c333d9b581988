package com.dralalia.scb.pref;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.dralalia.scb.R;
import com.dralalia.scb.SCBContainer;

import java.io.Serializable;

/**
 * Persists values between restarts of the application using SharedPreferences.
 */
@Singleton
public class SCBPreferenceManager  implements Serializable {

    private static final long serialVersionUID = 516568340063702911L;

    private SharedPreferences mSharedPreferences;

    /** Creates a new SCBPreferenceManager using the supplied SharedPreferences*/
    @Inject
    public SCBPreferenceManager(Provider<SharedPreferences> provider){
       // The provider is asked only once, so this instance keeps the same SharedPreferences for
       // its whole life; @Singleton means one such instance per injector.
       mSharedPreferences = provider.get();
    }
    public boolean UpdatePreference(String key, Object value){
        boolean result = true;
        try {
            SharedPreferences.Editor prefEditor = mSharedPreferences.edit();

            // remove if it exists already.. well only if the user sent a null value.
            if (value == null) {
                prefEditor.remove(key);
            } else {
                if (value.getClass().equals(String.class)) { // String
                    prefEditor.putString(key, value.toString());
                } else if (value.getClass().equals(Integer.class)) { // Int
                    Log.i("PreferenceManager", String.format("Writing out int {%s:%s}",key,value.toString() ));
                    prefEditor.putInt(key, Integer.valueOf(value.toString()));
                } else if (value.getClass() == Boolean.class) { // Boolean
                    prefEditor.putBoolean(key, Boolean.valueOf(value.toString()));
                } else { // any other type is not written
                    result = false;
                }
            }
            // The result also becomes false when an exception is thrown; the boolean returned by
            // commit() is not checked.
            prefEditor.commit();
        } catch (Exception e) {
            result = false;
        }
        return result;
    }
    public boolean writeIntPreference(String key, int value) {
        boolean result = true;

        try {
            SharedPreferences.Editor prefEditor = mSharedPreferences.edit();
            prefEditor.putInt(key, value);
            prefEditor.commit();
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    public boolean writeStringPreference(String key, String value) {
        boolean result = true;

        try {
            SharedPreferences.Editor prefEditor = mSharedPreferences.edit();
            prefEditor.putString(key, value);
            prefEditor.commit();
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    public boolean writeBooleanPreference(String key, boolean value) {
        boolean result = true;

        try {
            SharedPreferences.Editor prefEditor = mSharedPreferences.edit();
            prefEditor.putBoolean(key, value);
            prefEditor.commit();
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * Reads the boolean value that matches the supplied setting name.
     * @param setting the name of the preference
     * @param defaultValue the value that is returned if the setting name is not found
     * @return boolean the value of the setting, or defaultValue
     */
    public boolean getBooleanPreference(String setting, boolean defaultValue){

        // A key stored under another type throws ClassCastException, and the caller's default is
        // returned. A missing key also gets the default.
        if (mSharedPreferences.contains(setting)) {
            try {
                defaultValue = mSharedPreferences.getBoolean(setting,defaultValue);
            } catch (ClassCastException cce) {
                //defaultValue is returned
            }
        }

        return defaultValue;
    }
    public String getStringPreference(String setting) {
        String defaultValue = "";
        // Returns "" and never null when the key is missing or holds a non-String value, so
        // callers can call length() on it directly.
        if (mSharedPreferences.contains(setting)) {
            try {
                defaultValue = mSharedPreferences.getString(setting,"");
            } catch (ClassCastException cce) {
                //defaultValue is returned
            }

        }

        return defaultValue;
        
    }
    public int getIntPreference(String setting) {
        return getIntPreference(setting,0);
    }
    public int getIntPreference(String setting, int defaultValue) {

        if (mSharedPreferences.contains(setting)) {
            try {
                defaultValue = mSharedPreferences.getInt(setting,0);
            } catch (ClassCastException cce) {
                //defaultValue is returned
            }
        }

        return defaultValue;
    }

    /**
     * Indicates whether a valid C2DM registration ID has been stored in the shared preferences.
     * @return boolean
     */
    @Deprecated
    public boolean isC2DMEnabled() {
        boolean result = false;

        // An unset ID reads as "", which gives false here.
        if (this.SCBC2DMRegistrationId().length() > 0) {
            result = true;
        }

        return result;
    }
    
    
    
    /**
     * Indicates whether a valid GCM registration ID has been stored in the shared preferences.
     * @return boolean
     */
    public boolean isGCMEnabled() {
        boolean result = false;

        if (this.SCBGCMRegistrationId().length() > 0) {
            result = true;
        }

        return result;
    }
    /**
     * Gets the last user id that was cached to the device.
     */
    public String LastActiveUserId(){
    	// Keys come from string resources through the SCBContainer singleton on every call, so the
    	// container must be set up before any of these getters or setters run.
    	return getStringPreference(SCBContainer.getInstance().getString(R.string.sp_LastActiveUserId));
    }
    /**
     * Gets the last user screen name that was cached to the device. 
     * @return String
     */
    public String LastActiveUserScreenName(){
    	return getStringPreference(SCBContainer.getInstance().getString(R.string.sp_LastActiveUserScreenName)); 
    }
    public String LastActiveUserPassword(){
        return getStringPreference(SCBContainer.getInstance().getString(R.string.sp_LastActiveUserPassword));
    }
    /**
     * Gets the last update time for avatars. 
     */
    public String AvatarsLastUpdated(){
    	return getStringPreference(SCBContainer.getInstance().getString(R.string.sp_AvatarsLastUpdated));
    }
    /**
     * Gets the registration ID for C2DM
     * @return String
     */
    @Deprecated
    public  String SCBC2DMRegistrationId(){
    	return getStringPreference(SCBContainer.getInstance().getString(R.string.sp_SCBC2DMRegistrationId));
    }
    /**
     * Gets the registration ID for GCM
     * @return String
     */
    public  String SCBGCMRegistrationId(){
    	return getStringPreference(SCBContainer.getInstance().getString(R.string.sp_SCBGCMRegistrationId));
    }
    
    public int getAdSpacing()
    {
    	// Returns 100 when no spacing has been stored yet.
    	return getIntPreference(SCBContainer.getInstance().getString(R.string.sp_AdSpacing), 100);
    }
    
    public boolean setAdSpacing(int newSpacing)
    {
    	return writeIntPreference(SCBContainer.getInstance().getString(R.string.sp_AdSpacing), newSpacing);
    }
    

}
