/*
 * Serializable holder for the media and data folder paths and the screen height and width; only
 * the two paths have getters, so the screen size can be set here but never read back through this
 * class.
 */
package it.paco.receipecost.applicationdata;

import java.io.Serializable;

/**
 * Paths and screen size stored by the splash screen for the main activity.
 */
public class MainActivityFlag implements Serializable {

    /**
     * Fixed at 1, so instances written earlier still deserialize as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String mediaPath;
    private String dataPath;
    private int screenHeight;
    private int screenWidth;

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public String getDataPath() {
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }
}
