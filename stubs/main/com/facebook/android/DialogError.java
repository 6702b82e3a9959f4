// Stand-in for the old Facebook Android SDK's com.facebook.android.DialogError: only the members
// this app uses.
package com.facebook.android;

/** An error in the sign-in dialog. The code and URL are not kept, as the app never reads them. */
public class DialogError extends Throwable {
    private static final long serialVersionUID = 1L;

    public DialogError(String message, int errorCode, String failingUrl) {
        super(message);
    }
}
