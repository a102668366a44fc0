// Stand-in for the app's socket.io server (netty-socketio): chat, group, notification, read, secret and call events.
package stubserver;

import java.util.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.corundumstudio.socketio.AckCallback;
import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import static stubserver.Store.*;

class Io
{
	static final Map<String, Set<SocketIOClient>> sockets = new HashMap<>();
	static final Map<UUID, String> owners = new HashMap<>();

	static void start(int port)
	{
		Configuration c = new Configuration();
		c.setHostname("127.0.0.1");
		c.setPort(port);
		SocketIOServer server = new SocketIOServer(c);
		server.addConnectListener(Io::connect);
		server.addDisconnectListener(Io::disconnect);
		for (String ev : new String[]{"messageEvent", "secretMessageEvent", "groupEvent", "bigGroupEvent",
				"notificationEvent", "readEvent", "rtcEvent"})
			server.addEventListener(ev, Object.class, (client, data, ack) -> {
				synchronized (Store.class) {
					String me = owners.get(client.getSessionId());
					JSONObject io = data instanceof Map ? new JSONObject((Map<String, Object>) data) : JSON.parseObject(String.valueOf(data));
					System.out.println("[stubserver] io " + ev + " from " + me + ": " + io);
					if (me == null)
						return;
					io.put("from", me);
					try {
						on(ev, me, io, client, ack);
					} catch (RuntimeException e) {
						e.printStackTrace();
						ack.sendAckData("0", now(), 1);
					}
				}
			});
		server.start();
	}

	/** Sends to every socket of the user but one; true if the user has any other socket. */
	static boolean emit(String uid, String ev, Object payload, Object except)
	{
		boolean any = false;
		for (SocketIOClient c : sockets.getOrDefault(uid, Collections.emptySet()))
			if (c != except) {
				c.sendEvent(ev, new AckCallback<Object>(Object.class, 60) {
					public void onSuccess(Object result)
					{
					}
				}, payload);
				any = true;
			}
		return any;
	}

	static boolean online(String uid)
	{
		return !sockets.getOrDefault(uid, Collections.emptySet()).isEmpty();
	}

	static void connect(SocketIOClient client)
	{
		synchronized (Store.class) {
			String token = client.getHandshakeData().getSingleUrlParam("authorization");
			if (token == null)
				token = client.getHandshakeData().getSingleUrlParam("token");
			String me = token == null ? null : tokens.get(token.replaceFirst("^Bearer ", ""));
			System.out.println("[stubserver] io connect " + me);
			if (me == null) {
				client.disconnect();
				return;
			}
			boolean first = !online(me);
			sockets.computeIfAbsent(me, k -> new LinkedHashSet<>()).add(client);
			owners.put(client.getSessionId(), me);
			JSONArray on = new JSONArray();
			for (String f : friendsOf(me).keySet())
				if (online(f)) {
					on.add(f);
					if (first)
						notice(f, 5, me, f, null, null, null);
				}
			notice(me, 0, "0", me, null, null, obj("onlineUser", on));
			// queued secret messages stay queued until the client acks them (it acks once it has stored one)
			for (JSONObject s : new ArrayList<>(secrets.getOrDefault(me, Collections.emptyList())))
				client.sendEvent("secretMessageEvent", new AckCallback<Object>(Object.class, 60) {
					public void onSuccess(Object result)
					{
						synchronized (Store.class) {
							secrets.getOrDefault(me, new ArrayList<>()).remove(s);
						}
					}
				}, s);
		}
	}

	static void disconnect(SocketIOClient client)
	{
		synchronized (Store.class) {
			String me = owners.remove(client.getSessionId());
			if (me == null)
				return;
			sockets.get(me).remove(client);
			if (!online(me))
				for (String f : friendsOf(me).keySet())
					if (online(f))
						notice(f, 4, me, f, null, null, null);
		}
	}

