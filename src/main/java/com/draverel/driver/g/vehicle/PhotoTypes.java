/*
 * Holds eight lowercase string keys for left, right, front, back, engine, interior,
 * vehiclepictures and vehicleregistration, and nothing else.
 */
package com.draverel.driver.g.vehicle;

public class PhotoTypes {

    public static String LEFT = "left";
    public static String RIGHT = "right";
    public static String FRONT = "front";
    public static String BACK = "back";
    public static String ENGINE = "engine";
    public static String INTERIOR = "interior";
    public static String VEHICLE_PICTURES = "vehiclepictures";
    public static String VEHICLE_REGISTRATION = "vehicleregistration";


}
