// Stands in for the synthetic view properties that the Kotlin Android Extensions compiler plugin
// (no longer available) generated for layout fragment_withdraw; used by WithdrawFragment.
package kotlinx.android.synthetic.main.fragment_withdraw

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.draverel.driver.R
import kotlinx.android.synthetic.main.SyntheticViews

val Fragment.rv_methods get() = SyntheticViews.find<RecyclerView>(this, R.id.rv_methods)
/**
 * btnSubmit is typed View, so any widget class under that id passes the cast, and callers get only
 * View's members such as click listeners and visibility.
 */
val Fragment.btnSubmit get() = SyntheticViews.find<View>(this, R.id.btnSubmit)
