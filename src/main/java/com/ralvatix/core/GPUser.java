/*
 * Holds the logged-in user's platform identity. An empty accessTokenPlatform is how the rest of
 * the SDK decides nobody is logged in.
 */
package com.ralvatix.core;

public class GPUser {
    public String userKey = "";
    public String provider = "";
    public String cachedProvider = "";
    public String accessTokenPlatform = "";

    /**
     * Returns a separate object with the same field values, so later changes to the live user
     * leave the copy as it was.
     */
    public GPUser copy() {
        GPUser user = new GPUser();
        user.userKey = userKey;
        user.provider = provider;
        user.cachedProvider = cachedProvider;
        user.accessTokenPlatform = accessTokenPlatform;
        return user;
    }

    @Override
    public String toString() {
        return "userKey : " + userKey + " provider : " + provider + " cachedProvider : " + cachedProvider + " accessTokenPlatform : " + accessTokenPlatform;
    }
}
