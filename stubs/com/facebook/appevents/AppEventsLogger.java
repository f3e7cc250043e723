// Stand-in for the Facebook Android SDK: com.facebook.appevents.AppEventsLogger (only held as a
// field type by the project; nothing is logged).
package com.facebook.appevents;

public class AppEventsLogger {
    private AppEventsLogger() {
    }
}
