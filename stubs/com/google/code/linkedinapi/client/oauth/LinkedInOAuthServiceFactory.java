package com.google.code.linkedinapi.client.oauth;

/**
 * Stand-in for linkedin-j's LinkedInOAuthServiceFactory (the LinkedIn library is not used here).
 */
public class LinkedInOAuthServiceFactory {

    private static final LinkedInOAuthServiceFactory INSTANCE = new LinkedInOAuthServiceFactory();

    public static LinkedInOAuthServiceFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Key, secret and scope are ignored here.
     */
    public LinkedInOAuthService createLinkedInOAuthService(String consumerKey, String consumerSecret, String scope) {
        return new LinkedInOAuthService();
    }
}
