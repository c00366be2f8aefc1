/*
 * Stand-in for the Crashlytics SDK (com.crashlytics.android.Crashlytics), which no package
 * registry serves. Only the three static setters the app calls; the values are kept in memory.
 */
package com.crashlytics.android;

public class Crashlytics {

    private static String sUserIdentifier;
    private static String sUserEmail;
    private static String sUserName;

    public static void setUserIdentifier(String identifier) {
        sUserIdentifier = identifier;
    }

    public static void setUserEmail(String email) {
        sUserEmail = email;
    }

    public static void setUserName(String name) {
        sUserName = name;
    }
}
