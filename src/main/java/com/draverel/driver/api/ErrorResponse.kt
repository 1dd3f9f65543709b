/*
 * Holds an error result with a status code, the raw response body and a user-facing message. Each
 * constructor fills in the message from its input, then processErrorMessage replaces connection
 * failures and address-related text with generic retry wording.
 */
package com.draverel.driver.api

import com.draverel.driver.api.model.ApiResponse

class ErrorResponse : EmptyResult {
    val code: Int
    var message = ""
    var body: Any? = null

    // Runs before the constructor bodies while message is still empty; an empty
    // message matches the API address check, so the default is the generic retry text.
    init {
        replaceConnectionMessage()
    }

    /**
     * The body must be a String or an ApiResponse, or the cast throws; a null msg keeps the retry
     * text that init set.
     */
    constructor(code: Int, webResponse: Any) {
        this.code = code
        body = webResponse
        if (body is String) {
            message = body as String
        } else {
            val msg = (body as ApiResponse<*>).msg
            if (msg != null) {
                message = msg
            }
        }
        processErrorMessage()
    }

    constructor(code: Int, errorMessage: String) {
        this.code = code
        this.message = errorMessage
        processErrorMessage()
    }



    /**
     * Empty messages are skipped, so the second constructor given "" keeps an empty message
     * instead of the retry text.
     */
    fun processErrorMessage() {
        if(message.length > 0) {
            replaceConnectionMessage()
        }
    }

    /**
     * For example, "Failed to connect to host" becomes the connect text, and "api" is a substring
     * of the address, so it becomes the retry text.
     */
    private fun replaceConnectionMessage() {
        if (message.lowercase().contains("failed to connect")
            || message.lowercase().contains("unable to resolve")) {
            message = "Failed to connect Please try again later."
        } else if ("https://api.example".lowercase().contains(message)
            || message.lowercase().contains("https://api.example")) {
            message = "Please try again later."
        }
    }


}
