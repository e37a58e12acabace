package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

/**
 * Stand-in for Google Play services' Plus (the real one is a program on the device that is not here):
 * the account and person of a GoogleApiClient, as its stand-in connected them.
 */
public class Plus {

    /**
     * A plain string here; in Play services this is an Api object.
     */
    public static final String API = "Plus.API";
    public static final String SCOPE_PLUS_LOGIN = "plus.login";

    public static class AccountApi {

        public static void clearDefaultAccount(GoogleApiClient client) {
            client.clearDefaultAccount();
        }

        public static String getAccountName(GoogleApiClient client) {
            return client.getAccountName();
        }
    }

    public static class PeopleApi {

        public static Person getCurrentPerson(GoogleApiClient client) {
            return client.getCurrentPerson();
        }
    }
}
