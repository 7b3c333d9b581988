// The stand-in server's data: users, posts, likes, feeds, scores, RSS items and the interview, loaded
// from a seed JSON file (field names as below) and changed by every call. Tests read and change it
// through the public fields and methods; all methods lock on this object.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public final class State {
	public static final String AVATARS = "https://s3.amazonaws.com/sportsfeed-media/avatars/";
	public static final String IMAGES = "https://s3.amazonaws.com/sportsfeed-media/images/";
	public static final String THUMBS = "https://s3.amazonaws.com/sportsfeed-media/thumbs/";

	public static class User {
		public String id, screenName, fullName, password, email, city, state, country, zip, referredBy;
		public String type = "Standard";
		public int points;
		public boolean emailVerified = true, showHometown = true, displayEmail, profanityFilter, newsletters = true, notificationEmails, disabled;
		public Set<String> following = new LinkedHashSet<>(), blocking = new LinkedHashSet<>();
		public transient byte[] avatar;
		public transient long avatarSeq;
	}

	public static class Post {
		public String id, postedById, postedToId, text, postedAt, inReplyToPostId, inReplyToPostedById, rootId, imageId;
		public Set<String> likedBy = new LinkedHashSet<>();
		/** seq: when made; replySeq / likeSeq: when its reply / like count last changed. */
		public transient long seq, replySeq, likeSeq;
		public boolean isReply() { return rootId != null; }
	}

	public static class Like {
		public String postId, postText, likedById, posterId;
		public long seq;
	}

	public static class Feed {
		public String id, name, headerImageUrl;
		public int order;
		public Integer adSpacing;
		public boolean active = true;
	}

	public static class RssItem {
		public String title, link, description, pubDate, thumbnail;
	}

	// Seeded data
	public List<User> users = new ArrayList<>();
	public List<Post> posts = new ArrayList<>();
	public List<Feed> feeds = new ArrayList<>();
	/** "NflScores", "NhlScores", "MlbScores" -> arrays of Score objects as the app reads them. */
	public JsonObject scores = new JsonObject();
	/** host name -> items of that site's /feed/ */
	public Map<String, List<RssItem>> rss = new LinkedHashMap<>();
	/** {Title, Content} of the active interview, or null for none. */
	public JsonObject interview;
	public int postsBetweenAds = 5;

	// Made by calls, recorded for tests
	public List<Like> likes = new ArrayList<>();
	public Map<String, byte[]> images = new LinkedHashMap<>();
	public List<JsonObject> feedback = new ArrayList<>();
	public List<String> resetEmails = new ArrayList<>();
	public List<String> verificationEmails = new ArrayList<>();
	public Map<String, String> pushRegistrations = new LinkedHashMap<>();
	public List<String> requests = new ArrayList<>();
	public long seq = 1, scoresSeq = 1, feedsSeq = 1;

	public static State load(Path seed) throws Exception {
		State s;
		try (Reader r = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
			s = new Gson().fromJson(r, State.class);
		}
		for (Post p : s.posts) {
			p.seq = s.next();
		}
		return s;
	}

	public synchronized long next() {
		return ++seq;
	}

	public static String now() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(new Date());
	}

	public static String level(int points) {
		return points >= 5000 ? "H.O.F." : points >= 2000 ? "All Pro" : points >= 500 ? "Starter" : points >= 100 ? "Rookie" : "Prospect";
	}

	public synchronized User user(String id) {
		for (User u : users) {
			if (u.id.equals(id)) return u;
		}
		return null;
	}

	public synchronized User userByScreenName(String name) {
		for (User u : users) {
			if (u.screenName.equalsIgnoreCase(name)) return u;
		}
		return null;
	}

	public synchronized User userByEmail(String email) {
		for (User u : users) {
			if (u.email != null && u.email.equalsIgnoreCase(email)) return u;
		}
		return null;
	}

	public synchronized Post post(String id) {
		for (Post p : posts) {
			if (p.id.equals(id)) return p;
		}
		return null;
	}

	public synchronized List<Post> replies(String rootId) {
		List<Post> l = new ArrayList<>();
		for (Post p : posts) {
			if (rootId.equals(p.rootId)) l.add(p);
		}
		return l;
	}

	/** Makes a post (a reply when inReplyToPostId is set) and gives its poster a point. */
	public synchronized Post addPost(String postedById, String postedToId, String text, String imageId, String inReplyToPostId, String inReplyToPostedById, String rootId) {
		Post p = new Post();
		p.seq = next();
		p.id = "p" + p.seq;
		p.postedById = postedById;
		p.postedToId = postedToId == null || postedToId.isEmpty() ? "Everyone" : postedToId; // a share from another app names no feed
		p.text = text;
		p.imageId = imageId == null || imageId.isEmpty() ? null : imageId;
		p.postedAt = now();
		if (inReplyToPostId != null && !inReplyToPostId.isEmpty()) {
			p.inReplyToPostId = inReplyToPostId;
			p.inReplyToPostedById = inReplyToPostedById;
			p.rootId = rootId != null && !rootId.isEmpty() ? rootId : inReplyToPostId;
			Post root = post(p.rootId);
			if (root != null) root.replySeq = p.seq;
		}
		posts.add(p);
		User u = user(postedById);
		if (u != null) u.points++;
		return p;
	}

	public synchronized boolean deletePost(String id) {
		Post p = post(id);
		if (p == null) return false;
		posts.remove(p);
		posts.removeAll(replies(id));
		if (p.isReply() && post(p.rootId) != null) post(p.rootId).replySeq = next();
		return true;
	}

	/** A first like by userId counts: the like count changes, the poster gets a point and a PostLikes entry. */
	public synchronized boolean like(String postId, String userId) {
		Post p = post(postId);
		if (p == null || user(userId) == null) return false;
		if (p.likedBy.add(userId)) {
			Like l = new Like();
			l.seq = p.likeSeq = next();
			l.postId = postId;
			l.postText = p.text;
			l.likedById = userId;
			l.posterId = p.postedById;
			likes.add(l);
			User poster = user(p.postedById);
			if (poster != null) poster.points++;
		}
		return true;
	}

	public synchronized void uploadAvatar(String userId, byte[] bytes) {
		User u = user(userId);
		u.avatar = bytes;
		u.avatarSeq = next();
	}

	public synchronized void setScores(String key, JsonArray list) {
		scores.add(key, list);
		scoresSeq = next();
	}

	public synchronized Feed addFeed(String id, String name, int order) {
		Feed f = new Feed();
		f.id = id;
		f.name = name;
		f.order = order;
		feeds.add(f);
		feedsSeq = next();
		return f;
	}

	public synchronized void setFeedActive(String id, boolean active) {
		for (Feed f : feeds) {
			if (f.id.equals(id)) f.active = active;
		}
		feedsSeq = next();
	}

	public synchronized JsonObject shortUser(User u, String idKey) {
		JsonObject o = new JsonObject();
		o.addProperty(idKey, u.id);
		o.addProperty("ScreenName", u.screenName);
		o.addProperty("FullName", u.fullName);
		o.addProperty("Level", level(u.points));
		o.addProperty("Type", u.type);
		return o;
	}

	private JsonArray shortUsers(Iterable<User> list) {
		JsonArray a = new JsonArray();
		for (User u : list) a.add(shortUser(u, "UserId"));
		return a;
	}

	/** The User object of /Users/Profile. */
	public synchronized JsonObject profile(User u) {
		JsonObject o = shortUser(u, "UserId");
		o.addProperty("City", u.city);
		o.addProperty("State", u.state);
		o.addProperty("Country", u.country);
		o.addProperty("ZipCode", u.zip);
		o.addProperty("EmailAddress", u.email);
		o.addProperty("Points", u.points);
		o.addProperty("UseProfanityFilter", u.profanityFilter);
		o.addProperty("ShowHometown", u.showHometown);
		o.addProperty("EmailAddressVerified", u.emailVerified);
		o.addProperty("DisplayEmailInProfile", u.displayEmail);
		o.addProperty("SendNotificationEmails", u.notificationEmails);
		o.addProperty("SubscribeToNewsletters", u.newsletters);
		List<User> following = new ArrayList<>(), followers = new ArrayList<>(), blocking = new ArrayList<>(), blockers = new ArrayList<>();
		for (User x : users) {
			if (u.following.contains(x.id)) following.add(x);
			if (x.following.contains(u.id)) followers.add(x);
			if (u.blocking.contains(x.id)) blocking.add(x);
			if (x.blocking.contains(u.id)) blockers.add(x);
		}
		o.add("FollowingUsers", shortUsers(following));
		o.add("UsersFollowing", shortUsers(followers));
		o.add("BlockingUsers", shortUsers(blocking));
		o.add("UsersBlocking", shortUsers(blockers));
		return o;
	}

	/** A Post object as the app reads it. */
	public synchronized JsonObject postJson(Post p) {
		User by = user(p.postedById);
		JsonObject o = new JsonObject();
		o.addProperty("Id", p.id);
		o.addProperty("PostedById", p.postedById);
		if (by != null) {
			o.addProperty("PostedByType", by.type);
			o.addProperty("PostedByScreenName", by.screenName);
			o.addProperty("PostedByHometown", by.showHometown && by.city != null ? by.city + ", " + by.state : "");
			o.addProperty("PostedByLevel", level(by.points));
		}
		o.addProperty("Text", p.text);
		o.addProperty("PostedAt", p.postedAt);
		if (p.isReply()) {
			o.addProperty("InReplyToPostId", p.inReplyToPostId);
			o.addProperty("InReplyToPostedById", p.inReplyToPostedById);
			o.addProperty("InReplyToRootPostId", p.rootId);
		} else {
			o.addProperty("ReplyCount", replies(p.id).size());
		}
		o.addProperty("LikeCount", p.likedBy.size());
		if (p.imageId != null) {
			o.addProperty("AttachedImageUrl", IMAGES + p.imageId + ".jpg");
			o.addProperty("AttachedImageThumbnailUrl", THUMBS + p.imageId + ".jpg");
		}
		return o;
	}

	/** Whether root post p belongs in feed feedId as seen by u. */
	private boolean inFeed(Post p, String feedId, User u) {
		User by = user(p.postedById);
		if (p.isReply() || by == null || u.blocking.contains(by.id) || by.blocking.contains(u.id)) return false;
		switch (feedId) {
		case "Friends":
			return (by == u || u.following.contains(by.id)) && !"Alerts".equals(p.postedToId);
		case "Alerts":
			return "Alerts".equals(p.postedToId) || p.text.toLowerCase().contains("@" + u.screenName.toLowerCase());
		default:
			return feedId.equals(p.postedToId);
		}
	}

	private static long tick(JsonObject ticks, String name, long missing) {
		try {
			return ticks.has(name) ? Long.parseLong(ticks.get(name).getAsString()) : missing;
		} catch (RuntimeException e) {
			return missing;
		}
	}

	/**
	 * The answer to /api/appdata/v3: only what is newer than the ticks the app sent. A missing feed,
	 * scores or feed-list tick sends everything; missing like/count/avatar ticks send nothing yet.
	 * Every tick answered is the current sequence number, as a string. Null for an unknown user.
	 */
	public synchronized JsonObject poll(JsonObject req) {
		User u = user(req.has("UserId") ? req.get("UserId").getAsString() : "");
		if (u == null) return null;
		JsonObject ticks = req.has("Ticks") && req.get("Ticks").isJsonObject() ? req.getAsJsonObject("Ticks") : new JsonObject();
		JsonObject out = new JsonObject(), outTicks = new JsonObject();
		if (feedsSeq > tick(ticks, "LastActiveFeeds", -1)) {
			JsonArray active = new JsonArray(), inactive = new JsonArray();
			for (Feed f : feeds) {
				if (!f.active) {
					inactive.add(f.id);
					continue;
				}
				JsonObject o = new JsonObject();
				o.addProperty("Id", f.id);
				o.addProperty("Name", f.name);
				o.addProperty("Order", f.order);
				if (f.adSpacing != null) o.addProperty("AdSpacing", f.adSpacing);
				if (f.headerImageUrl != null) o.addProperty("HeaderImageUrl", f.headerImageUrl);
				active.add(o);
			}
			out.add("ActiveFeeds", active);
			out.add("InactiveFeeds", inactive);
			out.addProperty("PostsBetweenAds", postsBetweenAds);
		}
		JsonObject feedPosts = new JsonObject();
		for (Feed f : feeds) {
			if (!f.active) continue;
			String key = "Last" + f.id + "Post";
			long t = tick(ticks, key, -1);
			JsonArray a = new JsonArray();
			for (int i = posts.size() - 1; i >= 0 && a.size() < 50; i--) {
				Post p = posts.get(i);
				if (p.seq > t && inFeed(p, f.id, u)) a.add(postJson(p));
			}
			if (a.size() > 0) feedPosts.add(f.id, a);
			outTicks.addProperty(key, String.valueOf(seq));
		}
		out.add("Feeds", feedPosts);
		long tLike = tick(ticks, "LastLike", seq), tReply = tick(ticks, "LastPostReplyCount", seq), tLikeCount = tick(ticks, "LastPostLikeCount", seq);
		JsonArray postLikes = new JsonArray(), replyCounts = new JsonArray(), likeCounts = new JsonArray();
		for (Like l : likes) {
			User by = user(l.likedById);
			if (l.seq > tLike && l.posterId.equals(u.id) && by != null && by != u) {
				JsonObject o = new JsonObject();
				o.addProperty("PostId", l.postId);
				o.addProperty("PostText", l.postText);
				o.addProperty("LikedBy", by.screenName);
				postLikes.add(o);
			}
		}
		for (Post p : posts) {
			if (!p.isReply() && p.replySeq > tReply) {
				JsonObject o = new JsonObject();
				o.addProperty("PostId", p.id);
				o.addProperty("ReplyCount", replies(p.id).size());
				replyCounts.add(o);
			}
			if (p.likeSeq > tLikeCount) {
				JsonObject o = new JsonObject();
				o.addProperty("PostId", p.id);
				o.addProperty("LikeCount", p.likedBy.size());
				likeCounts.add(o);
			}
		}
		out.add("PostLikes", postLikes);
		out.add("PostReplyCounts", replyCounts);
		out.add("PostLikeCounts", likeCounts);
		if (scoresSeq > tick(ticks, "LastScores", -1)) {
			for (Map.Entry<String, JsonElement> e : scores.entrySet()) out.add(e.getKey(), e.getValue());
		}
		JsonArray avatars = new JsonArray();
		long tAvatar = tick(ticks, "LastUpdatedAvatar", seq);
		for (User x : users) {
			if (x.avatarSeq > tAvatar) {
				JsonObject o = new JsonObject();
				o.addProperty("UserId", x.id);
				o.addProperty("AvatarUrl", AVATARS + x.id + ".png");
				avatars.add(o);
			}
		}
		out.add("UpdatedAvatars", avatars);
		if (req.has("SendEmailAddressVerified") && "true".equals(req.get("SendEmailAddressVerified").getAsString())) {
			out.addProperty("EmailAddressVerified", u.emailVerified);
		}
		for (String k : new String[] { "LastActiveFeeds", "LastLike", "LastPostReplyCount", "LastPostLikeCount", "LastScores", "LastUpdatedAvatar" }) {
			outTicks.addProperty(k, String.valueOf(seq));
		}
		out.add("Ticks", outTicks);
		return out;
	}
}
