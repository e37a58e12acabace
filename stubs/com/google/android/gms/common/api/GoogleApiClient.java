package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.model.people.Person;

/**
 * Stand-in for Google Play services' GoogleApiClient (the real one is a program on the device that is
 * not here): connect() answers on the main looper with the Google account of these Java system
 * properties, or fails without a resolution when gms.account.id is unset.
 * gms.account.id, gms.account.email, gms.account.given_name, gms.account.family_name,
 * gms.account.image_url, gms.account.birthday, gms.account.gender (1 = female, else male).
 */
public class GoogleApiClient {

    private static final int SIGN_IN_REQUIRED = 4;

    private final ConnectionCallbacks connectionCallbacks;
    private final OnConnectionFailedListener connectionFailedListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connecting;
    private boolean connected;
    private boolean accountCleared;
    private Person person;
    private String accountName;

    private GoogleApiClient(Builder builder) {
        connectionCallbacks = builder.connectionCallbacks;
        connectionFailedListener = builder.connectionFailedListener;
    }

    public void connect() {
        if (connecting || connected) {
            return;
        }
        connecting = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // disconnect() before this ran cancels the attempt
                if (!connecting) {
                    return;
                }
                connecting = false;
                String id = System.getProperty("gms.account.id");
                if (id != null && !id.isEmpty() && !accountCleared) {
                    person = new Person(id, setting("given_name"), setting("family_name"), setting("image_url"),
                            setting("birthday"), Integer.getInteger("gms.account.gender", 0));
                    accountName = setting("email");
                    connected = true;
                    connectionCallbacks.onConnected(null);
                } else if (accountCleared) {
                    // the resolution would be choosing an account again
                    connectionFailedListener.onConnectionFailed(new ConnectionResult(SIGN_IN_REQUIRED, "The default account was cleared", true));
                } else {
                    connectionFailedListener.onConnectionFailed(new ConnectionResult(SIGN_IN_REQUIRED, "No Google account on this device", false));
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
        person = null;
        accountName = null;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public boolean isConnected() {
        return connected;
    }

    /** What Plus.PeopleApi answers: the signed-in account's person, or null when not connected. */
    public Person getCurrentPerson() {
        return person;
    }

    /** What Plus.AccountApi answers: the signed-in account's e-mail, or null when not connected. */
    public String getAccountName() {
        return accountName;
    }

    /** Forgets the account and the connection; a later connect() on this client needs an account chosen again. */
    public void clearDefaultAccount() {
        accountCleared = true;
        disconnect();
    }

    private static String setting(String name) {
        return System.getProperty("gms.account." + name, "");
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private ConnectionCallbacks connectionCallbacks;
        private OnConnectionFailedListener connectionFailedListener;

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            connectionFailedListener = listener;
            return this;
        }

        /** Plus.API is the only one here, so the name is not kept. */
        public Builder addApi(String api) {
            return this;
        }

        /**
         * The scope is dropped; the account details always come from the gms.account properties.
         */
        public Builder addScope(String scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
