// Stand-in for Google Mobile Ads (not served here): the key for network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
