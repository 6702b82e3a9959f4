// Stand-in for the old Facebook Android SDK's com.facebook.android.Facebook: only the members this
// app calls. Sign-in is not rebuilt: it makes a local session and never touches the network.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.UUID;

/**
 * A local Facebook session: a token and its expiry time (ms since the epoch, 0 = never expires).
 * authorize() grants a one-hour session at once, and a POST to a feed is answered with a made-up
 * post id. Nothing is sent anywhere.
 */
public class Facebook {
    private static final long SESSION_LENGTH = 60 * 60 * 1000L;

    private final String appId;
    private String accessToken;
    private long accessExpires;
    private int postCount;

    public Facebook(String appId) {
        if (appId == null)
            throw new IllegalArgumentException("You must specify your application ID");
        this.appId = appId;
    }

    public synchronized void setAccessToken(String token) {
        accessToken = token;
    }

    public synchronized void setAccessExpires(long time) {
        accessExpires = time;
    }

    public synchronized String getAccessToken() {
        return accessToken;
    }

    public synchronized long getAccessExpires() {
        return accessExpires;
    }

    public synchronized boolean isSessionValid() {
        return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    /** Starts a local one-hour session and reports it to the listener straight away. */
    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        // The activity and permissions are ignored here, and the listener is called on the calling
        // thread. The real SDK uses them to open its sign-in dialog or the Facebook app, and calls
        // the listener only after the user finishes.
        Bundle values = new Bundle();
        synchronized (this) {
            accessToken = "local-" + appId + "-" + UUID.randomUUID();
            accessExpires = System.currentTimeMillis() + SESSION_LENGTH;
            values.putString("access_token", accessToken);
            values.putString("expires_in", String.valueOf(SESSION_LENGTH / 1000));
        }
        listener.onComplete(values);
    }

    /** Nothing is pending, since authorize() finishes at once. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    /** A local session needs no refreshing; returns true as no refresh failed to start. */
    public boolean extendAccessTokenIfNeeded(Context context, ServiceListener serviceListener) {
        return true;
    }

    /** Ends the session; returns "true" as the real logout call did. */
    public synchronized String logout(Context context) throws MalformedURLException, IOException {
        accessToken = null;
        accessExpires = 0;
        return "true";
    }

    /**
     * Answers a POST to a feed ("me/feed", ...) with {"id":"..."}, giving a locally made post id.
     * Throws IOException without a valid session, and FileNotFoundException for any other request.
     */
    public synchronized String request(String graphPath, Bundle parameters, String httpMethod)
            throws FileNotFoundException, MalformedURLException, IOException {
        // The real SDK sends the request anyway, just without a token, where this stub fails. The
        // parameters are ignored here, while the real SDK sends them with the request.
        if (!isSessionValid())
            throw new IOException("No valid Facebook session");
        if (!"POST".equals(httpMethod) || graphPath == null || !graphPath.endsWith("feed"))
            throw new FileNotFoundException(httpMethod + " " + graphPath + " is not supported offline");
        return "{\"id\":\"local_" + System.currentTimeMillis() + "_" + (++postCount) + "\"}";
    }

    /** Callbacks of authorize(). */
    public static interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    /** Callbacks of a token refresh; this stand-in never calls them. */
    public static interface ServiceListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(Error e);
    }
}
