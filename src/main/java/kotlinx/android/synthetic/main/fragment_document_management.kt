// Stands in for the synthetic view properties that the Kotlin Android Extensions compiler plugin
// (no longer available) generated for layout fragment_document_management; used by
// DocumentManagementFragment.
package kotlinx.android.synthetic.main.fragment_document_management

import android.widget.Button
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import com.draverel.driver.R
import kotlinx.android.synthetic.main.SyntheticViews

/**
 * Every read runs SyntheticViews.find again and walks the view tree; a caller using one view many
 * times can hold it in a local, but a local taken before the view is destroyed keeps pointing at
 * the old view.
 */
val Fragment.scroll_documents get() = SyntheticViews.find<NestedScrollView>(this, R.id.scroll_documents)
val Fragment.tv_reload get() = SyntheticViews.find<TextView>(this, R.id.tv_reload)
/**
 * idcardImgFront, idcardImgBack, licenseImg and bt_licenseImg_back are typed Button, so the layout
 * must put a Button or a subclass under each of these ids.
 */
val Fragment.idcardImgFront get() = SyntheticViews.find<Button>(this, R.id.idcardImgFront)
val Fragment.idcardImgBack get() = SyntheticViews.find<Button>(this, R.id.idcardImgBack)
val Fragment.licenseImg get() = SyntheticViews.find<Button>(this, R.id.licenseImg)
val Fragment.bt_licenseImg_back get() = SyntheticViews.find<Button>(this, R.id.bt_licenseImg_back)
val Fragment.tv_police_status get() = SyntheticViews.find<TextView>(this, R.id.tv_police_status)
val Fragment.tv_police_feedback get() = SyntheticViews.find<TextView>(this, R.id.tv_police_feedback)
val Fragment.tv_id_status get() = SyntheticViews.find<TextView>(this, R.id.tv_id_status)
val Fragment.tv_id_feedback get() = SyntheticViews.find<TextView>(this, R.id.tv_id_feedback)
val Fragment.tv_license_status get() = SyntheticViews.find<TextView>(this, R.id.tv_license_status)
val Fragment.tv_license_feedback get() = SyntheticViews.find<TextView>(this, R.id.tv_license_feedback)
