/*
 * One process-wide instance, created eagerly. Its public fields are read and written directly,
 * with no locking.
 */
package com.quaririo.loap;

/**
 * The SDK login that the game page is opened with; empty strings when nobody is logged in.
 */
public class UserData {
    private static final UserData instance = new UserData();

    public String sdkPlatform = "";
    public String sdkToken = "";
    public String sdkUserId = "";

    public static UserData getInstance() {
        return instance;
    }
}
