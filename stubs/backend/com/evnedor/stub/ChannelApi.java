/*
 * Part of the backend stand-in (see Backend): the channel, hot and events pages' interfaces.
 * Getinfo.ashx getallchan: the channels of data/media.json ([{ID, Name}], ID = chid);
 * getfileserver: [{ID}] of the one file server; Getvideolistbychid: one channel's media, newest
 * first, paged (first page: mediaTop, mediaBest one each, the rest of GetNum in mediaList; later
 * pages: defaultTop from AlreadyTop in mediaList, [{data: "none"}] past the end); GetReDian: the
 * five most liked in mediaTop, the rest, newest first, paged in mediaButton. The event rows of
 * IIndex.ashx (CHID 262) are data/events.json, served by NewsApi; their pages and banners are
 * served here.
 */
package com.evnedor.stub;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ChannelApi {
	static void register(Backend b) throws Exception {
		b.route("/Interface/Getinfo.ashx", "getallchan", r -> channels().toString());
		b.route("/Interface/Getinfo.ashx", "getfileserver", r -> "[{\"ID\":\"1\"}]");
		b.route("/Interface/Getinfo.ashx", "Getvideolistbychid", ChannelApi::videosByChannel);
		b.route("/Interface/Getinfo.ashx", "GetReDian", ChannelApi::hot);
		JSONArray events = Backend.data("events.json");
		for (int i = 0; i < events.length(); i++) {
			JSONObject e = events.getJSONObject(i);
			String title = e.getString("Title"), content = e.getString("CONTENT");
			b.route(URI.create(e.getString("Other1")).getPath(), "", r -> "<html><head><meta charset=\"utf-8\"><title>"
					+ title + "</title></head><body><h3>" + title + "</h3><p>" + content
					+ "</p><a href=\"customsms:10690000;body:" + "%E6%8A%A5%E5%90%8D" + "\">短信报名</a></body></html>");
			int rgb = 0x806040 | (i * 0x0a1408 & 0x3f3f3f);
			b.route(URI.create(e.getString("SmallPicUrl")).getPath(), "", r -> HomeApi.png(180, 100, rgb));
		}
	}

	/** The channels in the order they first appear in media.json. */
	static JSONArray channels() throws Exception {
		JSONArray media = Backend.data("media.json");
		JSONArray out = new JSONArray();
		List<String> seen = new ArrayList<String>();
		for (int i = 0; i < media.length(); i++) {
			JSONObject m = media.getJSONObject(i);
			if (!seen.contains(m.getString("chid"))) {
				seen.add(m.getString("chid"));
				out.put(new JSONObject().put("ID", m.getString("chid")).put("Name", m.getString("chName")));
			}
		}
		return out;
	}

	static String videosByChannel(Backend.Request r) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject m : newest()) {
			if (m.getString("chid").equals(r.param("chid"))) {
				list.add(m);
			}
		}
		JSONObject page = new JSONObject();
		if (r.param("AlreadyTop").isEmpty()) {
			page.put("mediaTop", section(list, 0, 1));
			page.put("mediaBest", section(list, 1, 2));
			page.put("mediaList", slice(list, 2, number(r.param("GetNum"), 9)));
		} else {
			int from = number(r.param("AlreadyTop"), 0);
			JSONArray more = slice(list, from, from + number(r.param("defaultTop"), 12));
			page.put("mediaList", more.length() > 0 ? more : new JSONArray().put(none()));
		}
		return new JSONArray().put(page).toString();
	}

	static String hot(Backend.Request r) throws Exception {
		List<JSONObject> liked = newest();
		liked.sort((x, y) -> Integer.compare(Integer.parseInt(y.optString("digCount", "0")),
				Integer.parseInt(x.optString("digCount", "0"))));
		List<JSONObject> top = new ArrayList<JSONObject>(liked.subList(0, Math.min(5, liked.size())));
		List<JSONObject> rest = newest();
		rest.removeIf(m -> top.stream().anyMatch(t -> t.optString("ID").equals(m.optString("ID"))));
		JSONObject page = new JSONObject();
		JSONArray button;
		if (r.param("AlreadyTop").isEmpty()) {
			page.put("mediaTop", new JSONArray(top));
			button = slice(rest, 0, number(r.param("GetNum"), 9));
		} else {
			int from = number(r.param("AlreadyTop"), 0);
			button = slice(rest, from, from + number(r.param("defaultTop"), 12));
		}
		page.put("mediaButton", button.length() > 0 ? button : new JSONArray().put(none()));
		return new JSONArray().put(page).toString();
	}

	/** All media, newest upload first. */
	private static List<JSONObject> newest() throws Exception {
		JSONArray media = Backend.data("media.json");
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < media.length(); i++) {
			l.add(media.getJSONObject(i));
		}
		l.sort((x, y) -> y.optString("UploadDate").compareTo(x.optString("UploadDate")));
		return l;
	}

	/** Rows from..to-1 of l (as far as it goes). */
	private static JSONArray slice(List<JSONObject> l, int from, int to) {
		JSONArray a = new JSONArray();
		for (int i = Math.max(from, 0); i < to && i < l.size(); i++) {
			a.put(l.get(i));
		}
		return a;
	}

	/** A header section: its rows, or the end mark [{ID: "-1"}] when the channel has none. */
	private static JSONArray section(List<JSONObject> l, int from, int to) throws Exception {
		JSONArray a = slice(l, from, to);
		return a.length() > 0 ? a : new JSONArray().put(new JSONObject().put("ID", "-1"));
	}

	/** The "no more" row: data "none" alone. */
	private static JSONObject none() throws Exception {
		return new JSONObject().put("data", "none");
	}

	private static int number(String s, int otherwise) {
		return s.isEmpty() ? otherwise : Integer.parseInt(s);
	}
}
