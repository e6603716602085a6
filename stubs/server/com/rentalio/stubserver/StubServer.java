/*
 * Stand-in for the app's server (the "DistributionServices" back end that the services layer,
 * com.rentalio.services.kitaboo.requests, and the epub layer, com.rentalio.epubreader.service.request,
 * call), which cannot be had here. It answers every call those request classes make, in the shape
 * their fillData reads, from the data it keeps.
 *
 * Start: java com.rentalio.stubserver.StubServer <port> <data dir>, or StubServer.start(port, dir)
 * in a test (port 0 = any free port). It listens on the loopback address only; the emulator reaches
 * it as 10.0.2.2, a device through "adb reverse". Absolute URLs in replies are built from the
 * request's Host header, so they work for whichever host name the app used.
 *
 * A plain socket server, not com.sun.net.httpserver: the services layer puts timestamps such as
 * "1970-01-01 00:00:01" into the query unescaped, and com.sun.net.httpserver cuts the request line
 * at the first space.
 *
 * The data directory:
 *   data.json   the data to start from (users and passwords, classes, access codes, the book
 *               catalogue, user settings, glossary, videos, the OAuth consumer pair, limits).
 *   state.json  written by the server after every change: data.json plus everything the server has
 *               learnt since (tokens, devices, UGC, shares, tracking, ...). When it exists it is read
 *               instead of data.json; delete it to start again from data.json.
 *   books/<id>/ the unpacked folder of book <id>; downloadBook packs it into cache/<id>.zip or .tar.
 *   media/      video files named by the "videos" entries (secure-URL and video-config replies).
 *   profile/    profile pictures uploaded by the users (written by the server).
 * The keys of data.json: clientID; consumerKey and consumerSecret (the same pair as the app's
 * authorization_consumer_key / authorization_secret_key strings); tokenTTLSeconds; maxDevices;
 * users [{id, userName, password, firstName, lastName, email, role LEARNER|INSTRUCTOR, books [ids],
 * settings?}]; classes [{id, name, books, learners, instructors, sharingSetting?}]; accessCodes {code:
 * {books, classes?}}; books {id: book-list fields (isbn, title, author, version, pages, description,
 * category (sent with a categoryId, one per name), clientBookMetaData, ...) and format (an EBookType
 * name), archive (zip|tar), encryption, thumbnail (a path in the folder)}; settings (the
 * fetchUserSetting reply); glossary {dictionary: {word: markup or text}}; videos {id: {file, duration}}.
 *
 * Paths under /DistributionServices/: services/api/reader/... and ext/api/user/... as the request
 * classes build them; reading/cid/1/acid/18/raid/3/dictionary/<dictionary>/<word> (glossary) and
 * video/<id>/config (Vimeo-style config), for glossary and Vimeo roots set to the server root;
 * files/g/<key>/<name>, files/thumb/<bookId>, files/profile/<name> (files handed out in replies);
 * web/forgotPassword (the page getClientUrl names).
 *
 * Every reply is HTTP 200 with a JSON "responseCode" (200, or an error with "responseMsg" and
 * "invalidFields" {field: code}): 101 bad login, 103 unknown or expired token, 800 on "deviceID" for
 * the device cap, 400 bad request, 403 refused, 404 unknown. Only files (archives, thumbnails,
 * pictures, videos) answer with HTTP 200/206/404/416.
 */
