/*
 * Shows the signed-in driver's profile header and a list of rows, each of which opens another
 * screen through the home activity. `loadUserProfile` fills the header from the stored session. It
 * runs from both `onViewCreated` and `onResume`, so the first display loads it twice and coming
 * back to this screen refreshes it. The picture is chosen in a fixed order: first
 * `AppConfig.pendingUri`, then the remote `picUrl`, then the session's bundled image resource.
 */
package com.draverel.driver.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.draverel.driver.BravoApplication
import com.draverel.driver.R
import com.draverel.driver.ResourceIds
import com.draverel.driver.user.UserSession as DriverAuth
import com.draverel.driver.utils.AppConfig
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView

class SettingsFragment : BaseFragment() {

    companion object {
        /**
         * The title is read through the application instance, so it is null whenever
         * `BravoApplication.instance` is null. The arguments bundle stays empty.
         */
        fun newInstance(): SettingsFragment {
            val fragment = SettingsFragment()
            val myTitle = BravoApplication.instance?.getString(R.string.setting_title)
            fragment.setTitle(myTitle)
            val args = Bundle()
            fragment.setArguments(args)
            return fragment
        }
    }

    /**
     * Does nothing when the session has no user info. `requireView()` throws when no view exists,
     * so this must only run between `onViewCreated` and `onDestroyView`.
     */
    private fun loadUserProfile() {
        val driverAuth = DriverAuth.loadSession()
        driverAuth.getUserInfo()?.let { userProfileData ->
            requireView().findViewById<CircleImageView>(ResourceIds.profileImage)?.let { profileImage ->
                if (AppConfig.pendingUri != null){
                    profileImage.setImageURI(AppConfig.pendingUri)
                }
                else{
                    // Picasso shows the placeholder while loading and scales the result to 200x200
                    // to match the fallback branch.
                    if (userProfileData.picUrl != null) {
                        Picasso.get()
                            .load(userProfileData.picUrl)
                            .placeholder(R.drawable.no_profile_image)
                            .resize(200, 200)
                            .into(profileImage)
                    } else {
                        // With no remote URL, the session is loaded again to get its bundled
                        // profile image resource.
                        Picasso.get()
                            .load(
                                DriverAuth.loadSession().profileImageResource
                            )
                            .resize(200, 200)
                            .into(profileImage)
                    }

                }


            }
            // Each name part has only its first character capitalized. For example, "jane" and
            // "doe" become "Jane Doe".
            requireView().findViewById<TextView>(ResourceIds.tv_name).text = userProfileData.firstName.capitalize() + " " + userProfileData.lastName.capitalize()
            requireView().findViewById<TextView>(ResourceIds.tv_email).text = userProfileData.email

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    /**
     * Reloading here makes edits made in other screens, such as the account screen, appear after
     * navigating back.
     */
    override fun onResume() {
        super.onResume()
        loadUserProfile()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadUserProfile()

        // Each row's click goes through `getHomeActivity()`, so a click does nothing when that
        // returns null.
        requireView().findViewById<LinearLayout>(ResourceIds.accountLayout).apply {

            setSafeOnClickListener { getHomeActivity()?.showFragment(AccountFragment.newInstance(), false) }
        }

        requireView().findViewById<LinearLayout>(ResourceIds.layoutVehicle).apply {

            setSafeOnClickListener {
                getHomeActivity()?.showFragment(VehicleManagementFragment.newInstance(), false)
            }
        }

        requireView().findViewById<LinearLayout>(ResourceIds.layoutDocument).apply {

            setSafeOnClickListener {
                getHomeActivity()?.showFragment(DocumentManagementFragment.create(), false)
            }
        }

        requireView().findViewById<LinearLayout>(ResourceIds.notificationLayout).apply {

            setSafeOnClickListener {
                getHomeActivity()?.showFragment(NotificationFragment.newInstance(), false)

            }
        }

        requireView().findViewById<LinearLayout>(ResourceIds.termsAndPolicy).apply {

            setSafeOnClickListener {
                // The link comes from the `privacyPolicyUrl` resource. The `!!` on the title
                // throws if the application instance is null at click time.
                val url = getString(R.string.privacyPolicyUrl)
                getHomeActivity()?.showFragment(
                    InAppBrowserFragment.newInstance(url, BravoApplication.instance?.getString(R.string.termcondtion)!!),
                    false
                )

            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()

    }

}
