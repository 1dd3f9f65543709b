/*
 * Declares no members, so an instance carries no data at all.
 */
package com.draverel.driver.api;

public class EmptyResult {

}
