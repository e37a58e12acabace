package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookException (the Facebook library is not used here).
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
