// Stand-in for the Adjust SDK (ad attribution): com.adjust.sdk.LogLevel (the level the project sets).
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE
}
