package com.google.code.linkedinapi.client.oauth;

/**
 * Stand-in for linkedin-j's LinkedInOAuthService (the LinkedIn library is not used here): no
 * LinkedIn server is asked; the request token leads to LinkedIn's authorization page, and any
 * verifier the page hands back to the callback address gives an access token.
 */
public class LinkedInOAuthService {

    /**
     * The callback address is ignored here; linkedin-j sends it to LinkedIn.
     */
    public LinkedInRequestToken getOAuthRequestToken(String callbackUrl) {
        return new LinkedInRequestToken("https://www.linkedin.com/uas/oauth/authenticate?oauth_token=stand-in");
    }

    public LinkedInAccessToken getOAuthAccessToken(LinkedInRequestToken requestToken, String oauthVerifier) {
        return new LinkedInAccessToken();
    }
}
