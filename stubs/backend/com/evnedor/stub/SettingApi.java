/*
 * Part of the backend stand-in (see Backend): the feedback interface. IOpinion.ashx addOpinion
 * keeps each opinion (UID, username, phone, content) in memory and answers the plain text True.
 */
package com.evnedor.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingApi {

	/** Every opinion received, oldest first. */
	public static final List<Map<String, String>> opinions = new ArrayList<Map<String, String>>();

	static void register(Backend b) {
		b.route("/Interface/IOpinion.ashx", "addOpinion", r -> {
			if (r.param("content").length() == 0) {
				return "False";
			}
			Map<String, String> opinion = new HashMap<String, String>();
			for (String key : new String[] { "UID", "username", "phone", "content" }) {
				opinion.put(key, r.param(key));
			}
			synchronized (opinions) {
				opinions.add(opinion);
			}
			return "True";
		});
	}
}
