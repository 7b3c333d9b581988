package com.ralmenix.android.lbs;

import android.app.Application;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Wraps the Android LocationManager class and returns the location of the
 * device.
 *
 */
@Singleton
public class TFLocationManager {

  // GPS provider name
  static String mGpsProvider = LocationManager.GPS_PROVIDER;

  // Network provider name
  static String mNetworkProvider = LocationManager.NETWORK_PROVIDER;

  // Worker location manager
  static LocationManager mLocationManager;

  // Worker application
  static Application mApplication;

  // Worker listener for best location
  private BestLocationListener bestLocationListener;

  // Worker timer for last location poll
  static Timer timer1;

  // Worker result
  LocationResult mLocationResult;

  // Worker geocoder
  static Geocoder mGeocoder;

  // Worker gps enabled status
  boolean gps_enabled = false;

  // Worker network enabled status
  boolean network_enabled = false;

  // Worker mode
  SearchMode mMode = null;

  // Worker to hold cached, last known location
  private static Location lastKnownGenericLocation = null;
  
  // Mode enumeration
  public enum SearchMode {
    INITIAL(0);
    
    private int code;
    
    SearchMode(int c) {
        code = c;
    }
    
    public int getSearchMode() {
      return code;
    }
  }  

  /***
   * CTOR
   * @param application Provider of the calling application
   * @param locManager Provider of the system location manager
   */
  @Inject
  TFLocationManager(Provider<Application> application,
                    Provider<LocationManager> locManager) {
    bestLocationListener = new BestLocationListener();
    mApplication = application.get();
    mLocationManager = locManager.get();
    Initialize();
  }

  // Perform initialization
  private static void Initialize() {
    mGpsProvider = LocationManager.GPS_PROVIDER;
    mNetworkProvider = LocationManager.NETWORK_PROVIDER;
    mGeocoder = new Geocoder(mApplication, Locale.getDefault());
  }
  
  /***
   * This method receives a result callback and the mode to scan the
   * device location. If GPS is enabled, it requests GPS updates and
   * starts a timer that polls the last known location after 25 seconds.
   * @param result The method to callback with the location result
   * @param mode The search mode
   * @return True if GPS updates were requested
   */
  public boolean getLocation(LocationResult result, SearchMode mode) { 
    // Save callback, in place of the previous one
    bestLocationListener.deleteObserver(mLocationResult);
    mLocationResult = result;
    // java.util.Observable ignores an observer that is already added, so repeat calls with the
    // same result do not double its notifications.
    bestLocationListener.addObserver(mLocationResult);
    // Broadcasts stay on until cancelUpdates; while they are off, fixes are still cached but
    // observers are not told.
    bestLocationListener.setBroadcastsEnabled(true);
    // Record boolean on whether operation is initial request
    // for last known location or if it's request for
    // final, better accuracy search
    mMode = mode;
    // Clears the result's best guess so isBetterLocation accepts the first fix of this search.
    result.initSearch();
    // Check if location providers are enabled
    try {
        // If the check throws, gps_enabled keeps its value from the previous call (false on first
        // use).
        gps_enabled = mLocationManager.isProviderEnabled(mGpsProvider);
    } catch (Exception ex) { }
    
    boolean returnVal = false;
    
    // Time to wait before polling the last known location
    int maxTimerDurationInMillis = 25000;
    
    // With GPS disabled, nothing is requested, no timer starts, and the caller gets false with no
    // callback.
    if (gps_enabled) {
      // Requests a GPS update - calls back result passed in
      mLocationManager.requestLocationUpdates(mGpsProvider, 0, 0, 
                                              bestLocationListener);
      // This is a one-shot Timer. After 25000 ms, GetLastLocation runs on the timer's own thread,
      // not the main thread. A timer from an earlier call is cancelled first.
      if (timer1 != null) {
        timer1.cancel();
      }
      timer1 = new Timer();
      timer1.schedule(new GetLastLocation(), maxTimerDurationInMillis);
      returnVal = true;
    }
    
    return returnVal;
  }
  
  /***
   * Clears updates being sent from BestLocationListener
   */
  public void cancelUpdates() {
    // Toggle broadcast flag for best location listener
    bestLocationListener.setBroadcastsEnabled(false);
    // Drop the caller's result; the next getLocation adds its own
    bestLocationListener.deleteObservers();
    
    // Remove updates and the pending timer
    mLocationManager.removeUpdates(bestLocationListener);
    if (timer1 != null) {
      timer1.cancel();
    }
  }
  
