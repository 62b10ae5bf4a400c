/*
 * Part of the backend stand-in (see Backend): the home page's interfaces.
 * IAds.ashx: the home slideshow and focus news (no type) and the news page's slideshow (type=one),
 * from data/ads.json (rows tagged "slot": home, one, focus). Getinfo.ashx GetMediaShouYe: the
 * home sections from data/media.json (section 0 the most liked, then one per channel, newest
 * first, defaultTop each); GetMediaSouSuo: the media whose Name or Detail holds the tag ([] when
 * none). The images these name are served as small solid PNGs.
 */
package com.evnedor.stub;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

class HomeApi {
	static void register(Backend b) throws Exception {
		b.route("/interface/IAds.ashx", "", r -> ads("home"));
		b.route("/interface/IAds.ashx", "one", r -> ads("one"));
		b.route("/interface/GetInfo.ashx", "GetMediaShouYe", HomeApi::shouYe);
		b.route("/interface/GetInfo.ashx", "GetMediaSouSuo", HomeApi::souSuo);
		JSONArray media = Backend.data("media.json");
		for (int i = 0; i < media.length(); i++) {
			image(b, media.getJSONObject(i).getString("ImageUrl"));
		}
		JSONArray ads = Backend.data("ads.json");
		for (int i = 0; i < ads.length(); i++) {
			JSONObject ad = ads.getJSONObject(i);
			image(b, ad.optString("ImgUrl"));
			String page = ad.optString("Other1");
			if (ad.optString("isQuBie").equals("0") && page.startsWith("http")) {
				String title = ad.getString("ADName");
				b.route(URI.create(page).getPath(), "", r -> "<html><head><meta charset=\"utf-8\"><title>" + title
						+ "</title></head><body><h3>" + title + "</h3></body></html>");
			}
		}
	}

	/** [ { "Adjson": [ads of the slot], "jsonResource": [focus news] } ] */
	static String ads(String slot) throws Exception {
		JSONArray rows = Backend.data("ads.json");
		JSONArray adjson = new JSONArray();
		JSONArray focus = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			String s = (String) row.remove("slot");
			if (s.equals(slot)) {
				adjson.put(row);
			} else if (s.equals("focus")) {
				focus.put(row);
			}
		}
		JSONObject o = new JSONObject();
		o.put("Adjson", adjson);
		o.put("jsonResource", focus);
		return new JSONArray().put(o).toString();
	}

	static String shouYe(Backend.Request r) throws Exception {
		int top = Integer.parseInt(r.param("defaultTop").isEmpty() ? "9" : r.param("defaultTop"));
		JSONArray media = Backend.data("media.json");
		JSONArray out = new JSONArray();
		// section 0: the most liked three
		JSONArray liked = sorted(media, "digCount");
		JSONArray first = new JSONArray();
		for (int i = 0; i < liked.length() && i < 3; i++) {
			first.put(liked.get(i));
		}
		out.put(new JSONObject().put("medias", first));
		JSONArray newest = sorted(media, "UploadDate");
		for (int i = 0; i < media.length(); i++) {
			String chid = media.getJSONObject(i).getString("chid");
			boolean seen = false;
			for (int k = 1; k < out.length(); k++) {
				seen |= out.getJSONObject(k).getString("chid").equals(chid);
			}
			if (seen) {
				continue;
			}
			JSONArray medias = new JSONArray();
			for (int j = 0; j < newest.length() && medias.length() < top; j++) {
				if (newest.getJSONObject(j).getString("chid").equals(chid)) {
					medias.put(newest.get(j));
				}
			}
			out.put(new JSONObject().put("chid", chid).put("chName", media.getJSONObject(i).getString("chName"))
					.put("medias", medias));
		}
		return out.toString();
	}

	static String souSuo(Backend.Request r) throws Exception {
		String tag = r.param("tag").trim().toLowerCase(Locale.ROOT);
		JSONArray media = Backend.data("media.json");
		JSONArray out = new JSONArray();
		for (int i = 0; i < media.length() && !tag.isEmpty(); i++) {
			JSONObject m = media.getJSONObject(i);
			if ((m.getString("Name") + " " + m.getString("Detail")).toLowerCase(Locale.ROOT).contains(tag)) {
				out.put(m);
			}
		}
		return out.toString();
	}

	/** The array in descending order of key (numbers as numbers, else as text). */
	private static JSONArray sorted(JSONArray a, String key) throws Exception {
		java.util.List<JSONObject> l = new java.util.ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			l.add(a.getJSONObject(i));
		}
		l.sort((x, y) -> {
			String p = x.optString(key), q = y.optString(key);
			return p.matches("\\d+") && q.matches("\\d+") ? Long.compare(Long.parseLong(q), Long.parseLong(p))
					: q.compareTo(p);
		});
		return new JSONArray(l);
	}

	/** Serves the url's path as a 96x64 PNG of one colour taken from the path. */
	private static void image(Backend b, String url) throws Exception {
		if (!url.startsWith("http")) {
			return;
		}
		String path = URI.create(url).getPath();
		int rgb = 0x404040 | (path.hashCode() & 0x7f7f7f);
		b.route(path, "", r -> png(96, 64, rgb));
	}

	static byte[] png(int w, int h, int rgb) throws Exception {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			for (int y = 0; y < h; y++) {
				z.write(0);
				for (int x = 0; x < w; x++) {
					z.write(rgb >> 16);
					z.write(rgb >> 8);
					z.write(rgb);
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0)
				.put((byte) 0).put((byte) 0).array());
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
		byte[] t = type.getBytes("US-ASCII");
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
