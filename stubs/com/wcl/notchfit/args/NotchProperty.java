/* Stand-in for the NotchFit library (not served): the notch found on the window. */
package com.wcl.notchfit.args;

public class NotchProperty {
    private final boolean notchEnable;
    private final int notchHeight;
    private final int notchWidth;
    private final NotchPosition notchPosition;

    public NotchProperty(boolean notchEnable, int notchHeight, int notchWidth, NotchPosition notchPosition) {
        this.notchEnable = notchEnable;
        this.notchHeight = notchHeight;
        this.notchWidth = notchWidth;
        this.notchPosition = notchPosition;
    }

    public boolean isNotchEnable() { return notchEnable; }

    public int getNotchHeight() { return notchHeight; }

    public int getNotchWidth() { return notchWidth; }

    public NotchPosition getNotchPosition() { return notchPosition; }
}
