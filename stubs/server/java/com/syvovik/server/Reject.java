// A small working replacement of the app's server for tests and the start, not the real server.
package com.syvovik.server;

import com.google.gson.JsonObject;

/** Thrown by an action (or a helper it calls) to answer at once with the given reply, HTTP 200. */
public class Reject extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public final transient JsonObject reply;

	public Reject(JsonObject reply) {
		super(String.valueOf(reply), null, false, false);
		this.reply = reply;
	}
}
