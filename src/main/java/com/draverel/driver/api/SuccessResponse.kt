package com.draverel.driver.api

/**
 * The T : Any bound keeps body non-null; message starts out null.
 */
class SuccessResponse<T : Any>(val code: Int, val body: T) : EmptyResult() {
    var message: String? = null

}
