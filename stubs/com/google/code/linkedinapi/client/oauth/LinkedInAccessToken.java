package com.google.code.linkedinapi.client.oauth;

/**
 * Stand-in for linkedin-j's LinkedInAccessToken (the LinkedIn library is not used here).
 */
public class LinkedInAccessToken {
}
