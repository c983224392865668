/* Stand-in for the NotchFit library (not served): how the screen treats the notch area. */
package com.wcl.notchfit.args;

public enum NotchScreenType {
    TRANSLUCENT, FULL_SCREEN, CUSTOM
}
