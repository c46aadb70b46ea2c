// A small working replacement of the app's server for tests and the start, not the real server.
package com.syvovik.server;

import com.google.gson.JsonObject;

import java.util.Map;

/** A plain (not encrypted) resource at a fixed path: gets the query and form parameters, returns a JSON body. */
public interface Page {
	JsonObject handle(Map<String, String> params);
}
