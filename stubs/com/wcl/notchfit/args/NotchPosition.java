/* Stand-in for the NotchFit library (not served): the side of the screen that holds the notch. */
package com.wcl.notchfit.args;

public enum NotchPosition {
    TOP, LEFT, RIGHT, BOTTOM
}
