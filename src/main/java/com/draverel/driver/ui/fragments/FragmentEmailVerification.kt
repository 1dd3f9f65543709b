/*
 * Collects an email address, sends it in a PinRequest under request code 46, and on success opens
 * OTPActivity with that request in a bundle. The type passed to newInstance decides whether the
 * field starts with the saved session email or empty. onViewCreated clears the shared toolbar
 * title, prefills the field and wires the submit button. A valid email is set on the shared
 * registerRequest and dispatched with this fragment as callback. onResume pops the fragment off
 * the back stack whenever it resumes while the "verify" preference is true.
 */
package com.draverel.driver.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.draverel.driver.SharedPrefs as AppSession
import com.draverel.driver.BravoApplication
import com.draverel.driver.R
import com.draverel.driver.ResourceIds
import com.draverel.driver.api2.ApiController
import com.draverel.driver.api2.RideCallback
import com.draverel.driver.api.ErrorResponse
import com.draverel.driver.api.SuccessResponse
import com.draverel.driver.user.UserSession as DriverAuth
import com.draverel.driver.onboarding.PinRequest
import com.draverel.driver.ui.activities.OTPActivity
import com.draverel.driver.utils.CommonUtils
import com.draverel.driver.utils.ProgressUtils
import com.draverel.driver.utils.SnackbarUtils

class FragmentEmailVerification : BaseFragment(), RideCallback {
  /**
   * Stays null when there are no arguments, and is otherwise set from the "emailCode" argument in
   * onCreate.
   */
  private var fragmentType: Int? = null
  private val bundleKey = "emailCode"
  /**
   * Created once in init and reused: submit sets its email, and the success callback sets it again
   * before serializing it into the bundle.
   */
  val registerRequest: PinRequest

  fun prefillEmail() {
    // Only type 1 starts empty, while null or any other value, such as 0 or 2, loads the session
    // email.
    if (fragmentType == null || fragmentType != 1) {
      val etEmail = view?.findViewById<EditText>(ResourceIds.etEmail)
      etEmail?.setText(DriverAuth.loadSession().userInfo.email)
    } else {
      val etEmail = view?.findViewById<EditText>(ResourceIds.etEmail)
      etEmail?.setText("")
    }
  }

  fun openOtpActivity(bundle: Bundle?) {
    val application = BravoApplication.getApplicationInstance()
    // The bundle is nested as a single extra under "bundleData" instead of being spread into the
    // intent's own extras.
    val intent = Intent(application?.currentActivity, OTPActivity::class.java)
    intent.putExtra("bundleData", bundle)
    startActivity(intent)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val args = arguments
    if (args != null) {
      // getInt returns 0 when the key is absent, which leads prefillEmail to use the session
      // email.
      fragmentType = args.getInt(bundleKey)
    }
  }

  override fun onCreateView(
      inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_email_verification, container, false)
  }

  override fun onResume() {
    super.onResume()
    // With a default of false, the fragment stays when the flag was never written.
    if (AppSession.getBooleanWithDefault("verify", false)) {
      homeActivity?.supportFragmentManager?.popBackStack()
    }
  }

  override fun onViewCreated(
      view: View,
      savedInstanceState: Bundle?
  ) {
    super.onViewCreated(view, savedInstanceState)

    (homeActivity!!.findViewById<Toolbar>(ResourceIds.toolbar_other)
        .findViewById<View>(ResourceIds.tvToolbarTitle) as TextView?)?.text = ""
    (homeActivity!!.findViewById<Toolbar>(ResourceIds.toolbar_other)
        .findViewById<View>(ResourceIds.tvToolbarTitle) as TextView?)?.visibility = View.GONE
    prefillEmail()
    val btnSubmit = requireView().findViewById<Button>(ResourceIds.btnSubmit)
    if (btnSubmit != null) {
      btnSubmit.setSafeOnClickListener {
        // When validation fails, the field shows an error and takes focus, and nothing is sent.
        if (!CommonUtils.isValidEmail(
                requireView().findViewById<EditText>(ResourceIds.etEmail).text.toString()
            )
        ) {
          requireView().findViewById<EditText>(ResourceIds.etEmail).error = resources
              .getString(R.string.email_validation_error)
          requireView().findViewById<EditText>(ResourceIds.etEmail).requestFocus()
        } else {
          registerRequest.setEmail(requireView().findViewById<EditText>(ResourceIds.etEmail).text.toString())
          ProgressUtils.show(activity)
          context?.let {
            ApiController.getInstanceWithDialog(it)
                ?.dispatchRequest(null, registerRequest, 46, this@FragmentEmailVerification)
          }
        }
      }
    }
  }

  override fun onDriverUpdate(event: SuccessResponse) {
    ProgressUtils.hide()
    val code = event.code.toInt()
    if (code == 46) {
      val bundle = Bundle()
      // The email is read again from the field when the reply arrives, so text edited while the
      // request was pending is what goes into the bundle.
      registerRequest.setEmail(view?.findViewById<EditText>(ResourceIds.etEmail)?.text.toString())
      bundle.putSerializable("registerPOST", registerRequest)
      bundle.putInt("dataType", 3)
      openOtpActivity(bundle)
    }
  }

  override fun onRideEvent(event: ErrorResponse) {
    ProgressUtils.hide()
    val code = event.code.toInt()
    val message = event.message
    if (code == 46) {
      SnackbarUtils.show(
          activity, view?.findViewById<Button>(ResourceIds.btnSubmit),
          message, "close", false
      )
    }
  }

  companion object {
    fun newInstance(type: Int): FragmentEmailVerification {
      val fragment = FragmentEmailVerification()
      // The title is null if the application instance is not available.
      fragment.setTitle(BravoApplication.getApplicationInstance()?.getString(R.string.enter_email_ver))
      val bundle = Bundle()
      // Stored under the same key that onCreate reads back.
      bundle.putInt(fragment.bundleKey, type)
      fragment.arguments = bundle
      return fragment
    }
  }

  init {
    registerRequest = PinRequest()
  }
}
