/*
 * Groups static helpers in nested classes. DateUtils formats calendars and second counts into
 * fixed text layouts. JsonUtils reads typed fields from Gson objects, and MediaUtils builds media
 * file paths, reads files and URIs into ByteArrayBody parts for multipart requests, and
 * downsamples bitmaps. StringUtils does passphrase-based AES-GCM encryption plus small string
 * conversions, with one SecureRandom supplying every salt and IV. Each nested class keeps its own
 * static fields. The text written by LONG_WITH_TIME uses the same pattern that
 * getValueFromJsonAsGregorianCalendar parses.
 */
package com.ralmenix.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.format.Time;
import android.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.entity.mime.content.ByteArrayBody;

public class Utility {

	/**
	 * Date formatting goes through the WPDateFormat constants, which delegate to the private
	 * formatters below. Duration formatting splits a seconds count by turning each fractional unit
	 * into the next smaller one.
	 */
	public static class DateUtils {
	    static final int SECONDS_IN_MINUTE = 60;
	    static final int MINUTES_IN_HOUR = 60;
	    /**
	     * 60 * 60 = 3600 seconds per hour; getHoursFromSeconds divides by it.
	     */
	    static final int SECONDS_IN_HOUR = MINUTES_IN_HOUR * SECONDS_IN_MINUTE;
	    
	    /**
	     * Lets a caller hold any date formatter, such as a WPDateFormat constant, behind one
	     * method.
	     */
	    public interface Formattable {
	      String apply(final GregorianCalendar value);
	    }
	
	    /**
	     * Enum to represent formats we can consume.
	     */
	    public enum WPDateFormat implements Formattable {
		      
	      /**
	       * Format to mm/dd/yy.
	       */
	      SHORT {
	        @Override public String apply(final GregorianCalendar token) {
	          return shortValueOf(token);
	        }
	      },
		        
	      /**
	       * Format to mm/dd/yyyy.
	       */
	      LONG {
	        @Override public String apply(final GregorianCalendar token) {
	          return longValueOf(token);
	        }
	      },
	      
	      /**
	       * Format to yyyy-mm-dd hh:mm:ss.
	       */
	      LONG_WITH_TIME {
	        @Override public String apply(final GregorianCalendar token) {
	          return longTimeValueOf(token);
	        }
	      }
	    }
	    
		/**
		 * Zero-padding patterns: 7 becomes "07" and 5 becomes "0005". Values wider than the
		 * pattern print in full rather than being cut.
		 */
		private static DecimalFormat TwoDigitFormat = new DecimalFormat("00");
		private static DecimalFormat FourDigitFormat = new DecimalFormat("0000");
		    
		/**
		 * Calendar.MONTH counts from zero, hence the +1. The padded year is cut after its first
		 * two characters, so year 1234 prints as "34".
		 */
		private static String shortValueOf(GregorianCalendar theDate) {
	        int year = theDate.get(Calendar.YEAR);
	        int month = theDate.get(Calendar.MONTH) + 1;
	        int day = theDate.get(Calendar.DAY_OF_MONTH);
	
	        return String.format("%s/%s/%s", TwoDigitFormat.format(month), 
	  								TwoDigitFormat.format(day), 
	  								TwoDigitFormat.format(year).substring(2));
		}
	          
		private static String longValueOf(GregorianCalendar theDate) {
	        int year = theDate.get(Calendar.YEAR);
	        int month = theDate.get(Calendar.MONTH) + 1;
	        int day = theDate.get(Calendar.DAY_OF_MONTH);
	
	        return String.format("%s/%s/%s", TwoDigitFormat.format(month), TwoDigitFormat.format(day), FourDigitFormat.format(year));
		}
	    
