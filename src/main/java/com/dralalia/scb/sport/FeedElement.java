package com.dralalia.scb.sport;

/**
 * Interface used to get the name of a sports feed element
 * 
 *
 */
public interface FeedElement {
    /**
     * Each SportType constant returns its own fixed element name here.
     */
    public String getFeedElement();
}
