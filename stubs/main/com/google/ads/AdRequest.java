// Stand-in for the legacy AdMob SDK's com.google.ads.AdRequest: only the members this app calls.
package com.google.ads;

/** An ad request; it carries nothing, since AdView.loadAd ignores it. */
public class AdRequest {
}
