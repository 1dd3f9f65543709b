/*
 * Base for the app's fragments: it holds an optional title, exposes the hosting HomeActivity, and
 * routes view clicks through SafeClickListener.
 */
package com.draverel.driver.ui.fragments

import android.view.View
import androidx.fragment.app.Fragment
import com.draverel.driver.ui.activities.HomeActivity
import com.draverel.driver.utils.SafeClickListener

open class BaseFragment : Fragment() {

    var title: String? = null
        /**
         * The setter is renamed for the JVM so it doesn't clash with setTitle below, which has the
         * same signature.
         */
        @JvmName("setTitleValue") set

    fun setTitle(title: String?) {
        this.title = title
    }

    /**
     * The renamed getter avoids a clash with getHomeActivity. It is null when the fragment is
     * detached or hosted by another activity.
     */
    @get:JvmName("homeActivityValue")
    val homeActivity: HomeActivity?
        get() = activity as? HomeActivity

    fun getHomeActivity(): HomeActivity? = homeActivity

    private class SafeClickWrapper(private val onSafeClick: (View) -> Unit) : (View) -> Unit {
        override fun invoke(v: View) {
            onSafeClick(v)
        }
    }

    fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
        setOnClickListener(SafeClickListener(onSafeClick = SafeClickWrapper(onSafeClick)))
    }

    /**
     * This form takes the view as an argument instead of being an extension, and behaves the same.
     */
    @JvmName("setSafeOnClickListenerOn")
    fun setSafeOnClickListener(view: View, onSafeClick: (View) -> Unit) {
        view.setSafeOnClickListener(onSafeClick)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
