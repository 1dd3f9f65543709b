package com.draverel.driver.api

/**
 * The non-null Any type keeps body non-null; message starts out null.
 */
class SuccessResponse(val code: Int, val body: Any) : EmptyResult() {
    var message: String? = null

}
