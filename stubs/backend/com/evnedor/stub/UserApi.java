/*
 * Part of the backend stand-in (see Backend): users (IUser.ashx reg, logon, nedit), icon upload
 * (IUserInfo.ashx UploadIcon, and the stored icons served back), the counts of the personal centre,
 * the user's video favourites (mymediapack, mediapackdel and mediapackadd for the video screen's
 * favourite button), points (IUserIntegral.ashx addNew), the points page and the user agreement.
 * All state lives here in memory; nothing is seeded.
 */
package com.evnedor.stub;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserApi {

	/** One registered user. */
	public static class User {
		public String id, userName, pwd, email, tel, nickName = "", icon = "";
		public int score;
		public final Set<String> doneTasks = new HashSet<String>();
	}

	/** One video favourite: PackID is the favourite's own id, mediaId the video's ID. */
	public static class Pack {
		public String packId, userName, mediaId, created;
	}

	/** Points tasks: type → name and points (type "1" is given at registration). */
	static final Map<String, Object[]> TASKS = new LinkedHashMap<String, Object[]>();
	static {
		TASKS.put("1", new Object[] { "注册新用户", 10 });
		TASKS.put("2", new Object[] { "发表评论", 2 });
		TASKS.put("11", new Object[] { "分享内容", 5 });
	}

	static final Map<String, User> users = new LinkedHashMap<String, User>();
	static final List<Pack> packs = new ArrayList<Pack>();
	public static final Map<String, byte[]> icons = new LinkedHashMap<String, byte[]>();
	private static int lastUserId = 0, lastPackId = 0;
	private static Backend backend;

	static void register(Backend b) {
		backend = b;
		b.route("/interface_CB/IUser.ashx", "reg", UserApi::reg);
		b.route("/interface_CB/IUser.ashx", "logon", UserApi::logon);
		b.route("/interface_CB/IUser.ashx", "nedit", UserApi::nedit);
		b.route("/Interface_MY22/IUserInfo.ashx", "UploadIcon", UserApi::uploadIcon);
		b.route("/Interface/Getinfo.ashx", "GetMyMediaPackCount", UserApi::counts);
		b.route("/Interface/Getinfo.ashx", "mymediapack", UserApi::myPacks);
		b.route("/Interface/Getinfo.ashx", "mediapackdel", UserApi::deletePack);
		b.route("/Interface/Getinfo.ashx", "mediapackadd", UserApi::addPack);
		// The request carries cz=addNew and the task as type=..., so it is matched on the path alone.
		b.route("/Interface_CB/IUserIntegral.ashx", "", UserApi::addPoints);
		b.route("/Interface_CB/UserIntegralTask.aspx", "", UserApi::pointsPage);
		b.route("/reg.html", "", r -> "<html><head><meta charset=\"utf-8\"><title>用户协议</title></head><body>"
				+ "<h3>用户协议</h3><p>1. 用户应提供真实的注册信息，并妥善保管自己的密码。</p>"
				+ "<p>2. 用户上传的视频和评论不得违反法律法规，不得侵犯他人权利。</p>"
				+ "<p>3. 积分只用于本应用内的兑换，不可转让。</p></body></html>");
	}

	/** The user of that name, or null. */
	public static synchronized User find(String userName) {
		return users.get(userName);
	}

	/** The nickname of that user ("" if none or unknown), for other areas' answers. */
	public static synchronized String nickName(String userName) {
		User u = users.get(userName);
		return u == null ? "" : u.nickName;
	}

	static synchronized Object reg(Backend.Request r) throws Exception {
		JSONObject o = new JSONObject();
		String name = r.param("user");
		if (name.isEmpty() || r.param("pwd").isEmpty()) {
			o.put("CmsRegStatus", "用户名和密码不能为空");
		} else if (users.containsKey(name)) {
			o.put("CmsRegStatus", "用户名已存在");
		} else {
			User u = new User();
			u.id = String.valueOf(++lastUserId);
			u.userName = name;
			u.pwd = r.param("pwd");
			u.email = r.param("email");
			u.tel = r.param("tel");
			users.put(name, u);
			o.put("CmsRegStatus", "注册成功");
			o.put("addScore", String.valueOf(award(u, "1")));
		}
		return new JSONArray().put(o).toString();
	}

	static synchronized Object logon(Backend.Request r) throws Exception {
		User u = users.get(r.param("user"));
		JSONObject o = new JSONObject();
		if (u == null || !u.pwd.equals(r.param("pwd"))) {
			o.put("ID", "-1");
		} else {
			o.put("ID", u.id);
			o.put("UserName", u.userName);
			o.put("Email", u.email);
			o.put("Tel", u.tel);
			o.put("uName", u.nickName);
			o.put("userIcon", u.icon);
			o.put("TotalScore", String.valueOf(u.score));
			o.put("NoCompletedCount", String.valueOf(notCompleted(u)));
		}
		return new JSONArray().put(o).toString();
	}

	static synchronized Object nedit(Backend.Request r) throws Exception {
		User u = users.get(r.param("user"));
		if (u == null) {
			return "false";
		}
		u.nickName = r.param("uname");
		return "true";
	}

	static Object uploadIcon(Backend.Request r) throws Exception {
		byte[] file = part(r, "userhead");
		User u = null;
		synchronized (UserApi.class) {
			for (User each : users.values()) {
				if (each.id.equals(r.param("UserID"))) {
					u = each;
				}
			}
		}
		JSONObject o = new JSONObject();
		if (u == null || file == null || file.length == 0) {
			o.put("UserIcon", "");
			o.put("Message", "false");
		} else {
			final String path;
			synchronized (UserApi.class) {
				path = "/UserIcon/" + u.id + "_" + (icons.size() + 1) + ".jpg";
				icons.put(path, file);
				u.icon = "http://userinfo.example" + path;
			}
			backend.route(path, "", req -> icons.get(path));
			o.put("UserIcon", u.icon);
			o.put("Message", "true");
		}
		return new JSONArray().put(o).toString();
	}

	/** The bytes of the named part of a multipart/form-data body, or null. */
	static byte[] part(Backend.Request r, String name) {
		int b = r.contentType.indexOf("boundary=");
		if (b < 0) {
			return null;
		}
		String boundary = "--" + r.contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
		String body = new String(r.body, StandardCharsets.ISO_8859_1);
		int at = body.indexOf("name=\"" + name + "\"");
		if (at < 0) {
			return null;
		}
		int start = body.indexOf("\r\n\r\n", at) + 4;
		int end = body.indexOf("\r\n" + boundary, start);
		if (start < 4 || end < 0) {
			return null;
		}
		return body.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
	}

	static synchronized Object counts(Backend.Request r) throws Exception {
		String name = r.param("userName");
		int mine = 0;
		for (JSONObject m : allMedia()) {
			if (name.equals(m.optString("UserName"))) {
				mine++;
			}
		}
		JSONObject o = new JSONObject();
		o.put("packCount", String.valueOf(packsOf(name).size()));
		o.put("mediaCount", String.valueOf(mine));
		return new JSONArray().put(o).toString();
	}

	/** The catalogue (media.json) and the videos users uploaded (UploadApi). */
	static List<JSONObject> allMedia() throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray media = Backend.data("media.json");
		for (int i = 0; i < media.length(); i++) {
			list.add(media.getJSONObject(i));
		}
		synchronized (UploadApi.class) {
			list.addAll(UploadApi.added);
		}
		return list;
	}

	static JSONObject media(String id) throws Exception {
		for (JSONObject m : allMedia()) {
			if (m.optString("ID").equals(id)) {
				return m;
			}
		}
		return null;
	}

	public static synchronized List<Pack> packsOf(String userName) {
		List<Pack> list = new ArrayList<Pack>();
		for (Pack p : packs) {
			if (p.userName.equals(userName)) {
				list.add(0, p);
			}
		}
		return list;
	}

	static synchronized Object myPacks(Backend.Request r) throws Exception {
		String name = r.param("UserName");
		JSONArray out = new JSONArray();
		for (Pack p : packsOf(name)) {
			JSONObject m = media(p.mediaId);
			if (m != null) {
				JSONObject o = new JSONObject();
				o.put("PackID", p.packId);
				o.put("CreationDate", p.created);
				o.put("ImageUrl", m.optString("ImageUrl"));
				o.put("ID2", m.optString("ID2"));
				o.put("userName", p.userName);
				o.put("Tag", m.optString("chName"));
				o.put("Title", m.optString("Name"));
				o.put("Url", m.optString("videourl"));
				o.put("DigCount", m.optString("digCount"));
				o.put("ID", m.optString("ID"));
				o.put("FileSize", m.optString("fileSize"));
				out.put(o);
			}
		}
		if (out.length() == 0) {
			out.put(new JSONObject().put("PackID", "-1"));
		}
		return out.toString();
	}

	static synchronized Object addPack(Backend.Request r) throws Exception {
		User u = users.get(r.param("UserName"));
		boolean ok = u != null && media(r.param("ID")) != null;
		if (ok) {
			for (Pack p : packs) {
				ok &= !(p.userName.equals(u.userName) && p.mediaId.equals(r.param("ID")));
			}
		}
		if (ok) {
			Pack p = new Pack();
			p.packId = String.valueOf(++lastPackId);
			p.userName = u.userName;
			p.mediaId = r.param("ID");
			p.created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			packs.add(p);
		}
		return new JSONArray().put(new JSONObject().put("message", String.valueOf(ok))).toString();
	}

	static synchronized Object deletePack(Backend.Request r) throws Exception {
		boolean ok = packs.removeIf(p -> p.packId.equals(r.param("packId")));
		return new JSONArray().put(new JSONObject().put("message", String.valueOf(ok))).toString();
	}

	/** Gives a user the points of one task; answers the points given. */
	static int award(User u, String type) {
		Object[] task = TASKS.get(type);
		if (task == null) {
			return 0;
		}
		u.doneTasks.add(type);
		u.score += (Integer) task[1];
		return (Integer) task[1];
	}

	static int notCompleted(User u) {
		int n = 0;
		for (String type : TASKS.keySet()) {
			if (!u.doneTasks.contains(type)) {
				n++;
			}
		}
		return n;
	}

	static synchronized Object addPoints(Backend.Request r) throws Exception {
		if (!r.param("cz").equalsIgnoreCase("addNew")) {
			return null;
		}
		User u = users.get(r.param("user"));
		JSONObject o = new JSONObject();
		o.put("AddScore", String.valueOf(u == null ? 0 : award(u, r.param("type"))));
		o.put("NoCompletedCount", String.valueOf(u == null ? 0 : notCompleted(u)));
		return o.toString();
	}

	static synchronized Object pointsPage(Backend.Request r) throws Exception {
		User u = users.get(r.param("userName"));
		StringBuilder s = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>积分任务</title></head><body>");
		if (u == null) {
			s.append("<p>请先登录后查看积分任务。</p>");
		} else {
			s.append("<h3>").append(u.nickName.isEmpty() ? u.userName : u.nickName).append(" 的积分：")
					.append(u.score).append("</h3><ul>");
			for (Map.Entry<String, Object[]> t : TASKS.entrySet()) {
				s.append("<li>").append(t.getValue()[0]).append(" +").append(t.getValue()[1])
						.append(u.doneTasks.contains(t.getKey()) ? " 已完成" : " 未完成").append("</li>");
			}
			s.append("</ul>");
		}
		return s.append("</body></html>").toString();
	}
}
