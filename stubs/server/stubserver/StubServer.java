// Stand-in for the app's backend (REST, uploads, downloads and socket.io on 127.0.0.1), a development and test replacement.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.Executors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import static stubserver.Store.*;

public class StubServer
{
	private static boolean started;

	/** Starts REST and socket.io on free ports of 127.0.0.1, once per JVM, and points the app at them. */
	public static synchronized void start()
	{
		if (started)
			return;
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
			http.createContext("/", StubServer::handle);
			http.setExecutor(Executors.newCachedThreadPool());
			http.start();
			int ioPort;
			try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
				ioPort = s.getLocalPort();
			}
			Io.start(ioPort);
			System.setProperty("rainbowchat.server", "http://127.0.0.1:" + http.getAddress().getPort());
			System.setProperty("rainbowchat.im", "http://127.0.0.1:" + ioPort);
			started = true;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void main(String[] args) throws InterruptedException
	{
		start();
		System.out.println("REST:      " + System.getProperty("rainbowchat.server"));
		System.out.println("socket.io: " + System.getProperty("rainbowchat.im"));
		Thread.currentThread().join();
	}

	/** The last verification code sent to a phone number or e-mail address, or null. */
	public static String lastCode(String target)
	{
		synchronized (Store.class) {
			return codes.get(target.toLowerCase());
		}
	}

