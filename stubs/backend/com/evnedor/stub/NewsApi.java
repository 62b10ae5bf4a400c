/*
 * Part of the backend stand-in (see Backend): the news interfaces.
 * IIndex.ashx getshishixialadata (the newest getNum rows of a channel, CHID) and
 * getshishishangladata (the defaultTop rows of channel chid older than EID minEid), newest first,
 * from data/news.json (rows tagged "CHID": "" the news feed, a topic's ProductID its items) and,
 * for the events channel 262, from data/events.json. IComment.ashx GetComment /
 * GetCommentShangla (older than comment cid) / GetCommentCount / AddComment: comments kept in
 * memory per item (rid), newest first, under the user whose ID is sent. shares.aspx?id=: an
 * item's page (the article screen shows it too). The news pictures are served as small PNGs.
 */
package com.evnedor.stub;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class NewsApi {

	/** The events page's channel (its rows come from data/events.json). */
	static final String EVENTS_CHID = "262";

	/** One comment on an item. */
	static class Comment {
		int id;
		String rid, content, addTime, userName, userIcon;
	}

	static final List<Comment> comments = new ArrayList<Comment>();
	private static int lastCommentId = 0;

	static void register(Backend b) {
		b.route("/Interface/IIndex.ashx", "getshishixialadata", r -> index(r.param("CHID"), null, r.param("getNum")));
		b.route("/Interface/IIndex.ashx", "getshishishangladata",
				r -> index(r.param("chid"), r.param("minEid"), r.param("defaultTop")));
		b.route("/Interface_MY22/IComment.ashx", "GetComment", r -> commentList(r.param("rid"), Integer.MAX_VALUE));
		b.route("/Interface_MY22/IComment.ashx", "GetCommentShangla",
				r -> commentList(r.param("rid"), Integer.parseInt(r.param("cid"))));
		b.route("/Interface_MY22/IComment.ashx", "GetCommentCount",
				r -> new JSONObject().put("Count", String.valueOf(count(r.param("rid")))).toString());
		b.route("/Interface_MY22/IComment.ashx", "AddComment", NewsApi::addComment);
		b.route("/share/shares.aspx", "", r -> page(r.param("id")));
		// the app writes the address with "//share/", which the server reads as host "share" and path "/shares.aspx"
		b.route("/shares.aspx", "", r -> page(r.param("id")));
		try {
			JSONArray news = Backend.data("news.json");
			for (int i = 0; i < news.length(); i++) {
				JSONObject row = news.getJSONObject(i);
				image(b, row.getString("SmallPicUrl"));
				for (String pic : row.getString("PicsUrl").split(",")) {
					image(b, pic);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void image(Backend b, String url) {
		if (url.startsWith("http")) {
			String path = URI.create(url).getPath();
			int rgb = 0x404040 | (path.hashCode() & 0x7f7f7f);
			b.route(path, "", r -> HomeApi.png(96, 64, rgb));
		}
	}

	/** The rows of a channel, newest (highest EID) first, older than minEid when given, at most num. */
	static String index(String chid, String minEid, String num) throws Exception {
		JSONArray rows = Backend.data(EVENTS_CHID.equals(chid) ? "events.json" : "news.json");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			if (!EVENTS_CHID.equals(chid) && !row.getString("CHID").equals(chid)) {
				continue;
			}
			if (minEid != null && Long.parseLong(row.getString("EID")) >= Long.parseLong(minEid)) {
				continue;
			}
			list.add(row);
		}
		list.sort((x, y) -> Long.compare(Long.parseLong(y.optString("EID")), Long.parseLong(x.optString("EID"))));
		int top = num.isEmpty() ? 10 : Integer.parseInt(num);
		JSONArray out = new JSONArray();
		for (int i = 0; i < list.size() && i < top; i++) {
			JSONObject row = list.get(i);
			if (!EVENTS_CHID.equals(chid)) {
				row.remove("CHID");
				row.remove("CONTENT");
				for (String key : new String[] { "Col1", "Other2", "Other3", "col2", "col3", "col4", "col5", "col6", "PicName" }) {
					row.put(key, "");
				}
				row.put("mpagenum", "1");
				row.put("huifunum", String.valueOf(count(row.getString("ID"))));
			}
			out.put(row);
		}
		return out.toString();
	}

	static synchronized int count(String rid) {
		int n = 0;
		for (Comment c : comments) {
			if (c.rid.equals(rid)) {
				n++;
			}
		}
		return n;
	}

	/** The item's comments with an id below cid, newest first, ten at most; [{"ID":"-1"}] when none. */
	static synchronized String commentList(String rid, int cid) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = comments.size() - 1; i >= 0 && out.length() < 10; i--) {
			Comment c = comments.get(i);
			if (c.rid.equals(rid) && c.id < cid) {
				JSONObject o = new JSONObject();
				o.put("ID", String.valueOf(c.id));
				o.put("Content", c.content);
				o.put("AddTime", c.addTime);
				o.put("Pf", "0");
				o.put("UserName", c.userName);
				o.put("UserIcon", c.userIcon);
				o.put("rownum", String.valueOf(out.length() + 1));
				o.put("Top", "0");
				o.put("IsProfessionalTop", "0");
				o.put("IsProfessionalApprove", "0");
				o.put("SubComment", new JSONArray().put(new JSONObject().put("ID", "-1")));
				out.put(o);
			}
		}
		if (out.length() == 0) {
			out.put(new JSONObject().put("ID", "-1"));
		}
		return out.toString();
	}

	/** Stores a comment under the user with that ID: {"ID": the new comment's id}, "-1" when refused. */
	static Object addComment(Backend.Request r) throws Exception {
		UserApi.User user = null;
		synchronized (UserApi.class) {
			for (UserApi.User u : UserApi.users.values()) {
				if (u.id.equals(r.param("userId"))) {
					user = u;
				}
			}
		}
		String text = r.param("comment").trim();
		if (user == null || text.isEmpty() || r.param("Rid").isEmpty()) {
			return new JSONObject().put("ID", "-1").toString();
		}
		synchronized (NewsApi.class) {
			Comment c = new Comment();
			c.id = ++lastCommentId;
			c.rid = r.param("Rid");
			c.content = text;
			c.addTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			c.userName = user.userName;
			c.userIcon = user.icon;
			comments.add(c);
			return new JSONObject().put("ID", String.valueOf(c.id)).toString();
		}
	}

	/** An item's page: title, date and source, summary, pictures, text and comment count. */
	static String page(String id) throws Exception {
		JSONArray rows = Backend.data("news.json");
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			if (row.getString("ID").equals(id)) {
				StringBuilder s = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
						.append(row.getString("Title")).append("</title></head><body><h3>").append(row.getString("Title"))
						.append("</h3><p>").append(row.getString("CREATEDATE")).append(" ").append(row.getString("SourceForm"))
						.append("</p><p><b>").append(row.getString("Other1")).append("</b></p>");
				String pics = row.getString("PicsUrl").isEmpty() ? row.getString("SmallPicUrl") : row.getString("PicsUrl");
				for (String pic : pics.split(",")) {
					s.append("<p><img src=\"").append(pic).append("\" width=\"100%\"/></p>");
				}
				return s.append("<p>").append(row.getString("CONTENT")).append("</p><p>评论 ").append(count(id))
						.append("</p></body></html>").toString();
			}
		}
		return null;
	}
}
