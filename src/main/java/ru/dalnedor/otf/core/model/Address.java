/*
 * Address model mapped by Gson, with setters for every field. getFullName builds a one-line label
 * from street, building and flat.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Address {

    @Expose
    @SerializedName("id")
    private int id;

    /**
     * String fields start as '', so a key missing from the JSON leaves empty text rather than
     * null.
     */
    @Expose
    @SerializedName("street")
    private String street = "";

    /**
     * Called building in code but read and written under the JSON key house.
     */
    @Expose
    @SerializedName("house")
    private String building = "";

    @Expose
    @SerializedName("flat")
    private String flat = "";

    @Expose
    @SerializedName("entrance")
    private String entrance = "";

    @Expose
    @SerializedName("floor")
    private String floor = "";

    @Expose
    @SerializedName("intercom")
    private String intercom = "";

    @Expose
    @SerializedName("city")
    private String city = "";

    @Expose
    @SerializedName("metro")
    private String metro = "";

    @Expose
    @SerializedName("comment")
    private String comment = "";

    /**
     * selected carries no Gson annotations and changes only through setSelected.
     */
    private boolean selected;

    public Address() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getFlat() {
        return flat;
    }

    public void setFlat(String flat) {
        this.flat = flat;
    }

    public String getEntrance() {
        return entrance;
    }

    public void setEntrance(String entrance) {
        this.entrance = entrance;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getIntercom() {
        return intercom;
    }

    public void setIntercom(String intercom) {
        this.intercom = intercom;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getMetro() {
        return metro;
    }

    public void setMetro(String metro) {
        this.metro = metro;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getFullName() {
        // Street and building are always included. For example, street Lenina, building 5 and flat
        // 12 give 'Lenina, д. 5, кв. 12'.
        String fullName = street + ", д. " + building;
        // The flat part is dropped when flat is null or empty, so building 5 with no flat ends at
        // 'д. 5'.
        if (flat != null && !flat.isEmpty()) {
            fullName += ", кв. " + flat;
        }
        return fullName;
    }
}
