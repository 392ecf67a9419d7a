/*
 * Holds one map marker's data, set once through the constructor; only the image can be replaced
 * afterwards.
 */
package com.velvonia.activity.model;

/**
 * One restaurant marker of the results map: name ("name#id"), image, location and position.
 */
public class MapData {
    /**
     * Kept exactly as passed; nothing here separates the name from the id.
     */
    private String mOutletname;
    private String mOutletImage;
    private String mLocation;
    private double mLatitude;
    private double mLongitude;

    public MapData(String outletName, String outletImage, String location, double latitude, double longitude) {
        this.mOutletname = outletName;
        this.mOutletImage = outletImage;
        this.mLocation = location;
        this.mLatitude = latitude;
        this.mLongitude = longitude;
    }

    public String getmOutletname() {
        return mOutletname;
    }

    public String getmOutletImage() {
        return mOutletImage;
    }

    /**
     * The only setter, so the image can change while the name, place and coordinates stay fixed.
     */
    public void setmOutletImage(String outletImage) {
        this.mOutletImage = outletImage;
    }

    public String getmLocation() {
        return mLocation;
    }

    public double getmLatitude() {
        return mLatitude;
    }

    public double getmLongitude() {
        return mLongitude;
    }
}