  /***
   * Gets the most recent, cached value for last known location, if available
   * @return Most recent, cached location record if available, else null
   */
  public Location getLastKnownLocation() {
    // Return most recent, cached update from the BestLocationListener, if set
    if (bestLocationListener != null) {
      // The listener is assigned in the constructor, so this is the path taken after construction.
      return bestLocationListener.getLastKnownLocation();
    }
    
    // If the hook into Location listener hasn't been set, return the
    // last cached generic single one time pull location if available.
    // Return null if the location hasn't been updated at all.
    return lastKnownGenericLocation;
  }

  /***
   * Inner class to defines the interface for callback of when the best location is found
   */
  public static abstract class LocationResult implements Observer {
    // Constants
    private static final int TWO_MINUTES = 1000 * 60 * 2;
    
    // Holds current best guess
    private Location currentBestGuessLocation = null;
    
    // Ctor for the LocationResult
    public LocationResult() {
    }

    // Returns current best guess
    protected Location getCurrentBestGuessLocation() {
      return currentBestGuessLocation;
    }
    
    // Set the current best guess
    protected void setCurrentBestGuessLocation(Location newLocation) {
      currentBestGuessLocation = newLocation;
    }
    
    // Method called to initialize between searches
    public void initSearch() {
      // NULL out current best guess
      currentBestGuessLocation = null;
    }
    
    /***
     * Determines whether one Location reading is better than the current Location fix
     * @param location The new Location that you want to evaluate
     * @return True if new one is better than the old one
     */
    protected boolean isBetterLocation(Location location) {
      boolean returnValue = false;
      
      // If currentBestGuessLocation hasn't been set, this location is the best we got
      if (currentBestGuessLocation == null) {
        return true;
      }

      // Check whether the new location fix is newer or older
      long timeDelta = location.getTime() - currentBestGuessLocation.getTime();
      
      // Calculate if this fix is significantly newer or significantly older based on two minutes
      boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
      // Example: a new fix at 1,000,000 ms against a current fix at 850,000 ms gives 150,000 >
      // 120,000, so it wins regardless of accuracy.
      boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
      boolean isNewer = timeDelta > 0;

      // If it's been more than two minutes since the current location, use the new location
      // because the user has likely moved.
      if (isSignificantlyNewer) {
        return true;
      
      // If the new location is more than two minutes older, it must be worse
      } else if (isSignificantlyOlder) {
        return false;
      }

      // Check whether the new location fix is more or less accurate
      int accuracyDelta = (int) (location.getAccuracy() - currentBestGuessLocation.getAccuracy());
      // The accuracy radius in meters is cut to int, so 10.7 vs 10.2 gives 0 and counts as neither
      // more nor less accurate.
      boolean isLessAccurate = accuracyDelta > 0;
      boolean isMoreAccurate = accuracyDelta < 0;
      // Only a radius more than 200 m larger blocks a newer fix from the same provider.
      boolean isSignificantlyLessAccurate = accuracyDelta > 200;

      // Check if the old and new location are from the same provider
      boolean isFromSameProvider = isSameProvider(location.getProvider(),
          currentBestGuessLocation.getProvider());

      // Determine location quality using a combination of timeliness and accuracy
      if (isMoreAccurate) {
        // Within two minutes either way, a smaller radius wins even if the fix is older.
        returnValue = true;
      } else if (isNewer && !isLessAccurate) {
        // The location is newer and not less accurate
        returnValue = true;
      } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
        // This is a new, not to accurate location, so use this one if the difference is small
        returnValue = true;
      }

      // Return result
      return returnValue;
    }
  
