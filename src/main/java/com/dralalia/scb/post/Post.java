/*
 * Represents one post read from a JSON object, with author details, text, reply links, image URLs,
 * counts and a copy of its posting time in the local zone. The constructor fills fields by
 * reflection, matching each field name to a JSON key. When PostedAt is present, the constructor
 * also copies that instant into PostedDateForLocale, which getPostedDateFormatted later reads.
 * Identity is the Id string alone, used by equals and hashCode. compareTo orders posts newest
 * first and places each reply by the time of the post it answers.
 */
package com.dralalia.scb.post;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dralalia.scb.user.UserType;
import com.dralalia.scb.utils.Utility;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Post implements Serializable, Comparable<Post>
{
	
	private static final long serialVersionUID = -4723758997669496785L;
	private String Id;
	private String PostedById;
	private UserType PostedByType;
	private String PostedByScreenName;
	private String PostedByHometown;
	private boolean PostedByCelebrity;
	private String Text;
	private String InReplyToPostedById;
	private String InReplyToPostId;
	private String InReplyToRootPostId;
	/**
	 * Not filled by the constructor, which parses only the PostedAt key among calendar fields; it
	 * must be set through its setter before compareTo is used on a reply.
	 */
	private GregorianCalendar InReplyToPostedAt;
	private GregorianCalendar PostedAt;
	/**
	 * Holds the same instant as PostedAt, but in the default time zone; it starts at the current
	 * time and only holds the posting time once a PostedAt value has been read.
	 */
	private GregorianCalendar PostedDateForLocale;
	private String AttachedImageThumbnailUrl;
	private String AttachedImageUrl;
	
	private int ReplyCount;
	private int LikeCount;
	private boolean likedByUser = false;
	/**
	 * Filled from a JSON key named "Json" if one is present, otherwise only through setJson.
	 */
	private String Json;
	private boolean expanded;
	private String PostedByLevel;
	private boolean _hasAd = false;

	/**
	 * Construct a Post object
	 * 
	 * @param obj the JSON object for a given Post
	 */
	public Post(JsonObject obj)
	{
		//initialize the impact of the locale
		PostedDateForLocale = new GregorianCalendar(TimeZone.getDefault());
		ReplyCount = 0;
		LikeCount = 0;
		expanded = false;

            // Every declared field is tried, static ones included, so any JSON key equal to a
            // field name (after the underscore rule below) can set it; fields of types not listed
            // below are skipped.
            Field[] allFields = getClass().getDeclaredFields();
            
            for( int i = 0 ; i < allFields.length; i++ )
            {      
              try {
                String postFieldName = allFields[i].getName();
                // fields prefixed with "_" map to JSON keys without the prefix
                if (postFieldName.startsWith("_")) {
                	postFieldName = postFieldName.replaceFirst("_", "");
                }
                // get returns null for a missing key, so has is tested first in the condition
                // below to keep isJsonNull off a null; an explicit JSON null also leaves the field
                // at its default.
                JsonElement elt = obj.get( postFieldName );                

                if (obj.has(postFieldName) && !elt.isJsonNull()) {
                    if ( allFields[ i ].getType( ) == String.class ) {
                    	if (elt.getAsString() != null) {
                    		allFields[i].set(this, elt.getAsString());
                    	}
                    }
                    else if ( allFields[ i ].getType( ) == double.class ) {
                        allFields[ i ].set( this, elt.getAsDouble( ) );
                    }
                    else if ( allFields[ i ].getType( ) == long.class ) {
                        allFields[ i ].set( this, elt.getAsLong( ) );
                    }
                    else if ( allFields[ i ].getType( ) == int.class ) {
                        // For {"Id":"42","ReplyCount":3,"hasAd":true}, Id becomes "42", ReplyCount
                        // becomes 3 and _hasAd becomes true, and every other field keeps its
                        // initial value.
                        allFields[ i ].set( this, elt.getAsInt( ) );
                    }
                    else if ( allFields[ i ].getType( ) == boolean.class ) {
                        allFields[ i ].set( this, elt.getAsBoolean( ) );
                    }
                    else if ( allFields[ i ].getType( ) == UserType.class ) {
                    	if (elt.getAsString() != null) {
                    		// valueOf needs the exact constant name; an unknown name throws, and
                    		// the catch below leaves PostedByType null.
                    		allFields[i].set(this, UserType.valueOf(elt.getAsString()));
                    	}
                    }
                    else if (allFields[i].getType() == GregorianCalendar.class) {
                    	// Among calendar fields only PostedAt is parsed from JSON, and the local
                    	// copy is updated right after so the two hold the same instant.
                    	if (postFieldName.equals("PostedAt")) {
                    		if (elt.getAsString() != null) {
	                    		GregorianCalendar gmtDate = Utility.ConvertServerPostDateToGregorianCalendar(elt.getAsString());
	                    		allFields[i].set(this, gmtDate);
	                    		calculatePostedDateForLocale(gmtDate);
                    		}
                    	}
                    }
                }    
              // A value that does not fit its field leaves that field alone; the rest are filled.
              } catch(Exception e) { e.printStackTrace(); }
            }
	}

	public String getID()
	{
		return this.Id;
	}

	public String getPostedByUserId()
	{
		return this.PostedById;
	}
	
	public void setPostedByUserId( String _postedByUserId )
	{
		this.PostedById = _postedByUserId;
	}

	public UserType getPostedByUserType()
	{
		return this.PostedByType;
	}
	
	public void setPostedByUserType( UserType _postedByUserType )
	{
		this.PostedByType = _postedByUserType;
	}
	
	public String getPostedByScreenName()
	{
		return this.PostedByScreenName;
	}
	
	public void setPostedByScreenName( String _postedByScreenName )
	{
		this.PostedByScreenName = _postedByScreenName;
	}

	public boolean isPostedByCelebrity()
	{
		return this.PostedByCelebrity;
	}
	
	public void setPostedByCelebrity( boolean _postedByCelebrity )
	{
		this.PostedByCelebrity = _postedByCelebrity;
	}
	
	public String getText()
	{
		return this.Text;
	}

	public void setText( String _text )
	{
		this.Text = _text;
	}

	public String getPostSocialSharingMessage()
	{
		// Uses the screen name and text as stored; String.format writes a null value as the text
		// "null".
		return String.format("%s said: %s", this.PostedByScreenName, this.Text);
	}
	
	public String getPostSocialSharingLink()
	{
		return String.format("%s/post/%s", "http://www.postboard.example", this.Id);
	}
	
	public GregorianCalendar getPostedAt()
	{
		return this.PostedAt;
	}

	public void setPostedAt( GregorianCalendar _postedAt )
	{
		this.PostedAt = _postedAt;
	}
	
	private void calculatePostedDateForLocale( GregorianCalendar gmtDate)
	{
		// Only the instant is copied, so PostedDateForLocale keeps its own object; setting the
		// zone first makes later field reads use the current default zone.
		long newLocaleDateInMillis = gmtDate.getTimeInMillis();
		PostedDateForLocale.setTimeZone(TimeZone.getDefault());
		PostedDateForLocale.setTimeInMillis(newLocaleDateInMillis);
	}

	public GregorianCalendar getPostedDateForLocale()
	{
		return this.PostedDateForLocale;
	}
	
	private String getAMPM(GregorianCalendar postedAt) {
		String result = "AM";
		int hours = postedAt.get(GregorianCalendar.HOUR_OF_DAY);
		// Decided from HOUR_OF_DAY, so hours 0 to 11 give AM and 12 to 23 give PM.
		if (hours >= 12) {
			result = "PM"; 
		}
		return result;
	}
	
	public String getPostedDateFormatted()
	{
		String formattedDate;
		
		// getOffset returns milliseconds, so dividing by 1000 gives seconds; PostedAt must already
		// be set, or this line throws a NullPointerException.
		long offsetInSeconds = TimeZone.getDefault().getOffset(PostedAt.getTimeInMillis()) /1000;
		
		PostedDateForLocale.roll(GregorianCalendar.SECOND,(int)offsetInSeconds);
		
		int month = PostedDateForLocale.get(GregorianCalendar.MONTH) + 1;
		int day = PostedDateForLocale.get(GregorianCalendar.DAY_OF_MONTH);
		// HOUR runs 0 to 11, and 0 shows as 12. For example, 14:05 on 7 March gives
		// "POSTED 03/07 at 02:05PM", and 12:20 gives "12:20PM".
		int hours = PostedDateForLocale.get(GregorianCalendar.HOUR);
		if (hours == 0) hours = 12;
		int minutes = PostedDateForLocale.get(GregorianCalendar.MINUTE);
		
		// Each part is padded to two digits, so 3 becomes "03" and 12 stays "12".
		String sMonth = month < 10 ? "0" + String.valueOf(month) : String.valueOf(month);
		String sDay = day < 10 ? "0" + String.valueOf(day) : String.valueOf(day);
		String sHours = hours < 10 ? "0" + String.valueOf(hours) : String.valueOf(hours);
		String sMinutes = minutes < 10 ? "0" + String.valueOf(minutes) : String.valueOf(minutes);
		
		
		formattedDate = String.format("POSTED %s/%s at %s:%s%s", sMonth, sDay, sHours, sMinutes, getAMPM(PostedDateForLocale));
		
		return formattedDate;
	}

	public int getReplyCount()
	{
		return this.ReplyCount;
	}

	public void setReplyCount( int _replyCount )
	{
		this.ReplyCount = _replyCount;
	}

	/**
	 * Synchronized so that concurrent increments and decrements on one post are not lost.
	 */
	public synchronized void incrementReplyCount()
	{
		this.ReplyCount++;
	}

	public synchronized void decrementReplyCount()
	{
		this.ReplyCount--;
	}

	public boolean hasReplies() {
		return this.ReplyCount > 0;
	}
			
	public boolean isReply()
	{
		// A post with no InReplyToPostId counts as a root post, and so does one whose
		// InReplyToPostId equals its own Id.
		return this.InReplyToPostId != null && !this.InReplyToPostId.equals( this.Id );
	}

	public String getInReplyToPostedById()
	{
		return this.InReplyToPostedById;
	}

	public void setInReplyToPostedById( String _inReplyToPostedById )
	{
		this.InReplyToPostedById = _inReplyToPostedById;
	}
	
	public String getInReplyToPostId()
	{
		return this.InReplyToPostId;
	}

	public void setInReplyToPostId( String _inReplyToPostId )
	{
		this.InReplyToPostId = _inReplyToPostId;
	}
	
	public String getInReplyToRootPostId()
	{
		return this.InReplyToRootPostId;
	}

	public void setInReplyToRootPostId( String _inReplyToRootPostId )
	{
		this.InReplyToRootPostId = _inReplyToRootPostId;
	}

	public GregorianCalendar getInReplyToPostedAt()
	{
		return this.InReplyToPostedAt;
	}

	public void setInReplyToPostedAt( GregorianCalendar inReplyToPostedAt )
	{
		this.InReplyToPostedAt = inReplyToPostedAt;
	}

	public int getLikeCount()
	{
		return this.LikeCount;
	}

	public void setLikeCount( int _likeCount )
	{
		this.LikeCount = _likeCount;
	}

	public boolean IsLikedbyMe()
	{
		return this.likedByUser;
	}

	public void Like()
	{
		this.likedByUser = true;
		// Marks the post as liked by the current user and adds one to the stored count locally.
		this.LikeCount++;
	}

	
	public String getJson()
	{
		return Json;
	}
	
	public void setJson(String _json)
	{
		Json = _json;
	}
	
	@Override
	public boolean equals(Object obj)
	{
        if (this == obj) {
            return true;
        }
        
        if ((obj == null) || !(obj instanceof Post)) {
            return false;
        }
        
        Post comparePost = (Post)obj;
        
        // Two posts are equal when their Ids match; the compared post's Id must be non-null.
        return comparePost.getID().equals(Id);
	}
	
	public int hashCode()
	{
		// Matches equals by hashing only the Id, so changing any other field keeps a post at the
		// same place in hash sets and maps; Id must be non-null.
		return this.Id.hashCode();
	}

	@Override
	public synchronized int compareTo(Post anotherPost) throws ClassCastException {
		
		if (!(anotherPost instanceof Post))
			throw new ClassCastException("A Post object expected.");
		
		GregorianCalendar anotherPostDate;
		// A reply is ordered by the time of the post it answers, so replies sort next to their
		// parent rather than by their own posting time.
		if(anotherPost.isReply())
			anotherPostDate = anotherPost.getInReplyToPostedAt();
		else
			anotherPostDate = anotherPost.getPostedAt();
		
		GregorianCalendar myDate;
		if (isReply())
			myDate = InReplyToPostedAt;
		else
			myDate = PostedAt;
		
		// The other post's date is compared to this one, which reverses the natural order so newer
		// posts come first: a post from 10:00 sorts before one from 09:00.
		int compareResult = anotherPostDate.compareTo(myDate);
		
        if (compareResult == 0) {
            
            if (!isReply() && !anotherPost.isReply())
            	compareResult = PostedById.compareTo(anotherPost.getPostedByUserId());
            	
            // On a date tie, two root posts go by poster id; a root post comes before a reply.
            else if (!isReply()) {          	
            	compareResult = -1;
            }
            else 
            {
            	if (!anotherPost.isReply()) {  
            		compareResult = 1;     		
            	} 
            	else 
            	{
            		// Two replies whose parents share a time are ordered by their own PostedAt,
            		// newest first, and then by poster id.
            		GregorianCalendar anotherPostDate1 = anotherPost.getPostedAt();		
            		compareResult = anotherPostDate1.compareTo(PostedAt);
		
            		if(compareResult == 0) 
            			compareResult = PostedById.compareTo(anotherPost.getPostedByUserId());
            	}
            }
        }

		return compareResult;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public String getPostedByHometown() {
		return PostedByHometown;
	}

	public boolean hasImage(){
		// The thumbnail URL and the full image URL must both be non-empty; either one alone counts
		// as no image.
		return ((AttachedImageThumbnailUrl != null && AttachedImageThumbnailUrl.length() > 0) && (AttachedImageUrl != null && AttachedImageUrl.length() > 0)); 
	}
	
	public String getAttachedImageThumbnailUrl() {
		return AttachedImageThumbnailUrl;
	}
	
	public void setAttachedImageThumbnailUrl(String url) {
		AttachedImageThumbnailUrl = url;
	}
	
	public String getAttachedImageUrl() {
		return AttachedImageUrl;
	}
	
	public void setAttachedImageUrl(String url) {
		AttachedImageUrl = url;
	}

	public String getPostedByLevel() {
		return PostedByLevel;
	}

	public void setPostedByLevel(String postedByLevel) {
		PostedByLevel = postedByLevel;
	}

	public boolean hasAd() {
		return _hasAd;
	}

	public void setHasAd(boolean _hasAd) {
		this._hasAd = _hasAd;
	}
}
