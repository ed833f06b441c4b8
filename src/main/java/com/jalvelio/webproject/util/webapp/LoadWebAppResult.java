/*
 * Holds the outcome of a web app load: a status naming the stage that failed, and the WebApp
 * involved.
 */
package com.jalvelio.webproject.util.webapp;

public final class LoadWebAppResult {
	public enum WebAppLoadStatus {
		SUCCESS,
		FAIL_DOWNLOAD,
		FAIL_UNZIP,
		FAIL_NOT_FOUND_WEB_APP;
	}

	public WebAppLoadStatus loadStatus;
	/**
	 * Set to null by WebAppManager only for FAIL_NOT_FOUND_WEB_APP.
	 */
	public WebApp webApp;

	@Override
	public String toString() {
		return "LoadWebAppResult{" +
				"loadStatus=" + loadStatus +
				", webApp=" + webApp +
				'}';
	}
}
