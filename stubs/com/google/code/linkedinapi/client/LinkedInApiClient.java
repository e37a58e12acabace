package com.google.code.linkedinapi.client;

import com.google.code.linkedinapi.schema.Person;

/**
 * Stand-in for linkedin-j's LinkedInApiClient (the LinkedIn library is not used here): the
 * signed-in member is the account of the linkedin.account.id, linkedin.account.first_name and
 * linkedin.account.last_name system properties.
 */
public class LinkedInApiClient {

    public Person getProfileForCurrentUser() {
        return new Person(System.getProperty("linkedin.account.id", ""), System.getProperty("linkedin.account.first_name", ""),
                System.getProperty("linkedin.account.last_name", ""));
    }
}