package com.rentalio.stubserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer
{
	private static final String BASE = "/DistributionServices/";
	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
	private static final Charset UTF8 = Charset.forName("UTF-8");
	/** The calls that need a "usertoken" header, by the last segment of their path. */
	private static final Set<String> TOKEN_CALLS = new HashSet<String>(Arrays.asList("changePassword", "uploadProfilePic",
			"fetchUserSetting", "fetchBookList", "refreshBookList", "downloadBook", "fetchUGC", "saveUGC", "saveCollabData",
			"fetchCollabData", "fetchCollabShareData", "acceptCollabData", "saveHighlightSetting", "fetchBookClassInfo",
			"fetchTeacherAnnotations", "saveTeacherAnnotations", "removeCollabData", "fetchStudentAnnotations", "submitAnnotations",
			"fetchBookClassAnalytics", "saveTrackingData", "getSecureURL", "getClientSecureURL", "saveScormDataForBook",
			"fetchScormDataForBook"));

	private final File dataDir;
	private final File stateFile;
	private final ServerSocket socket;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final SecureRandom random = new SecureRandom();
	private JSONObject db;
	private boolean dirty;

	/** A refusal: the JSON error reply {responseCode:code, responseMsg, invalidFields:{field:code}}. */
	private static class Fail extends RuntimeException
	{
		final int code;
		final String field;

		Fail(int code, String field, String message)
		{
			super(message);
			this.code = code;
			this.field = field;
		}
	}

	private static class Req
	{
		String method, path, rawQuery = "", body = "", base;
		String[] seg;
		Map<String, String> q = new HashMap<String, String>();
		Map<String, String> h = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	}

	private static class Res
	{
		int status = 200;
		String type;
		byte[] data;
		File file;
	}

	private StubServer(int port, File dataDir) throws Exception
	{
		this.dataDir = dataDir;
		stateFile = new File(dataDir, "state.json");
		File source = stateFile.exists() ? stateFile : new File(dataDir, "data.json");
		db = source.exists() ? new JSONObject(new String(Files.readAllBytes(source.toPath()), UTF8)) : new JSONObject();
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(new Runnable()
		{
			public void run()
			{
				while (!socket.isClosed())
				{
					try
					{
						final Socket s = socket.accept();
						pool.execute(new Runnable()
						{
							public void run()
							{
								serve(s);
							}
						});
					}
					catch (IOException e)
					{
						// closed by stop()
					}
				}
			}
		}, "StubServer-" + socket.getLocalPort());
		acceptor.start();
	}

	public static StubServer start(int port, File dataDir) throws Exception
	{
		return new StubServer(port, dataDir);
	}

	public void stop()
	{
		try
		{
			socket.close();
		}
		catch (IOException ignored)
		{
		}
		pool.shutdownNow();
	}

	public int getPort()
	{
		return socket.getLocalPort();
	}

	public String getBaseUrl()
	{
		return "http://127.0.0.1:" + getPort() + BASE;
	}

	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8280;
		File dir = new File(args.length > 1 ? args[1] : "stubs/server/data");
		StubServer server = start(port, dir);
		System.out.println("Stand-in server at " + server.getBaseUrl() + " with data in " + dir.getAbsolutePath());
	}

	// ------------------------------------------------------------------------------------------
	// HTTP
	// ------------------------------------------------------------------------------------------

	private void serve(Socket s)
	{
		try
		{
			s.setSoTimeout(30000);
			InputStream in = new BufferedInputStream(s.getInputStream());
			String line = readLine(in);
			if (line == null || line.indexOf(' ') < 0)
				return;
			Req r = new Req();
			int a = line.indexOf(' '), b = line.lastIndexOf(' ');
			r.method = line.substring(0, a);
			String target = b > a && line.substring(b + 1).startsWith("HTTP/") ? line.substring(a + 1, b) : line.substring(a + 1);
			for (String hl; (hl = readLine(in)) != null && !hl.isEmpty();)
			{
				int c = hl.indexOf(':');
				if (c > 0)
					r.h.put(hl.substring(0, c).trim(), hl.substring(c + 1).trim());
			}
			int length = r.h.containsKey("Content-Length") ? Integer.parseInt(r.h.get("Content-Length")) : 0;
			byte[] body = new byte[length];
			for (int n = 0, k; n < length && (k = in.read(body, n, length - n)) > 0;)
				n += k;
			r.body = new String(body, LATIN1);
			int qm = target.indexOf('?');
			r.path = decode(qm < 0 ? target : target.substring(0, qm));
			if (qm >= 0)
			{
				r.rawQuery = target.substring(qm + 1);
				for (String pair : r.rawQuery.split("&"))
				{
					int e = pair.indexOf('=');
					if (e > 0)
						r.q.put(decode(pair.substring(0, e)), decode(pair.substring(e + 1)));
				}
			}
			String host = r.h.containsKey("Host") ? r.h.get("Host") : "127.0.0.1:" + getPort();
			r.base = "http://" + host + BASE;
			write(s.getOutputStream(), r, handle(r));
		}
		catch (Exception e)
		{
			// the client went away
		}
		finally
		{
			try
			{
				s.close();
			}
			catch (IOException ignored)
			{
			}
		}
	}

	private static String readLine(InputStream in) throws IOException
	{
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			line.write(c);
		if (c == -1 && line.size() == 0)
			return null;
		String text = new String(line.toByteArray(), LATIN1);
		return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
	}

	/** URL-decodes leniently: "%20", "+" and a raw space all give a space; a bad escape stays as it is. */
	private static String decode(String s)
	{
		try
		{
			return URLDecoder.decode(s, "UTF-8");
		}
		catch (Exception e)
		{
			return s.replace('+', ' ');
		}
	}

	private void write(OutputStream raw, Req r, Res res) throws IOException
	{
		OutputStream out = new BufferedOutputStream(raw);
		StringBuilder head = new StringBuilder();
		long from = 0, length;
		if (res.file != null)
		{
			long total = res.file.length();
			length = total;
			String range = r.h.get("Range");
			Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
			if (m != null && m.matches())
			{
				from = Long.parseLong(m.group(1));
				long to = m.group(2).isEmpty() ? total - 1 : Math.min(Long.parseLong(m.group(2)), total - 1);
				if (from >= total || to < from)
				{
					res.status = 416;
					head.append("Content-Range: bytes */").append(total).append("\r\n");
					length = 0;
				}
				else
				{
					res.status = 206;
					head.append("Content-Range: bytes ").append(from).append('-').append(to).append('/').append(total).append("\r\n");
					length = to - from + 1;
				}
			}
			head.append("Accept-Ranges: bytes\r\n");
		}
		else
			length = res.data.length;
		String reason = res.status == 200 ? "OK" : res.status == 206 ? "Partial Content" : res.status == 416 ? "Range Not Satisfiable" : "Not Found";
		StringBuilder all = new StringBuilder("HTTP/1.1 ").append(res.status).append(' ').append(reason).append("\r\n");
		if (res.type != null)
			all.append("Content-Type: ").append(res.type).append("\r\n");
		all.append(head).append("Content-Length: ").append(length).append("\r\nConnection: close\r\n\r\n");
		out.write(all.toString().getBytes(LATIN1));
		if (!"HEAD".equals(r.method))
		{
			if (res.file == null)
				out.write(res.data);
			else if (length > 0)
			{
				InputStream in = new FileInputStream(res.file);
				try
				{
					for (long skipped = 0; skipped < from;)
						skipped += in.skip(from - skipped);
					byte[] buffer = new byte[8192];
					for (long left = length; left > 0;)
					{
						int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
						if (n < 0)
							break;
						out.write(buffer, 0, n);
						left -= n;
					}
				}
				finally
				{
					in.close();
				}
			}
		}
		out.flush();
	}

	private static Res reply(int status, String type, String text)
	{
		Res res = new Res();
		res.status = status;
		res.type = type;
		res.data = text.getBytes(UTF8);
		return res;
	}

	private Res handle(Req r)
	{
		if (!r.path.startsWith(BASE))
			return reply(404, "text/plain", "Not found");
		String rest = r.path.substring(BASE.length());
		r.seg = rest.split("/");
		if (r.seg[0].equals("files"))
			return file(r);
		synchronized (this)
		{
			Res res;
			try
			{
				if (r.seg[0].equals("web"))
					res = reply(200, "text/html; charset=utf-8", forgotPasswordPage(r));
				else if (r.seg[0].equals("reading"))
					res = reply(200, "application/xml", glossary(r));
				else
					res = reply(200, "application/json", (r.seg[0].equals("video") ? videoConfig(r) : api(r, r.seg[r.seg.length - 1])).toString());
			}
			catch (Fail f)
			{
				res = reply(200, "application/json", error(f).toString());
			}
			catch (Exception e)
			{
				res = reply(200, "application/json", error(new Fail(400, "request", "Bad request: " + e)).toString());
			}
			if (dirty)
				save();
			return res;
		}
	}

	private static JSONObject error(Fail f)
	{
		try
		{
			return new JSONObject().put("responseCode", f.code).put("responseMsg", f.getMessage())
					.put("invalidFields", new JSONObject().put(f.field, f.code));
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	private static JSONObject ok() throws Exception
	{
		return new JSONObject().put("responseCode", 200);
	}

	private void save()
	{
		try
		{
			File tmp = new File(dataDir, "state.json.tmp");
			Files.write(tmp.toPath(), db.toString(1).getBytes(UTF8));
			// an atomic rename: Java replaces an existing file by deleting it first, and a reader could find none
			Files.move(tmp.toPath(), stateFile.toPath(), StandardCopyOption.ATOMIC_MOVE);
			dirty = false;
		}
		catch (Exception e)
		{
			System.err.println("StubServer: cannot write " + stateFile + ": " + e);
		}
	}

	// ------------------------------------------------------------------------------------------
	// The services
	// ------------------------------------------------------------------------------------------

	/** Paths: services/api/reader/<area>/<deviceId>/..., ext/api/user/<deviceId>/...; op is the last segment. */
	private JSONObject api(Req r, String op) throws Exception
	{
		String[] s = r.seg;
		String dev = s[0].equals("ext") ? s[3] : s.length > 4 ? s[4] : "";
		long bid = 0;
		if (op.equals("fetchUGC") || op.equals("fetchCollabData") || op.equals("saveTeacherAnnotations")
				|| op.equals("fetchStudentAnnotations") || op.equals("fetchBookClassAnalytics"))
			bid = num(s[s.length - 3]);
		else if (s.length == 8)
			bid = num(s[s.length - 2]);
		if (op.equals("authenticateUser"))
			return login(r, dev);
		if (op.equals("webViewUser"))
			return webViewLogin(r, dev);
		if (op.equals("validateUserToken"))
			return s[0].equals("ext") ? refreshToken(r) : validateToken(r);
		if (op.equals("registerUser"))
			return register(r, dev);
		if (op.equals("resetPassword"))
		{
			JSONObject u = body(r).optJSONObject("user");
			return resetPassword(u == null ? "" : u.optString("userName"));
		}
		if (op.equals("getClientUrl"))
			return ok().put("responseMsg", r.base + "web/forgotPassword?clientID=" + enc(str(r.q.get("clientID"))) + "&type="
					+ enc(str(r.q.get("type"))));
		if (op.equals("validateAccessCode"))
			return accessCode(r);
		if (op.equals("markDeviceConsumed") || op.equals("releaseDevice") || op.equals("releaseCollection"))
			throw new Fail(403, "license", "The stand-in server refuses every licence call");
		if (r.body.trim().isEmpty() && !r.h.containsKey("usertoken")
				&& (op.equals("saveUGC") || op.equals("saveCollabData") || op.equals("saveTrackingData")))
			return ok().put("timestamp", now()).put("bookUgcList", new JSONArray()).put("collabData", new JSONArray());
		if (!TOKEN_CALLS.contains(op))
			throw new Fail(404, "path", "Unknown service " + r.path);
		long uid = auth(r);
		JSONObject user = user(uid);
		if (op.equals("changePassword"))
			return changePassword(r, user);
		if (op.equals("uploadProfilePic"))
			return uploadProfilePic(r, user);
		if (op.equals("fetchUserSetting"))
			return userSettings(user);
		if (op.equals("fetchBookList") || op.equals("refreshBookList"))
			return bookList(r, user);
		if (op.equals("downloadBook"))
			return downloadBook(r, user, dev, bid);
		if (op.equals("fetchUGC"))
			return fetchUGC(r, uid, bid);
		if (op.equals("saveUGC"))
			return saveUGC(r, uid);
		if (op.equals("saveCollabData"))
			return saveCollabData(r, uid, bid);
		if (op.equals("fetchCollabData"))
			return fetchCollabData(r, uid, bid);
		if (op.equals("fetchCollabShareData"))
			return fetchCollabShareData(r, uid, bid);
		if (op.equals("acceptCollabData"))
			return acceptCollabData(r, uid);
		if (op.equals("saveHighlightSetting"))
		{
			JSONObject b = body(r);
			obj(db, "highlightSettings").put(uid + "/" + bid, new JSONObject().put("shareList", arr(b, "shareList"))
					.put("recieveList", arr(b, "recieveList")));
			return changed(ok());
		}
		if (op.equals("fetchBookClassInfo"))
			return bookClasses(uid, bid);
		if (op.equals("fetchTeacherAnnotations"))
			return fetchTeacherAnnotations(r, uid, bid);
		if (op.equals("saveTeacherAnnotations"))
			return saveAnnotations(r, uid, bid, num(s[s.length - 2]));
		if (op.equals("removeCollabData"))
			return saveAnnotations(r, uid, bid, 0);
		if (op.equals("fetchStudentAnnotations"))
			return fetchStudentAnnotations(r, uid, bid, num(s[s.length - 2]));
		if (op.equals("submitAnnotations"))
		{
			for (JSONObject u : list(arr(db, "ugc")))
				if (u.optLong("uid") == uid && u.optLong("bookID") == bid && isPenOrAnswer(u) && !deleted(u))
					u.put("submitted", true).put("ts", System.currentTimeMillis());
			return changed(ok());
		}
		if (op.equals("fetchBookClassAnalytics"))
			return analytics(uid, bid, num(s[s.length - 2]));
		if (op.equals("saveTrackingData"))
		{
			for (JSONObject t : list(arr(body(r), "trackings")))
				arr(db, "tracking").put(t.put("uid", uid).put("deviceID", dev).put("ts", System.currentTimeMillis()));
			return changed(ok());
		}
		if (op.equals("getSecureURL"))
			return ok().put("responseMsg", videoUrl(r, str(r.q.get("entryID"))));
		if (op.equals("saveScormDataForBook"))
			return saveScorm(r, uid, bid);
		if (op.equals("fetchScormDataForBook"))
		{
			JSONArray scos = new JSONArray();
			for (JSONObject sc : list(arr(db, "scorm")))
				if (sc.optLong("uid") == uid && sc.optLong("bookID") == bid && sc.optString("classID").equals(str(r.q.get("classID"))))
					scos.put(new JSONObject().put("scoid", sc.getLong("scoid")).put("bookID", bid)
							.put("classID", sc.optString("classID")).put("cmi.core", sc.getJSONObject("cmi.core")));
			return ok().put("scoList", scos);
		}
		return clientSecureUrl(r, user); // getClientSecureURL, the last of TOKEN_CALLS
	}

	// ---- users, tokens, devices

	private JSONObject login(Req r, String dev) throws Exception
	{
		JSONObject u = body(r).optJSONObject("user");
		JSONObject user = u == null ? null : userByName(u.optString("userName"));
		if (user == null || !user.optString("password").equals(u.optString("password")))
			throw new Fail(101, "password", "Invalid user name or password");
		checkDevice(user, dev);
		return loginReply(r, user, issueToken(user));
	}

	/** The SSO page hands the app a user id and a token this server issued; the reply is a login. */
	private JSONObject webViewLogin(Req r, String dev) throws Exception
	{
		JSONObject b = body(r);
		JSONObject t = obj(db, "tokens").optJSONObject(b.optString("token").trim());
		JSONObject user = user(num(b.optString("userid")));
		if (t == null || user == null || t.optLong("uid") != user.optLong("id") || t.optLong("exp") < System.currentTimeMillis())
			throw new Fail(101, "token", "Invalid login");
		checkDevice(user, dev);
		return loginReply(r, user, issueToken(user));
	}

	private JSONObject register(Req r, String dev) throws Exception
	{
		JSONObject b = body(r);
		JSONObject u = b.optJSONObject("user") == null ? new JSONObject() : b.getJSONObject("user");
		String name = u.optString("userName", u.optString("email")).trim();
		if (name.isEmpty() || u.optString("password").isEmpty())
			throw new Fail(400, name.isEmpty() ? "userName" : "password", "User name and password are required");
		if (userByName(name) != null)
			throw new Fail(400, "userName", "The user name is taken");
		JSONObject user = new JSONObject().put("id", nextId()).put("userName", name).put("password", u.getString("password"))
				.put("firstName", u.optString("firstName")).put("lastName", u.optString("lastName"))
				.put("email", u.optString("email", name)).put("role", "LEARNER").put("books", new JSONArray());
		arr(db, "users").put(user);
		JSONObject code = findAccessCode(b.optString("accessCode"));
		if (code != null)
			redeem(user, code);
		checkDevice(user, dev);
		return loginReply(r, user, issueToken(user));
	}

	private JSONObject loginReply(Req r, JSONObject user, String token) throws Exception
	{
		if (!user.has("clientAuthToken"))
			user.put("clientAuthToken", randomHex(16));
		return ok().put("user", userJson(r, user)).put("clientAuthToken", user.getString("clientAuthToken"))
				.put("clientID", clientId()).put("userToken", token);
	}

	private JSONObject userJson(Req r, JSONObject user) throws Exception
	{
		String role = user.optString("role", "LEARNER");
		JSONObject u = new JSONObject().put("id", user.getLong("id")).put("userName", user.optString("userName"))
				.put("firstName", user.optString("firstName")).put("lastName", user.optString("lastName"))
				.put("email", user.optString("email", user.optString("userName")))
				.put("roles", new JSONArray().put(new JSONObject().put("id", roleId(role)).put("name", role).put("desc", role)));
		if (user.has("profilePic"))
			u.put("profilePicURL", profilePicUrl(r, user));
		return u;
	}

	private static String roleId(String role)
	{
		return "INSTRUCTOR".equalsIgnoreCase(role) ? "2" : "1";
	}

	private String issueToken(JSONObject user) throws Exception
	{
		String token = randomHex(20);
		obj(db, "tokens").put(token, new JSONObject().put("uid", user.getLong("id"))
				.put("exp", System.currentTimeMillis() + 1000L * db.optLong("tokenTTLSeconds", 86400)));
		changed(null);
		return token;
	}

	/** The user id of the "usertoken" header; 103 when the token is unknown or has expired. */
	private long auth(Req r)
	{
		JSONObject t = obj(db, "tokens").optJSONObject(str(r.h.get("usertoken")).trim());
		if (t == null || user(t.optLong("uid")) == null)
			throw new Fail(103, "usertoken", "Invalid user token");
		if (t.optLong("exp") < System.currentTimeMillis())
			throw new Fail(103, "usertoken", "Session expired");
		return t.optLong("uid");
	}

	private void checkDevice(JSONObject user, String dev) throws Exception
	{
		JSONArray devices = arr(user, "devices");
		for (int i = 0; i < devices.length(); i++)
			if (devices.optString(i).equals(dev))
				return;
		if (devices.length() >= db.optInt("maxDevices", 5))
			throw new Fail(800, "deviceID", "Maximum number of authorised devices reached");
		devices.put(dev);
		changed(null);
	}

	private JSONObject validateToken(Req r) throws Exception
	{
		JSONObject t = obj(db, "tokens").optJSONObject(str(r.q.get("usertoken")).trim());
		if (t == null || t.optLong("exp") < System.currentTimeMillis() || user(t.optLong("uid")) == null)
			throw new Fail(103, "usertoken", "Invalid or expired user token");
		JSONObject user = user(t.optLong("uid"));
		return ok().put("userToken", str(r.q.get("usertoken")).trim()).put("clientID", clientId()).put("user", userJson(r, user));
	}

	/**
	 * ext/api/user/{dev}/ANDROID/validateUserToken: gives a new token for a known (also an expired)
	 * one, which stays as it was, when the OAuth 1.0 HMAC-SHA1 signature made with the consumer pair
	 * of the data checks.
	 */
	private JSONObject refreshToken(Req r) throws Exception
	{
		String token = str(r.q.get("usertoken")).trim();
		JSONObject t = obj(db, "tokens").optJSONObject(token);
		if (t == null || user(t.optLong("uid")) == null)
			throw new Fail(103, "usertoken", "Unknown user token");
		String key = db.optString("consumerKey"), secret = db.optString("consumerSecret");
		Map<String, String> p = new TreeMap<String, String>();
		Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(str(r.h.get("Authorization")));
		while (m.find())
			p.put(m.group(1), decode(m.group(2)));
		String signature = p.remove("oauth_signature");
		if (key.isEmpty() || signature == null || !key.equals(p.get("oauth_consumer_key")) || !token.equals(p.get("oauth_token")))
			throw new Fail(401, "Authorization", "OAuth consumer key or token does not match");
		p.put("usertoken", token);
		StringBuilder params = new StringBuilder();
		for (Map.Entry<String, String> e : p.entrySet())
			params.append(params.length() > 0 ? "&" : "").append(enc(e.getKey())).append('=').append(enc(e.getValue()));
		String host = str(r.h.get("Host"));
		boolean valid = false;
		for (String authority : host.contains(":") ? new String[] { host } : new String[] { host, host + ":80" })
		{
			String base = "GET&" + enc("http://" + authority + r.path) + "&" + enc(params.toString());
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec((enc(secret) + "&").getBytes(UTF8), "HmacSHA1"));
			valid |= Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(UTF8))).equals(signature);
		}
		if (!valid)
			throw new Fail(401, "Authorization", "OAuth signature does not check");
		JSONObject user = user(t.optLong("uid"));
		return ok().put("userToken", issueToken(user)).put("user", new JSONObject().put("id", user.getLong("id")));
	}

	private JSONObject resetPassword(String name) throws Exception
	{
		JSONObject user = userByName(name);
		if (user == null)
			throw new Fail(400, "userName", "Unknown user");
		String password = randomHex(4);
		user.put("password", password);
		arr(db, "outbox").put(new JSONObject().put("to", user.optString("email", name)).put("time", now())
				.put("subject", "Password reset").put("body", "Your new password is " + password));
		return changed(ok());
	}

	/** The page getClientUrl points at: a form asking for the user name, then the reset. */
	private String forgotPasswordPage(Req r) throws Exception
	{
		String result = "";
		if (r.q.containsKey("userName"))
		{
			try
			{
				resetPassword(r.q.get("userName"));
				result = "<p>A new password has been sent.</p>";
			}
			catch (Fail f)
			{
				result = "<p>" + f.getMessage() + "</p>";
			}
		}
		return "<html><body><h3>Forgot password</h3>" + result + "<form method=\"get\"><input name=\"userName\"/>"
				+ "<input type=\"submit\" value=\"Reset\"/></form></body></html>";
	}

	private JSONObject changePassword(Req r, JSONObject user) throws Exception
	{
		JSONObject b = body(r);
		JSONObject u = b.optJSONObject("user") == null ? new JSONObject() : b.getJSONObject("user");
		if (!u.optString("userName", user.optString("userName")).equalsIgnoreCase(user.optString("userName"))
				|| !user.optString("password").equals(u.optString("password")))
			throw new Fail(101, "password", "The old password is wrong");
		if (b.optString("newPassword").isEmpty())
			throw new Fail(400, "newPassword", "The new password is empty");
		user.put("password", b.getString("newPassword"));
		return changed(ok());
	}

	private JSONObject uploadProfilePic(Req r, JSONObject user) throws Exception
	{
		JSONObject u = body(r).optJSONObject("user");
		byte[] picture;
		try
		{
			picture = Base64.getMimeDecoder().decode(u.getString("profilePicData"));
		}
		catch (Exception e)
		{
			throw new Fail(400, "profilePicData", "The picture is not Base64 data");
		}
		File dir = new File(dataDir, "profile");
		dir.mkdirs();
		Files.write(new File(dir, user.getLong("id") + ".png").toPath(), picture);
		user.put("profilePic", user.getLong("id") + ".png").put("profilePicVersion", System.currentTimeMillis());
		if (!u.optString("firstName").isEmpty())
			user.put("firstName", u.getString("firstName"));
		if (!u.optString("lastName").isEmpty())
			user.put("lastName", u.getString("lastName"));
		return changed(ok().put("user", new JSONObject().put("profilePicURL", profilePicUrl(r, user))
				.put("firstName", user.optString("firstName")).put("lastName", user.optString("lastName"))));
	}

	private static String profilePicUrl(Req r, JSONObject user)
	{
		return r.base + "files/profile/" + user.optString("profilePic") + "?v=" + user.optLong("profilePicVersion");
	}

	/** The "settings" of the data, with the user's own "settings" laid over them key by key. */
	private JSONObject userSettings(JSONObject user) throws Exception
	{
		JSONObject out = copy(db.optJSONObject("settings"));
		JSONObject own = user.optJSONObject("settings");
		for (Iterator<String> k = own == null ? new ArrayList<String>().iterator() : own.keys(); k.hasNext();)
		{
			String key = k.next();
			out.put(key, own.get(key));
		}
		if (!out.has("clientSetting"))
			out.put("clientSetting", new JSONObject().put("logoURL", ""));
		return out.put("responseCode", 200);
	}

	// ---- access codes, books, downloads

	private JSONObject accessCode(Req r) throws Exception
	{
		JSONObject code = findAccessCode(body(r).optString("accessCode"));
		if (code == null)
			throw new Fail(404, "accessCode", "Invalid access code");
		if (str(r.h.get("usertoken")).trim().isEmpty())
			return ok();
		JSONObject user = user(auth(r));
		redeem(user, code);
		return changed(ok().put("userToken", r.h.get("usertoken").trim()).put("clientID", clientId()).put("user", userJson(r, user)));
	}

	private JSONObject findAccessCode(String code)
	{
		JSONObject codes = obj(db, "accessCodes");
		for (Iterator<String> k = codes.keys(); k.hasNext();)
		{
			String key = k.next();
			if (key.equalsIgnoreCase(code.trim()))
				return codes.optJSONObject(key);
		}
		return null;
	}

	/** The code's books join the user's books; the user joins the code's classes as a learner. */
	private void redeem(JSONObject user, JSONObject code) throws Exception
	{
		for (long bid : longs(arr(code, "books")))
			if (!longs(arr(user, "books")).contains(bid))
				arr(user, "books").put(bid);
		for (JSONObject c : list(arr(db, "classes")))
			if (longs(arr(code, "classes")).contains(c.optLong("id")) && !longs(arr(c, "learners")).contains(user.getLong("id")))
				arr(c, "learners").put(user.getLong("id"));
		changed(null);
	}

	/** The books of the user: their own list, and the books of their classes. */
	private Set<Long> books(JSONObject user)
	{
		Set<Long> ids = new HashSet<Long>(longs(arr(user, "books")));
		for (JSONObject c : classesOf(user.optLong("id")))
			ids.addAll(longs(arr(c, "books")));
		return ids;
	}

	private JSONObject bookMeta(long bid)
	{
		JSONObject meta = obj(db, "books").optJSONObject(String.valueOf(bid));
		return meta != null ? meta : bookDir(bid).isDirectory() ? new JSONObject() : null;
	}

	private File bookDir(long bid)
	{
		return new File(dataDir, "books/" + bid);
	}

	private JSONObject bookList(Req r, JSONObject user) throws Exception
	{
		JSONArray list = new JSONArray();
		for (long bid : books(user))
		{
			JSONObject meta = bookMeta(bid);
			if (meta == null)
				continue;
			JSONObject b = copy(meta);
			String format = meta.optString("format", new File(bookDir(bid), "META-INF/container.xml").exists() ? "EPUB" : "DEFAULT");
			for (String k : new String[] { "format", "archive", "encryption", "thumbnail" })
				b.remove(k);
			b.put("id", bid).put("thumbURL", r.base + "files/thumb/" + bid).put("formats", new JSONArray().put(new JSONObject().put("name", format)));
			if (!b.has("isbn"))
				b.put("isbn", String.valueOf(bid));
			if (!b.has("title"))
				b.put("title", "Book " + bid);
			if (!b.has("version"))
				b.put("version", "1");
			if (format.equals("EPUB") && !b.has("assetType"))
				b.put("assetType", "EPUB");
			if (b.has("category") && !b.has("categoryId"))
				b.put("categoryId", categoryId(b.getString("category")));
			JSONArray classes = new JSONArray();
			for (JSONObject c : classesOf(user.getLong("id")))
			{
				if (!longs(arr(c, "books")).contains(bid))
					continue;
				String role = longs(arr(c, "instructors")).contains(user.getLong("id")) ? "INSTRUCTOR" : "LEARNER";
				JSONObject entry = new JSONObject().put("classID", String.valueOf(c.optLong("id"))).put("roleID", roleId(role)).put("roleName", role);
				JSONObject last = lastTracking(user.getLong("id"), bid, c.optLong("id"));
				if (last != null)
					entry.put("lastPageFolio", last.optString("lastPageFolio")).put("suspendData", last.optString("SuspendData"));
				classes.put(entry);
			}
			if (classes.length() > 0)
				b.put("classList", classes);
			list.put(new JSONObject().put("book", b).put("classAssociation", classes.length() > 0)
					.put("encryption", meta.optBoolean("encryption")));
		}
		return ok().put("bookList", list);
	}

	/** One id per category name of the catalogue: 301 for the first name in sorted order, and so on. */
	private long categoryId(String name)
	{
		TreeSet<String> names = new TreeSet<String>();
		for (Iterator<String> k = obj(db, "books").keys(); k.hasNext();)
			names.add(obj(db, "books").optJSONObject(k.next()).optString("category"));
		return 301 + names.headSet(name).size();
	}

	private JSONObject downloadBook(Req r, JSONObject user, String dev, long bid) throws Exception
	{
		JSONObject meta = bookMeta(bid);
		if (meta == null || !books(user).contains(bid))
			throw new Fail(400, "bookID", "The book is not on the user's shelf");
		if (!bookDir(bid).isDirectory())
			throw new Fail(404, "bookID", "The book has no package");
		checkDevice(user, dev);
		String ext = meta.optString("archive", "zip").equals("tar") ? ".tar" : ".zip";
		File archive = new File(dataDir, "cache/" + bid + ext);
		if (!archive.exists() || archive.lastModified() < newest(bookDir(bid)))
		{
			archive.getParentFile().mkdirs();
			File tmp = new File(archive.getPath() + ".part");
			if (ext.equals(".tar"))
				tar(bookDir(bid), tmp);
			else
				zip(bookDir(bid), tmp);
			Files.move(tmp.toPath(), archive.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return ok().put("responseMsg", r.base + "files/g/" + grant("cache/" + bid + ext) + "/" + bid + ext)
				.put("fileSize", String.valueOf(archive.length()));
	}

	/** A key in the URL of a file the server hands out (archives, videos); the URL carries no token. */
	private String grant(String relativePath) throws Exception
	{
		JSONObject grants = obj(db, "grants");
		for (Iterator<String> k = grants.keys(); k.hasNext();)
		{
			String key = k.next();
			if (grants.optString(key).equals(relativePath))
				return key;
		}
		String key = randomHex(12);
		grants.put(key, relativePath);
		changed(null);
		return key;
	}

	/** files/g/<key>/<name>, files/thumb/<bookId>, files/profile/<name>: served with Range support. */
	private Res file(Req r)
	{
		File f = null;
		String[] s = r.seg;
		if (s.length == 4 && s[1].equals("g"))
		{
			synchronized (this)
			{
				String rel = obj(db, "grants").optString(s[2], null);
				f = rel == null ? null : new File(dataDir, rel);
			}
		}
		else if (s.length == 3 && s[1].equals("profile") && !s[2].contains(".."))
			f = new File(dataDir, "profile/" + s[2]);
		else if (s.length == 3 && s[1].equals("thumb"))
		{
			File dir = bookDir(num(s[2]));
			synchronized (this)
			{
				JSONObject meta = bookMeta(num(s[2]));
				if (meta != null && meta.has("thumbnail"))
					f = new File(dir, meta.optString("thumbnail"));
			}
			for (String name : new String[] { "assets/images/thumbnails/page_1.png", "assets/images/thumbnails/page_1.jpg", "cover.png", "cover.jpg" })
				if (f == null || !f.isFile())
					f = new File(dir, name);
		}
		if (f == null || !f.isFile())
			return reply(404, "text/plain", "Not found");
		Res res = new Res();
		String n = f.getName().toLowerCase(Locale.US);
		res.type = n.endsWith(".zip") ? "application/zip" : n.endsWith(".tar") ? "application/x-tar" : n.endsWith(".png") ? "image/png"
				: n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : n.endsWith(".mp4") ? "video/mp4"
						: n.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
		res.file = f;
		return res;
	}

	private static long newest(File f)
	{
		long t = f.lastModified();
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
			t = Math.max(t, newest(children[i]));
		return t;
	}

	/** The files and folders under root, each folder before what it holds, by name. */
	private static List<File> walk(File root, List<File> out)
	{
		File[] children = root.listFiles();
		if (children != null)
		{
			Arrays.sort(children);
			for (File c : children)
			{
				out.add(c);
				if (c.isDirectory())
					walk(c, out);
			}
		}
		return out;
	}

	private static String relative(File root, File f)
	{
		return root.toURI().relativize(f.toURI()).getPath().replaceAll("/$", "");
	}

	private static void zip(File root, File out) throws IOException
	{
		ZipOutputStream z = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(out)));
		try
		{
			for (File f : walk(root, new ArrayList<File>()))
			{
				z.putNextEntry(new ZipEntry(relative(root, f) + (f.isDirectory() ? "/" : "")));
				if (f.isFile())
					Files.copy(f.toPath(), z);
				z.closeEntry();
			}
		}
		finally
		{
			z.close();
		}
	}

	/** A ustar archive; folder entries come before the files in them (the app's untar needs that). */
	private static void tar(File root, File out) throws IOException
	{
		OutputStream o = new BufferedOutputStream(new FileOutputStream(out));
		try
		{
			for (File f : walk(root, new ArrayList<File>()))
			{
				String name = relative(root, f) + (f.isDirectory() ? "/" : ""), prefix = "";
				if (name.getBytes(UTF8).length > 100)
				{
					int i = name.indexOf('/');
					while (i >= 0 && name.length() - i - 1 > 100)
						i = name.indexOf('/', i + 1);
					if (i < 0 || i > 155)
						throw new IOException("Path too long for tar: " + name);
					prefix = name.substring(0, i);
					name = name.substring(i + 1);
				}
				long size = f.isFile() ? f.length() : 0;
				byte[] h = new byte[512];
				put(h, 0, name);
				put(h, 100, f.isDirectory() ? "0000755" : "0000644");
				put(h, 108, "0000000");
				put(h, 116, "0000000");
				put(h, 124, String.format("%011o", size));
				put(h, 136, String.format("%011o", f.lastModified() / 1000));
				put(h, 148, "        ");
				h[156] = (byte) (f.isDirectory() ? '5' : '0');
				put(h, 257, "ustar");
				put(h, 263, "00");
				put(h, 345, prefix);
				int sum = 0;
				for (byte b : h)
					sum += b & 0xff;
				put(h, 148, String.format("%06o", sum));
				h[154] = 0;
				o.write(h);
				if (f.isFile())
				{
					Files.copy(f.toPath(), o);
					o.write(new byte[(int) ((512 - size % 512) % 512)]);
				}
			}
			o.write(new byte[1024]);
		}
		finally
		{
			o.close();
		}
	}

	private static void put(byte[] header, int at, String value)
	{
		byte[] b = value.getBytes(UTF8);
		System.arraycopy(b, 0, header, at, b.length);
	}

	// ---- UGC, sharing, classes

	private JSONObject fetchUGC(Req r, long uid, long bid) throws Exception
	{
		long since = since(r);
		JSONArray items = new JSONArray();
		for (JSONObject u : list(arr(db, "ugc")))
			if (u.optLong("uid") == uid && u.optLong("bookID") == bid && u.optLong("ts") >= since)
				items.put(ugcOut(u).put("submitted", u.optBoolean("submitted")));
		return ok().put("timestamp", now()).put("bookUgcList", new JSONArray().put(new JSONObject().put("bookID", bid).put("ugcList", items)));
	}

	private static JSONObject ugcOut(JSONObject u) throws Exception
	{
		JSONObject o = new JSONObject().put("id", String.valueOf(u.getLong("id")));
		for (String k : new String[] { "localId", "ugcData", "type", "createdOn", "metadata", "pageId", "status", "important", "folioID" })
			o.put(k, u.optString(k, ""));
		return o;
	}

	/**
	 * Stores the items opaquely, with a server id, the owner and the time of the change; "DELETE" keeps a tombstone.
	 * Of another user's item only the comments are taken, onto that item, and only when it is shared with the user.
	 */
	private JSONObject saveUGC(Req r, long uid) throws Exception
	{
		JSONArray books = new JSONArray();
		for (JSONObject book : list(arr(body(r), "ugcBookList")))
		{
			long bid = num(book.optString("bookID"));
			JSONArray saved = new JSONArray();
			for (JSONObject item : list(arr(book, "ugcList")))
			{
				JSONObject u = find(arr(db, "ugc"), num(item.optString("id")), null, 0);
				if (u != null && u.optLong("uid") != uid)
				{
					if (share(u.getLong("id"), uid) != null)
						addComments(u, item.optJSONObject("metadata"));
				}
				else
				{
					if (u == null && !deleted(item))
						arr(db, "ugc").put(u = new JSONObject().put("id", nextId()).put("uid", uid).put("bookID", bid));
					if (u != null)
					{
						boolean submitted = u.optBoolean("submitted") || item.optBoolean("submitted");
						for (Iterator<String> k = item.keys(); k.hasNext();)
						{
							String key = k.next();
							if (!key.equals("id"))
								u.put(key, item.get(key));
						}
						u.put("submitted", submitted).put("ts", System.currentTimeMillis());
					}
				}
				saved.put(new JSONObject().put("id", String.valueOf(u == null ? num(item.optString("id")) : u.getLong("id")))
						.put("localId", item.optString("localId")).put("type", item.optString("type")));
			}
			books.put(new JSONObject().put("bookID", bid).put("ugcList", saved));
		}
		return changed(ok().put("timestamp", now()).put("bookUgcList", books));
	}

	/** The item's share with the user that is not removed (the last one), null when there is none. */
	private JSONObject share(long ugcId, long uid)
	{
		JSONObject share = null;
		for (JSONObject sh : list(arr(db, "shares")))
			if (sh.optLong("ugcID") == ugcId && sh.optLong("to") == uid && !sh.optBoolean("removed"))
				share = sh;
		return share;
	}

	/** Adds to the item the sent comments it lacks (by author, time and text), as a change of the item. */
	private static void addComments(JSONObject u, JSONObject sent) throws Exception
	{
		JSONObject metadata = new JSONObject(u.optString("metadata").isEmpty() ? "{}" : u.optString("metadata"));
		JSONArray comments = metadata.optJSONArray("Comments") == null ? new JSONArray() : metadata.getJSONArray("Comments");
		Set<String> known = new HashSet<String>();
		for (JSONObject c : list(comments))
			known.add(commentKey(c));
		JSONArray added = sent == null || sent.optJSONArray("Comments") == null ? new JSONArray() : sent.getJSONArray("Comments");
		for (JSONObject c : list(added))
			if (known.add(commentKey(c)))
				comments.put(c);
		u.put("metadata", metadata.put("Comments", comments)).put("ts", System.currentTimeMillis());
	}

	private static String commentKey(JSONObject comment)
	{
		return comment.optString("UserID") + "\n" + comment.optString("Date") + "\n" + comment.optString("Text");
	}

	/** Shares the user's items with the receivers; the list is the item's whole receiver list. */
	private JSONObject saveCollabData(Req r, long uid, long bid) throws Exception
	{
		JSONArray echoed = new JSONArray();
		long time = System.currentTimeMillis();
		for (JSONObject c : list(arr(body(r), "collabData")))
		{
			long ugcId = num(c.optString("ugcID"));
			if (find(arr(db, "ugc"), ugcId, "uid", uid) == null)
				continue;
			Set<Long> receivers = new HashSet<Long>();
			for (JSONObject rc : list(arr(c, "receivers")))
				if (rc.optLong("id") != 0 && rc.optLong("id") != uid)
					receivers.add(rc.optLong("id"));
			for (JSONObject sh : list(arr(db, "shares")))
				if (sh.optLong("ugcID") == ugcId)
				{
					boolean keep = receivers.remove(sh.optLong("to"));
					if (keep == sh.optBoolean("removed"))
						sh.put("removed", !keep).put("status", "N").put("ts", time);
				}
			for (long to : receivers)
				arr(db, "shares").put(new JSONObject().put("ugcID", ugcId).put("from", uid).put("to", to).put("bookID", bid)
						.put("status", "N").put("ts", time));
			echoed.put(new JSONObject().put("ugcID", ugcId));
		}
		return changed(ok().put("collabData", echoed));
	}

	/** The items others shared with the user in the book, changed (item or share) since the timestamp. */
	private JSONObject fetchCollabData(Req r, long uid, long bid) throws Exception
	{
		long since = since(r);
		JSONArray items = new JSONArray();
		for (JSONObject sh : list(arr(db, "shares")))
		{
			JSONObject u = find(arr(db, "ugc"), sh.optLong("ugcID"), null, 0);
			if (sh.optLong("to") != uid || sh.optLong("bookID") != bid || u == null
					|| Math.max(sh.optLong("ts"), u.optLong("ts")) < since)
				continue;
			JSONObject o = ugcOut(u).put("createdBy", person(u.optLong("uid"))).put("actionTaken", sh.optString("status"))
					.put("noteShared", "true");
			if (sh.optBoolean("removed") || deleted(u))
				o.put("status", "DELETE");
			items.put(o);
		}
		return ok().put("timestamp", now()).put("ugcList", items);
	}

	/** Who each of the user's shared items goes to, for the items whose sharing changed since the timestamp. */
	private JSONObject fetchCollabShareData(Req r, long uid, long bid) throws Exception
	{
		long since = since(r);
		Map<Long, JSONArray> lists = new LinkedHashMap<Long, JSONArray>();
		Set<Long> changedIds = new HashSet<Long>();
		for (JSONObject sh : list(arr(db, "shares")))
			if (sh.optLong("from") == uid && sh.optLong("bookID") == bid)
			{
				if (!lists.containsKey(sh.optLong("ugcID")))
					lists.put(sh.optLong("ugcID"), new JSONArray());
				if (!sh.optBoolean("removed"))
					lists.get(sh.optLong("ugcID")).put(sh.optLong("to"));
				if (sh.optLong("ts") >= since)
					changedIds.add(sh.optLong("ugcID"));
			}
		JSONArray out = new JSONArray();
		for (Map.Entry<Long, JSONArray> e : lists.entrySet())
			if (changedIds.contains(e.getKey()))
				out.put(new JSONObject().put("ugcID", String.valueOf(e.getKey())).put("shareList", e.getValue()));
		return ok().put("ugcSharelist", out);
	}

	private JSONObject acceptCollabData(Req r, long uid) throws Exception
	{
		for (JSONObject a : list(arr(body(r), "acceptUgcList")))
		{
			JSONObject share = share(a.optLong("ugcID"), uid);
			if (share == null)
				throw new Fail(400, "ugcID", "Nothing was shared with the user as " + a.optLong("ugcID"));
			share.put("status", a.optInt("status") == 1 ? "Y" : "R").put("ts", System.currentTimeMillis());
		}
		return changed(ok());
	}

	private List<JSONObject> classesOf(long uid)
	{
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject c : list(arr(db, "classes")))
			if (longs(arr(c, "learners")).contains(uid) || longs(arr(c, "instructors")).contains(uid))
				out.add(c);
		return out;
	}

	private JSONObject bookClasses(long uid, long bid) throws Exception
	{
		JSONArray info = new JSONArray();
		for (JSONObject c : classesOf(uid))
		{
			if (!longs(arr(c, "books")).contains(bid))
				continue;
			JSONObject ci = new JSONObject().put("id", c.optLong("id")).put("name", c.optString("name"));
			if (c.has("sharingSetting"))
				ci.put("sharingSetting", c.get("sharingSetting"));
			for (String role : new String[] { "learners", "instructors" })
			{
				JSONArray members = new JSONArray();
				for (long m : longs(arr(c, role)))
				{
					JSONObject member = new JSONObject().put("user", person(m));
					JSONObject setting = obj(db, "highlightSettings").optJSONObject(m + "/" + bid);
					if (setting != null)
						member.put("shareList", setting.get("shareList")).put("recieveList", setting.get("recieveList"));
					members.put(member);
				}
				ci.put(role, members);
			}
			info.put(ci);
		}
		return ok().put("bookClassList", new JSONArray().put(new JSONObject().put("classInfo", info)));
	}

	private JSONObject person(long id) throws Exception
	{
		JSONObject u = user(id);
		return new JSONObject().put("id", id).put("userName", u == null ? "" : u.optString("userName"))
				.put("firstName", u == null ? "" : u.optString("firstName")).put("lastName", u == null ? "" : u.optString("lastName"));
	}

	private boolean teaches(long uid, long learner, long bid)
	{
		for (JSONObject c : classesOf(uid))
			if (longs(arr(c, "instructors")).contains(uid) && longs(arr(c, "learners")).contains(learner) && longs(arr(c, "books")).contains(bid))
				return true;
		return false;
	}

	// ---- teacher review

	/** learner 0 (removeCollabData): only items already stored (by id) are changed or deleted. */
	private JSONObject saveAnnotations(Req r, long uid, long bid, long learner) throws Exception
	{
		if (learner != 0 && !teaches(uid, learner, bid))
			throw new Fail(403, "learnerID", "The user does not teach this learner the book");
		for (JSONObject item : list(arr(body(r), "ugcList")))
		{
			JSONObject a = find(arr(db, "annotations"), num(item.optString("id")), "by", uid);
			if (a == null && (learner == 0 || item.optString("status").toUpperCase(Locale.US).startsWith("D")))
				continue;
			if (a == null)
				arr(db, "annotations").put(a = new JSONObject().put("id", nextId()).put("by", uid).put("learner", learner).put("bookID", bid));
			for (Iterator<String> k = item.keys(); k.hasNext();)
			{
				String key = k.next();
				if (!key.equals("id"))
					a.put(key, item.get(key));
			}
			a.put("status", item.optString("status").toUpperCase(Locale.US).startsWith("D") ? "DELETE" : "NEW").put("ts", System.currentTimeMillis());
		}
		return changed(ok());
	}

	/** What teachers marked on the user's pages, and what the user marked as a teacher, grouped by page. */
	private JSONObject fetchTeacherAnnotations(Req r, long uid, long bid) throws Exception
	{
		long since = since(r);
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject a : list(arr(db, "annotations")))
			if (a.optLong("bookID") == bid && (a.optLong("learner") == uid || a.optLong("by") == uid) && a.optLong("ts") >= since)
				items.add(ugcOut(a).put("createdBy", person(a.optLong("by"))));
		return ok().put("timeStamp", now()).put("pageUgc", byPage(items));
	}

	/** The learner's submitted pen marks (type 3) and fill-in answers (type 5), for their teacher. */
	private JSONObject fetchStudentAnnotations(Req r, long uid, long bid, long learner) throws Exception
	{
		if (!teaches(uid, learner, bid))
			throw new Fail(403, "learnerID", "The user does not teach this learner the book");
		long since = since(r);
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject u : list(arr(db, "ugc")))
			if (u.optLong("uid") == learner && u.optLong("bookID") == bid && isPenOrAnswer(u) && u.optBoolean("submitted")
					&& !deleted(u) && u.optLong("ts") >= since)
				items.add(ugcOut(u).put("submitted", true));
		return ok().put("timeStamp", now()).put("pageUgc", byPage(items));
	}

	private static JSONArray byPage(List<JSONObject> items) throws Exception
	{
		Map<String, JSONArray> pages = new LinkedHashMap<String, JSONArray>();
		for (JSONObject o : items)
		{
			if (!pages.containsKey(o.optString("folioID")))
				pages.put(o.optString("folioID"), new JSONArray());
			pages.get(o.optString("folioID")).put(o);
		}
		JSONArray out = new JSONArray();
		for (Map.Entry<String, JSONArray> e : pages.entrySet())
			out.put(new JSONObject().put("folioID", e.getKey()).put("ugcList", e.getValue()));
		return out;
	}

	private static boolean isPenOrAnswer(JSONObject u)
	{
		return u.optString("type").equals("3") || u.optString("type").equals("5");
	}

	private static boolean deleted(JSONObject item)
	{
		return item.optString("status").equalsIgnoreCase("DELETE");
	}

	// ---- tracking, analytics, SCORM

	private JSONObject lastTracking(long uid, long bid, long classId)
	{
		JSONObject last = null;
		for (JSONObject t : list(arr(db, "tracking")))
			if (t.optLong("uid") == uid && t.optLong("bookID") == bid && (t.optLong("classID") == classId || t.optLong("classID") == 0))
				last = t;
		return last;
	}

	/** The tracking rows of the class's learners in the book, summed per learner and for the class. */
	private JSONObject analytics(long uid, long bid, long classId) throws Exception
	{
		JSONObject cls = null;
		for (JSONObject c : classesOf(uid))
			if (c.optLong("id") == classId && longs(arr(c, "books")).contains(bid))
				cls = c;
		if (cls == null)
			throw new Fail(400, "classID", "The user has no such class with this book");
		JSONObject meta = bookMeta(bid);
		long totalPages = meta == null ? 0 : meta.optLong("pages");
		String[] keys = { "bookOpened", "totalSession", "noteCreated", "noteShared", "totalTime", "highLightCreated", "highLightShared",
				"pagesRead", "resourcesViewed", "resourcesCreated" };
		long[] sum = new long[keys.length];
		JSONArray students = new JSONArray();
		List<Long> learners = longs(arr(cls, "learners"));
		for (long learner : learners)
		{
			Set<String> sessions = new HashSet<String>(), pages = new HashSet<String>();
			long[] v = new long[keys.length];
			for (JSONObject t : list(arr(db, "tracking")))
			{
				if (t.optLong("uid") != learner || t.optLong("bookID") != bid || (t.optLong("classID") != classId && t.optLong("classID") != 0))
					continue;
				sessions.add(t.optString("userSessionId"));
				for (JSONObject p : list(arr(t, "pageTracking")))
				{
					pages.add(p.optString("pageID"));
					v[2] += p.optLong("totalNotesCreated");
					v[3] += p.optLong("totalNotesShared");
					v[4] += p.optLong("timeSpent");
					v[5] += p.optLong("totalImpHightlightCreated") + p.optLong("totalNormalHightlightCreated");
					v[6] += p.optLong("totalHighlightsShared");
					v[8] += arr(p, "resources").length();
				}
			}
			v[0] = sessions.isEmpty() ? 0 : 1;
			v[1] = sessions.size();
			v[7] = pages.size();
			for (JSONObject u : list(arr(db, "ugc")))
				if (u.optLong("uid") == learner && u.optLong("bookID") == bid && !deleted(u))
					v[9]++;
			JSONObject row = counts(keys, v, totalPages).put("bookAssigned", 1);
			JSONObject p = user(learner);
			students.put(row.put("id", String.valueOf(learner)).put("name", p == null ? "" : (p.optString("firstName") + " " + p.optString("lastName")).trim()));
			for (int i = 0; i < keys.length; i++)
				sum[i] += v[i];
		}
		JSONObject classRow = counts(keys, sum, totalPages).put("bookAssigned", learners.size()).put("id", String.valueOf(classId))
				.put("name", cls.optString("name"));
		return ok().put("analytics", new JSONObject().put("classAnalytics", classRow).put("studentAnalytics", students));
	}

	private static JSONObject counts(String[] keys, long[] v, long totalPages) throws Exception
	{
		JSONObject o = new JSONObject().put("totalPages", totalPages);
		for (int i = 0; i < keys.length; i++)
			o.put(keys[i], v[i]);
		return o.put("avgSessionTime", v[1] == 0 ? 0 : v[4] / v[1]).put("avgPageReadPerSession", v[1] == 0 ? 0 : v[7] / v[1]);
	}

	private JSONObject saveScorm(Req r, long uid, long bid) throws Exception
	{
		for (JSONObject d : list(arr(body(r), "scormDataList")))
		{
			long sco = num(d.optString("scoId"));
			JSONObject row = null;
			for (JSONObject sc : list(arr(db, "scorm")))
				if (sc.optLong("uid") == uid && sc.optLong("bookID") == bid && sc.optLong("scoid") == sco
						&& sc.optString("classID").equals(d.optString("classID")))
					row = sc;
			if (row == null)
				arr(db, "scorm").put(row = new JSONObject().put("uid", uid).put("bookID", bid).put("scoid", sco).put("classID", d.optString("classID")));
			row.put("cmi.core", d.optJSONObject("cmi.core") == null ? new JSONObject() : d.getJSONObject("cmi.core"));
		}
		return changed(ok());
	}

	// ---- media, glossary

	/** A playable URL for an entry of "videos" ({id: {file, duration}}); the file lies in media/. */
	private String videoUrl(Req r, String id) throws Exception
	{
		JSONObject v = obj(db, "videos").optJSONObject(id);
		if (v == null || !new File(dataDir, "media/" + v.optString("file")).isFile())
			throw new Fail(404, "entryID", "Unknown video " + id);
		return r.base + "files/g/" + grant("media/" + v.getString("file")) + "/" + v.getString("file");
	}

	/** video/<id>/config, in the shape of a Vimeo player config: request.files.progressive[0].url. */
	private JSONObject videoConfig(Req r) throws Exception
	{
		String id = r.seg.length > 1 ? r.seg[1] : "";
		String url;
		try
		{
			url = videoUrl(r, id);
		}
		catch (Fail f)
		{
			throw new Fail(404, "vimeoID", f.getMessage());
		}
		// Only one progressive file, with its url and mime, and the video's id and duration are
		// given here; a config from Vimeo's own player carries more, such as each file's width,
		// height and quality and the video's title.
		return new JSONObject().put("request", new JSONObject().put("files", new JSONObject().put("progressive",
				new JSONArray().put(new JSONObject().put("url", url).put("mime", "video/mp4")))))
				.put("video", new JSONObject().put("id", id).put("duration", obj(db, "videos").getJSONObject(id).optInt("duration")));
	}

	/** getClientSecureURL?URL=<ref>&clientID=..: the reference URL (made absolute) with the user's "at" token. */
	private JSONObject clientSecureUrl(Req r, JSONObject user) throws Exception
	{
		Matcher m = Pattern.compile("(?:^|&)URL=(.*?)(?:&clientID=.*)?$").matcher(r.rawQuery);
		String ref = m.find() ? decode(m.group(1)) : "";
		if (ref.isEmpty())
			throw new Fail(400, "URL", "No URL to secure");
		if (!user.has("clientAuthToken"))
			user.put("clientAuthToken", randomHex(16));
		String url = (ref.matches("(?i)https?://.*") ? ref : r.base + ref.replaceFirst("^/", "")) + (ref.contains("?") ? "&" : "?") + "at="
				+ user.getString("clientAuthToken");
		return changed(ok().put("responseMsg", url));
	}

	/**
	 * reading/cid/1/acid/18/raid/3/dictionary/<dictionary>/<word> with header x-at (the clientAuthToken
	 * of a user): the entry of "glossary" {dictionary: {word: markup}}, as application/xml.
	 */
	private String glossary(Req r) throws Exception
	{
		boolean known = false;
		for (JSONObject u : list(arr(db, "users")))
			known |= u.has("clientAuthToken") && u.optString("clientAuthToken").equals(str(r.h.get("x-at")).trim());
		if (!known)
			throw new Fail(401, "x-at", "Unknown client token");
		String[] s = r.seg;
		JSONObject dictionary = s.length < 9 ? null : obj(db, "glossary").optJSONObject(s[s.length - 2]);
		for (Iterator<String> k = dictionary == null ? new ArrayList<String>().iterator() : dictionary.keys(); k.hasNext();)
		{
			String word = k.next();
			if (word.equalsIgnoreCase(s[s.length - 1].trim()))
			{
				String entry = dictionary.optString(word);
				return entry.trim().startsWith("<") ? entry : "<entry><word>" + xml(word) + "</word><definition>" + xml(entry) + "</definition></entry>";
			}
		}
		throw new Fail(404, "word", "The word is not in the dictionary");
	}

	// ------------------------------------------------------------------------------------------
	// Helpers
	// ------------------------------------------------------------------------------------------

	private JSONObject changed(JSONObject reply)
	{
		dirty = true;
		return reply;
	}

	private String clientId()
	{
		return db.optString("clientID", "1");
	}

	private JSONObject user(long id)
	{
		for (JSONObject u : list(arr(db, "users")))
			if (u.optLong("id") == id)
				return u;
		return null;
	}

	private JSONObject userByName(String name)
	{
		for (JSONObject u : list(arr(db, "users")))
			if (u.optString("userName").equalsIgnoreCase(name.trim()))
				return u;
		return null;
	}

	/** The item of the given server id, also matching owner key = owner when key is given. */
	private static JSONObject find(JSONArray items, long id, String key, long owner)
	{
		for (JSONObject o : list(items))
			if (id > 0 && o.optLong("id") == id && (key == null || o.optLong(key) == owner))
				return o;
		return null;
	}

	private long nextId() throws Exception
	{
		long id = db.optLong("nextId", 100000);
		db.put("nextId", id + 1);
		return id;
	}

	private String randomHex(int bytes)
	{
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(String.format("%02x", x));
		return s.toString();
	}

	/** The POST body as JSON; the app writes the low byte of each char, so it is read as ISO-8859-1. */
	private static JSONObject body(Req r)
	{
		try
		{
			return new JSONObject(r.body);
		}
		catch (Exception e)
		{
			throw new Fail(400, "body", "The body is not a JSON object");
		}
	}

	private static JSONArray arr(JSONObject o, String key)
	{
		JSONArray a = o.optJSONArray(key);
		if (a == null)
		{
			a = new JSONArray();
			try
			{
				o.put(key, a);
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		}
		return a;
	}

	private static JSONObject obj(JSONObject o, String key)
	{
		JSONObject child = o.optJSONObject(key);
		if (child == null)
		{
			child = new JSONObject();
			try
			{
				o.put(key, child);
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		}
		return child;
	}

	private static JSONObject copy(JSONObject o) throws Exception
	{
		return o == null ? new JSONObject() : new JSONObject(o.toString());
	}

	private static List<JSONObject> list(JSONArray a)
	{
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++)
			if (a.optJSONObject(i) != null)
				out.add(a.optJSONObject(i));
		return out;
	}

	private static List<Long> longs(JSONArray a)
	{
		List<Long> out = new ArrayList<Long>();
		for (int i = 0; i < a.length(); i++)
			out.add(a.optLong(i));
		return out;
	}

	private static long num(String s)
	{
		try
		{
			return Long.parseLong(s.trim());
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	private static String str(String s)
	{
		return s == null ? "" : s;
	}

	private static String enc(String s)
	{
		try
		{
			return URLEncoder.encode(s, "UTF-8");
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	private static String xml(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static SimpleDateFormat format()
	{
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f;
	}

	private static String now()
	{
		return format().format(new Date());
	}

	/** The "timestamp" query value in milliseconds; anything unreadable means "from the start". */
	private static long since(Req r)
	{
		String t = str(r.q.get("timestamp")).trim();
		try
		{
			return format().parse(t).getTime();
		}
		catch (Exception e)
		{
			return num(t);
		}
	}
}