	static void on(String ev, String me, JSONObject io, SocketIOClient client, AckRequest ack)
	{
		String to = io.getString("to"), gid = io.getString("group");
		int cmd = io.getIntValue("cmd");
		switch (ev) {
		case "messageEvent":
		case "secretMessageEvent":
			if (io.getIntValue("chatType") == 8) {
				// a reply on a friend request: kept with the request (newest first) and handed to the other side
				for (JSONObject r : applies)
					if (r.getString("fromUid").equals(me) && r.getString("toUid").equals(to)
							|| r.getString("fromUid").equals(to) && r.getString("toUid").equals(me))
						r.getJSONArray("msgsResVos").add(0, obj("fromUid", me, "msgContent", io.getString("content"),
								"fromFaceUrl", users.get(me).getString("userFaceUrl"), "end", false));
				io.put("create", now());
				emit(to, "notificationEvent", io, null);
				ack.sendAckData("0", now(), 0);
				return;
			}
			if (!users.containsKey(to) || !isFriend(me, to) || !isFriend(to, me)) {
				ack.sendAckData("0", now(), 2);
				return;
			}
			if (friendsOf(to).get(me).getBooleanValue("black")) {
				ack.sendAckData("0", now(), 21);
				return;
			}
			if (ev.equals("secretMessageEvent")) {
				io.put("create", now());
				ack.sendAckData(newId(), io.getLongValue("create"), 0);
				if (!emit(to, ev, io, null))
					secrets.computeIfAbsent(to, k -> new ArrayList<>()).add(io);
				emit(me, ev, io, client);
				return;
			}
			JSONObject fm = friendMessage(me, to, io, client);
			ack.sendAckData(fm.getString("seqId"), fm.getLongValue("createTimestamp"), 0);
			return;
		case "groupEvent":
		case "bigGroupEvent": {
			JSONObject g = groups.get(gid), mine = g == null ? null : membersOf(gid).get(me);
			if (mine == null) {
				ack.sendAckData("0", now(), 1);
				return;
			}
			if ("MEMBER".equals(mine.getString("groupRole"))
					&& (g.getIntValue("mutestatus") == 1 || mine.getIntValue("status") == 1)) {
				ack.sendAckData("0", now(), 10);
				return;
			}
			JSONObject m = groupMessage(me, gid, io, client, ev);
			ack.sendAckData(m.getString("seqId"), m.getLongValue("createTimestamp"), 0);
			return;
		}
		case "readEvent": {
			if (to == null || !users.containsKey(to))
				break;
			String c = conv(me, to);
			setMark("read", me, c, msgs(c).size());
			io.put("cmd", cmd == 22 ? 21 : cmd == 24 ? 23 : cmd);
			JSONObject fngs = (cmd == 23 || cmd == 24) && io.getString("content") != null ? JSON.parseObject(io.getString("content")) : null;
			if (fngs != null && fngs.get("msgFngs") instanceof String) {
				// the secret chat sends its read fingerprints joined with commas ("a,b,"); the reader takes a JSON array
				JSONArray a = new JSONArray();
				for (String x : fngs.getString("msgFngs").split(","))
					if (!x.isEmpty())
						a.add(x);
				fngs.put("msgFngs", a);
				io.put("content", fngs.toJSONString());
			}
			io.put("create", now());
			emit(to, ev, io, null);
			break;
		}
		case "rtcEvent":
			rtc(me, io, cmd, to, ack, client);
			return;
		default:
			ack.sendAckData(notification(me, io, cmd, to, gid, client));
			return;
		}
		ack.sendAckData();
	}

	static JSONObject friendMessage(String me, String to, JSONObject io, SocketIOClient client)
	{
		String c = conv(me, to);
		JSONObject m = addMessage(c, me, to, 0, io);
		setMark("read", me, c, m.getLongValue("seqId"));
		JSONObject b = batch(m, false);
		emit(to, "messageEvent", b, null);
		emit(me, "messageEvent", b, client);
		return m;
	}

