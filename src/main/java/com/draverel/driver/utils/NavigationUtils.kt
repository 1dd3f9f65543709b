/*
 * Stateless helpers. The phone checks take the number as typed, without the country code.
 * detectNetwork also shows or hides the operator row beside the field. The date helpers use the
 * device's time zone.
 */
package com.draverel.driver.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Keyboard, phone number and date helpers shared by the screens.
 */
object NavigationUtils {

    fun hideKeyboard(context: Context?, view: View?) {
        val manager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        manager?.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    /**
     * A mobile number without its leading 0: ten digits, e.g. "3012345678".
     */
    fun isValidPhone(phone: String): Boolean {
        // Exactly ten digits and nothing else, so "03012345678", with eleven digits, and
        // "+923012345678" both fail.
        return phone.matches(Regex("\\d{10}"))
    }

    /**
     * Only Pakistan (calling code 92) is known: its mobile numbers start with 3.
     */
    fun isValidForRegion(activity: Activity?, callingCode: String, phone: String): Boolean {
        // Any other calling code passes; e.g. "92" with "4012345678" fails.
        return callingCode != "92" || phone.startsWith("3")
    }

    /**
     * Picks the operator from the number's prefix (30x/32x Jazz, 31x Zong, 33x Ufone, 34x Telenor,
     * 355 SCO), shows its icon beside the field and returns its name; an unknown prefix hides
     * the row and returns "".
     */
    fun detectNetwork(layout: LinearLayout?, line: TextView?, flag: AppCompatImageView?, text: CharSequence): String {
        val digits = CommonUtils.stripFormatting(text.toString())
        val name = when {
            // e.g. "3451234567" gives Telenor; "3501234567" matches nothing and returns "".
            digits.startsWith("355") -> "SCO"
            digits.startsWith("30") || digits.startsWith("32") -> "Jazz"
            digits.startsWith("31") -> "Zong"
            digits.startsWith("33") -> "Ufone"
            digits.startsWith("34") -> "Telenor"
            else -> ""
        }
        // The operator is looked up by that name in CommonUtils' list, and its code is used as the
        // drawable id; a name missing from the list hides the row even if a prefix matched.
        val operator = CommonUtils.getCellularOperators().firstOrNull { it.name == name }
        if (operator != null) {
            flag?.setImageResource(operator.code)
            layout?.visibility = View.VISIBLE
            line?.visibility = View.VISIBLE
        } else {
            layout?.visibility = View.GONE
            line?.visibility = View.GONE
        }
        return name
    }

    fun dateBefore(days: Int): Date {
        val calendar = Calendar.getInstance()
        // Calendar.add carries across month and year ends, and the time of day stays that of now.
        calendar.add(Calendar.DAY_OF_YEAR, -days)
        return calendar.time
    }

    fun dateAfter(days: Int): Date {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DAY_OF_YEAR, days)
        return calendar.time
    }

    /**
     * The server's ISO time (UTC), e.g. "2024-05-01T09:30:00.000Z", as "01 May 2024, 02:30 PM" in
     * local time; text in another form is returned as it is.
     */
    fun formatDate(date: String?): String {
        if (date == null) return ""
        // Parses only up to the seconds, so trailing milliseconds and "Z" are ignored; text that
        // does not start in this form throws and is returned unchanged below.
        val iso = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        iso.timeZone = TimeZone.getTimeZone("UTC")
        return try {
            // The output format has no zone set, so it uses the device's zone and shows the UTC
            // time as local time.
            SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US).format(iso.parse(date)!!)
        } catch (e: Exception) {
            date
        }
    }

    fun formatAmount(amount: Double?): String? {
        // Two decimals with a dot, e.g. 12.5 gives "12.50"; null stays null.
        return amount?.let { String.format(Locale.US, "%.2f", it) }
    }

    /**
     * The file's size in megabytes with two decimals, e.g. "0.35".
     */
    fun formatSize(file: File): String {
        // e.g. 2621440 bytes gives "2.50", with 1048576 bytes to a megabyte.
        return String.format(Locale.US, "%.2f", file.length() / (1024.0 * 1024.0))
    }
}
