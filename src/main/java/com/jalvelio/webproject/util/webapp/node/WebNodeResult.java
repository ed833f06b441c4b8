/*
 * Outcome of WebNodeLoader.load: the parsed main.json app, and whether the server sync succeeded
 * or the existing local copy is used.
 */
package com.jalvelio.webproject.util.webapp.node;

import com.jalvelio.webproject.model.WebNodeApp;

public final class WebNodeResult {
	public enum WebNodeLoadStatus {
		SUCCESS_HTTP,
		SUCCESS_ASSET,
		FAIL_SYNC_FILE,
		FAIL_KNOWN;
	}

	public WebNodeApp webNodeApp;
	public WebNodeLoadStatus result;

	@Override
	public String toString() {
		return "LoadWebNodeResult{" +
				"webNodeApp=" + webNodeApp +
				", result=" + result +
				'}';
	}
}
