/*
 * Pairs a name with an integer code, both read-only after construction.
 */
package com.draverel.driver.api

class NamedCode(val name: String, val code: Int)
