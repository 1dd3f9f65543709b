/*
 * Hosts OtpFragment and builds its arguments from the bundle that LoginActivity.openOtpScreen puts
 * under "bundleData". navigateToHome leaves the sign-in flow for HomeActivity as a fresh task.
 */
package com.draverel.driver.ui.activities

import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.draverel.driver.BravoApplication
import com.draverel.driver.R
import com.draverel.driver.ui.fragments.OtpFragment
import com.draverel.driver.utils.AppConfig

class OTPActivity : BaseActivity() {

            override fun onCreate(savedInstanceState: Bundle?) {

                super.onCreate(savedInstanceState)

                setContentView(R.layout.activity_otp)

                val application = BravoApplication.getInstance()
                application?.currentActivity = this@OTPActivity
                showInitialFragment()
            }

    override fun onResume() {
        super.onResume()
    }

    fun replaceFragment(frag: Fragment) {

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // Replaces without adding to the back stack, so pressing back does not return to an
        // earlier fragment in this container.
        fragmentTransaction.replace(R.id.container, frag, "tag")
        fragmentTransaction.commit()

    }

fun showInitialFragment() {

    // Set status bar to white for OTP screen
    setStatusBarStyle(ContextCompat.getColor(this, R.color.white), true)

    val receivedBundle = intent.getBundleExtra("bundleData")
    val bundle = Bundle()
    // Without a received bundle the fragment gets an empty argument bundle.
    if (receivedBundle != null) {
        bundle.putInt("dataType", receivedBundle.getInt("dataType"))

        // dataType picks which serialized payload is copied: for 4, the object under
        // AppConfig.walletPostKey, and for any other value, the one under "registerPOST". A
        // missing dataType reads as 0 and takes the second branch.
        if (receivedBundle.getInt("dataType") == 4) {
            bundle.putSerializable(AppConfig.walletPostKey, receivedBundle.getSerializable(AppConfig.walletPostKey))
        } else {
            bundle.putSerializable("registerPOST", receivedBundle.getSerializable("registerPOST"))
        }
    }

    val fragment = OtpFragment.newInstance(bundle)
    replaceFragment(fragment)


}

fun navigateToHome() {
    val newIntent = Intent(applicationContext, HomeActivity::class.java)
    // Together with FLAG_ACTIVITY_NEW_TASK, clearing the task makes HomeActivity the only activity
    // in its new task. finishAffinity then also finishes this activity and those below it with the
    // same affinity.
    newIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK

    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

    newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)

    startActivity(newIntent)

    finishAffinity()
}

}
