/*
 * Shared static string values "AppStates", "Pause", "Destroy" and "Resume" for lifecycle states.
 */
package com.draverel.driver.api;

public class LifecycleStates {
    public static String appStates="AppStates";
    public static String pause="Pause";
    public static String destroy="Destroy";
    public static String resume="Resume";
}
