package com.evnedor.tmip.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PushbackInputStream;

/**
 * Reads one line of the file server's reply.
 */
public class StreamTool {

	/** The text up to "\r\n", "\n" or "\r" (not included), or up to the end of the stream. */
	public static String readLine(PushbackInputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c == '\r') {
				int next = in.read();
				if (next != '\n' && next != -1) {
					in.unread(next);
				}
				break;
			}
			out.write(c);
		}
		return out.toString("UTF-8");
	}
}
