// A small working replacement of the app's server for tests and the start, not the real server.
package com.syvovik.server;

/**
 * A group of endpoints (one screen or job of the app). {@link FreightServer#groups()} lists them; each registers its
 * actions and pages once, when the server starts, and keeps its state in {@link FreightServer#store()}.
 */
public interface ActionGroup {
	void register(FreightServer server);
}
