/*
 * Part of the backend stand-in (see Backend): the version interface and the update download.
 * data/version.json lists the current version per platform (vtype) and the file it offers.
 */
package com.evnedor.stub;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;

class AppApi {

	static void register(Backend b) {
		// "version|downloadURL|updateflag|updatetext", the plain text MainActivity splits on "|".
		b.route("/Interface/IVersionInfo.ashx", "Version", r -> {
			JSONObject v = version(r.param("vtype"));
			if (v == null) {
				return null;
			}
			return v.getString("version") + "|" + v.getString("downloadURL") + "|" + v.getString("updateflag")
					+ "|" + v.getString("updatetext");
		});
		// The update files, each at the path of its downloadURL.
		try {
			JSONArray all = Backend.data("version.json");
			for (int i = 0; i < all.length(); i++) {
				JSONObject v = all.getJSONObject(i);
				File file = new File(Backend.dataDir(), v.getString("file"));
				b.route(URI.create(v.getString("downloadURL")).getPath(), "", r -> Files.readAllBytes(file.toPath()));
			}
		} catch (Exception e) {
			throw new RuntimeException("data file version.json", e);
		}
	}

	private static JSONObject version(String vtype) throws Exception {
		JSONArray all = Backend.data("version.json");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("vtype").equalsIgnoreCase(vtype)) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}
}
