// Stand-in for the Google Analytics tracker (com.google.android.gms.analytics), which can't be had
// here: it sends no hit anywhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}
