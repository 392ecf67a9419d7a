/*
 * Carries one dish's server values and the user's current choices for it as strings. Getters and
 * setters read and replace single fields. Callers parse any numbers they need, since nothing here
 * converts or checks them.
 */
package com.velvonia.activity.pojo;

/**
 * One dish (sub-menu item) of a restaurant's online-order menu, with what the user has chosen for
 * it: quantity, flavour and its extra price, and the promotion discount on it. All values are text,
 * as they come from the server and go into the cart maps.
 */
public class MenuItem {

    private String subMenuId;
    private String subMenu;
    private String image;
    private String price;
    private String description;
    private String flavour;
    private boolean isSelected;
    /**
     * Quantity as text, for example "2"; arithmetic on it needs parsing first, and
     * Integer.parseInt throws on an empty or non-numeric value.
     */
    private String count;
    /**
     * Extra price of the chosen flavour, kept apart from price and never added into it here.
     */
    private String extra_price;
    private String menuId;
    private String flavour_Id;
    private String flavour_Name;
    private String flavour_type;
    /**
     * Promotion discount on the dish as text; nothing here applies it to price.
     */
    private String discount_amt;

    /**
     * Fourteen values in a fixed order, thirteen of them strings, so passing two in swapped places
     * still compiles; match the declared order exactly.
     */
    public MenuItem(String subMenuId, String subMenu, String image, String price, String description,
                    String flavour, boolean isSelected, String count, String extra_price, String menuId,
                    String flavour_Id, String flavour_Name, String flavour_type, String discount_amt) {
        this.subMenuId = subMenuId;
        this.subMenu = subMenu;
        this.image = image;
        this.price = price;
        this.description = description;
        this.flavour = flavour;
        this.isSelected = isSelected;
        this.count = count;
        this.extra_price = extra_price;
        this.menuId = menuId;
        this.flavour_Id = flavour_Id;
        this.flavour_Name = flavour_Name;
        this.flavour_type = flavour_type;
        this.discount_amt = discount_amt;
    }

    public String getsubMenuId() {
        return subMenuId;
    }

    public String getsubMenu() {
        return subMenu;
    }

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Replaces the base price only; extra_price and discount_amt stay as they were.
     */
    public void setPrice(String price) {
        this.price = price;
    }

    /** "true" while the item still has flavours to choose from. */
    public String getflavour() {
        return flavour;
    }

    public void setflavour(String flavour) {
        this.flavour = flavour;
    }

    public void setIssSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getcount() {
        return count;
    }

    public void setcount(String count) {
        this.count = count;
    }

    public String getExtra_price() {
        return extra_price;
    }

    public void setExtra_price(String extra_price) {
        this.extra_price = extra_price;
    }

    public String getMenuId() {
        return menuId;
    }

    public String getFlavour_Id() {
        return flavour_Id;
    }

    /**
     * The flavour id, name and type are set one by one, so changing the chosen flavour means
     * updating each of them, plus extra_price, or they fall out of step.
     */
    public void setFlavour_Id(String flavour_Id) {
        this.flavour_Id = flavour_Id;
    }

    public String getFlavour_Name() {
        return flavour_Name;
    }

    public void setFlavour_Name(String flavour_Name) {
        this.flavour_Name = flavour_Name;
    }

    public String getFlavour_type() {
        return flavour_type;
    }

    public void setFlavour_type(String flavour_type) {
        this.flavour_type = flavour_type;
    }

    public String getDiscount_amt() {
        return discount_amt;
    }

    public void setDiscount_amt(String discount_amt) {
        this.discount_amt = discount_amt;
    }
}
