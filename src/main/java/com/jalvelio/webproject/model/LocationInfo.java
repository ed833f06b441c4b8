package com.jalvelio.webproject.model;

/**
 * One location answer: isSuccess false means no fix, lat/lon are then unset.
 */
public final class LocationInfo {
    public boolean isSuccess;
    public double lat;
    public double lon;
}
