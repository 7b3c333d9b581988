// Stand-in for the app's backend (users, push, posts, rewards, interviews), its image store and the
// two news sites: one JDK HttpServer (127.0.0.1:80) and HttpsServer (127.0.0.1:443) routing by Host
// header and path, working on an in-memory State loaded from a seed file. See stubs/seed.json.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
	/** The loopback address to listen on; stubs/hosts points the app's host names at it. */
	static final String ADDRESS = System.getProperty("stubs.address", "127.0.0.1");
	private final State state;
	private HttpServer http;
	private HttpsServer https;
	private ExecutorService executor;

	private StubServer(State state) {
		this.state = state;
	}

	public static StubServer start(Path seed) throws Exception {
		StubServer s = new StubServer(State.load(seed));
		s.executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore", "target/stubs.jks"))) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		s.https = HttpsServer.create(new InetSocketAddress(ADDRESS, 443), 50);
		s.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		s.http = HttpServer.create(new InetSocketAddress(ADDRESS, 80), 50);
		for (HttpServer server : new HttpServer[] { s.http, s.https }) {
			server.createContext("/", s::handle);
			server.setExecutor(s.executor);
			server.start();
		}
		return s;
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
		executor.shutdownNow();
	}

	public State state() {
		return state;
	}

	private static final class Reply {
		final int code;
		final String type;
		final byte[] body;

		Reply(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	private static Reply json(int code, JsonElement e) {
		return new Reply(code, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static Reply text(int code, String type, String s) {
		return new Reply(code, type, s.getBytes(StandardCharsets.UTF_8));
	}

	private static final Reply OK = text(200, "text/plain", ""), NOT_FOUND = text(404, "text/plain", "Not Found");

	private static Reply error(Integer errorCode) {
		JsonObject o = new JsonObject();
		if (errorCode != null) o.addProperty("ErrorCode", errorCode);
		return json(400, o);
	}

	private void handle(HttpExchange x) throws IOException {
		try {
			byte[] body = x.getRequestBody().readAllBytes();
			String host = x.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
			String path = x.getRequestURI().getPath();
			synchronized (state) {
				state.requests.add(x.getRequestMethod() + " " + host + path);
			}
			Reply r;
			try {
				r = route(host, path, x.getRequestURI().getQuery(), x.getRequestHeaders().getFirst("Content-Type"), body);
			} catch (Exception e) {
				e.printStackTrace();
				r = text(500, "text/plain", e.toString());
			}
			x.getResponseHeaders().set("Content-Type", r.type);
			x.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
			if (r.body.length > 0) x.getResponseBody().write(r.body);
		} finally {
			x.close();
		}
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** Flags arrive as 0/1 numbers (or booleans); a missing one keeps def. */
	private static boolean flag(JsonObject o, String key, boolean def) {
		String s = str(o, key);
		return s == null ? def : s.equals("1") || s.equalsIgnoreCase("true");
	}

	private Reply route(String host, String path, String query, String contentType, byte[] body) throws Exception {
		JsonElement parsed = null;
		if (contentType != null && contentType.startsWith("application/json")) {
			parsed = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
		}
		JsonObject in = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
		String p = path.replaceFirst("/+$", "").toLowerCase();
		synchronized (state) {
			switch (host) {
			case "api.socialboard.example":
				if (p.equals("/users/uploadavatar")) return uploadAvatar(contentType, body);
				return users(p, in);
			case "api.feedapp.example":
				if (p.equals("/users/registerforpushnotifications")) {
					if (state.user(str(in, "UserId")) == null) return error(null);
					state.pushRegistrations.put(str(in, "UserId"), str(in, "PushNotificationId"));
					return OK;
				}
				if (p.equals("/interviews/active")) return state.interview == null ? NOT_FOUND : json(200, state.interview);
				break;
			case "api.sportsfeed.example":
				if (p.equals("/api/appdata/v3")) {
					JsonObject out = state.poll(in);
					return out == null ? error(null) : json(200, out);
				}
				break;
			case "api.postfeed.example":
				if (p.startsWith("/api/posts/")) {
					State.Post post = state.post(path.substring("/api/posts/".length()).replaceFirst("/+$", ""));
					if (post != null && post.isReply()) post = state.post(post.rootId);
					if (post == null) return NOT_FOUND;
					JsonObject o = new JsonObject();
					o.add("Post", state.postJson(post));
					JsonArray replies = new JsonArray();
					for (State.Post reply : state.replies(post.id)) replies.add(state.postJson(reply));
					o.add("Replies", replies);
					return json(200, o);
				}
				break;
			case "api.app-backend.example":
				return posts(p, in, contentType, body);
			case "api.rewards.example":
				if (p.equals("/buzzrewards/leaderboard")) return leaderboard(query);
				break;
			case "blog.dralalia.com":
			case "www.steelersdepot.com":
				if (p.equals("/feed")) return rss(host);
				break;
			default:
				break;
			}
			return image(p);
		}
	}

	private Reply users(String p, JsonObject in) {
		State.User u = state.user(str(in, "UserId"));
		switch (p) {
		case "/users/signin": {
			State.User s = state.userByScreenName(String.valueOf(str(in, "ScreenName")));
			if (s == null || s.disabled || !s.password.equals(str(in, "Password"))) return error(null);
			JsonObject o = new JsonObject();
			o.addProperty("UserId", s.id);
			return json(200, o);
		}
		case "/users/register": {
			String email = str(in, "EmailAddress"), name = str(in, "ScreenName"), password = str(in, "Password");
			if (email != null && state.userByEmail(email) != null) return error(1);
			if (name != null && state.userByScreenName(name) != null) return error(2);
			if (email == null || name == null || password == null || email.isEmpty() || name.isEmpty() || password.isEmpty()) return error(null);
			State.User n = new State.User();
			n.id = "u" + state.next();
			n.screenName = name;
			n.email = email;
			n.password = password;
			n.fullName = str(in, "FullName");
			n.city = str(in, "City");
			n.state = str(in, "State");
			n.country = str(in, "Country");
			n.zip = str(in, "ZipCode");
			n.referredBy = str(in, "ReferredBy");
			n.showHometown = flag(in, "ShowHometown", true);
			n.newsletters = flag(in, "SubscribeToNewsletters", true);
			n.emailVerified = false;
			state.users.add(n);
			JsonObject o = new JsonObject();
			o.addProperty("UserId", n.id);
			return json(200, o);
		}
		case "/users/sendresetpasswordemail": {
			State.User s = state.userByEmail(String.valueOf(str(in, "EmailAddress")));
			if (s == null) return error(null);
			state.resetEmails.add(s.email);
			return OK;
		}
		case "/users/findusersbyscreennamecontains": {
			String part = String.valueOf(str(in, "screenNameContains")).toLowerCase();
			JsonArray a = new JsonArray();
			for (State.User x : state.users) {
				if (!x.disabled && x.screenName.toLowerCase().contains(part)) a.add(state.shortUser(x, "Id"));
			}
			return json(200, a);
		}
		default:
			break;
		}
		if (p.equals("/api/users/disable")) u = state.user(str(in, "id"));
		if (u == null) return error(null);
		switch (p) {
		case "/users/profile":
			return json(200, state.profile(u));
		case "/users/information":
			return json(200, state.shortUser(u, "UserId"));
		case "/users/updateprofile": {
			String email = str(in, "EmailAddress"), name = str(in, "ScreenName"), password = str(in, "Password");
			State.User other = email == null ? null : state.userByEmail(email);
			if (other != null && other != u) return error(1);
			other = name == null ? null : state.userByScreenName(name);
			if (other != null && other != u) return error(2);
			if (email != null && !email.equalsIgnoreCase(u.email)) {
				u.email = email;
				u.emailVerified = false;
			}
			if (name != null && !name.isEmpty()) u.screenName = name;
			if (password != null && !password.isEmpty()) u.password = password;
			if (in.has("FullName")) u.fullName = str(in, "FullName");
			if (in.has("City")) u.city = str(in, "City");
			if (in.has("State")) u.state = str(in, "State");
			if (in.has("Country")) u.country = str(in, "Country");
			if (in.has("ZipCode")) u.zip = str(in, "ZipCode");
			u.displayEmail = flag(in, "DisplayEmailinProfile", u.displayEmail);
			u.profanityFilter = flag(in, "UseProfanityFilter", u.profanityFilter);
			u.showHometown = flag(in, "ShowHometown", u.showHometown);
			u.newsletters = flag(in, "SubscribeToNewsletters", u.newsletters);
			u.notificationEmails = flag(in, "SendNotificationEmails", u.notificationEmails);
			return OK;
		}
		case "/users/follow":
		case "/users/unfollow":
		case "/users/block":
		case "/users/unblock": {
			String verb = p.substring("/users/".length());
			State.User other = state.user(str(in, verb.substring(0, 1).toUpperCase() + verb.substring(1) + "UserId"));
			if (other == null || other == u) return error(null);
			if (verb.equals("follow")) u.following.add(other.id);
			else if (verb.equals("unfollow")) u.following.remove(other.id);
			else if (verb.equals("block")) u.blocking.add(other.id);
			else u.blocking.remove(other.id);
			return OK;
		}
		case "/users/enteredapp":
		case "/users/exitedapp":
			return OK;
		case "/feedback/provide":
			state.feedback.add(in);
			return OK;
		case "/api/users/resendverificationemail":
			state.verificationEmails.add(u.id);
			return OK;
		case "/api/users/disable":
			u.disabled = true;
			return OK;
		default:
			return NOT_FOUND;
		}
	}

	private Reply posts(String p, JsonObject in, String contentType, byte[] body) throws IOException {
		switch (p) {
		case "/posts/post": {
			if (state.user(str(in, "PostedById")) == null || str(in, "Text") == null) return error(null);
			String reply = str(in, "InReplyToPostId");
			if (reply != null && state.post(reply) == null) return error(null);
			state.addPost(str(in, "PostedById"), str(in, "PostedToId"), str(in, "Text"), str(in, "AttachedImageId"), reply,
					str(in, "InReplyToPostedById"), str(in, "InReplyToRootPostId"));
			return OK;
		}
		case "/posts/uploadimage": {
			byte[] file = multipart(contentType, body).get("File");
			if (file == null) return error(null);
			String id = "img" + state.next();
			state.images.put(id, file);
			return text(200, "text/plain", id);
		}
		case "/posts/like":
			return state.like(str(in, "PostId"), str(in, "UserId")) ? OK : error(null);
		case "/posts/delete":
			return state.deletePost(String.valueOf(str(in, "PostId"))) ? OK : error(null);
		default:
			return image(p);
		}
	}

	private Reply uploadAvatar(String contentType, byte[] body) throws IOException {
		Map<String, byte[]> parts = multipart(contentType, body);
		State.User u = parts.containsKey("UserId") ? state.user(new String(parts.get("UserId"), StandardCharsets.UTF_8).trim()) : null;
		if (u == null || parts.get("File") == null) return error(null);
		state.uploadAvatar(u.id, parts.get("File"));
		return OK;
	}

	private Reply leaderboard(String query) {
		int count = 10;
		if (query != null) {
			for (String kv : query.split("&")) {
				if (kv.startsWith("count=")) count = Integer.parseInt(kv.substring(6));
			}
		}
		List<State.User> sorted = new ArrayList<>();
		for (State.User u : state.users) {
			if (!u.disabled) sorted.add(u);
		}
		sorted.sort((a, b) -> Integer.compare(b.points, a.points));
		JsonArray a = new JsonArray();
		for (State.User u : sorted.subList(0, Math.min(count, sorted.size()))) {
			JsonObject o = state.shortUser(u, "Id");
			o.addProperty("Points", u.points);
			a.add(o);
		}
		return json(200, a);
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private Reply rss(String host) {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		b.append("<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel>");
		b.append("<title>").append(host).append("</title><link>http://").append(host).append("/</link><description>News from ").append(host).append("</description>");
		for (State.RssItem i : state.rss.getOrDefault(host, new ArrayList<>())) {
			b.append("\n<item><title>").append(esc(i.title)).append("</title><link>").append(esc(i.link)).append("</link><description>")
					.append(esc(i.description)).append("</description><pubDate>").append(esc(i.pubDate)).append("</pubDate>");
			if (i.thumbnail != null) b.append("<media:thumbnail url=\"").append(esc(i.thumbnail)).append("\"/>");
			b.append("</item>");
		}
		b.append("\n</channel></rss>\n");
		return text(200, "application/rss+xml; charset=utf-8", b.toString());
	}

	/** Stored avatars and post images by path; any other image path gets a generated PNG. */
	private Reply image(String p) {
		if (!p.matches(".*\\.(png|jpg|jpeg|gif)")) return NOT_FOUND;
		String name = p.substring(p.lastIndexOf('/') + 1).replaceFirst("\\.[a-z]+$", "");
		byte[] bytes = null;
		if (p.contains("/avatars/") && state.user(name) != null) bytes = state.user(name).avatar;
		if (p.contains("/images/") || p.contains("/thumbs/")) bytes = state.images.get(name);
		if (bytes == null) bytes = png(p.hashCode());
		boolean isPng = bytes.length > 4 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
		return new Reply(200, isPng ? "image/png" : "image/jpeg", bytes);
	}

	/** A 48x48 PNG in a colour taken from seed, with a darker 4-pixel border. */
	static byte[] png(int seed) {
		int size = 48, rgb = (seed & 0x7f7f7f) | 0x404040;
		byte[] raw = new byte[size * (1 + size * 3)];
		int k = 0;
		for (int y = 0; y < size; y++) {
			raw[k++] = 0;
			for (int x = 0; x < size; x++) {
				boolean edge = x < 4 || y < 4 || x >= size - 4 || y >= size - 4;
				int c = edge ? (rgb >> 1) & 0x7f7f7f : rgb;
				raw[k++] = (byte) (c >> 16);
				raw[k++] = (byte) (c >> 8);
				raw[k++] = (byte) c;
			}
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream(), z = new ByteArrayOutputStream(), ihdr = new ByteArrayOutputStream();
			try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
				d.write(raw);
			}
			DataOutputStream h = new DataOutputStream(ihdr);
			h.writeInt(size);
			h.writeInt(size);
			h.write(new byte[] { 8, 2, 0, 0, 0 });
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		d.writeInt(data.length);
		d.write(type.getBytes(StandardCharsets.US_ASCII));
		d.write(data);
		d.writeInt((int) crc.getValue());
	}

	/** Parts of a multipart/form-data body by name (their raw bytes). */
	static Map<String, byte[]> multipart(String contentType, byte[] body) {
		Map<String, byte[]> parts = new HashMap<>();
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (b < 0) return parts;
		String boundary = contentType.substring(b + 9).replaceFirst(";.*", "").replace("\"", "").trim();
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
			if (headerEnd < 0 || next < 0) break;
			String headers = new String(body, start, headerEnd - start, StandardCharsets.ISO_8859_1);
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"").matcher(headers);
			if (m.find()) parts.put(m.group(1), java.util.Arrays.copyOfRange(body, headerEnd + 4, next));
			pos = next + 2;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) continue outer;
			}
			return i;
		}
		return -1;
	}
}
