// Stand-in for the app's backend data (users, friends, groups, messages, offline queues, files), kept in memory.
package stubserver;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** All members are used under the lock of Store.class. */
class Store
{
	static final Map<String, JSONObject> users = new LinkedHashMap<>();
	static final Map<String, String> pwds = new HashMap<>(), tokens = new HashMap<>(), codes = new HashMap<>();
	/** uid -> friend uid -> {alias, black, time} */
	static final Map<String, Map<String, JSONObject>> friends = new HashMap<>();
	static final List<JSONObject> applies = new ArrayList<>();
	/** requests to join a group, waiting for its owner or a manager */
	static final List<JSONObject> joins = new ArrayList<>();
	static final Map<String, JSONObject> groups = new LinkedHashMap<>();
	/** gid -> uid -> member */
	static final Map<String, Map<String, JSONObject>> members = new HashMap<>();
	/** conversation key -> messages; a message's seqId is its index + 1 */
	static final Map<String, List<JSONObject>> convs = new HashMap<>();
	/** "read|", "clear|", "hide|" + uid + "|" + conversation key -> seqId */
	static final Map<String, Long> marks = new HashMap<>();
	static final Map<String, Set<String>> deleted = new HashMap<>();
	static final Map<String, List<JSONObject>> offline = new HashMap<>();
	static final Map<String, Map<String, JSONObject>> settings = new HashMap<>();
	static final Map<String, List<JSONObject>> emojis = new HashMap<>();
	static final Map<String, Boolean> walletPwd = new HashMap<>();
	static final Map<String, byte[]> files = new HashMap<>();
	/** uid -> the user's profile photos (res_type 0) and voice introductions (1): {res_type, file_name}; their bytes are in files */
	static final Map<String, List<JSONObject>> profileRes = new HashMap<>();
	static final Map<String, TreeMap<Integer, byte[]>> chunks = new HashMap<>();
	/** call room -> uids in it; uid -> call invite waiting for that user */
	static final Map<String, Set<String>> rooms = new HashMap<>();
	static final Map<String, JSONObject> rtcInvites = new HashMap<>();
	static final Map<String, List<JSONObject>> secrets = new HashMap<>();
	static final List<JSONObject> gifts = new ArrayList<>();
	static long lastId = 100000000, lastTime;
	static final Random random = new Random();

	static String newId()
	{
		return String.valueOf(++lastId);
	}

	static synchronized long now()
	{
		long t = System.currentTimeMillis();
		lastTime = t > lastTime ? t : lastTime + 1;
		return lastTime;
	}

