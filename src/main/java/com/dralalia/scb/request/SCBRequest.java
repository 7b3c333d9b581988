package com.dralalia.scb.request;

import com.google.gson.JsonObject;

/**
 * Base request class.
 */
public class SCBRequest
{
    private String mUserId;
    private String mSendEmailAddressVerified;
    private String mUseProfanityFilter;
    private String mUrl;
    private JsonObject mRequestParameters = new JsonObject();

    /**
     * Instantiates a new SCB request.
     * 
     * @param factory
     *            the factory used to create instances
     */
    private SCBRequest(final SCBRequestFactory factory)
    {
        // The constructor is private, so only SCBRequestFactory.build() can get here, and it has
        // already rejected a null user id and url.
        this.mUserId = factory.mUserId;
        // Booleans are stored as "true" or "false". A factory flag that was never set gives
        // "false".
        this.mUseProfanityFilter = String.valueOf(factory.mUseProfanityFilter);
        this.mSendEmailAddressVerified = String.valueOf(factory.mSendEmailAddressVerified);
        this.mUrl = factory.mUrl;

        // These four keys are filled in at construction time, so addRequestProperty can never
        // replace them.
        this.mRequestParameters.addProperty("UserId", this.mUserId);
        this.mRequestParameters.addProperty("UseProfanityFilter", this.mUseProfanityFilter);
        this.mRequestParameters.addProperty("SendEmailAddressVerified", this.mSendEmailAddressVerified);
        // Ticks are taken once, when the request is built, not when it is sent.
        this.mRequestParameters.add("Ticks", TickManager.buildTicks());
    }

    /**
     * Gets the user id.
     * 
     * @return the user id
     */
    public String getUserId()
    {
        return this.mUserId;
    }

    /**
     * Sets the url.
     * 
     * @param url
     *          the url
     */
    public void setUrl(String url)
    {
        // The url is kept apart from the parameter JSON, so changing it after build leaves
        // getRequestParameters unchanged.
        this.mUrl = url;
    }

    /**
     * Gets the url.
     * 
     * @return the url
     */
    public String getUrl()
    {
        return this.mUrl;
    }

    /**
     * Gets the send email address verified.
     * 
     * @return the send email address verified
     */
    public String getSendEmailAddressVerified()
    {
        return this.mSendEmailAddressVerified;
    }

    /**
     * Gets the use profanity filter.
     * 
     * @return the use profanity filter
     */
    public String getUseProfanityFilter()
    {
        return this.mUseProfanityFilter;
    }

    /**
     * Gets the request parameters that were specified.
     * 
     * @return the request parameters
     */
    public JsonObject getRequestParameters()
    {
        // This is the live object and not a copy, so any change a caller makes goes into this
        // request.
        return this.mRequestParameters;
    }

    /**
     * Adds a request property to the existing parameter list. Only adds the property if it presently does not exist.
     * 
     * @param key
     *          the key
     * @param value
     *          the value
     */
    public void addRequestProperty(String key, String value)
    {
        // Only add the property if it doesn't exist.
        if(!this.mRequestParameters.has(key))
            this.mRequestParameters.addProperty(key, value);
    }

    /**
     * Factory class used to build instances of <code>SCBRequest</code>.
     */
    public static class SCBRequestFactory
    {
        private String mUserId;
        private String mUrl;
        private boolean mUseProfanityFilter;
        private boolean mSendEmailAddressVerified;

        /**
         * Sets the user id.
         * 
         * @param userId
         *            the user id
         * @return this instance
         */
        public SCBRequestFactory setUserId(String userId)
        {
            this.mUserId = userId;
            return this;
        }

        /**
         * Sets the use profanity filter.
         * 
         * @param useProfanityFilter
         *            the use profanity filter
         * @return this instance
         */
        public SCBRequestFactory setUseProfanityFilter(boolean useProfanityFilter)
        {
            this.mUseProfanityFilter = useProfanityFilter;
            return this;
        }

        /**
         * Sets the send email address verified.
         * 
         * @param sendEmailAddressVerified
         *            the send email address verified
         * @return this instance
         */
        public SCBRequestFactory setSendEmailAddressVerified(boolean sendEmailAddressVerified)
        {
            this.mSendEmailAddressVerified = sendEmailAddressVerified;
            return this;
        }

        /**
         * Sets the url.
         * 
         * @param url
         *          the url
         * @return this instance
         */
        public SCBRequestFactory setUrl(String url)
        {
            this.mUrl = url;
            return this;
        }

        /**
         * Builds the request using specified parameters.
         * 
         * @return the SCB request
         */
        public SCBRequest build()
        {
            // Only null is rejected; an empty user id or url still builds.
            if(this.mUserId == null)
                throw new IllegalArgumentException("UserId not specfied.");

            if(this.mUrl == null)
                throw new IllegalArgumentException("Url not specfied.");

            return new SCBRequest(this);
        }
    }

}
