/*
 * Static holder that passes the saved picture's path between activities.
 */
package com.EvraRio.enjoyfunapps.jokarmaskcameraapps;

public class Savingdata {
    /** The last saved picture, set by MaskActivity.savePhoto. */
    public static String savePath;
}
