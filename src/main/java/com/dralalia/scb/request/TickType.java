/*
 * Names tick kinds; LastDeletedPost, LastUpdatedAvatar, LastPostReplyCount and LastLike match
 * TickManager keys.
 */
package com.dralalia.scb.request;

public enum TickType {

	LastCelebrityPost,
	LastCelebrityReply,
	LastDeletedPost,
	LastEveryonePost,
	LastEveryoneReply,
	LastFriendsPost,
	LastFriendsReply,
	LastLike,
	LastMention,
	LastScores,
	LastUpdatedAvatar,
	LastPostReplyCount,
	LastAdminPost,
	All;
}
