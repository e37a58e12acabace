package com.facebook;

/**
 * Stand-in for the Facebook SDK's AccessToken (the Facebook library is not used here): the token
 * of the account the stand-in LoginManager signed in.
 */
public class AccessToken {

    private final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
