// Stands in for the synthetic view properties that the Kotlin Android Extensions compiler plugin
// (no longer available) generated for layout activity_accounts_update; used by
// AccountUpdateActivity.
package kotlinx.android.synthetic.main.activity_accounts_update

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import com.draverel.driver.R
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Each property calls findViewById on every read, so it searches the activity's current content
 * view anew and gives null when the id is not there; the type argument is the class the view must
 * have, or a subclass of it.
 */
val Activity.profileImg get() = findViewById<CircleImageView>(R.id.profileImg)
val Activity.tv_edit_photo get() = findViewById<TextView>(R.id.tv_edit_photo)
val Activity.et_first_name get() = findViewById<EditText>(R.id.et_first_name)
val Activity.et_last_name get() = findViewById<EditText>(R.id.et_last_name)
val Activity.et_phone_number get() = findViewById<EditText>(R.id.et_phone_number)
val Activity.et_email get() = findViewById<EditText>(R.id.et_email)
/**
 * tv_gender, tv_dob and tv_city are typed TextView, so either a TextView or an EditText under
 * these ids passes.
 */
val Activity.tv_gender get() = findViewById<TextView>(R.id.tv_gender)
val Activity.tv_dob get() = findViewById<TextView>(R.id.tv_dob)
val Activity.tv_city get() = findViewById<TextView>(R.id.tv_city)
val Activity.tv_cancel get() = findViewById<TextView>(R.id.tv_cancel)
val Activity.tv_update get() = findViewById<TextView>(R.id.tv_update)