		/**
		 * Uses HOUR_OF_DAY, so hours run 0 to 23 with no AM/PM marker.
		 */
		private static String longTimeValueOf(GregorianCalendar theDate) {
	        int year = theDate.get(Calendar.YEAR);
	        int month = theDate.get(Calendar.MONTH) + 1;
	        int day = theDate.get(Calendar.DAY_OF_MONTH);
	        int hours = theDate.get(Calendar.HOUR_OF_DAY);
	        int minutes = theDate.get(Calendar.MINUTE);
	        int seconds = theDate.get(Calendar.SECOND);
	
	        return String.format("%s-%s-%s %s:%s:%s", FourDigitFormat.format(year), 
								TwoDigitFormat.format(month),
								TwoDigitFormat.format(day), 
								TwoDigitFormat.format(hours), 
								TwoDigitFormat.format(minutes), 
								TwoDigitFormat.format(seconds));
		}
	      
	    /**
	     * android.text.format.Time holds whole seconds, so the millisecond value it returns has no
	     * sub-second part.
	     */
	    public static long currentTimeInMillis() {
	      Time t = new Time();
	      t.setToNow();
	      
	      return t.toMillis(false);
	    }
	    
	    /**
	     * Simple utility method to pull out the total seconds into "nice" hms.
	     */
	    public static String getFormattedDuration(float duration) {
	      // Example: 5400 seconds gives rawHours 1.5, so hours is 1. The 0.5 fraction becomes
	      // rawMinutes 30.0, so minutes is 30, and its zero fraction gives 0 seconds, producing
	      // "1h 30m 0s".
	      float rawHours = getHoursFromSeconds(duration);
	      int hours = (int) rawHours;
	      float rawMinutes = getMinutesFromRawHours(rawHours);
	      int minutes = (int) rawMinutes;
	      float rawSeconds = getSecondsFromRawMinutes(rawMinutes);
	      int seconds = (int) rawSeconds;
	      
	      return String.format("%sh %sm %ss", String.valueOf(hours), String.valueOf(minutes), String.valueOf(seconds));
	    }
	    
	    /**
	     * Private helper method to get total hours from seconds.
	     */
	    private static float getHoursFromSeconds(float duration) {
	      return duration / SECONDS_IN_HOUR;
	    }
	    
	    /**
	     * Converts the fractional part of the hours into minutes.
	     */
	    private static float getMinutesFromRawHours(float rawHours) {
	      int hours = (int) rawHours;
	      // Both time constants equal 60, so either one turns the fraction of a unit into the next
	      // smaller unit.
	      return (rawHours - hours) * SECONDS_IN_MINUTE;
	    }
	    
	    /**
	     * Converts the fractional part of the minutes into seconds.
	     */
	    private static float getSecondsFromRawMinutes(float rawMinutes) {
	      int minutes = (int) rawMinutes;
	      return (rawMinutes - minutes) * MINUTES_IN_HOUR;
	    }
	 }

	
    /**
     * Each getter treats a missing field and an explicit JSON null the same way. A field that is
     * present but cannot be converted makes Gson's getAs call throw rather than return null.
     */
    public static class JsonUtils {
	
		public static String getValueFromJsonAsString (JsonObject jObject, String fieldName) {
			JsonElement jElement = null;
			if (!jObject.has(fieldName) || jObject.get(fieldName).isJsonNull())
		    	return null;
			else
		    	jElement = jObject.get(fieldName);
			
			return jElement.getAsString();
	    }		
		
		public static Double getValueFromJsonAsDouble (JsonObject jObject, String fieldName) {
			JsonElement jElement = null;
		    if (!jObject.has(fieldName) || jObject.get(fieldName).isJsonNull())
		    	return null;
		    else
		    	jElement = jObject.get(fieldName);
		    	
		    return jElement.getAsDouble();
	    }
	    
		/**
		 * getValueFromJsonAsBoolean() - Very special rule. We're explicitly looking for TRUE or FALSE here.
		 * If the element is missing or null, return FALSE.
		 */
		public static Boolean getValueFromJsonAsBoolean (JsonObject jObject, String fieldName) {
			JsonElement jElement = null;
		    // A missing field never yields null here, so the result can be unboxed directly. For a
		    // JSON string, Gson's getAsBoolean is true only for "true", ignoring case.
		    if (!jObject.has(fieldName) || jObject.get(fieldName).isJsonNull()) 
		    	return Boolean.valueOf(false);
		    else
		    	jElement = jObject.get(fieldName);
		    	
		    return jElement.getAsBoolean();
	    }
	    
