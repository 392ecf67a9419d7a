/*
 * Holds one search result's values as passed to the constructor, with the picked flag as its one
 * changeable field, flipped through setIsSelected.
 */
package com.velvonia.activity.model;

/**
 * One restaurant found by name in AddRestaurant, with whether the user has picked it.
 */
public class RestaurantData {

    private String name;
    private String location;
    private String id;
    private String image;
    private String ratings;
    private boolean isSelected;

    /**
     * Five strings come in a row, so values passed in swapped places still compile; keep the
     * declared order.
     */
    public RestaurantData(String name, String location, String id, String image, String ratings, boolean isSelected) {
        this.name = name;
        this.location = location;
        this.id = id;
        this.image = image;
        this.ratings = ratings;
        this.isSelected = isSelected;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    /**
     * Reports the flag last given to the constructor or to setIsSelected.
     */
    public boolean isIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
