// Stand-in for the old Facebook Android SDK's com.facebook.android.FacebookError: only the members
// this app uses.
package com.facebook.android;

/** An error reported by Facebook. */
public class FacebookError extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public FacebookError(String message) {
        super(message);
    }
}
