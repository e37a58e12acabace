/*
 * Mutable static strings for LinkedIn OAuth: app credentials, callback scheme and host, and
 * requested scopes.
 */
package com.linkedin.platform.utils;

public class Constants {

	public static  String LINKEDIN_CONSUMER_KEY = "YOUR_LINKEDIN_CONSUMER_KEY";
	public static  String LINKEDIN_CONSUMER_SECRET = "YOUR_LINKEDIN_CONSUMER_SECRET";
	// OAuth callback
	public static  String OAUTH_CALLBACK_SCHEME = "x-oauthflow-linkedin";
	public static  String OAUTH_CALLBACK_HOST = "callback";
	/**
	 * Built once when the class loads, so later changes to the scheme or host leave it unchanged.
	 */
	public static  String OAUTH_CALLBACK_URL = Constants.OAUTH_CALLBACK_SCHEME
			+ "://" + Constants.OAUTH_CALLBACK_HOST;
	// Requested OAuth scopes
	public static  String scopeParams = "rw_nus+r_basicprofile";
}