    /** Checks whether two providers are the same */
    private boolean isSameProvider(String provider1, String provider2) {
      // Two null providers count as the same.
      return (provider1 == null) ? provider2 == null : 
        provider1.equals(provider2);
    }
  
    
  }
  
  /***
   * Listener that keeps the best known location and notifies observers
   * when it changes
   */
  public class BestLocationListener extends Observable implements LocationListener {

    private static final String TAG = "BestLocationListener";
    
    private static final boolean DEBUG = false;
    
    /**
     * Used only by isAccurateEnough: a radius of at most 100 m is required.
     */
    public static final float REQUESTED_FIRST_SEARCH_ACCURACY_IN_METERS = 100.0F;

    public static final long LOCATION_UPDATE_MIN_TIME = 0;

    public static final long LOCATION_UPDATE_MIN_DISTANCE = 0;
    
    /**
     * 300,000 ms (five minutes) and 50 m, used by register when significant is false.
     */
    public static final long SLOW_LOCATION_UPDATE_MIN_TIME = 1000 * 60 * 5;
    
    public static final long SLOW_LOCATION_UPDATE_MIN_DISTANCE = 50;

    /**
     * A fix older than 300,000 ms counts as stale in updateLocation.
     */
    public static final long LOCATION_UPDATE_MAX_DELTA_THRESHOLD = 1000 * 60 * 5; // 5 minutes

    public static final int REQUESTED_FIRST_SEARCH_MAX_DELTA_THRESHOLD = 1000 * 60 * 5; // 5 minutes
    
    /**
     * Off until getLocation enables it.
     */
    private boolean broadcastsEnabled = false;
    
    public void setBroadcastsEnabled(boolean value) {
      broadcastsEnabled = value;
    }
    
    public boolean getBroadcastsEnabled() {
      return broadcastsEnabled;
    }

    private Location mLastLocation;
    
    @Override
    public void onLocationChanged(Location location) {
      updateLocation(location);
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * setChanged must come first, or Observable.notifyObservers delivers nothing. The location is
     * cached even when broadcasts are off.
     */
    synchronized public void onBestLocationChanged(Location location) {
      mLastLocation = location;
      setChanged();
      if (broadcastsEnabled) {
        notifyObservers(location);
      }
    }
    
    public synchronized Location getLastKnownLocation() {
      return mLastLocation;
    }
    
    public synchronized void clearLastKnownLocation() {
      mLastLocation = null;
    }

    /**
     * A null location is ignored: nothing is cached, nothing is notified, and the INITIAL
     * unregister is not reached. The first non-null fix is always cached, whatever its age.
     */
    public synchronized void updateLocation(Location location) {
      // This is the first location found.  Set as the new cached location      
      if (location != null && mLastLocation == null) {
        onBestLocationChanged(location);
      
      // This has an existing, cached location
      } else if (location != null) {
        // Ages are measured against the wall clock, not against the fix being replaced.
        long currentTime = new Date().getTime();
        
        // Get delta between now, and the time of this location acquisition
        long newLocationUpdateDelta = currentTime - location.getTime();
        
        // Get delta between now, and the time of the last cached location
        long oldLocationUpdateDelta = currentTime - mLastLocation.getTime();
        
        // Determine if this location update is within a reasonable time threshold
        boolean newLocationInTimeThreshold = newLocationUpdateDelta <= LOCATION_UPDATE_MAX_DELTA_THRESHOLD;
        
        // Determine if the last location update is within a reasonable time threshold
        boolean oldLocationInTimeThreshold = oldLocationUpdateDelta <= LOCATION_UPDATE_MAX_DELTA_THRESHOLD;
        
        // Calc if either location has accuracy
        boolean canCompareAccuracy = (location.hasAccuracy() || mLastLocation.hasAccuracy());
        
        // Determine if this location has better accuracy than the last location
        boolean newLocationHasBetterAccuracy = false;
        
        // If either has accuracy, compare
        if (canCompareAccuracy) {
          // A fix with an accuracy beats one without. When both have one, an equal radius counts
          // as better.
          if (location.hasAccuracy() && !mLastLocation.hasAccuracy()) {
            newLocationHasBetterAccuracy = true;
          } else if (!location.hasAccuracy() && mLastLocation.hasAccuracy()) {
            newLocationHasBetterAccuracy = false;
          } else {
            newLocationHasBetterAccuracy = (location.getAccuracy() <= mLastLocation.getAccuracy());
          }
        }
        
        // If this location is more accurate, register as last known location
        if (canCompareAccuracy && newLocationHasBetterAccuracy && newLocationInTimeThreshold) {
          // A more accurate fix is taken only if it is at most five minutes old.
          onBestLocationChanged(location);
        
        // If the old location is too old, register as last known location
        } else if (newLocationInTimeThreshold && !oldLocationInTimeThreshold) {
          // A stale cached fix is replaced by any fresh one, even a less accurate one.
          onBestLocationChanged(location);
        }
        
        // Reads the outer mMode. In INITIAL mode, updates stop after the first comparison, whether
        // or not the new fix was accepted. The very first fix does not stop them.
        if (mMode == TFLocationManager.SearchMode.INITIAL) {
          // Once per request for location, we may have a new value.  In this situation,
          // an Initial request calls for only one success callback
          unregister(TFLocationManager.mLocationManager);
        }
        
      }
    }

    /**
     * Example: a radius of 80 m and an age of 4 minutes gives true. 80 m and 6 minutes, or 120 m
     * at any age, gives false.
     */
    public boolean isAccurateEnough(Location location) {
      boolean returnValue = false;
      
      // Make sure location is not null, and it has an accuracy less than what was requested
      if (location != null && location.hasAccuracy() && location.getAccuracy() <= 
                              REQUESTED_FIRST_SEARCH_ACCURACY_IN_METERS) {
        long currentTime = new Date().getTime();
        
        // Get delta between now, and the time of this location acquisition
        long responseDelta = currentTime - location.getTime();
        
        // Make sure there's not a longer delta time between the request and the response than time allotted
        if (responseDelta < REQUESTED_FIRST_SEARCH_MAX_DELTA_THRESHOLD) {
          returnValue = true;
        }
      }
      
      return returnValue;
    }

    /**
     * significant asks for every fix, with a minimum time and distance of 0. Otherwise updates
     * come at most every 300,000 ms and 50 m.
     */
    public void register(LocationManager locationManager, boolean significant) {
      long minTime = LOCATION_UPDATE_MIN_TIME;
      long minDistance = LOCATION_UPDATE_MIN_DISTANCE;
      if (!significant) {
        minTime = SLOW_LOCATION_UPDATE_MIN_TIME;
        minDistance = SLOW_LOCATION_UPDATE_MIN_DISTANCE;
      }

      // Each enabled provider's cached fix is fed through updateLocation before updates are
      // requested.
      List<String> providers = locationManager.getProviders(true);
      int providerCount = providers.size();
      for (int i = 0; i < providerCount; i++) {
        String provider = providers.get(i);

        // If the provider is enabled, get the last known location and update listener
        if (locationManager.isProviderEnabled(provider)) {
          Location last = locationManager.getLastKnownLocation(provider);
          // Update the last known location using the listener
          updateLocation(last);
        }

        // If not on the GPS provider, request updates from other providers
        if (significant || !LocationManager.GPS_PROVIDER.equals(provider)) {
          // In slow mode GPS still seeds the cache above, but no GPS updates are requested.
          locationManager.requestLocationUpdates(provider, minTime, minDistance, this);
        }
      }
    }

    public void unregister(LocationManager locationManager) {
      locationManager.removeUpdates(this);
    }

    /***
     * This will execute synchronously and does not launch
     * any requests for the device to update its location.
     * It will access just the *cached* last known location
     * of each enabled provider.
     * @param locationManager Location Manager
     */
    public synchronized void updateLastKnownLocation(LocationManager locationManager) {
      // Holds the listener's lock, the same one used by onBestLocationChanged and
      // getLastKnownLocation. That is reentrant, so the nested calls do not block.
      List<String> providers = locationManager.getProviders(true);
      int providerCount = providers.size();
      for (int i = 0; i < providerCount; i++) {
        String provider = providers.get(i);
        if (locationManager.isProviderEnabled(provider)) {
          Location last = locationManager.getLastKnownLocation(provider);
          // Update the last known location using the listener
          updateLocation(last);
        }
      }
    }
  }

  /**
   * Used to get result of last location poll once the timer expires.
   * If GPS is enabled, the last known GPS location is passed to the
   * listener, otherwise a null update is registered.
   * 
   */
  class GetLastLocation extends TimerTask
  {
    @Override
    public void run() {
        Location gps_loc = null;
        
        // GPS
        if(gps_enabled) {
          // gps_enabled is the value read by the latest getLocation call.
          gps_loc = mLocationManager.getLastKnownLocation(mGpsProvider);
        }

        if(gps_loc!=null){
          bestLocationListener.updateLocation(gps_loc);
          return;
        }

        // No location available.  Register a NULL update: GPS updates stop and the caller hears
        // null, which updateLocation would ignore.
        bestLocationListener.unregister(mLocationManager);
        mLocationResult.update(bestLocationListener, null);
    }
  }
}
