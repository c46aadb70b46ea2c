// A small working replacement of the app's server for tests and the start, not the real server.
package com.syvovik.server;

import com.google.gson.JsonObject;

/**
 * One server action: gets the decrypted request JSON, returns the plain JSON reply {code, errorCode, ...}.
 * It may throw {@link Reject} to answer with a prepared reply (e.g. {@link Store#auth} for a bad session).
 */
public interface Action {
	JsonObject handle(JsonObject req);
}