	static void handle(HttpExchange ex) throws IOException
	{
		Object r;
		String path = ex.getRequestURI().getPath();
		try {
			if (path.startsWith("/api5001") || path.startsWith("/api5002"))
				path = path.substring(8);
			if (!path.startsWith("/"))
				path = "/" + path;
			JSONObject in = new JSONObject(true);
			String raw = ex.getRequestURI().getRawQuery();
			if (raw != null)
				form(raw, in);
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] file = null;
			if (type != null && type.startsWith("multipart/"))
				file = multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), in);
			else
				in.putAll(body(new String(body, StandardCharsets.UTF_8).trim()));
			String token = ex.getRequestHeaders().getFirst("authorization");
			if (token == null)
				token = ex.getRequestHeaders().getFirst("token");
			if (token == null)
				token = in.getString("authorization");
			synchronized (Store.class) {
				String me = token == null ? null : tokens.get(token.replaceFirst("^Bearer ", ""));
				if (me == null && type != null && type.startsWith("multipart/") && users.containsKey(in.getString("user_uid")))
					me = in.getString("user_uid");
				String[] p = (path + "/ ").substring(1).split("/");
				String base = p[0] + "/" + (p.length > 1 ? p[1].trim() : ""), arg = p.length > 2 ? p[2].trim() : "";
				if (me == null && !p[0].equals("openApi") && !p[0].equals("download"))
					r = err(401, "Please sign in again");
				else if (file != null)
					r = upload(me, path, in, file);
				else
					r = route(base, arg, in, me == null ? "" : me);
				if (r == null || r instanceof JSONObject && ((JSONObject) r).getIntValue("code") == 500)
					System.out.println("[stubserver] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " headers="
							+ ex.getRequestHeaders().entrySet() + " body=" + (file == null ? in : in + " + file"));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			r = err(500, "Server error: " + e);
		}
		byte[] out = r instanceof byte[] ? (byte[]) r : JSON.toJSONString(r == null ? err(500, "not implemented") : r).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", r instanceof byte[] ? "application/octet-stream" : "application/json;charset=UTF-8");
		ex.sendResponseHeaders(r == NOT_FOUND ? 404 : 200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	static final byte[] NOT_FOUND = "not found".getBytes();

	static byte[] readAll(InputStream is) throws IOException
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = is.read(buf)) > 0; )
			b.write(buf, 0, n);
		return b.toByteArray();
	}

	static void form(String s, JSONObject into)
	{
		for (String kv : s.split("&"))
			if (!kv.isEmpty()) {
				int i = kv.indexOf('=');
				try {
					into.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
				} catch (java.io.UnsupportedEncodingException e) {
					throw new RuntimeException(e);
				}
			}
	}

	/** A JSON object body, or a form whose newData holds one. */
	static JSONObject body(String s)
	{
		if (s.startsWith("{"))
			return JSON.parseObject(s);
		JSONObject o = new JSONObject(true);
		if (s.contains("=") && !s.startsWith("["))
			form(s, o);
		String nd = o.getString("newData");
		if (nd != null && nd.trim().startsWith("{"))
			o.putAll(JSON.parseObject(nd));
		return o;
	}

	/** Puts the text fields into the map and returns the first file part's bytes. */
	static byte[] multipart(byte[] body, String boundary, JSONObject fields)
	{
		String s = new String(body, StandardCharsets.ISO_8859_1);
		byte[] file = null;
		for (String part : s.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0)
				continue;
			String head = part.substring(0, h), value = part.substring(h + 4);
			if (value.endsWith("\r\n"))
				value = value.substring(0, value.length() - 2);
			java.util.regex.Matcher n = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			java.util.regex.Matcher f = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (f.find()) {
				if (file == null) {
					file = value.getBytes(StandardCharsets.ISO_8859_1);
					fields.put("_filename", f.group(1));
				}
			} else if (n.find())
				fields.put(n.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
		return file;
	}

	static JSONObject ok(Object data)
	{
		return obj("code", 200, "msg", "ok", "data", data);
	}

	static JSONObject err(int code, String msg)
	{
		return obj("code", code, "msg", msg);
	}

	static JSONArray list(Collection<?> c)
	{
		return new JSONArray(new ArrayList<>(c));
	}

	static boolean pwdOk(String uid, String given)
	{
		String stored = pwds.get(uid);
		return given != null && stored != null && (given.equalsIgnoreCase(stored) || md5(given).equalsIgnoreCase(stored));
	}

	static String first(JSONObject in, String... keys)
	{
		for (String k : keys)
			if (in.getString(k) != null && !in.getString(k).isEmpty())
				return in.getString(k);
		return null;
	}

	static long num(String s)
	{
		try {
			return Long.parseLong(s);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static JSONObject record(JSONObject r)
	{
		JSONObject o = new JSONObject(new LinkedHashMap<>(r));
		o.put("fromUser", user(r.getString("fromUid")));
		o.put("toUser", user(r.getString("toUid")));
		o.put("userNickname", nick(r.getString("fromUid")));
		o.put("createTime", fmt(r.getLongValue("time")));
		return o;
	}

	static JSONObject page(List<?> all, long current, long size)
	{
		size = size <= 0 ? 100 : size;
		current = current <= 0 ? 1 : current;
		int from = (int) Math.min(all.size(), (current - 1) * size);
		return obj("records", list(all.subList(from, (int) Math.min(all.size(), from + size))), "total", all.size(),
				"current", current, "size", size, "pages", (all.size() + size - 1) / size);
	}

	static String role(String gid, String uid)
	{
		JSONObject m = membersOf(gid).get(uid);
		return m == null ? "" : m.getString("groupRole");
	}

	static Object route(String base, String arg, JSONObject in, String me)
	{
		JSONObject u = users.get(me);
		String gid = in.getString("groupId");
		JSONObject g = gid == null ? null : groups.get(gid);
		switch (base) {
		case "rest_post/":
			return legacy(in, me);
		// ------------------------------------------------------------ account
		case "openApi/sendSms":
		case "openApi/sendVerificationCode": {
			String target = first(in, "phoneNumber", "account"), type = String.valueOf(in.getString("type"));
			if (target == null)
				return err(500, "Please enter the phone number or e-mail");
			if ((type.equals("REGISTER") || type.equals("BIND_NEW")) && findUser(target) != null)
				return err(500, "This account is already registered");
			if (type.equals("FORGET_PASSWORD") && findUser(target) == null)
				return err(500, "This account is not registered");
			newCode(target);
			return ok(null);
		}
		case "openApi/verifyVerificationCode":
			return codeOk(in.getString("account"), in.getString("code")) ? ok(null) : err(500, "Wrong verification code");
		case "openApi/register": {
			String email = in.getString("userEmail"), phone = in.getString("userPhone");
			String target = email != null && !email.isEmpty() ? email.toLowerCase() : phone;
			if (target == null || target.isEmpty() || first(in, "user_psw") == null)
				return err(500, "Please enter the account and password");
			if (findUser(target) != null)
				return err(500, "This account is already registered");
			String code = first(in, "code", "verifyCode", "verificationCode", "smsCode");
			if (code != null && !codeOk(target, code)) // the register form itself carries no code
				return err(500, "Wrong verification code");
			String id = newId(), nick = first(in, "nickname", "userNickname");
			users.put(id, obj("id", id, "userId", id, "idStr", id, "userAccount", "u" + id,
					"userNickname", nick == null ? target : nick, "userFaceUrl", "", "userSex", 1,
					"userEmail", target.equals(phone) ? "" : target, "userPhone", target.equals(phone) ? phone : "",
					"userPhoneCode", target.equals(phone) ? in.getString("userPhoneCode") : "", "remarks", "",
					"createTime", fmt(now()), "lookLoginInfo", false,
					"userExpend", "{\"userConfig\":{\"mobileLocale\":\"en\"}}"));
			pwds.put(id, in.getString("user_psw"));
			return ok(obj("userAccount", "u" + id, "id", id));
		}
		case "openApi/login": {
			JSONObject f = findUser(in.getString("username"));
			if (f == null)
				return err(1000, "This account is not registered");
			String id = f.getString("id");
			if ("2".equals(in.getString("type")) ? !codeOk(in.getString("username"), in.getString("code")) || in.getString("code") == null
					: !pwdOk(id, in.getString("password")))
				return err(500, "2".equals(in.getString("type")) ? "Wrong verification code" : "Wrong account or password");
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, id);
			JSONObject o = user(id);
			o.put("token", token);
			return ok(o);
		}
		case "openApi/retrievePassword": {
			JSONObject f = findUser(in.getString("account"));
			if (f == null || "MOBILE".equals(in.getString("verifyType")) && !String.valueOf(f.getString("userPhoneCode")).equals(in.getString("phoneCode")))
				return err(500, "This account is not registered");
			if (!codeOk(in.getString("account"), in.getString("code")) || in.getString("code") == null)
				return err(500, "Wrong verification code");
			pwds.put(f.getString("id"), in.getString("newPassword"));
			return ok(null);
		}
		case "openApi/logout":
			tokens.values().removeIf(me::equals);
			return ok(null);
		case "openApi/scanQRCodeCreateToken":
		case "openApi/scanQRCodeCreateConfirming":
			return me.isEmpty() ? err(401, "Please sign in again") : ok(in.getString("uuid"));
		case "openApi/setDeviceToken":
		case "openApi/setDeviceModel":
			return ok(null);
		case "openApi/getServerNowTime":
			return ok(now());
		// ------------------------------------------------------------ user
		case "swimUser/info": {
			JSONObject f = findUser(arg);
			return f == null ? err(500, "User does not exist") : ok(user(f.getString("id")));
		}
		case "swimUser/modify": {
			String acc = in.getString("userAccount");
			if (acc != null && findUser(acc) != null && findUser(acc) != u)
				return err(500, "This ID is already in use");
			for (String k : new String[]{"userNickname", "userSex", "userEmail", "userPhone", "userPhoneCode", "remarks", "userAccount"})
				if (in.get(k) != null)
					u.put(k, k.equals("userSex") ? in.getIntValue(k) : in.getString(k));
			return ok(user(me));
		}
		case "swimUser/modifyPwd":
			if (!pwdOk(me, in.getString("oldPwd")))
				return err(500, "The old password is wrong");
			pwds.put(me, in.getString("newPwd"));
			return ok(null);
		case "swimUser/bindAccount": {
			String acc = in.getString("account");
			if (acc == null || !codeOk(acc, in.getString("code")) || in.getString("code") == null)
				return err(500, "Wrong verification code");
			if (findUser(acc) != null && findUser(acc) != u)
				return err(500, "This account is already bound");
			if (acc.contains("@"))
				u.put("userEmail", acc.toLowerCase());
			else {
				u.put("userPhone", acc);
				u.put("userPhoneCode", in.getString("phoneCode"));
			}
			return ok(user(me));
		}
		case "swimUserSetting/getMyAllSetting":
			return ok(list(settings.computeIfAbsent(me, k -> new LinkedHashMap<>()).values()));
		case "swimUserSetting/setMySetting": {
			String sid = in.getString("sessionId");
			int st = "FRIEND".equals(in.getString("sessionType")) || "0".equals(in.getString("sessionType")) ? 0 : 1;
			JSONObject s = settings.computeIfAbsent(me, k -> new LinkedHashMap<>())
					.computeIfAbsent(st + sid, k -> obj("sessionId", sid, "sessionType", st, "settingJson", new JSONObject(true)));
			if (in.getJSONObject("setting") != null)
				s.getJSONObject("settingJson").putAll(in.getJSONObject("setting"));
			return ok(s);
		}
		// ------------------------------------------------------------ friends
		case "swim-user-relationship/findMyFriends":
		case "swim-user-relationship/findMyFriendsPage": {
			long after = num(in.getString("startTime"));
			List<JSONObject> l = new ArrayList<>();
			for (String f : friendsOf(me).keySet())
				if (friendsOf(me).get(f).getLongValue("time") > after)
					l.add(friendInfo(me, f));
			l.sort(Comparator.comparingLong(o -> o.getLongValue("relationshipTime")));
			if (base.endsWith("findMyFriends"))
				return ok(list(l));
			int size = (int) Math.max(1, num(in.getString("size")));
			return ok(obj("list", list(l.subList(0, Math.min(size, l.size()))), "hasNext", l.size() > size));
		}
		case "swim-user-relationship/getMyFriend": {
			if (!users.containsKey(arg))
				return err(500, "User does not exist");
			if (isFriend(me, arg))
				return ok(friendInfo(me, arg));
			JSONObject o = user(arg);
			o.put("relationship", "0");
			o.put("black", false);
			return ok(o);
		}
		case "swim-user-relationship/getRelation":
			return ok(isFriend(me, arg) ? "1" : "0");
		case "swim-user-relationship/remove":
			if (!isFriend(me, arg))
				return err(500, "Not your friend");
			friendsOf(me).remove(arg);
			friendsOf(arg).remove(me);
			notice(arg, 13, me, arg, null, me, null);
			return ok(null);
		case "swim-user-relationship/updateRemarks": {
			JSONObject r = friendsOf(me).get(in.getString("friendUid"));
			if (r == null)
				return err(500, "Not your friend");
			r.put("alias", in.getString("alias"));
			return ok(null);
		}
		case "swim-user-relationship/addBlack":
		case "swim-user-relationship/delBlack": {
			JSONObject r = friendsOf(me).get(arg);
			if (r == null)
				return err(500, "Not your friend");
			r.put("black", base.endsWith("addBlack"));
			return ok(null);
		}
		case "swim-user-relationship/getFriendIdsNotExistGroup": {
			List<String> l = new ArrayList<>(friendsOf(me).keySet());
			l.removeAll(membersOf(arg).keySet());
			return ok(list(l));
		}
		case "swim-user-friend-apply/add": {
			String to = in.getString("toUid");
			if (to == null || !users.containsKey(to))
				return err(500, "User does not exist");
			if (to.equals(me) || isFriend(me, to))
				return err(500, to.equals(me) ? "You can't add yourself" : "You are already friends");
			JSONObject r = null;
			for (JSONObject a : applies)
				if (a.getString("fromUid").equals(me) && a.getString("toUid").equals(to) && a.getIntValue("status") == 0)
					r = a;
			if (r == null)
				applies.add(r = obj("id", newId(), "fromUid", me, "toUid", to, "status", 0, "msgsResVos", new JSONArray()));
			r.put("description", in.getString("description"));
			r.put("time", now());
			// the greeting is the request's first message, which the other side can reply to (newest first)
			r.getJSONArray("msgsResVos").add(0, obj("fromUid", me, "msgContent", in.getString("description"),
					"fromFaceUrl", users.get(me).getString("userFaceUrl"), "end", false));
			notice(to, 7, me, to, null, record(r), null);
			return ok(record(r));
		}
		case "swim-user-friend-apply/pages": {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject a : applies)
				if (a.getString("fromUid").equals(me) || a.getString("toUid").equals(me))
					l.add(0, record(a));
			return ok(page(l, num(in.getString("current")), num(in.getString("size"))));
		}
		case "swim-user-friend-apply/handle": {
			String from = in.getString("fromUid");
			JSONObject r = null;
			for (JSONObject a : applies)
				if (a.getIntValue("status") == 0 && (a.getString("fromUid").equals(from) && a.getString("toUid").equals(me)
						|| a.getString("fromUid").equals(me) && a.getString("toUid").equals(from)))
					r = a;
			if (r == null)
				return err(500, "There is no such request");
			int status = in.getIntValue("status");
			r.put("status", status);
			if (status == 1) {
				befriend(me, from);
				notice(from, 10, me, from, null, friendInfo(from, me), null);
				return ok(friendInfo(me, from));
			}
			notice(from, 12, me, from, null, user(me), null);
			return ok(null);
		}
		// ------------------------------------------------------------ groups
		case "group/create": {
			Set<String> ids = new LinkedHashSet<>(Collections.singletonList(me));
			for (Object o : in.getJSONArray("defaultAddUser") == null ? new JSONArray() : in.getJSONArray("defaultAddUser"))
				if (users.containsKey(String.valueOf(o)))
					ids.add(String.valueOf(o));
			if (ids.size() < 2)
				return err(500, "Please choose the members");
			String id = newId(), name = in.getString("groupName");
			if (name == null || name.isEmpty()) {
				List<String> n = new ArrayList<>();
				for (String i : ids)
					if (n.size() < 3)
						n.add(nick(i));
				name = String.join(",", n);
			}
			long t = now();
			groups.put(id, obj("id", id, "groupNum", id, "groupName", name, "groupOwnerUid", me, "groupCreateUid", me,
					"groupMaxCount", "500", "picture", "", "createTime", fmt(t), "updateTime", fmt(t), "mutestatus", 0,
					"taboo", false, "remarks", "", "messageContent", "", "status", "0"));
			for (String i : ids)
				addMember(id, i, i.equals(me) ? "OWNER" : "MEMBER", me);
			noticeGroup(id, 52, me, null, groupExtras(id), null);
			return ok(groupInfo(id, me, true));
		}
		case "group/getGroupsByUserId": {
			JSONArray a = new JSONArray();
			for (String i : groups.keySet())
				if (membersOf(i).containsKey(me))
					a.add(groupInfo(i, me, false));
			return ok(a);
		}
		case "group/getGroupInfoByNum":
			for (JSONObject x : groups.values())
				if (x.getString("groupNum").equals(in.getString("groupNum")))
					return ok(groupInfo(x.getString("id"), me, true));
			return err(500, "The group does not exist");
		case "group/getGroupInfoById":
			return g == null ? err(500, "The group does not exist") : ok(groupInfo(gid, me, true));
		case "group/keepMeetingByMyGroup":
			return ok(new JSONArray());
		case "group/dissolutionGroup":
			if (!"OWNER".equals(role(arg, me)))
				return err(500, "Only the owner can dissolve the group");
			noticeGroup(arg, 48, me, null, null, null);
			groups.remove(arg);
			members.remove(arg);
			return ok(null);
		case "groupInvite/pages": {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject j : joins)
				if (j.getString("groupId").equals(in.getString("groupId")))
					l.add(j);
			return ok(page(l, num(in.getString("current")), num(in.getString("size"))));
		}
		case "groupInvite/handle": {
			for (JSONObject j : joins) {
				String jg = j.getString("groupId"), who = j.getJSONObject("inviteToUser").getString("id");
				if (!j.getString("id").equals(in.getString("id")) || !groups.containsKey(jg))
					continue;
				if (role(jg, me).isEmpty() || role(jg, me).equals("MEMBER"))
					return err(500, "Only the owner and managers can do this");
				j.put("status", in.getIntValue("status"));
				if (in.getIntValue("status") == 1 && role(jg, who).isEmpty()) {
					addMember(jg, who, "MEMBER", me);
					for (String i : membersOf(jg).keySet())
						notice(i, i.equals(who) ? 52 : 47, me, i, jg, i.equals(who) ? null : nick(who) + " joined", groupExtras(jg));
				}
				return ok(null);
			}
			return err(500, "No such request");
		}
		case "swim-group-manager-permission/listForFront":
		case "biggroup/upgradeType":
			return ok(new JSONArray());
		case "groupMembers/exit": {
			if (role(arg, me).isEmpty())
				return err(500, "You are not in this group");
			Map<String, JSONObject> ms = membersOf(arg);
			notice(me, 49, me, me, arg, null, null);
			ms.remove(me);
			if (ms.isEmpty()) {
				groups.remove(arg);
				return ok(null);
			}
			if (groups.get(arg).getString("groupOwnerUid").equals(me)) {
				String next = ms.keySet().iterator().next();
				for (JSONObject m : ms.values())
					if ("MANAGER".equals(m.getString("groupRole")))
						next = m.getString("userId");
				ms.get(next).put("groupRole", "OWNER");
				groups.get(arg).put("groupOwnerUid", next);
			}
			noticeGroup(arg, 49, me, nick(me), groupExtras(arg), null);
			return ok(null);
		}
		}
		if (base.startsWith("group")) {
			// a group's QR code lets anyone join it as invited by the member who shared the code (userId)
			boolean byCode = base.equals("groupInvite/apply") && g != null && !role(gid, String.valueOf(in.getString("userId"))).isEmpty();
			// found by its number alone: a request to join, for the owner or a manager to approve
			if (base.equals("groupInvite/apply") && g != null && role(gid, me).isEmpty() && !byCode) {
				joins.add(obj("id", newId(), "groupId", gid, "status", 0, "inviteFromUser", user(me), "inviteToUser", user(me)));
				return ok(null);
			}
			if (g == null || role(gid, me).isEmpty() && !byCode)
				return err(500, "You are not in this group");
			String myRole = role(gid, me);
			boolean admin = !myRole.equals("MEMBER");
			JSONArray ids = in.getJSONArray(base.equals("groupInvite/apply") ? "inviteUser" : "userIds");
			switch (base) {
			case "group/rename":
				g.put("groupName", in.getString("groupName"));
				noticeGroup(gid, 51, me, null, obj("groupName", g.getString("groupName")), null);
				return ok(null);
			case "group/notice":
				if (!admin)
					return err(500, "Only the owner and managers can do this");
				g.put("remarks", obj("remarks", in.getString("notice")).toJSONString()); // the app reads a group's remarks as JSON with the notice under "remarks"
				noticeGroup(gid, 55, me, in.getString("notice"), null, null);
				return ok(null);
			case "groupMembers/rename":
				membersOf(gid).get(me).put("groupAlias", in.getString("newNickName"));
				return ok(null);
			case "groupMembers/getUserInfo":
				return membersOf(gid).containsKey(in.getString("userId")) ? ok(member(gid, in.getString("userId"))) : err(500, "Not a member");
			case "groupMembers/managerIgnoreExited":
			case "groupMembers/membersIgnoreExitedPage": {
				List<JSONObject> l = new ArrayList<>();
				String alias = in.getString("groupAlias");
				for (String i : membersOf(gid).keySet()) {
					JSONObject m = member(gid, i);
					if (base.endsWith("managerIgnoreExited") ? "MANAGER".equals(m.getString("groupRole"))
							: alias == null || alias.isEmpty() || m.getString("groupAlias").contains(alias))
						l.add(m);
				}
				return base.endsWith("managerIgnoreExited") ? ok(list(l)) : ok(page(l, num(in.getString("page")), num(in.getString("count"))));
			}
			case "groupInvite/apply": {
				List<String> added = new ArrayList<>();
				for (Object o : ids == null ? new JSONArray() : ids)
					if (users.containsKey(String.valueOf(o)) && !membersOf(gid).containsKey(String.valueOf(o))) {
						addMember(gid, String.valueOf(o), "MEMBER", me);
						added.add(String.valueOf(o));
					}
				for (String i : membersOf(gid).keySet())
					if (added.contains(i))
						notice(i, 52, me, i, gid, null, groupExtras(gid));
					else
						notice(i, 47, me, i, gid, nick(me) + " invited " + added.size() + " new member(s)", groupExtras(gid));
				return ok(null);
			}
			}
			if (!admin)
				return err(500, "Only the owner and managers can do this");
			switch (base) {
			case "groupMembers/kick": {
				for (Object o : ids == null ? new JSONArray() : ids) {
					String i = String.valueOf(o);
					if (!role(gid, i).isEmpty() && !role(gid, i).equals("OWNER") && !i.equals(me)) {
						notice(i, 50, me, i, gid, null, null);
						membersOf(gid).remove(i);
					}
				}
				notice(me, 50, me, me, gid, null, groupExtras(gid));
				noticeGroup(gid, 47, me, nick(me) + " removed member(s)", groupExtras(gid), me);
				return ok(null);
			}
			case "groupMembers/transfer": {
				String to = in.getString("userId");
				if (!myRole.equals("OWNER") || role(gid, to).isEmpty())
					return err(500, "Only the owner can hand over the group to a member");
				membersOf(gid).get(me).put("groupRole", "MEMBER");
				membersOf(gid).get(to).put("groupRole", "OWNER");
				g.put("groupOwnerUid", to);
				notice(me, 56, me, me, gid, null, null);
				notice(to, 56, me, to, gid, null, null);
				return ok(null);
			}
			case "groupMembers/banOrRelease": {
				boolean ban = "DISABLED".equals(in.getString("statusEnum"));
				if (in.getBooleanValue("global")) {
					g.put("mutestatus", ban ? 1 : 0);
					noticeGroup(gid, ban ? 54 : 5400, me, null, null, null);
				} else
					for (Object o : ids == null ? new JSONArray() : ids)
						if (membersOf(gid).containsKey(String.valueOf(o))) {
							membersOf(gid).get(String.valueOf(o)).put("status", ban ? 1 : 0);
							notice(String.valueOf(o), ban ? 54 : 5400, me, String.valueOf(o), gid, null, null);
						}
				return ok(null);
			}
			case "groupMembers/changeRole": {
				String newRole = in.getString("role") == null ? "MEMBER" : in.getString("role");
				for (Object o : ids == null ? new JSONArray() : ids) {
					JSONObject m = membersOf(gid).get(String.valueOf(o));
					if (m != null && !"OWNER".equals(m.getString("groupRole"))) {
						m.put("groupRole", newRole);
						m.put("permission", in.getString("permission"));
						notice(String.valueOf(o), 53, me, String.valueOf(o), gid, null,
								obj("groupRole", newRole, "permission", in.getString("permission")));
					}
				}
				return ok(null);
			}
			}
			return null;
		}
		switch (base) {
		// ------------------------------------------------------------ messages
		case "swim-message/getMessageListById": {
			String sid = in.getString("sessionId");
			String c = in.getIntValue("sessionType") == 0 ? conv(me, sid) : "g" + sid;
			List<JSONObject> l = visible(me, c), r = new ArrayList<>();
			JSONArray seqs = in.getJSONArray("seqIds");
			long max = in.getLongValue("maxSeqId"), min = in.getLongValue("minSeqId");
			if (seqs != null && !seqs.isEmpty()) {
				for (Object s : seqs)
					for (JSONObject m : l)
						if (m.getString("seqId").equals(String.valueOf(s)))
							r.add(m);
			} else if (max > 0) {
				for (JSONObject m : l)
					if (m.getLongValue("seqId") >= min && m.getLongValue("seqId") <= max)
						r.add(m);
			} else {
				r.addAll(l.subList(Math.max(0, l.size() - 30), l.size()));
				setMark("read", me, c, msgs(c).size());
			}
			return ok(list(r));
		}
		case "swim-message/getSessionInfoPage":
			return ok(obj("hasNext", false, "sessionList", list(sessions(me, num(in.getString("startTime"))))));
		case "swim-message/getSessionInfo":
		case "swim-message/getAllLastMessage":
			return ok(list(sessions(me, 0)));
		case "swim-message/getLastMessage":
			for (JSONObject s : sessions(me, 0))
				if (Objects.equals(s.getString("userId"), in.getString("toUid")) && in.getString("toUid") != null
						|| Objects.equals(s.getString("groupId"), gid) && gid != null)
					return ok(s);
			return ok(null);
		case "swim-message/getLastMessageList":
		case "biggroupMessage/getLastMessages": {
			String c = gid != null ? "g" + gid : conv(me, in.getString("toUid"));
			long before = num(in.getString("lastMessageId")), time = num(in.getString("lastMessageTime"));
			List<JSONObject> l = visible(me, c), r = new ArrayList<>();
			for (int i = l.size() - 1; i >= 0 && r.size() < 30; i--)
				if (before > 0 ? l.get(i).getLongValue("seqId") < before : time <= 0 || l.get(i).getLongValue("createTimestamp") < time)
					r.add(l.get(i));
			if (base.startsWith("biggroup")) // the big-group server marks a member's message as chatType 1
				r.replaceAll(m -> m.getIntValue("chatType") == 2 ? new JSONObject(new LinkedHashMap<>(m)).fluentPut("chatType", 1) : m);
			return ok(obj("groupId", gid, "messages", list(r)));
		}
		case "biggroupMessage/getLastMessageByMyGroups": {
			JSONArray a = new JSONArray();
			for (JSONObject s : sessions(me, 0))
				if (s.getString("groupId") != null && num(groups.get(s.getString("groupId")).getString("groupMaxCount")) > 999)
					a.add(s);
			return ok(a);
		}
		case "biggroupMessage/getLastMessageId":
			return ok(String.valueOf(msgs("g" + gid).size()));
		case "biggroupMessage/setLastMessageId":
			return ok(null);
		case "swim-message/delSession": {
			String sid = in.getString("sessionId");
			String c = "0".equals(in.getString("sessionType")) ? conv(me, sid) : "g" + sid;
			setMark("hide", me, c, msgs(c).size());
			// the user's devices drop the conversation on this notice
			if ("0".equals(in.getString("sessionType")))
				notice(me, 32, sid, me, null, null, null);
			else
				notice(me, 32, me, null, sid, null, null);
			return ok(null);
		}
		case "swim-message-offline/findOffLineMsgsForLastTime": {
			List<JSONObject> l = offline.getOrDefault(me, Collections.emptyList());
			long last = 0;
			for (JSONObject o : l)
				last = Math.max(last, o.getLongValue("createTimestamp"));
			return ok(obj("offLineMsgs", list(l), "lastOffLineCreateTime", String.valueOf(last)));
		}
		case "swim-message-offline/readOffLineMsgsForLastTime": {
			long t = in.getLongValue("lastOfflineMsgTime");
			offline.getOrDefault(me, new ArrayList<>()).removeIf(o -> o.getLongValue("createTimestamp") <= t);
			return ok(null);
		}
		case "swim-message-offline/findRtcInvitedMsg": {
			JSONObject i = rtcInvites.remove(me);
			return ok(i != null && now() - i.getLongValue("create") < 60000 ? i : null);
		}
		// ------------------------------------------------------------ misc
		case "swim-common/turn":
			return ok(new JSONArray(Collections.singletonList(obj("server", "turn:127.0.0.1:3478", "username", "user", "password", "pass"))));
		case "swim-common/config":
			return ok(obj("email", "support@example.com"));
		case "swim-version/getLastVersionInfo":
			return ok(obj("code", "0", "packageSize", "0", "installationPackage", ""));
		case "wallet/getBalance":
			return ok(obj("isSetPassword", walletPwd.getOrDefault(me, false), "balance", "0.00"));
		case "wallet/config":
			return ok(new JSONObject());
		case "wallet/setPassword":
			if (!pwdOk(me, in.getString("loginPassword")))
				return err(500, "The login password is wrong");
			walletPwd.put(me, true);
			return ok(null);
		case "redPacket/send":
			return ok(obj("errCode", "9001", "errMsg", "Insufficient balance").toJSONString());
		case "redPacket/rob":
		case "redPacket/get":
		case "redPacket/grab":
			return ok(obj("errCode", "9004", "errMsg", "The red packet does not exist").toJSONString());
		case "emoji/pages": {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject e : emojis.getOrDefault(me, Collections.emptyList()))
				if (e.getLongValue("updateTimestamp") > num(in.getString("startTime")))
					l.add(e);
			return ok(obj("list", list(l)));
		}
		case "emoji/add": {
			JSONObject e = obj("idStr", newId(), "emojiUrl", in.getString("emojiUrl"), "updateTimestamp", now());
			emojis.computeIfAbsent(me, k -> new ArrayList<>()).add(e);
			return ok(e);
		}
		case "find/getPage":
			return ok(page(new ArrayList<>(), 1, 10));
		case "upload/bigFileCheck": {
			String md5 = in.getString("file_md5");
			TreeMap<Integer, byte[]> c = chunks.get(md5);
			return ok(files.containsKey(md5) ? obj("retCode", "1", "chunkCount", "0")
					: c != null && !c.isEmpty() ? obj("retCode", "2", "chunkCount", String.valueOf(c.lastKey())) : obj("retCode", "0", "chunkCount", "0"));
		}
		case "download/portrait":
		case "download/binary":
		case "download/shortVideo":
		case "download/shortVideoThumb":
		case "download/bigFile": {
			String name = first(in, "file_name", "thumb_image_file_name", "fileName", "file_md5", "video_file_md5");
			// a short video's thumbnail is uploaded as <video md5>.jpg and asked for with the video's md5
			if (in.getString("video_file_md5") != null)
				name = in.getString("video_file_md5") + ".jpg";
			byte[] b = name == null ? null : files.get(name);
			// a group or user avatar may also be asked for by the owner's id or as group_avatar_<id>.jpg
			String owner = name == null ? "" : name.replaceFirst("^group_avatar_(.*)\\.jpg$", "$1");
			if (b == null && groups.containsKey(owner))
				b = files.get(groups.get(owner).getString("picture"));
			if (b == null && users.containsKey(owner))
				b = files.get(users.get(owner).getString("userFaceUrl"));
			return b != null ? b : NOT_FOUND;
		}
		}
		return null;
	}

	static final String[][] GIFTS = {{"1", "Rose"}, {"2", "Cake"}, {"3", "Diamond"}};

	/** The calls that name no path, routed by processor, job and action id; their reply is the bare payload. */
	static Object legacy(JSONObject dfc, String me)
	{
		String nd = dfc.getString("newData");
		JSONObject in = nd != null && nd.trim().startsWith("{") ? JSON.parseObject(nd) : new JSONObject();
		JSONArray a = new JSONArray();
		switch (dfc.getIntValue("processorId") + "/" + dfc.getIntValue("jobDispatchId") + "/" + dfc.getIntValue("actionId")) {
		case "1010/0/0":
			return obj("needUpdate", false, "latestClientAPKVercionCode", nd, "latestClientAPKFileSize", 0, "latestClientAPKURL", "");
		case "1008/1/24":
			users.get(me).put("userDesc", in.getString("user_desc"));
			return ok(null);
		case "1008/3/7": // an invitation mail: there is no mail server to send it with
			return ok(null);
		case "1008/3/23": { // random search among the other non-friends: sex and online "1" or "0", anything else takes both
			String sex = in.getString("sex_condition"), on = in.getString("online_condition");
			for (String id : users.keySet())
				if (!id.equals(me) && !isFriend(me, id) && (!"1".equals(sex) && !"0".equals(sex) || sex.equals(users.get(id).getString("userSex")))
						&& (!"1".equals(on) && !"0".equals(on) || on.equals(Io.online(id) ? "1" : "0")))
					a.add(user(id));
			return a;
		}
		case "1008/10/9":
		case "1008/10/22": // a user's profile photos or voice introductions (the photos' preview asks for no type): [[file_name]]
			for (JSONObject x : profileRes.getOrDefault(in.getString("user_uid"), Collections.emptyList()))
				if (x.getIntValue("res_type") == in.getIntValue("res_type"))
					a.add(new JSONArray(Collections.singletonList(x.getString("file_name"))));
			return a;
		case "1012/21/8":
			if (!isFriend(me, in.getString("dest_uid")))
				return null;
			gifts.add(obj("src", me, "dest", in.getString("dest_uid"), "ident", in.getString("gift_ident"), "time", fmt(now())));
			return obj("ok", true);
		case "1012/21/21":
		case "1012/21/23":
		case "1012/21/24":
			for (String[] g : GIFTS) {
				int n = 0;
				for (JSONObject x : gifts)
					if (x.getString("ident").equals(g[0]) && (!dfc.getString("actionId").equals("23") || x.getString("dest").equals(me)))
						n++;
				if (n > 0 || !dfc.getString("actionId").equals("23"))
					a.add(obj("gift_ident", g[0], "gift_name", g[1], "gift_count", n));
			}
			return a;
		case "1012/21/22":
			for (JSONObject x : gifts)
				if (x.getString("dest").equals(me) && x.getString("ident").equals(in.getString("gif_ident")))
					a.add(obj("src_nickname", nick(x.getString("src")), "send_time", x.getString("time")));
			return a;
		}
		return null;
	}

	/** Stores an uploaded file (whole, or chunk by chunk) under its file name and md5. */
	static Object upload(String me, String path, JSONObject in, byte[] file)
	{
		String name = first(in, "file_name", "fileName", "_filename");
		String md5 = first(in, "file_md5", "fileMd5");
		if (name == null)
			name = md5 != null ? md5 : newId();
		String chunk = first(in, "chunk", "chunkNum", "currentChunk"), total = first(in, "chunks", "chunkCount", "totalChunks");
		if (chunk != null && total != null) {
			String key = md5 != null ? md5 : name;
			TreeMap<Integer, byte[]> c = chunks.computeIfAbsent(key, k -> new TreeMap<>());
			c.put((int) num(chunk), file);
			if (c.size() < num(total))
				return ok(obj("fileName", name, "chunk", chunk));
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (byte[] part : c.values())
				b.write(part, 0, part.length);
			chunks.remove(key);
			file = b.toByteArray();
		}
		files.put(name, file);
		if (md5 != null)
			files.put(md5, file);
		if (path.startsWith("/upload/avatar") && users.containsKey(me))
			users.get(me).put("userFaceUrl", name);
		if (path.startsWith("/upload/groupAvatar")) {
			String gid = path.length() > 20 ? path.substring(20) : first(in, "group_id", "groupId", "gid");
			if (gid == null)
				gid = name.replaceFirst("\\..*$", "").replaceFirst("^group_avatar_", "");
			if (groups.containsKey(gid))
				groups.get(gid).put("picture", name);
		}
		System.out.println("[stubserver] stored " + name + " (" + file.length + " bytes) from " + path);
		return ok(obj("fileName", name));
	}
}
