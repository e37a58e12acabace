package com.google.code.linkedinapi.client.oauth;

/**
 * Stand-in for linkedin-j's LinkedInRequestToken (the LinkedIn library is not used here).
 */
public class LinkedInRequestToken {

    private final String authorizationUrl;

    /**
     * Holds no token or secret, only the page address.
     */
    LinkedInRequestToken(String authorizationUrl) {
        this.authorizationUrl = authorizationUrl;
    }

    public String getAuthorizationUrl() {
        return authorizationUrl;
    }
}
