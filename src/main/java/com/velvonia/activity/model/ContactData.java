package com.velvonia.activity.model;

/**
 * One choice of a filter list (a cuisine or a feature) by name and id, and whether it is ticked.
 */
public class ContactData {
    private String mName;
    private String mId;
    private boolean mIsSelected;

    public ContactData(String name, String id, boolean isSelected) {
        this.mName = name;
        this.mId = id;
        this.mIsSelected = isSelected;
    }

    public String getName() {
        return mName;
    }

    public String getId() {
        return mId;
    }

    public boolean isIsSelected() {
        return mIsSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.mIsSelected = isSelected;
    }
}