		public static Integer getValueFromJsonAsInteger (JsonObject jObject, String fieldName) {
			JsonElement jElement = null;
		    if (!jObject.has(fieldName) || jObject.get(fieldName).isJsonNull()) 
		    	return null;
		    else
		    	jElement = jObject.get(fieldName);
		    	
		    return jElement.getAsInt();
	    }
	    
		public static Long getValueFromJsonAsLong (JsonObject jObject, String fieldName) {
			JsonElement jElement = null;
		    if (!jObject.has(fieldName) || jObject.get(fieldName).isJsonNull()) 
		    	return null;
		    else
		    	jElement = jObject.get(fieldName);
		    	
		    return jElement.getAsLong();
	    }
	    
		public static GregorianCalendar getValueFromJsonAsGregorianCalendar (JsonObject jObject, String fieldName) {
			// A new SimpleDateFormat is built on every call. It parses in the device's default
			// time zone.
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String gregorianString = null;
			JsonElement jElement = null;
			Date parsed = null;
			GregorianCalendar gregDate = null;
			
			if (jObject.has(fieldName)) {
				jElement = jObject.get(fieldName);
			}
			
		    if ((jElement != null) && !jElement.isJsonNull()) {
		    	gregorianString = jElement.getAsString();
		    	
				try {
					// An unparseable string is logged and leaves parsed null, so the result is
					// null, as for a missing field. SimpleDateFormat is lenient by default, so
					// out-of-range parts such as month 13 roll over instead of failing.
					parsed = dateFormat.parse(gregorianString);
				} catch (ParseException e) {
					e.printStackTrace();
				}
		    }		    
		    
			if (parsed != null) {
				gregDate = new GregorianCalendar();
				gregDate.setTime(parsed);
			} 
			
			return gregDate;
	    }
	}
    
    /**
     * Helpers for naming camera output files, reading media into ByteArrayBody parts for multipart
     * requests, and shrinking bitmaps to limit memory use.
     */
    public static class MediaUtils {

		/**
		 * Wraps the path chosen by getOutputMediaFile as a file: URI.
		 */
		public static Uri getOutputMediaFileUri(int type) {
			return Uri.fromFile(getOutputMediaFile(type));
		}	
		
	    /**
	     * The first two codes are the type values that getOutputMediaFile accepts. ENCODE_BASE_64
	     * is a flag for the bEncoding parameter of the Convert methods.
	     */
	    public static final int MEDIA_TYPE_IMAGE = 1;
	    public static final int MEDIA_TYPE_VIDEO = 2;
	    public static final int ENCODE_BASE_64 = 3;

	    /** Create a File for saving an image or video */
	    public static File getOutputMediaFile(int type){
	    	File mainStorageDir = null;
	    	File mediaStorageDir = null;
	    	File mediaFile = null;  
	    	
	    	// If the SDCARD is not available, no reason to continue.
	    	if (isSDCARDMounted()) {
		    	// Images and videos both go in a fixed subfolder of the shared Pictures directory.
		    	mainStorageDir = Environment.getExternalStoragePublicDirectory(
		                  Environment.DIRECTORY_PICTURES);
		    	mediaStorageDir = new File(mainStorageDir, "WalkPittsburgh");
		        
		        // Create the storage directory if it does not exist
		        if (! mediaStorageDir.exists()){
		            if (! mediaStorageDir.mkdirs()){
		                
		        		// If the subfolder cannot be created, a fallback at the external storage
		        		// root is tried. Its name ends in .jpg, but it is created as a directory.
		        		mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "tempimg.jpg");
		                if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
		                    return null;
		                }
		            }
		        }
		        
