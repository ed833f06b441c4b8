/*
 * Holds a location's coordinates and address parts. There are no setters, so the values come from
 * JSON deserialization that writes the fields directly, and the getters expose them.
 */
package com.jalvelio.webproject.model;

/**
 * A location with its address, read from JSON; the field names are the keys the page gets.
 */
public final class LocInfo {
    /**
     * When a JSON key is missing, the coordinates stay 0.0 and the text fields stay null.
     */
    private double latitude;
    private double longitude;
    private String province;
    private String city;
    private String district;
    private String address;
    private String poiName;
    private String street;
    private String streetNum;
    private String aoiName;
    private String description;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }

    public String getPoiName() {
        return poiName;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNum() {
        return streetNum;
    }

    public String getAoiName() {
        return aoiName;
    }

    public String getDescription() {
        return description;
    }
}