	static JSONObject groupMessage(String me, String gid, JSONObject io, SocketIOClient client, String ev)
	{
		io.put("extras", groupRemarks(gid, me, io.getString("extras")));
		JSONObject m = addMessage("g" + gid, me, gid, 2, io);
		setMark("read", me, "g" + gid, m.getLongValue("seqId"));
		JSONObject b = batch(m, true);
		for (String uid : membersOf(gid).keySet())
			emit(uid, ev, b, uid.equals(me) ? client : null);
		return m;
	}

	static int notification(String me, JSONObject io, int cmd, String to, String gid, SocketIOClient client)
	{
		boolean group = gid != null && groups.containsKey(gid);
		String c = group ? "g" + gid : to != null && users.containsKey(to) ? conv(me, to) : null;
		io.put("chatType", 3);
		io.put("create", now());
		io.putIfAbsent("finger", UUID.randomUUID().toString());
		io.putIfAbsent("msgType", 0);
		JSONObject ex = io.getString("extras") == null || !io.getString("extras").startsWith("{") ? new JSONObject()
				: JSON.parseObject(io.getString("extras"));
		switch (cmd) {
		case 20: { // recall
			JSONObject m = c == null ? null : byFinger(c, ex.getString("f") != null ? ex.getString("f") : io.getString("finger"));
			if (m != null && !me.equals(m.getString("fromUid")))
				return 1;
			if (m != null) {
				m.put("cmd", 20);
				m.put("status", 1);
				m.put("msgType", 100);
				m.put("msgContent", io.getString("content"));
				JSONObject r = m.getString("remarks") == null || !m.getString("remarks").startsWith("{") ? new JSONObject() : JSON.parseObject(m.getString("remarks"));
				r.putAll(ex);
				m.put("remarks", r.toJSONString()); // + {f, msgId}: the history reads the recalled finger from here
			}
			if (group) {
				for (String uid : membersOf(gid).keySet())
					if (!uid.equals(me))
						Store.send(uid, io, null);
			} else if (c != null)
				Store.send(to, io, null);
			Store.send(me, io, null); // the sending device too: the app marks the message recalled on this echo, not on the ack
			return 0;
		}
		case 30: // delete for me
			deleted.computeIfAbsent(me, k -> new HashSet<>()).add(io.getString("finger"));
			Store.send(me, io, client);
			return 0;
		case 38: { // clear the chat on both sides
			if (c == null || group)
				return 0;
			JSONObject m = addMessage(c, me, to, 0, io);
			setMark("clear", me, c, m.getLongValue("seqId"));
			setMark("clear", to, c, m.getLongValue("seqId"));
			JSONObject b = batch(m, false);
			emit(to, "messageEvent", b, null);
			emit(me, "messageEvent", b, null);
			return 0;
		}
		case 35: // clear a group's history for me
			if (group) {
				setMark("clear", me, c, msgs(c).size());
				Store.send(me, io, null); // every device of mine, this one too
			}
			return 0;
		case 37: { // send one message to many friends and groups
			io.remove("extras");
			for (Object f : ex.getJSONArray("friendList") == null ? new JSONArray() : ex.getJSONArray("friendList"))
				if (users.containsKey(String.valueOf(f)) && isFriend(me, String.valueOf(f)))
					friendMessage(me, String.valueOf(f), copy(io), null);
			for (Object g : ex.getJSONArray("groupList") == null ? new JSONArray() : ex.getJSONArray("groupList"))
				if (groups.containsKey(String.valueOf(g)) && membersOf(String.valueOf(g)).containsKey(me))
					groupMessage(me, String.valueOf(g), copy(io), null, "groupEvent");
			return 0;
		}
		case 601: { // language
			JSONObject u = users.get(me);
			JSONObject e = JSON.parseObject(u.getString("userExpend"));
			e.getJSONObject("userConfig").put("mobileLocale", io.getString("content"));
			u.put("userExpend", e.toJSONString());
			return 0;
		}
		}
		return 0;
	}

	static JSONObject copy(JSONObject io)
	{
		JSONObject o = new JSONObject(new LinkedHashMap<>(io));
		o.put("finger", UUID.randomUUID().toString());
		return o;
	}

