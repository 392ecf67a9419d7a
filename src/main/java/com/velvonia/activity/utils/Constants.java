/*
 * Names the external-storage folder and the image and video file prefixes; loading the class
 * creates that folder if it is missing.
 */
package com.velvonia.activity.utils;

import android.os.Environment;

import java.io.File;

public class Constants {
    public static final String FOLDER_PATH;
    public static final String FOLDER_NAME = "VELVONIAImage";
    public static final String IMG_PREFIX = "IMG_";
    public static final String VID_PREFIX = "VID_";

    static {
        FOLDER_PATH = Environment.getExternalStorageDirectory() + "/" + FOLDER_NAME;

        File folder = new File(FOLDER_PATH);

        if (!folder.exists())
            folder.mkdirs();
    }

}
