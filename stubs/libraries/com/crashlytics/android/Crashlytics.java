/*
 * Stand-in for Crashlytics, an outside crash-reporting service that no registry here serves.
 * It keeps the user values it is given, for whoever reads them, and reports nothing.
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
