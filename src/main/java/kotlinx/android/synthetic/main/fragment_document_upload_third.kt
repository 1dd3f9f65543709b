// Stands in for the synthetic view properties that the Kotlin Android Extensions compiler plugin
// (no longer available) generated for layout fragment_document_upload_third; used by
// DocumentUploadFragment.
package kotlinx.android.synthetic.main.fragment_document_upload_third

import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.draverel.driver.R
import kotlinx.android.synthetic.main.SyntheticViews

/**
 * etExpiryDate is typed TextView while etCardNumber is EditText, so only etCardNumber gives
 * callers EditText's members.
 */
val Fragment.etExpiryDate get() = SyntheticViews.find<TextView>(this, R.id.etExpiryDate)
val Fragment.etCardNumber get() = SyntheticViews.find<EditText>(this, R.id.etCardNumber)
/**
 * ivFront and ivBack must be ImageViews or subclasses in the layout, or reading them fails at the
 * caller with ClassCastException.
 */
val Fragment.ivFront get() = SyntheticViews.find<ImageView>(this, R.id.ivFront)
val Fragment.ivBack get() = SyntheticViews.find<ImageView>(this, R.id.ivBack)
val Fragment.btnUpload get() = SyntheticViews.find<Button>(this, R.id.btnUpload)
