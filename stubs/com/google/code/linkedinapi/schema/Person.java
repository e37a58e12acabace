package com.google.code.linkedinapi.schema;

/**
 * Stand-in for linkedin-j's Person (the LinkedIn library is not used here).
 */
public class Person {

    private final String id, firstName, lastName;

    public Person(String id, String firstName, String lastName) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
