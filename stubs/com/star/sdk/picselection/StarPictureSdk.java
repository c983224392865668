/* Stand-in for the optional picture library (not served): its entry point. */
package com.star.sdk.picselection;

public class StarPictureSdk {
    public PictureSelectionManager getSdk() {
        return new PictureSelectionManager();
    }
}