		        // Create a media file name
		        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		        // The name carries a timestamp with second resolution, so two calls within one
		        // second give the same path. Only the directory is created here, not the file.
		        if (type == MEDIA_TYPE_IMAGE){
		            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
		            "IMG_"+ timeStamp + ".jpg");
		        } else if(type == MEDIA_TYPE_VIDEO) {
		            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
		            "VID_"+ timeStamp + ".mp4");
		        } else {
		            // Any type other than the two MEDIA_TYPE codes yields null.
		            return null;
		        }
	    	}
	    	
	        // This is also null when external storage is not mounted, because mediaFile is then
	        // never assigned.
	        return mediaFile;
	    }
	    
	    private static boolean isSDCARDMounted() {
	    	return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	    }	    
	    

	    
        /**
         * Fetches an image over a blocking URL connection on the calling thread and decodes it.
         * Any exception, or data BitmapFactory cannot decode, yields null. Unlike the other
         * helpers, this is an instance method.
         */
        public Bitmap loadBitmap(String url) {  
	        Bitmap bm = null;  
	        InputStream is = null;  
	        BufferedInputStream bis = null;  
	        try {  
	            URLConnection conn = new URL(url).openConnection();  
            	conn.connect();  
	            is = conn.getInputStream();  
	            bis = new BufferedInputStream(is, 8192);  
	            bm = BitmapFactory.decodeStream(bis);  
	        } catch (Exception e) {  
	            e.printStackTrace();  
	        } finally {  
	            if (bis != null) {  
	                try {  
	                    bis.close();  
	                } catch (IOException e) {  
	                    e.printStackTrace();  
	                }  
	            }  
	            if (is != null) {  
	                try {  
	                    is.close();  
	                } catch (IOException e) {  
	                    e.printStackTrace();  
	                }  
	            }  
	        }  
	        return bm;  
	    }
        
    	/**
    	 * Reads the whole file into memory in 1 KB chunks. It returns Base64 text only when
    	 * bEncoding is ENCODE_BASE_64; any other flag, a missing file or a read error gives null.
    	 * Base64.DEFAULT breaks the output into lines.
    	 */
    	public static String ConvertFileContentsToEncodedString(String inFilePathAndName, String inFilename, int bEncoding ) {		
    		
    		String strReturn = null;
    		FileInputStream fis = null;
    		
    		try  {
    	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	        fis = new FileInputStream(new File(inFilePathAndName));
    	        byte buf[] = new byte[1024];
    	         
    	        int n;
    	        while (-1 != (n = fis.read(buf)))
    	            baos.write(buf, 0, n);
    	        
    	        byte[] videoBytes = baos.toByteArray();
    	        if (bEncoding == ENCODE_BASE_64) 
    		        strReturn = Base64.encodeToString(videoBytes, Base64.DEFAULT);
    	        
    	        // The stream is closed here and again in finally. A second close of a
    	        // FileInputStream has no further effect.
    	        fis.close();
    		} catch (FileNotFoundException e) {
    			strReturn = null;
    			
    		} catch (IOException e) {
    			strReturn = null;
    		} finally {
    			if (fis != null) {
    				try {
    					fis.close();
    				} catch (IOException e) {
    				}
    			}
    		}
	        
	        return strReturn;
	    	
	    } 
	    
	    /**
	     * Uses the same read loop as above, but any successful read gives a body named inFilename.
	     * With ENCODE_BASE_64, the body holds the Base64 text bytes instead of the raw bytes.
	     */
	    public static ByteArrayBody ConvertFilenameToByteArrayBody(String inFilePathAndName, String inFilename, int bEncoding) {		
    		ByteArrayBody bBody = null;
    		FileInputStream fis = null;
    		
    		try  {
    	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	        fis = new FileInputStream(new File(inFilePathAndName));
    	        byte buf[] = new byte[1024];
    	         
    	        int n;
    	        while (-1 != (n = fis.read(buf)))
    	            baos.write(buf, 0, n);

    	        byte[] videoBytes = baos.toByteArray();
    	        if (bEncoding == ENCODE_BASE_64) {
    	        	videoBytes = Base64.encode(videoBytes, Base64.DEFAULT);
    	        	
    	        	bBody = new ByteArrayBody(videoBytes, inFilename);
    	        } else {
    	        	bBody = new ByteArrayBody(videoBytes, inFilename);
    	        }
    	        	
    	        fis.close();
    		} catch (FileNotFoundException e) {
    			bBody = null;
    			
    		} catch (IOException e) {
    			bBody = null;
    		} finally {
    			if (fis != null) {
    				try {
    					fis.close();
    				} catch (IOException e) {
    				}
    			}
    		}
	        
	        return bBody;
	    	
	    } 
	    
	    public static ByteArrayBody ConvertFileUriToByteArrayBody(Uri inFileUri, String inMimeType, String inFilename) {
	    	ByteArrayBody bBody = null;
	    	FileInputStream fis = null;
	    	
    		try  {
    			
    			@SuppressWarnings("unused")
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
    			// The Uri's path is treated as a file system path, so this suits file: URIs. For
    			// content: URIs, ConvertContentUriToByteArrayBody reads through the
    			// ContentResolver.
    			File f = new File(inFileUri.getPath());
    			fis = new FileInputStream(f);
    			// The buffer is sized to the file's length. The loop keeps reading until the
    			// buffer is full, since one read call may return fewer bytes than asked.
    			byte[] videoBytes = new byte[(int)f.length()];
    			
    			int bytesRead = 0;
    			int bytesToRead = videoBytes.length;
    			while(bytesRead != videoBytes.length){
    				  int readResult = fis.read(videoBytes, bytesRead, bytesToRead);
    				    bytesRead += readResult;
    				    bytesToRead -= readResult;
    			}
    	       	        
	        	// Unlike the other builders, this body also carries the caller's MIME type.
	        	bBody = new ByteArrayBody(videoBytes, inMimeType, inFilename);
    	        	
    	        fis.close();
    		} catch (FileNotFoundException e) {
    			bBody = null;
    		} catch (IOException e) {
    			bBody = null;
    		} finally {
    			if (fis != null) {
    				try {
    					fis.close();
    				} catch (IOException e) {
    				}
    			}
    		}
	        
	        return bBody;
	        
	   }
	   
	    public static ByteArrayBody ConvertContentUriToByteArrayBody(Context inAppContext, Uri inFileUri, String inFilename) {
	    	ByteArrayBody bBody = null;
	    	
    		try  {
    	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	        
     			// The ContentResolver opens content: URIs as well as file: ones. The whole stream
     			// is buffered in memory before the body is built.
     			InputStream inputStream = inAppContext.getContentResolver().openInputStream(inFileUri);
    	        byte buf[] = new byte[1024];
    	         
    	        int n;
    	        while (-1 != (n = inputStream.read(buf)))
    	            baos.write(buf, 0, n);

    	        byte[] videoBytes = baos.toByteArray();
	        	bBody = new ByteArrayBody(videoBytes, inFilename);
    	        	
    	        inputStream.close();
    		} catch (FileNotFoundException e) {
    			bBody = null;
    		} catch (IOException e) {
    			bBody = null;
    		}
	        
	        return bBody;

	   }
	    
	    
	    /**
	     * Example: a 3000x2000 bitmap gives fScaleFactor 2.93, rounded up to 3, so the result is
	     * 1000x666. A 2048-pixel side gives exactly 2.0, kept at 2, so 1024. An 800x600 bitmap
	     * gives 0, raised to 1, so its size is unchanged. The longest side always ends at or below
	     * 1024.
	     */
	    public static Bitmap createScaledBitmapFromLargeBitmap(Bitmap bigBitmap) {
	    	Bitmap scaledBitmap = null;
	    	
	    	int MAX_IMG_SIZE_INPIXELS_ALLOWED = 1024;
	    	
	    	int imageWidth = bigBitmap.getWidth();
	    	int imageHeight = bigBitmap.getHeight();
	    	
	    	int largestImageDim = Math.max(imageWidth,  imageHeight);
	    	float fScaleFactor = (float) largestImageDim / MAX_IMG_SIZE_INPIXELS_ALLOWED;
	    	int   nScaleFactor = (int)fScaleFactor;
	    	
	    	// Round the scale factor up, and never divide by zero
	    	nScaleFactor = ((fScaleFactor > nScaleFactor) || (nScaleFactor == 0))
	    						? nScaleFactor+1 : nScaleFactor;
	    	
	    	int newWidth = imageWidth / nScaleFactor;	    		
	    	int newHeight = imageHeight / nScaleFactor;
	    	
    		// The false flag turns off bilinear filtering, which is faster but rougher.
    		scaledBitmap = Bitmap.createScaledBitmap(bigBitmap, newWidth, newHeight, false);
    		
	    	return scaledBitmap;
	    }
	    
	    /**
	     * Decodes in two passes. The first pass only fills outWidth and outHeight and returns null
	     * by design, which is why its result is ignored. The second pass decodes pixels at the
	     * chosen sample size, so a full-size bitmap is never allocated.
	     */
	    public static Bitmap decodeSampledBitmapFromByteArray(byte [] inBytes, int reqWidth, int reqHeight) {
	    	
	    	// First decode with inJustDecodeBounds=true to check dimensions
	    	final BitmapFactory.Options options = new BitmapFactory.Options();
	    	options.inJustDecodeBounds = true;
	    	BitmapFactory.decodeByteArray(inBytes, 0, inBytes.length, options);
	    	
	    	// Calculate inSampleSize
	    	options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
	    	
	    	// Decode bitmap with inSampleSize set
	    	options.inJustDecodeBounds = false;
	    	return BitmapFactory.decodeByteArray(inBytes, 0, inBytes.length, options);
	    }
	    
		/**
		 * Picks a power of two by rounding the base-2 log of the size ratio. Example: a 4000x3000
		 * image with a 1000x800 request compares 1000 to 4000; the ratio 0.25 gives exactly 2, so
		 * the sample size is 4. If the largest side were 3000, the ratio 0.333 would give 1.58,
		 * also rounded to 2, leaving a 750-pixel side.
		 */
		public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
			// Raw height and width of image
			final int height = options.outHeight;
			final int width = options.outWidth;
			int inSampleSize = 1;
			double dOption = 0.0;
			// Both requested sides are folded into one limit, the larger of the two.
			final int IMAGE_MAX_SIZE = Math.max(reqHeight, reqWidth);
			
			if (height > IMAGE_MAX_SIZE || width > IMAGE_MAX_SIZE) {
				final int largestDim = Math.max(options.outHeight, options.outWidth);
				
				dOption = (double) IMAGE_MAX_SIZE / (double) largestDim;
				dOption = (Math.log(dOption) / Math.log(0.5));
				int rounded = (int) (Math.round(dOption));
				inSampleSize = (int) (Math.pow(2.0, rounded));
			}
			
			return inSampleSize;
		}    	
    }
	    

	public static class StringUtils {
		final static String HEXES = "0123456789ABCDEF";
		/**
		 * decrypt derives keys with this same count, so changing it makes every earlier ciphertext
		 * fail to decrypt.
		 */
		private static final int iterations = 2000;
		/**
		 * Serves both as the AES key length in bytes (16, so 128 bits) and as the salt length, so
		 * decrypt's slicing depends on it as well.
		 */
		private static final int keyLength = 16;
		// AES-GCM takes a 12-byte IV; Android's provider refuses any other length.
		private static final int ivLength = 12;
		private static final String salt = "SALT_PLACEHOLDER";
		private static final SecureRandom random = new SecureRandom();

		/**
		 * Each call draws a fresh salt and IV, so the same passphrase and plaintext give different
		 * output every time. The salt travels in the output so decrypt can derive the key again.
		 * The plaintext is encoded as UTF-8.
		 */
		public static String encrypt(String passphrase, String plaintext) throws Exception {
			String strReturn = null;
			SecretKey key = null;
			Cipher cipher = null;
			
			byte[] saltBytes = new byte[keyLength];
			random.nextBytes(saltBytes);
			key = deriveKey(passphrase, saltBytes);
					   			
			cipher = Cipher.getInstance("AES/GCM/NoPadding");
			
			IvParameterSpec ivSpec = generateIV(cipher);
			byte[] ivBytes = ivSpec.getIV();
	        // 128 is the GCM tag length in bits; it adds 16 bytes to doFinal's output, and decrypt
	        // passes the same value.
	        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, ivBytes), random );
	        
	        byte[] enc = cipher.doFinal(plaintext.getBytes("UTF-8"));
	        // Output layout is salt, then IV, then GCM ciphertext with its 128-bit tag appended.
	        // For a 5-byte plaintext with the 12-byte IV that is 16 + 12 + 5 + 16 = 49 bytes, or 68
	        // Base64 characters. Decrypt slices at the same offsets, so the order and lengths here
	        // must stay in step with it.
	        byte[] out = new byte[saltBytes.length + ivBytes.length + enc.length];
	        System.arraycopy(saltBytes, 0, out, 0, saltBytes.length);
	        System.arraycopy(ivBytes, 0, out, saltBytes.length, ivBytes.length);
	        System.arraycopy(enc, 0, out, saltBytes.length + ivBytes.length, enc.length);
	        
	        // NO_WRAP keeps the Base64 on one line and matches the flag decrypt uses to decode.
	        strReturn = Base64.encodeToString(out, Base64.NO_WRAP);
	        
			return strReturn;
		}
		
		/**
		 * Reverses encrypt. It decodes the Base64, splits out salt, IV and ciphertext at fixed
		 * offsets, and derives the key again from the stored salt. GCM then checks the tag before
		 * the bytes are read as UTF-8 text.
		 */
		public static String decrypt(String passphrase, String cipherString) throws Exception {
			String strReturn = null;
			SecretKey key = null;
			Cipher cipher = null;
			
			byte [] all = Base64.decode(cipherString, Base64.NO_WRAP);
					   			
			cipher = Cipher.getInstance("AES/GCM/NoPadding");
			
			// The IV length is the same ivLength that generateIV uses, so both sides agree without
			// storing the length.
			// Rejects input too short to hold salt and IV before slicing. A wrong passphrase or
			// altered bytes still fail later, in doFinal.
			if (all.length < keyLength + ivLength) {
				throw new IllegalArgumentException("Ciphertext too short");
			}
			byte[] saltBytes = Arrays.copyOfRange(all, 0, keyLength);
			byte[] ivBytes = Arrays.copyOfRange(all, keyLength, keyLength + ivLength);
			byte[] enc = Arrays.copyOfRange(all, keyLength + ivLength, all.length);
			
			key = deriveKey(passphrase, saltBytes);
	        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, ivBytes), random );
	        
	        strReturn = new String (cipher.doFinal(enc), "UTF-8");
	        return strReturn;
		}
		
	    private static SecretKey generateKey(String passphrase) throws Exception
	    {
	        return deriveKey(passphrase, salt.getBytes());
	    }
	    
	    /**
	     * PBKDF2 with HMAC-SHA1 stretches the passphrase and salt into keyLength * 8 = 128 bits.
	     * The raw bytes are rewrapped as an AES key because the factory's key is typed for PBKDF2.
	     */
	    private static SecretKey deriveKey(String passphrase, byte[] saltBytes) throws Exception
	    {
	        PBEKeySpec keySpec = new PBEKeySpec( passphrase.toCharArray(), saltBytes, iterations, keyLength * 8);
	        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
	        return new SecretKeySpec(keyFactory.generateSecret( keySpec ).getEncoded(), "AES");
	    }
		
	    /**
	     * Returns ivLength random bytes inside a spec object. encrypt takes the bytes back out and
	     * wraps them in a GCMParameterSpec.
	     */
	    private static IvParameterSpec generateIV(Cipher cipher) throws Exception
	    {
	        byte[] ivBytes = new byte[ivLength];
	        random.nextBytes(ivBytes);
	        return new IvParameterSpec(ivBytes);
	    }

	    /**
	     * Collects the name() of each constant in array order. name() is the declared identifier
	     * and ignores any toString override.
	     */
	    public static <T extends Enum<T>> ArrayList<String> enumNameToStringArray(T[] allowedValues) {
	    	ArrayList<String> returnValues = new ArrayList<String>();

	    	for (T currValue : allowedValues)
	    		returnValues.add(currValue.name());

	    	return returnValues;
	    }
	    
	    public static String removeNonNumericChars(String strNonNumericString) {
		    // By default, Java's \d matches only ASCII 0 to 9, so "a1-b2.3" becomes "123". A null
		    // argument throws NullPointerException.
		    return strNonNumericString.replaceAll("[^\\d]", "");
	    }		
	}
	  
}
