/*
 * Holds shared integer constants; they are public static but not final, so any code can reassign
 * them.
 */
package com.draverel.driver.g.ride;

public class RideFlags {
    public static int FLAG_1 = 1;
    public static int FLAG_4_ALT = 4;
    public static int FLAG_4 = 4;
    public static int FLAG_2 = 2;
    public static int FLAG_8 = 8;
    public static int FLAG_16 = 16;
    public static int TIMEOUT_MS = 1000;
}