	/**
	 * Call signalling: an offer (100, or 102 to invite more) rings the callees as 102, a join (101) tells the room (106),
	 * a refusal (107) goes to extras.toID, 119 to the sender's other sockets, the rest to "to" or else to the room.
	 */
	static void rtc(String me, JSONObject io, int cmd, String to, AckRequest ack, SocketIOClient client)
	{
		JSONObject ex = io.getString("extras") == null ? new JSONObject() : JSON.parseObject(io.getString("extras"));
		String room = String.valueOf(ex.getString("room")), gid = io.getString("group");
		Set<String> inRoom = rooms.computeIfAbsent(room, k -> new LinkedHashSet<>()), invited = rooms.computeIfAbsent("i" + room, k -> new LinkedHashSet<>());
		io.put("create", now());
		List<String> targets = new ArrayList<>();
		for (String u : String.valueOf(to).split(","))
			if (users.containsKey(u))
				targets.add(u);
		if (targets.isEmpty()) // to "0" or the room id: the others in the call
			targets.addAll(inRoom);
		switch (cmd) {
		case 100:
		case 102: {
			inRoom.add(me);
			targets.clear();
			String list = ex.getString("userList");
			if (gid != null && list != null) {
				// the callees read the list as [{userId, groupAlias, userAvatarFileName}], the caller first
				JSONArray l = new JSONArray();
				targets.add(me);
				for (Object u : list.trim().startsWith("[") ? JSON.parseArray(list) : Arrays.asList(list.split(",")))
					targets.add(u instanceof Map ? String.valueOf(((Map<?, ?>) u).get("userId")) : String.valueOf(u).trim());
				targets.removeIf(u -> !users.containsKey(u));
				for (String u : new LinkedHashSet<>(targets))
					l.add(obj("userId", u, "groupAlias", membersOf(gid).containsKey(u) ? membersOf(gid).get(u).getString("groupAlias") : nick(u),
							"userAvatarFileName", users.get(u).getString("userFaceUrl")));
				ex.put("userList", l.toJSONString());
				io.put("extras", ex.toJSONString());
			} else if (users.containsKey(to) && friendsOf(to).containsKey(me) && friendsOf(to).get(me).getBooleanValue("black")) {
				ack.sendAckData("21");
				return;
			} else
				targets.add(to);
			io.put("cmd", 102);
			for (String u : new LinkedHashSet<>(targets))
				if (!u.equals(me) && users.containsKey(u)) {
					invited.add(u);
					if (!emit(u, "rtcEvent", io, null))
						rtcInvites.put(u, io);
				}
			ack.sendAckData("0");
			return;
		}
		case 101: {
			inRoom.add(me);
			invited.remove(me);
			rtcInvites.remove(me);
			JSONObject m = gid == null ? null : membersOf(gid).get(me);
			ex.put("groupAlias", m != null ? m.getString("groupAlias") : nick(me));
			ex.put("userAvatarFileName", users.get(me).getString("userFaceUrl"));
			io.put("extras", ex.toJSONString());
			io.put("cmd", 106);
			for (String r : inRoom)
				if (!r.equals(me))
					emit(r, "rtcEvent", io, null);
			ack.sendAckData("0");
			return;
		}
		case 119:
			emit(me, "rtcEvent", io, client);
			ack.sendAckData("0");
			return;
		case 107:
			if (users.containsKey(ex.getString("toID")))
				targets.add(ex.getString("toID"));
		case 103:
		case 112:
			inRoom.remove(me);
			invited.remove(me);
			rtcInvites.values().removeIf(i -> i.getString("extras").contains(room));
			if (cmd == 103)
				targets.addAll(invited);
			else if (gid != null && inRoom.isEmpty()) { // the last one left a group call: those still rung are told it is over (59)
				JSONObject end = copy(io);
				end.put("cmd", 59);
				for (String u : invited)
					emit(u, "rtcEvent", end, null);
				invited.clear();
			}
			break;
		}
		for (String u : new LinkedHashSet<>(targets))
			if (!u.equals(me))
				emit(u, "rtcEvent", io, null);
		ack.sendAckData("0");
	}
}
