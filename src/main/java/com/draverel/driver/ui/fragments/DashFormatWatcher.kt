/*
 * Inserts a dash before the sixth and fourteenth characters as digits are typed, so 123456 becomes
 * 12345-6. It also drops a trailing dash at those lengths, so backspacing removes the dash
 * together with its digit.
 */
package com.draverel.driver.ui.fragments

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher

class DashFormatWatcher : TextWatcher {

  companion object {
    private const val separator = '-'
  }

  override fun afterTextChanged(s: Editable) {
    if (s.isNotEmpty() && (s.length == 6 || s.length == 14)) {
      val txt = s.get(s.length - 1)
      if (separator == txt)
        s.delete(s.length - 1, s.length)
    }
    if (s.isNotEmpty() && (s.length == 6 || s.length == 14) && Character.isDigit(s[s.length - 1])) {
      val splitNum = TextUtils.split(s.toString(), separator.toString()).size
      // The insert re-runs afterTextChanged at length 7 or 15, which matches neither check.
      if (splitNum <= 3)
        s.insert(s.length - 1, separator.toString())
    }
  }

  override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
  }

  override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
  }
}
