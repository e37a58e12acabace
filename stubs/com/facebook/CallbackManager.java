package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's CallbackManager (the Facebook library is not used here): the
 * stand-in LoginManager answers by itself, so there is no activity result to hand on.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Always false, unlike the SDK, which returns true when it handled a Facebook
                    // result.
                    return false;
                }
            };
        }
    }
}
