/*
 * Kinds of service that SubscriptionManager uses to pick subscriber lists and message codes.
 */
package com.dralalia.scb.core;

public enum ServiceType 
{
	Post,
	Score,
	Booth,
	Avatar,
	Reply,
	Notification,
	Interview,
}
