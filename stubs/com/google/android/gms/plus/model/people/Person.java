package com.google.android.gms.plus.model.people;

/**
 * Stand-in for Google Play services' Person (the real one comes from a program on the device that is
 * not here): the profile of the signed-in account, as GoogleApiClient's stand-in read it from its settings.
 */
public class Person {

    private final String id;
    private final Name name;
    private final Image image;
    private final String birthday;
    private final int gender;

    public Person(String id, String givenName, String familyName, String imageUrl, String birthday, int gender) {
        this.id = id;
        this.name = new Name(givenName, familyName);
        this.image = new Image(imageUrl);
        this.birthday = birthday;
        this.gender = gender;
    }

    public String getDisplayName() {
        // Joined from the two names here, whereas Play services returns the profile's own display
        // name; a null part shows as "null".
        return (name.getGivenName() + " " + name.getFamilyName()).trim();
    }

    public Name getName() {
        return name;
    }

    public Image getImage() {
        return image;
    }

    /** No profile page here. */
    public String getUrl() {
        return null;
    }

    public String getId() {
        return id;
    }

    public String getBirthday() {
        return birthday;
    }

    /** 1 is female. */
    public int getGender() {
        return gender;
    }

    public static class Name {
        private final String givenName;
        private final String familyName;

        public Name(String givenName, String familyName) {
            this.givenName = givenName;
            this.familyName = familyName;
        }

        public String getGivenName() {
            return givenName;
        }

        public String getFamilyName() {
            return familyName;
        }
    }

    public static class Image {
        private final String url;

        public Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