	static String fmt(long ms)
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	static String md5(String s)
	{
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static JSONObject obj(Object... kv)
	{
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	static String str(Object o)
	{
		return o == null ? null : o instanceof String ? (String) o : JSON.toJSONString(o);
	}

	// ---------------------------------------------------------------- users

	static String newCode(String target)
	{
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(target.toLowerCase(), code);
		System.out.println("[stubserver] verification code for " + target + ": " + code);
		return code;
	}

	/** A code given for the target must match the last one sent to it; with none sent, none may be given. */
	static boolean codeOk(String target, String given)
	{
		String sent = target == null ? null : codes.get(target.toLowerCase());
		return sent == null ? given == null || given.isEmpty() : sent.equals(given);
	}

	static JSONObject findUser(String key)
	{
		if (key == null || key.isEmpty())
			return null;
		if (users.containsKey(key))
			return users.get(key);
		for (JSONObject u : users.values())
			if (key.equals(u.getString("userAccount")) || key.equals(u.getString("userPhone"))
					|| key.equalsIgnoreCase(u.getString("userEmail")))
				return u;
		return null;
	}

	static JSONObject user(String uid)
	{
		JSONObject u = users.get(uid);
		return u == null ? null : new JSONObject(new LinkedHashMap<>(u));
	}

	static String nick(String uid)
	{
		JSONObject u = users.get(uid);
		return u == null ? uid : u.getString("userNickname");
	}

	static Map<String, JSONObject> friendsOf(String uid)
	{
		return friends.computeIfAbsent(uid, k -> new LinkedHashMap<>());
	}

	static boolean isFriend(String a, String b)
	{
		return friendsOf(a).containsKey(b);
	}

	static void befriend(String a, String b)
	{
		long t = now();
		friendsOf(a).put(b, obj("alias", null, "black", false, "time", t));
		friendsOf(b).put(a, obj("alias", null, "black", false, "time", t));
	}

	static JSONObject friendInfo(String me, String f)
	{
		JSONObject u = user(f), r = friendsOf(me).get(f);
		u.put("black", r.getBooleanValue("black"));
		u.put("userFriendAlias", r.getString("alias"));
		u.put("relationshipTime", r.getLongValue("time"));
		u.put("relationship", "1");
		u.put("isOnline", Io.online(f) ? "1" : "0");
		u.put("status", 0);
		return u;
	}

	// ---------------------------------------------------------------- groups

	static Map<String, JSONObject> membersOf(String gid)
	{
		return members.computeIfAbsent(gid, k -> new LinkedHashMap<>());
	}

	static JSONObject addMember(String gid, String uid, String role, String inviter)
	{
		JSONObject m = obj("id", newId(), "userId", uid, "groupId", gid, "groupAlias", nick(uid), "groupRole", role,
				"permission", "", "status", 0, "groupInviteUser", inviter);
		membersOf(gid).put(uid, m);
		return m;
	}

	static JSONObject member(String gid, String uid)
	{
		JSONObject m = new JSONObject(new LinkedHashMap<>(membersOf(gid).get(uid)));
		JSONObject u = users.get(uid);
		m.put("userAvatarFileName", u.getString("userFaceUrl"));
		m.put("userAccount", u.getString("userAccount"));
		m.put("userNickname", u.getString("userNickname"));
		return m;
	}

	static JSONObject groupInfo(String gid, String me, boolean withMembers)
	{
		JSONObject g = new JSONObject(new LinkedHashMap<>(groups.get(gid)));
		Map<String, JSONObject> ms = membersOf(gid);
		g.put("groupMemberCount", String.valueOf(ms.size()));
		JSONObject mine = ms.get(me);
		g.put("imIsInGroup", mine != null ? "1" : "0");
		if (mine != null) {
			g.put("myGroupRole", mine.getString("groupRole"));
			g.put("myGroupAlias", mine.getString("groupAlias"));
			g.put("permission", mine.getString("permission"));
		}
		JSONObject owner = users.get(g.getString("groupOwnerUid"));
		g.put("groupOwnerName", owner == null ? "" : owner.getString("userNickname"));
		if (withMembers) {
			JSONArray a = new JSONArray();
			for (String uid : ms.keySet())
				a.add(member(gid, uid));
			g.put("members", a);
		}
		return g;
	}

	static JSONObject groupExtras(String gid)
	{
		JSONObject g = groups.get(gid);
		return obj("groupName", g.getString("groupName"), "groupMaxCount", g.getString("groupMaxCount"),
				"groupMemberCount", String.valueOf(membersOf(gid).size()), "picture", g.getString("picture"),
				"taboo", g.getBooleanValue("taboo"));
	}

	static void noticeGroup(String gid, int cmd, String from, String content, Object extras, String except)
	{
		for (String uid : new ArrayList<>(membersOf(gid).keySet()))
			if (!uid.equals(except))
				notice(uid, cmd, from, uid, gid, content, extras);
	}

	// ---------------------------------------------------------------- messages

	static String conv(String a, String b)
	{
		return a.compareTo(b) < 0 ? "f" + a + "_" + b : "f" + b + "_" + a;
	}

	static List<JSONObject> msgs(String conv)
	{
		return convs.computeIfAbsent(conv, k -> new ArrayList<>());
	}

	/** Stores a message from a MsgIO; seqIds run 1, 2, 3 ... per conversation, times never go back. */
	static JSONObject addMessage(String conv, String from, String to, int chatType, JSONObject io)
	{
		List<JSONObject> l = msgs(conv);
		JSONObject m = obj("id", newId(), "seqId", String.valueOf(l.size() + 1), "fromUid", from, "toUid", to,
				"chatType", chatType, "cmd", io.getIntValue("cmd"), "msgType", io.getIntValue("msgType"),
				"msgContent", io.getString("content"), "createTimestamp", now(),
				"fingerprint", io.getString("finger"), "remarks", io.getString("extras"),
				"replyContent", io.getString("replyContent"), "status", 0);
		l.add(m);
		return m;
	}

	/** Group messages carry the sender's alias and avatar in remarks. */
	static String groupRemarks(String gid, String from, String extras)
	{
		JSONObject r = extras == null || !extras.trim().startsWith("{") ? new JSONObject(true) : JSON.parseObject(extras);
		JSONObject m = membersOf(gid).get(from);
		if (r.getString("myGroupAlias") == null)
			r.put("myGroupAlias", m != null ? m.getString("groupAlias") : nick(from));
		if (r.getString("userFaceUrl") == null)
			r.put("userFaceUrl", users.get(from).getString("userFaceUrl"));
		r.put("groupName", groups.get(gid).getString("groupName"));
		return r.toJSONString();
	}

	static JSONObject batch(JSONObject m, boolean group)
	{
		JSONObject b = group ? obj("groupId", m.getString("toUid"))
				: obj("fromUid", m.getString("fromUid"), "toUid", m.getString("toUid"));
		b.put("recentMessageTime", m.getLongValue("createTimestamp"));
		b.put("msgs", new JSONArray(Collections.singletonList(m)));
		return b;
	}

	static long mark(String kind, String uid, String conv)
	{
		Long v = marks.get(kind + "|" + uid + "|" + conv);
		return v == null ? 0 : v;
	}

	static void setMark(String kind, String uid, String conv, long seq)
	{
		marks.put(kind + "|" + uid + "|" + conv, seq);
	}

	/** The messages of a conversation that the user still sees (not cleared, not deleted by them). */
	static List<JSONObject> visible(String uid, String conv)
	{
		long clear = mark("clear", uid, conv);
		Set<String> del = deleted.getOrDefault(uid, Collections.emptySet());
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject m : msgs(conv))
			if (m.getLongValue("seqId") > clear && !del.contains(m.getString("fingerprint")))
				r.add(m);
		return r;
	}

	static JSONObject byFinger(String conv, String finger)
	{
		for (JSONObject m : msgs(conv))
			if (finger != null && finger.equals(m.getString("fingerprint")))
				return m;
		return null;
	}

	/** The user's conversations, newest first, with their last message and unread count. */
	static List<JSONObject> sessions(String uid, long after)
	{
		List<JSONObject> r = new ArrayList<>();
		for (String f : friendsOf(uid).keySet())
			addSession(r, uid, conv(uid, f), f, null, after);
		for (String gid : groups.keySet())
			if (membersOf(gid).containsKey(uid))
				addSession(r, uid, "g" + gid, null, gid, after);
		r.sort((a, b) -> Long.compare(b.getLongValue("lastMessageTime"), a.getLongValue("lastMessageTime")));
		return r;
	}

	static void addSession(List<JSONObject> r, String uid, String conv, String peer, String gid, long after)
	{
		List<JSONObject> l = visible(uid, conv);
		if (l.isEmpty())
			return;
		JSONObject last = l.get(l.size() - 1);
		long seq = last.getLongValue("seqId");
		if (last.getLongValue("createTimestamp") <= after || seq <= mark("hide", uid, conv))
			return;
		long read = mark("read", uid, conv);
		int unread = 0;
		for (JSONObject m : l)
			if (m.getLongValue("seqId") > read && !uid.equals(m.getString("fromUid")) && m.getIntValue("chatType") != 3)
				unread++;
		JSONObject s = obj("single", peer != null, "lastMessageTime", last.getLongValue("createTimestamp"),
				"lastMessageId", last.getString("seqId"), "unReadCount", unread, "lastMessage", last);
		if (peer != null) {
			s.put("userId", peer);
			s.put("userName", nick(peer));
			s.put("userFaceUrl", users.get(peer).getString("userFaceUrl"));
		} else {
			s.put("groupId", gid);
			s.put("groupName", groups.get(gid).getString("groupName"));
		}
		r.add(s);
	}

	// ---------------------------------------------------------------- notices

	/** A system notice (notificationEvent chatType 3) to a user: sent to the user's sockets, else queued offline. */
	static void notice(String uid, int cmd, String from, String to, String group, Object content, Object extras)
	{
		JSONObject io = obj("chatType", 3, "cmd", cmd, "from", from, "to", to, "group", group, "content", str(content),
				"extras", str(extras), "finger", UUID.randomUUID().toString(), "msgType", 0, "create", now());
		send(uid, io, null);
	}

	static void send(String uid, JSONObject io, Object exceptClient)
	{
		if (Io.emit(uid, "notificationEvent", io, exceptClient) || exceptClient != null)
			return;
		String gid = io.getString("group");
		offline.computeIfAbsent(uid, k -> new ArrayList<>()).add(obj("fingerprint", io.get("finger"),
				"chatType", io.get("chatType"), "cmd", io.get("cmd"), "msgType", io.get("msgType"),
				"fromUid", io.get("from"), "toUid", io.get("to"), "groupId", gid,
				"groupName", gid != null && groups.containsKey(gid) ? groups.get(gid).getString("groupName") : null,
				"userNickname", nick(io.getString("from")), "msgContent", io.get("content"), "remarks", io.get("extras"),
				"status", 0, "createTime", fmt(io.getLongValue("create")), "createTimestamp", io.getLongValue("create")));
	}
}
