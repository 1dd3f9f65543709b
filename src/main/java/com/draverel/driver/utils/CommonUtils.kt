/*
 * Stateless helpers reached through the companion object: they turn an API payload into a model,
 * read the SIM country, build fixed NamedCode lists, check email shape, find a running service and
 * format text and numbers. Each call builds its own list or pattern, so nothing is shared between
 * calls.
 */
package com.draverel.driver.utils

import android.app.ActivityManager
import android.content.Context
import android.telephony.TelephonyManager
import android.util.Log
import com.draverel.driver.R
import com.draverel.driver.api.NamedCode
import com.draverel.driver.api.model.ApiResponse
import com.google.gson.Gson
import java.util.regex.Pattern

class CommonUtils {

    companion object {

        /**
         * Writes data back to JSON and parses that JSON as classType, turning the loosely typed
         * payload into the requested model; a null data becomes JSON null, and Gson returns null.
         */
        fun <T> deserialize(objectData: ApiResponse<*>, classType: Class<T>): T {
            val gson = Gson()
            val json = gson.toJson(objectData.data)
            return gson.fromJson(json, classType)
        }

        /**
         * Returns an empty string when the telephony service or its SIM country is unavailable.
         */
        fun getSimCountryCode(context: Context): String {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            val simCountryISO = telephonyManager?.simCountryIso
            return simCountryISO ?: ""
        }

        fun getCountryList() : List<NamedCode> {
            val countryList = ArrayList<NamedCode>()
            countryList.add(NamedCode("PK", R.drawable.pk))
            return countryList
        }

        fun getCellularOperators() : List<NamedCode> {
            val cellularOperators = ArrayList<NamedCode>()
            cellularOperators.add(NamedCode("Jazz", R.drawable.jazz_cellular))
            cellularOperators.add(NamedCode("Telenor", R.drawable.telenor_cellular))
            cellularOperators.add(NamedCode("Ufone", R.drawable.ufone_cellular))
            cellularOperators.add(NamedCode("Zong", R.drawable.zong_cellular))
            cellularOperators.add(NamedCode("SCO", R.drawable.sco_cellular))
            return cellularOperators
        }

        fun isValidEmail(email: String): Boolean {
            val pattern = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" + "\\@" + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(" + "\\." + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+")
            val matcher = pattern.matcher(email)
            return matcher.matches()
        }

        /**
         * Compares fully qualified class names against every service that ActivityManager reports,
         * and logs the outcome.
         */
        fun isServiceRunning(serviceClass: Class<*>, context: Context): Boolean {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.name == service.service.className) {
                    Log.i("isMyServiceRunning?", "true")
                    return true
                }
            }
            Log.i("isMyServiceRunning?", "false")
            return false
        }

        /**
         * Removes brackets, hyphens and spaces, so "(12) 345-678" becomes "12345678".
         */
        fun stripFormatting(unformatedText: String) : String {
            return unformatedText.replace("(", "").replace(")", "").replace("-", "").replace(" ", "")
        }

        /**
         * Prefixes a zero to values up to 9: 7 gives "07", 0 gives "00" and 12 gives "12".
         */
        fun padTwoDigits(i: Int): String {
            return if (i > 9) {
                "$i"
            } else "0$i"
        }

    }
}
