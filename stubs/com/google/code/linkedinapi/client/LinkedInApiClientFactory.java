package com.google.code.linkedinapi.client;

import com.google.code.linkedinapi.client.oauth.LinkedInAccessToken;

/**
 * Stand-in for linkedin-j's LinkedInApiClientFactory (the LinkedIn library is not used here).
 */
public class LinkedInApiClientFactory {

    /**
     * Key and secret are ignored here, unlike linkedin-j.
     */
    public static LinkedInApiClientFactory newInstance(String consumerKey, String consumerSecret) {
        return new LinkedInApiClientFactory();
    }

    public LinkedInApiClient createLinkedInApiClient(LinkedInAccessToken accessToken) {
        return new LinkedInApiClient();
    }
}
