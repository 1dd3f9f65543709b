/*
 * Captures ApiResponse<Any> as a Gson Type for parsing untyped replies.
 */
package com.draverel.driver.api2

import com.draverel.driver.api.model.ApiResponse
import com.google.gson.reflect.TypeToken

internal class ResponseTypeToken : TypeToken<ApiResponse<Any>>() {}
