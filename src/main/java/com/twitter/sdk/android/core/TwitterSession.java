/*
 * Pairs an auth token and user id, passed to the base class, with an optional user name, and gives
 * value equality over all of them. The nested a_2 writes a session to JSON with Gson and reads it
 * back. Both directions swallow failures: writing returns "" and reading returns null, so a stored
 * "" reads back as null.
 */
package com.twitter.sdk.android.core;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class TwitterSession extends m<TwitterAuthToken> {

    /**
     * Gson reads and writes this field under the JSON key user_name; it may be null.
     */
    @SerializedName("user_name")
    private final String userName;

    public TwitterSession(TwitterAuthToken authToken, long userId, String userName) {
        super(authToken, userId);
        if (authToken == null) {
            throw new IllegalArgumentException("AuthToken must not be null.");
        }

        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // This compares the exact class rather than using instanceof, so no subclass instance ever
        // equals a TwitterSession.
        if (o == null || TwitterSession.class != o.getClass()) return false;
        if (!super.equals(o)) return false;

        TwitterSession that = (TwitterSession) o;

        return userName != null ? userName.equals(that.userName) : that.userName == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // This mixes in the user name the same way equals compares it, with null counting as 0, so
        // equal sessions hash alike.
        result = 31 * result + (userName != null ? userName.hashCode() : 0);
        return result;
    }

    static class a_2 implements io.fabric.sdk.android.a.c.g {
        private final Gson gson;

        public a_2() {
            gson = new Gson();
        }

        @Override
        public String serialize(Object object) {
            final TwitterSession session = (TwitterSession) object;

            // A null session, or one whose a() is null, gives "" instead of JSON.
            if (session == null || session.a() == null) {
                return "";
            } else {
                try {
                    return gson.toJson(session);
                } catch (Exception e) {
                    if (io.fabric.sdk.android.f.d().a("Twitter", Log.DEBUG)) {
                        Log.d("Twitter", e.getMessage(), null);
                    }
                }
            }

            return "";
        }

        @Override
        public Object a(String string) {
            // Null or empty input returns null without calling Gson.
            if (!TextUtils.isEmpty(string)) {
                try {
                    return gson.fromJson(string, TwitterSession.class);
                } catch (Exception e) {
                    if (io.fabric.sdk.android.f.d().a("Twitter", Log.DEBUG)) {
                        Log.d("Twitter", e.getMessage(), null);
                    }
                }
            }

            return null;
        }
    }
}
