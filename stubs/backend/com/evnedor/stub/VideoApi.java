/*
 * Part of the backend stand-in (see Backend): the video page and the votes, on Getinfo.ashx.
 * GetMediaInfo (mediaId): [the media row] from data/media.json or the uploads, [] when unknown.
 * GetMediaAlbums: the vote albums of data/albums.json (ID, Name, ImageUrl).
 * GetMediaAlbumsShangLaXiaLa (albumsId, AlreadyTop, GetNum or else defaultTop): a page of the
 * album's media rows; "" when the page is empty or the album unknown.
 * GetMediaSustain (mediaId, username): one vote, [{"ID": mediaId, "Count": new count}];
 * Count "-2" when this user voted for it in the last 10 minutes, ID "-1" for no user or media.
 * A media row's digCount is media.json's plus the votes cast here.
 */
package com.evnedor.stub;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoApi {
	/** Votes cast through GetMediaSustain, by media ID. */
	static final Map<String, Integer> votes = new HashMap<String, Integer>();
	/** When each "mediaId|username" last voted (ms). */
	static final Map<String, Long> voted = new HashMap<String, Long>();

	static void register(Backend b) {
		b.route("/Interface/Getinfo.ashx", "GetMediaInfo", r -> {
			JSONObject m = media(r.param("mediaId"));
			return m == null ? "[]" : new JSONArray().put(m).toString();
		});
		b.route("/Interface/Getinfo.ashx", "GetMediaAlbums", r -> {
			JSONArray albums = Backend.data("albums.json");
			for (int i = 0; i < albums.length(); i++) {
				albums.getJSONObject(i).remove("Media");
			}
			return albums.toString();
		});
		b.route("/Interface/Getinfo.ashx", "GetMediaAlbumsShangLaXiaLa", VideoApi::albumMedia);
		b.route("/Interface/Getinfo.ashx", "GetMediaSustain", VideoApi::sustain);
	}

	/** The media row of this ID with its current vote count, or null. */
	public static synchronized JSONObject media(String id) throws Exception {
		JSONArray media = Backend.data("media.json");
		for (JSONObject u : UploadApi.added) {
			media.put(new JSONObject(u.toString()).put("chName", u.optString("channelName")));
		}
		for (int i = 0; i < media.length(); i++) {
			JSONObject m = media.getJSONObject(i);
			if (m.getString("ID").equals(id)) {
				Integer v = votes.get(id);
				m.put("digCount", String.valueOf(Integer.parseInt(m.getString("digCount")) + (v == null ? 0 : v)));
				return m;
			}
		}
		return null;
	}

	static String albumMedia(Backend.Request r) throws Exception {
		JSONArray albums = Backend.data("albums.json");
		for (int i = 0; i < albums.length(); i++) {
			JSONObject album = albums.getJSONObject(i);
			if (album.getString("ID").equals(r.param("albumsId"))) {
				JSONArray ids = album.getJSONArray("Media");
				int from = r.param("AlreadyTop").isEmpty() ? 0 : Integer.parseInt(r.param("AlreadyTop"));
				String num = r.param("GetNum").isEmpty() ? r.param("defaultTop") : r.param("GetNum");
				int to = num.isEmpty() ? ids.length() : Math.min(ids.length(), from + Integer.parseInt(num));
				JSONArray out = new JSONArray();
				for (int j = from; j < to; j++) {
					out.put(media(ids.getString(j)));
				}
				return out.length() == 0 ? "" : out.toString();
			}
		}
		return "";
	}

	static synchronized String sustain(Backend.Request r) throws Exception {
		String id = r.param("mediaId");
		String user = r.param("username");
		JSONObject answer = new JSONObject();
		Long last = voted.get(id + "|" + user);
		if (user.isEmpty() || media(id) == null) {
			answer.put("ID", "-1").put("Count", "0");
		} else if (last != null && System.currentTimeMillis() - last < 10 * 60 * 1000) {
			answer.put("ID", id).put("Count", "-2");
		} else {
			voted.put(id + "|" + user, System.currentTimeMillis());
			votes.put(id, votes.getOrDefault(id, 0) + 1);
			answer.put("ID", id).put("Count", media(id).getString("digCount"));
		}
		return new JSONArray().put(answer).toString();
	}
}
