/*
 * Part of the backend stand-in (see Backend): the video upload.
 * The file server: a socket receiver on 127.0.0.1, port -Dtmip.upload.port (8787). The client
 * sends "Content-Length=N;filename=F;fileType=T;sourceid=S\r\n"; the receiver answers
 * "sourceid=ID;position=P;filename=NAME\r\n" (a new ID and 0 for an empty or unknown S, else the
 * bytes it already holds of that upload and its first file name), then takes the rest of the file
 * and stores it in a temporary folder.
 * Getinfo.ashx mediaadd (ChannelID, UserName, Name, Detail, FileName, FileExt, …): adds the user's
 * video (its file and image are then served under media.example/upload/); answers True.
 * Getinfo.ashx mymedia (username): the user's videos, media.json's and those added, newest first;
 * [{"ID":"-1"}] when there is none.
 */
package com.evnedor.stub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadApi {

	/** One upload the file server holds. */
	public static class Upload {
		public final String id;
		public final String name;
		public final File file;
		/** The position each connection for it started from. */
		public final List<Long> starts = new ArrayList<Long>();

		Upload(String id, String name, File file) {
			this.id = id;
			this.name = name;
			this.file = file;
		}
	}

	/** Uploads by source id. */
	public static final Map<String, Upload> uploads = new LinkedHashMap<String, Upload>();
	/** The videos added through mediaadd, in mymedia's form plus UserName and chid. */
	public static final List<JSONObject> added = new ArrayList<JSONObject>();
	private static int lastId = 0;
	private static File dir;
	private static Backend backend;

	static void register(Backend b) {
		backend = b;
		b.route("/Interface/Getinfo.ashx", "mediaadd", UploadApi::mediaAdd);
		b.route("/Interface/Getinfo.ashx", "mymedia", UploadApi::myMedia);
		try {
			dir = Files.createTempDirectory("tmip-upload").toFile();
			final ServerSocket server = new ServerSocket(Integer.getInteger("tmip.upload.port", 8787), 50,
					InetAddress.getByName("127.0.0.1"));
			Thread t = new Thread(() -> {
				while (true) {
					try {
						final Socket s = server.accept();
						Thread c = new Thread(() -> receive(s), "upload-receiver");
						c.setDaemon(true);
						c.start();
					} catch (IOException e) {
						return;
					}
				}
			}, "upload-server");
			t.setDaemon(true);
			t.start();
		} catch (IOException e) {
			System.err.println("upload file server stand-in not started: " + e);
		}
	}

	private static void receive(Socket s) {
		try (Socket socket = s) {
			InputStream in = socket.getInputStream();
			Map<String, String> head = new HashMap<String, String>();
			for (String item : readLine(in).split(";")) {
				int eq = item.indexOf('=');
				if (eq > 0) {
					head.put(item.substring(0, eq), item.substring(eq + 1));
				}
			}
			long length = Long.parseLong(head.get("Content-Length"));
			Upload up;
			synchronized (uploads) {
				up = uploads.get(head.get("sourceid"));
				if (up == null) {
					String id = String.valueOf(++lastId);
					up = new Upload(id, head.get("filename"), new File(dir, id + "_" + head.get("filename")));
					uploads.put(id, up);
				}
			}
			long position = up.file.length();
			up.starts.add(position);
			OutputStream out = socket.getOutputStream();
			out.write(("sourceid=" + up.id + ";position=" + position + ";filename=" + up.name + "\r\n")
					.getBytes(StandardCharsets.UTF_8));
			out.flush();
			try (FileOutputStream file = new FileOutputStream(up.file, true)) {
				byte[] buf = new byte[8192];
				long left = length - position;
				int n;
				while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
					file.write(buf, 0, n);
					left -= n;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				line.write(c);
			}
		}
		return line.toString("UTF-8");
	}

	/** The stored upload whose first file name is this, or null. */
	public static Upload file(String name) {
		synchronized (uploads) {
			for (Upload up : uploads.values()) {
				if (up.name.equals(name)) {
					return up;
				}
			}
		}
		return null;
	}

	/** The app URL-encodes UserName and ChannelID before the form does. */
	private static String decoded(Backend.Request r, String name) {
		return URLDecoder.decode(r.param(name), StandardCharsets.UTF_8);
	}

	static synchronized String mediaAdd(Backend.Request r) throws Exception {
		String fileName = r.param("FileName") + "." + r.param("FileExt");
		final Upload up = file(fileName);
		String id = String.valueOf(9000 + added.size() + 1);
		String chid = decoded(r, "ChannelID");
		String channelName = "";
		JSONArray media = Backend.data("media.json");
		for (int i = 0; i < media.length(); i++) {
			if (media.getJSONObject(i).optString("chid").equals(chid)) {
				channelName = media.getJSONObject(i).optString("chName");
			}
		}
		String image = "/upload/img/u" + id + ".png";
		String video = "/upload/video/" + fileName;
		backend.route(image, "", q -> HomeApi.png(96, 64, 0x3070b0));
		backend.route(video, "", q -> up == null ? null : Files.readAllBytes(up.file.toPath()));
		JSONObject m = new JSONObject();
		m.put("ID", id);
		m.put("Name", r.param("Name"));
		m.put("Detail", r.param("Detail"));
		m.put("UserName", decoded(r, "UserName"));
		m.put("chid", chid);
		m.put("channelName", channelName);
		m.put("UploadDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		m.put("ImageUrl", "http://media.example" + image);
		m.put("videourl", "http://media.example" + video);
		m.put("mediourl", "http://media.example" + video);
		m.put("fileSize", "1900/01/01 00:00:00");
		m.put("data", "");
		m.put("digCount", "0");
		m.put("PaiCount", "0");
		m.put("TotalView", "0");
		added.add(m);
		return "True";
	}

	static synchronized String myMedia(Backend.Request r) throws Exception {
		String user = r.param("username");
		JSONArray out = new JSONArray();
		for (int i = added.size() - 1; i >= 0; i--) {
			if (added.get(i).getString("UserName").equals(user)) {
				out.put(added.get(i));
			}
		}
		JSONArray media = Backend.data("media.json");
		for (int i = 0; i < media.length(); i++) {
			JSONObject m = media.getJSONObject(i);
			if (m.optString("UserName").equals(user)) {
				m.put("channelName", m.optString("chName"));
				m.put("PaiCount", m.optString("PaiCount", "0"));
				m.put("TotalView", m.optString("TotalView", "0"));
				m.put("fileSize", m.optString("fileSize").replace('-', '/'));
				out.put(m);
			}
		}
		if (out.length() == 0) {
			out.put(new JSONObject().put("ID", "-1"));
		}
		return out.toString();
	}
}
