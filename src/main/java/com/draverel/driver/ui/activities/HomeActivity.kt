/*
 * Hosts the driver's main screen: a navigation drawer, two toolbars and one fragment container,
 * where the top fragment decides the title, which app bar shows and whether the drawer is locked.
 * onCreate installs the home RideFragment, the drawer toggle and its header, then dispatches
 * request 25. onResume checks location permission and dispatches request 43 or 26. Results return
 * through the RideCallback methods onDriverUpdate and onRideEvent, which update the header stats
 * or hand rides to the home fragment. The pause, stop and destroy callbacks each start or stop the
 * location service depending on whether a current ride exists or the driver is marked available.
 */
package com.draverel.driver.ui.activities

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.draverel.driver.BravoApplication
import com.draverel.driver.R
import com.draverel.driver.SharedPrefs
import com.draverel.driver.api.ActivityResult
import com.draverel.driver.api.DriverProfile
import com.draverel.driver.api.ErrorResponse
import com.draverel.driver.api.RideHistory
import com.draverel.driver.api.ResponseWrapper
import com.draverel.driver.api.SuccessResponse
import com.draverel.driver.api.model.ApiResponse
import com.draverel.driver.user.UserSession
import com.draverel.driver.g.ride.Ride
import com.draverel.driver.g.ride.RideEvent
import com.draverel.driver.api2.ApiController
import com.draverel.driver.api2.RideCallback
import com.draverel.driver.database.RealmManager
import com.draverel.driver.dialog.DialogBuilder
import com.draverel.driver.addbank.RatingDialog
import com.draverel.driver.ui.fragments.InAppBrowserFragment
import com.draverel.driver.ui.fragments.ReferralFragment
import com.draverel.driver.ui.fragments.ReportsFragment
import com.draverel.driver.ui.fragments.RideFragment
import com.draverel.driver.ui.fragments.SettingsFragment
import com.draverel.driver.ui.fragments.SupportFragment
import com.draverel.driver.ui.fragments.VehicleManagementFragment
import com.draverel.driver.ui.fragments.WalletFragment
import com.draverel.driver.ui.fragments.HistoryFragment
import com.draverel.driver.ui.fragments.BaseFragment
import com.draverel.driver.utils.AppConfig
import com.draverel.driver.utils.CommonUtils
import com.draverel.driver.utils.MessageHelper
import com.draverel.driver.utils.NavigationUtils
import com.draverel.driver.utils.ProgressUtils
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.iid.FirebaseInstanceId
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator

import de.hdodenhof.circleimageview.CircleImageView

import io.realm.Realm

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener,RideCallback {
    /**
     * Title of the screen last committed by replaceFragment. showFragment compares it with the new
     * fragment's title and does nothing on a match. updateToolbarForTop resets it to empty so that
     * the next showFragment always goes ahead.
     */
    private var currentTitle : String = ""
    /**
     * Session snapshot, reloaded in onCreate and again in every onResume. It seeds the Crashlytics
     * keys and the availability switch.
     */
    private var driverAuth: UserSession? = null
    /**
     * Holds a fragment requested while the activity was not resumed. onPostResume commits it;
     * hasPendingFragment says whether one is waiting.
     */
    private var pendingFragment: BaseFragment? = null
    private var profileImage: CircleImageView? = null
    /**
     * True from the requestPermissions call in checkPermissions until onRequestPermissionsResult.
     * While it is true, onResume clears the ride instead of checking again, because a permission
     * dialog can pause and resume the activity.
     */
    private var requestingPermissions = false
    /**
     * Set in onPostResume and cleared in onPause. showFragment commits only while this is true,
     * since a transaction committed after state is saved throws.
     */
    private var isResumed = false
    private var hasPendingFragment = false
    /**
     * Milliseconds to wait after closeDrawer before acting on a drawer choice, so the fragment
     * change starts once the drawer has closed.
     */
    private val DRAWER_CLOSE_DELAY = 310
    /**
     * The RideFragment held under the back-stack name and tag "Home". It is bound only in
     * showHomeFragment and stays null until then, which is why every use goes through a safe call.
     */
    private var homeFragment: RideFragment? = null
    /**
     * Request code matched in onRequestPermissionsResult; results for other codes are passed to
     * super.
     */
    private val REQUEST_CODE_LOCATION_PERMISSION = 11
    /**
     * Starts true. markPermissionsHandled clears it, and any denied location permission sets it
     * again, which sends checkLocationPermission into its re-request branch.
     */
    private var permissionCheckNeeded = true
    /**
     * Stores the platform answer for the first denied permission. The field shares its name with
     * the Activity method; a call with parentheses, as at 764, resolves to the method.
     */
    private var shouldShowRequestPermissionRationale = false
    /**
     * Guards the availability switch listener. While false, a user toggle is reverted and
     * forwarded to the home fragment. While true, the switch is forced back to the session's
     * stored availability.
     */
    private var isSwitchSuppressed = false

    /**
     * Reads the global instance count for this configuration once, then calls close on the
     * instance from RealmManager that many times. With a count of 0, nothing is closed.
     */
    private fun closeRealms() {
        val realm: Realm = RealmManager.getRealm()
        if (Realm.getGlobalInstanceCount(realm.configuration) > 0) {
            val instanceCount = Realm.getGlobalInstanceCount(realm.configuration)
            for (i in 0 until instanceCount) {
                realm.close()
            }
        }
    }

    /**
     * Writes the title to both toolbars and to currentTitle before the transaction, so the title
     * matches the committed screen. commit is asynchronous, so the fragment appears only after the
     * current main-thread work finishes.
     */
    private fun replaceFragment(fragment: BaseFragment) {
        val title = fragment.title
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val tvTitle = toolbar.findViewById<TextView>(R.id.tvTitle)
        tvTitle.setText(title ?: "")
        val toolbarOther = findViewById<Toolbar>(R.id.toolbar_other)
        val titleTxt = toolbarOther.findViewById<TextView>(R.id.titleTxt)
        titleTxt.setText(title ?: "")
        currentTitle = title ?: ""

        val transaction =
            supportFragmentManager.beginTransaction()
        transaction.replace(
            R.id.containerFrame,
            fragment,
            fragment.javaClass.simpleName
        )
        // Each screen gets its own back-stack entry, so the entry count follows screen depth. The
        // home entry alone gives 1, which onBackPressed takes as the signal to finish.
        transaction.addToBackStack(fragment.getTag())
        transaction.commit()
    }

    /**
     * Asks for confirmation before logging out. The positive button hands off to the application's
     * showMessageOrLogout with AppConfig.noInternetMessage; the negative button only dismisses.
     */
    private fun confirmLogout() {
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle(resources.getString(R.string.logout_alert_title))
        alertDialogBuilder.setMessage(resources.getString(R.string.logout_body_desc))
        alertDialogBuilder.setPositiveButton(
            resources.getString(R.string.yes)
        ) { dialog, which -> BravoApplication.getApplicationOrNull()?.showMessageOrLogout(AppConfig.noInternetMessage) }
        alertDialogBuilder.setNegativeButton(
            resources.getString(R.string.cancel)
        ) { dialog, which -> dialog.dismiss() }
        val alertDialog = alertDialogBuilder.create()
        // The dialog is skipped when the activity is finishing, so no window is shown for an
        // activity that is going away.
        if (!isFinishing) {
            alertDialog.show()
        }
    }

    /**
     * Runs after a permission result. When a denial has set permissionCheckNeeded, it re-requests
     * only if the stored rationale flag is true on API 23 or later. For example, a denial with
     * "don't ask again" makes the rationale false, so nothing is requested and
     * markPermissionsHandled is not reached. When nothing was denied, the map setup runs through
     * markPermissionsHandled.
     */
    private fun checkLocationPermission() {
        if (this.permissionCheckNeeded) {
            if (this.shouldShowRequestPermissionRationale && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(
                    arrayOf(
                        "android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.ACCESS_COARSE_LOCATION"
                    ),
                    this.REQUEST_CODE_LOCATION_PERMISSION
                )
            }
        } else {
            markPermissionsHandled()
        }
    }

    /**
     * Sends the stored push token as the second argument with request code 43. Success arrives in
     * onDriverUpdate and leads to fetchPendingRides; failure arrives in onRideEvent, which clears
     * the ride.
     */
    private fun updateDeviceToken() {
        ApiController.getInstanceWithDialog(this)?.dispatchRequest(
            null, SharedPrefs.getStringWithDefault(
                AppConfig.fcmTokenKey, ""
            )!!, 43, this
        )
    }

    /**
     * Installs the given fragment only when the back stack is empty. Otherwise it rebinds
     * homeFragment to the fragment already stored under the "Home" tag, for example one the
     * FragmentManager restored, and the argument is dropped.
     */
    private fun showHomeFragment(fragment: RideFragment) {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        // Home allows the drawer, while other screens keep it shut.
        drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        // AppConfig.expanded tracks whether the home screen is on top: true here and in the
        // RideFragment branches, false for every other screen.
        AppConfig.expanded = true
        if (supportFragmentManager.backStackEntryCount < 1) {
            clearBackStack(true)
            homeFragment = fragment
            val beginTransaction = supportFragmentManager.beginTransaction()
            beginTransaction.replace(
                R.id.containerFrame,
                fragment,
                "Home"
            )
            // The home screen is the first back-stack entry, so a count of 1 later means only home
            // remains.
            beginTransaction.addToBackStack("Home")
            beginTransaction.commit()
            val tvTitle =
                findViewById<Toolbar>(R.id.toolbar)?.findViewById<TextView>(R.id.tvTitle)
            tvTitle?.text = "Home"
        } else {
            // The cast yields null when no fragment carries the "Home" tag, leaving homeFragment
            // null.
            homeFragment = supportFragmentManager.findFragmentByTag("Home") as RideFragment?
        }
    }

    /**
     * Fills header view 0 of the drawer. The profile image is chosen in this order:
     * AppConfig.pendingUri, then the session's picUrl through Picasso with a placeholder, then the
     * session's profile image resource. Every image is resized to 200 by 200.
     */
    private fun populateNavHeader() {
        val nv = findViewById<NavigationView>(R.id.nav_view)
        val header = nv.getHeaderView(0)
        if (header != null) {
            val tvName = header.findViewById<TextView>(R.id.tv_name)
            val tvEmail = header.findViewById<TextView>(R.id.tv_email)
            val tvUid = header.findViewById<TextView>(R.id.tv_uid)
            val balancell = header.findViewById<RelativeLayout>(R.id.balancell)

            // Stored in the field so that onDrawerOpened can refresh the same view each time the
            // drawer opens.
            profileImage = header.findViewById(R.id.profileImage)
            // Tapping the balance row closes the drawer first and opens the wallet after
            // DRAWER_CLOSE_DELAY, the same pattern as onNavigationItemSelected.
            balancell.setSafeOnClickListener {
                val handler = Handler(Looper.getMainLooper())
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
                handler.postDelayed({
                    showFragment(WalletFragment.newInstance(), true)
                }, DRAWER_CLOSE_DELAY.toLong())
            }

            val driverInfo = UserSession.loadSession().userInfo
            if (driverInfo != null) {
                val profileImage = profileImage
                if (profileImage != null) {
                    val uri = AppConfig.pendingUri
                    if (uri != null) {
                        profileImage.setImageURI(uri)
                    } else if (driverInfo.picUrl != null) {
                        val creator: RequestCreator =
                            Picasso.get().load(driverInfo.picUrl)
                        creator.placeholder(R.drawable.no_profile_image).resize(200 , 200)
                            .into(profileImage)

                    } else {
                        Picasso.get().load(
                            UserSession.loadSession().getProfileImageResource()
                        ).resize(200 ,200)                            .into(profileImage)
                    }

                }
                val stringBuilder = java.lang.StringBuilder()
                // A null name part is appended by StringBuilder as the text "null"; the two parts
                // are joined by one space.
                stringBuilder.append(driverInfo.firstName?.trim()).append(" ")
                stringBuilder.append(driverInfo.lastName?.trim())
                tvName.text = stringBuilder.toString()
                // A null email or uid shows as empty text.
                tvEmail.text = driverInfo.email?.toString() ?: ""
                tvUid.text = driverInfo.uid?.toString() ?: ""
            }
        }
    }

    /**
     * Fills the earnings, rides, online-hours and cash views from a DriverProfile. It runs at
     * creation with the locally stored profile and again whenever request 25 returns a fresh one.
     */
    private fun updateNavHeaderStats(user: DriverProfile) {
        val nv = findViewById<NavigationView>(R.id.nav_view)
        val header = nv.getHeaderView(0)
        header.findViewById<TextView>(R.id.earnings).setText(user.getTotalEarning())
        header.findViewById<TextView>(R.id.rides).setText(user.getTotalRides())

        header.findViewById<TextView>(R.id.onlinehours).setText(user.getOnlineHours())
        header.findViewById<TextView>(R.id.tv_cash_amount).setText(user.getBalance())
    }

    /**
     * markPermissionsHandled runs on every path, including right after a request is launched, so
     * initMapUtils is called before the user answers.
     */
    private fun checkPermissions() {
        // The request is made only when neither fine nor coarse location is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED && checkSelfPermission(
                "android.permission.ACCESS_COARSE_LOCATION"
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            this.requestingPermissions = true
            requestPermissions(
                arrayOf(
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION"
                ),
                this.REQUEST_CODE_LOCATION_PERMISSION
            )
        }
        markPermissionsHandled()
    }

    /**
     * Shows the progress indicator, then dispatches request 26. Both onDriverUpdate and
     * onRideEvent hide the indicator when the result arrives.
     */
    fun fetchPendingRides() {
        ProgressUtils.show(this)

        ApiController.getInstanceWithDialog(this)
            ?.dispatchRequest(
                null, null,
                26, this
            )
    }


    fun reloadHome() {
        // Does nothing when homeFragment has not been bound.
        homeFragment?.resetRideState()
    }

    fun isSwitchSuppressed(): Boolean {
        return this.isSwitchSuppressed
    }

    fun getAppBarMain(): AppBarLayout {
        return findViewById<AppBarLayout>(R.id.appbar_main)
    }

    /**
     * The loop pops screenToPopTo minus 1 entries at once, and onBackPressed then handles one
     * more. For example, 3 pops two entries (i = 2 and 3) before the back press. Any value below 2
     * gives an empty range, so only the back press runs.
     */
    fun popFragmentsTo(screenToPopTo: Int) {
        for (i in 2..screenToPopTo) {
            supportFragmentManager.popBackStackImmediate()
        }
        onBackPressed()
        if (supportFragmentManager.backStackEntryCount == 2) {
            if (supportFragmentManager
                    .fragments[supportFragmentManager.fragments.size - 1] is WalletFragment
            ) {
                val fragment =
                    supportFragmentManager.fragments[supportFragmentManager.fragments.size - 1] as WalletFragment?
                if (fragment != null) {
                    val childFragmentManager = fragment.childFragmentManager
                    if (childFragmentManager.backStackEntryCount >= 1) {
                        fragment.walletHistoryFragment
                    }
                }
            }
        }
    }

    /**
     * Marks the permission step as done and starts map setup on the home fragment, if it is bound.
     */
    protected fun markPermissionsHandled() {
        this.permissionCheckNeeded = false
        homeFragment?.initMapUtils()
    }

    /**
     * Returns early when the new fragment's title equals a non-empty currentTitle, so selecting
     * the current screen again does nothing. RideFragment gets the main app bar and an unlocked
     * drawer. Every other screen gets the secondary app bar and a drawer locked shut.
     */
    fun showFragment(fragment: BaseFragment, requireLogin: Boolean) {
        if (currentTitle.isEmpty() || !currentTitle.equals(fragment.title)) {

            if (fragment !is RideFragment) {
                val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
                drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                val mainAppBar = findViewById<AppBarLayout>(R.id.appbar_main)
                mainAppBar.setVisibility(GONE)
                val otherAppBar = findViewById<AppBarLayout>(R.id.appbar_other)
                otherAppBar.setVisibility(VISIBLE)
                // Only these four types get the refresh button. Each click calls the refresh
                // method of the fragment captured here, replacing any listener set for an earlier
                // screen.
                if (fragment is WalletFragment || fragment is VehicleManagementFragment || fragment is InAppBrowserFragment || fragment is ReferralFragment) {
                    val refreshToolbarWeb = findViewById<Toolbar>(R.id.toolbar_other)
                    if (refreshToolbarWeb != null) {
                        val btnRefreshWeb = refreshToolbarWeb.findViewById<ImageButton>(R.id.btn_refreshWeb)
                        btnRefreshWeb?.visibility = VISIBLE
                    }
                    val refreshWebToolbar = findViewById<Toolbar>(R.id.toolbar_other)
                    if (refreshWebToolbar != null) {
                        val btnRefreshWeb = refreshWebToolbar.findViewById<ImageButton>(R.id.btn_refreshWeb)
                        btnRefreshWeb?.setSafeOnClickListener {
                            when (fragment) {
                                is WalletFragment -> fragment.refreshWallet()
                                is InAppBrowserFragment -> fragment.loadPage()
                                is ReferralFragment -> fragment.refresh()
                                else -> (fragment as VehicleManagementFragment).scheduleRefresh()
                            }
                        }
                    }
                } else {
                    val toolbarOther = findViewById<Toolbar>(R.id.toolbar_other)
                    if (toolbarOther != null) {
                        val btnRefreshWeb = toolbarOther.findViewById<ImageButton>(R.id.btn_refreshWeb)
                        btnRefreshWeb?.visibility = GONE
                    }
                }
                AppConfig.expanded = false
            } else {
                val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
                drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                AppConfig.expanded = true
                val mainAppBar = findViewById<AppBarLayout>(R.id.appbar_main)
                mainAppBar.setVisibility(VISIBLE)
                val otherAppBar = findViewById<AppBarLayout>(R.id.appbar_other)
                otherAppBar.setVisibility(GONE)
            }
            val transaction = supportFragmentManager.beginTransaction()
            // When no fragment with this tag exists, the new one is committed now if the activity
            // is resumed. Otherwise it is parked for onPostResume, and a later request overwrites
            // a parked one.
            val existingFragment =
                supportFragmentManager.findFragmentByTag(fragment.javaClass.canonicalName)
            if (existingFragment == null) {
                if (this.isResumed) {
                    replaceFragment(fragment)
                    hasPendingFragment = false
                } else {
                    this.pendingFragment = fragment
                    hasPendingFragment = true
                }
            } else {
                transaction.show(existingFragment)
            }
        }
    }

    /**
     * Pops immediately until exactly one entry, the home screen, remains. It stops early if a pop
     * throws. With inclusive set, it also unlocks the drawer and schedules one more asynchronous
     * pop, which leaves the stack empty. For example, with 4 entries, 3 are popped in the loop and
     * the fourth is popped afterwards.
     */
    fun clearBackStack(inclusive: Boolean) {
        if (supportFragmentManager.backStackEntryCount == 0) {
            return
        }
        while (supportFragmentManager.backStackEntryCount != 1) {
            try {
                supportFragmentManager.popBackStackImmediate()
            } catch (e: Exception) {
                break
            }
        }
        if (inclusive) {
            val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
            drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            supportFragmentManager.popBackStack()
        }
    }

    fun setAvailabilitySwitch(isChecked: Boolean?) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        if (toolbar != null) {
            val availabilitySwitch = toolbar.findViewById<SwitchCompat>(R.id.availability_switch)
            if (availabilitySwitch != null) {
                // The value is applied before the listener below is attached, so this first
                // setChecked does not go through that listener. A null argument throws here.
                availabilitySwitch.setChecked(isChecked!!)
            }
        }

        val toolbarMain = findViewById<Toolbar>(R.id.toolbar)
        if (toolbarMain != null) {
            val availabilitySwitch = toolbarMain.findViewById<SwitchCompat>(R.id.availability_switch)
            // Trace for a switch that is off and a user who turns it on. The listener gets true
            // with suppression off, so it sets suppression, reverts to false and calls
            // checkOverlayPermission(1). The revert re-enters with suppression on and sets the
            // stored availability. setChecked with an unchanged state does not call the listener
            // again.
            availabilitySwitch?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    if (!isSwitchSuppressed) {
                        setSwitchSuppressed(true)
                        val toolbarSwitch = findViewById<Toolbar>(R.id.toolbar)
                        if (toolbarSwitch != null) {
                            val availabilitySwitch = toolbarSwitch.findViewById<SwitchCompat>(R.id.availability_switch)
                            availabilitySwitch?.setChecked(!isChecked)
                        }
                        val homeFrag = homeFragment
                        if (homeFrag != null) {
                            homeFrag.checkOverlayPermission(if (isChecked) 1 else 0)
                        }
                    } else if (UserSession.loadSession() != null) {
                        if (UserSession.loadSession()?.getUserInfo() != null) {
                            val toolbarSwitch = findViewById<Toolbar>(R.id.toolbar)
                            if (toolbarSwitch != null) {
                                val availabilitySwitch = toolbarSwitch.findViewById<SwitchCompat>(R.id.availability_switch)
                                if (availabilitySwitch != null) {
                                    availabilitySwitch.setChecked(UserSession.loadSession()?.getUserInfo()?.isDriverAvailable!!)
                                }
                            }
                        }
                    }
                }
            })
        }
    }

    fun setSwitchSuppressed(value: Boolean) {
        isSwitchSuppressed = value
    }

    /**
     * Closes the drawer at once and runs the chosen action after DRAWER_CLOSE_DELAY. Returning
     * true marks the item as selected right away, but the delayed block always checks nav_home
     * again, so the highlight returns to Home whatever was chosen.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        Handler(Looper.getMainLooper()).postDelayed(Runnable {
            when (item.getItemId()) {
                R.id.nav_history -> showFragment(
                    HistoryFragment.newInstance(),
                    true
                )
                R.id.nav_wallet -> showFragment(
                    WalletFragment.newInstance(),
                    true
                )
                R.id.nav_report -> showFragment(
                    ReportsFragment.newInstance(),
                    true
                )
                R.id.nav_setting -> showFragment(
                    SettingsFragment.Companion.newInstance(),
                    true
                )
                R.id.nav_referral->showFragment(
                    ReferralFragment.Companion.newInstance(),
                    true
                )
                R.id.nav_support -> showFragment(
                    SupportFragment.newInstance(),
                    true
                )
                R.id.nav_logout -> confirmLogout()
                R.id.nav_home -> {
                    // When home is already the only entry, nothing is popped. Otherwise every
                    // entry above home is removed and the home entry is kept.
                    if (supportFragmentManager.backStackEntryCount != 1) {
                        clearBackStack(false)
                        val toolbar = findViewById<Toolbar>(R.id.toolbar)
                        val tvTitle = toolbar.findViewById<TextView>(R.id.tvTitle)
                        tvTitle.text = "Home"
                    }
                    findViewById<DrawerLayout>(R.id.drawer_layout)
                        .closeDrawer(GravityCompat.START)
                }
            }
            val nv = findViewById<NavigationView>(R.id.nav_view)
            nv.setCheckedItem(R.id.nav_home)
        }, DRAWER_CLOSE_DELAY.toLong())
        return true
    }

    /**
     * Failure path for the requests dispatched here. It hides progress and shows the message as a
     * toast. The home fragment's ride is cleared only when the failed request is 26 or 43; a
     * failed 25 only shows the toast.
     */
    override fun onRideEvent(errorResponse: ErrorResponse) {
        ProgressUtils.hide()
        MessageHelper.showToast("Request Failure:" + errorResponse.message)
        if (errorResponse.code == 26 || errorResponse.code == 43) {
            homeFragment?.clearRide()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the result on the EventBus as an ActivityResult, so subscribers such as
        // fragments can react without this activity routing it.
        EventBus.getDefault().post(ActivityResult(requestCode, resultCode, data))

    }
    /**
     * Back press order: an open drawer is closed; a single back-stack entry, home, finishes the
     * activity; anything else pops one entry. One exception: with exactly two entries, a
     * WalletFragment on top, a non-empty child back stack and an expanded bottom sheet, the sheet
     * is toggled instead of popping.
     */
    override fun onBackPressed() {
        if (findViewById<DrawerLayout>(R.id.drawer_layout)
                .isDrawerOpen(GravityCompat.START)
        ) {
            findViewById<DrawerLayout>(R.id.drawer_layout)
                .closeDrawer(GravityCompat.START)
        } else if (supportFragmentManager.backStackEntryCount == 1) {
            finish()
        } else {
            try {
                if (supportFragmentManager.backStackEntryCount >= 2) {
                    if (supportFragmentManager.backStackEntryCount == 2) {
                        // An empty fragments list makes this index throw, and the catch below
                        // handles it.
                        if (supportFragmentManager
                                .fragments[supportFragmentManager.fragments.size - 1] is WalletFragment
                        ) {
                            val fragment =
                                supportFragmentManager.fragments[supportFragmentManager.fragments.size - 1] as WalletFragment?
                            if (fragment != null) {
                                val childFragmentManager = fragment.childFragmentManager
                                if (childFragmentManager.backStackEntryCount >= 1 && fragment.behavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                                    fragment.toggleBottomSheet()
                                } else {
                                    supportFragmentManager.popBackStackImmediate()
                                }
                            } else {
                                supportFragmentManager.popBackStackImmediate()
                            }
                        } else {
                            supportFragmentManager.popBackStackImmediate()
                        }
                    } else {
                        supportFragmentManager.popBackStackImmediate()
                    }
                } else {
                    supportFragmentManager.popBackStackImmediate()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // The fallback pops asynchronously, and only when state is not yet saved, because
                // popping after a save throws. The toolbar is then refreshed again after 200 ms,
                // once that pop has run.
                if (supportFragmentManager != null && !supportFragmentManager.isStateSaved) {
                    supportFragmentManager.popBackStack()
                }
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed(Runnable {
                    updateToolbarForTop()
                }, 200) // 200ms delay
            }
            // Runs after every pop attempt, so the title, app bars, drawer lock and refresh button
            // follow whichever fragment is now on top.
            updateToolbarForTop()
        }
    }
    /**
     * Runs on the main thread for ResponseWrapper events posted while this activity is registered,
     * between onResume and onStop. Only DEFAULT_TYPE events are handled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onBusEvent(response: ResponseWrapper) {
        if (response.getCode() == ResponseWrapper.DEFAULT_TYPE) {
            if (Ride.loadCurrent() == null) {
                val toolbar = findViewById<Toolbar>(R.id.toolbar)
                if (toolbar != null) {
                    val availabilitySwitch =
                        toolbar.findViewById<SwitchCompat>(R.id.availability_switch)
                    // If this changes the switch state, the listener from setAvailabilitySwitch
                    // runs. With suppression off, it reverts the change and calls
                    // checkOverlayPermission(0) on the home fragment.
                    availabilitySwitch?.setChecked(false)
                }
            }
            val application = BravoApplication.getApplicationOrNull()
            if (!application!!.currentActivity!!.isDestroyed) {
                // Dialog id 12341 marks the area-coverage dialog, so a repeated event does not
                // stack a second copy. Any other DialogBuilder dialogs are dismissed before it is
                // shown.
                if (!(DialogBuilder.containsId(12341) || isFinishing)) {
                    DialogBuilder.dismissAll()
                    val builder = DialogBuilder.create(this)
                    builder.setTitle("Area Coverage")
                    builder.setMessage("Alert!You are outside the allowed area.")
                    builder.setCancelable(false)
                    builder.setCloseVisible(false)
                    // The only way out of this non-cancelable dialog. If there is still no current
                    // ride, finishAffinity closes the task's activities.
                    builder.addButton("Ok") { dialog ->
                        dialog.dismiss()
                        if (Ride.loadCurrent() == null) {
                            val activity = BravoApplication.getApplicationOrNull()
                                ?.currentActivity
                            if (activity != null) {
                                BravoApplication.getApplicationOrNull()?.currentActivity
                                    ?.finishAffinity()
                            }
                        }
                    }
                    builder.setCancelable(false)
                    builder.showWithId(12341)
                }
            }
        }
    }
    /**
     * Registers itself as the application's currentActivity first, because onResume's token
     * listener and onBusEvent read that field. The home fragment is installed before
     * setAvailabilitySwitch, so switch toggles can reach homeFragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        run {
            val application = BravoApplication.getApplicationOrNull()
            application?.currentActivity = this
        }
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        driverAuth = UserSession.loadSession()
        val crashlytics = FirebaseCrashlytics.getInstance()
        if (driverAuth != null && driverAuth?.userInfo != null) {
            // Local copy of the mutable property, so the compiler can smart-cast it to non-null.
            val driverAuth = driverAuth

            if (driverAuth != null) {
                crashlytics.setCustomKey("phoneNumber", driverAuth.userInfo.phoneNumber)
                crashlytics.setCustomKey("phonecode", driverAuth.userInfo.phoneCode)
            }
        }
        // A new RideFragment is built on every creation, but showHomeFragment uses it only when
        // the back stack is empty.
        showHomeFragment(RideFragment())
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        if (toolbar != null) {
            val availabilitySwitch =
                toolbar.findViewById<SwitchCompat>(R.id.availability_switch)
            if (availabilitySwitch != null) {
                availabilitySwitch.visibility = VISIBLE
            }
        }
        if (driverAuth?.userInfo != null) {
            setAvailabilitySwitch(driverAuth?.userInfo?.isDriverAvailable)
        }
        val mainSupportActionBar = supportActionBar
        mainSupportActionBar?.title = resources.getString(R.string.dashboard_title)
        val toolbarOther = findViewById<Toolbar>(R.id.toolbar_other)
        if (toolbarOther != null) {
            val moreBack = toolbarOther.findViewById<ImageButton>(R.id.more_back)
            if (moreBack != null) {
                // The secondary toolbar's back button hides the keyboard and then follows the same
                // path as the system back button.
                moreBack.setSafeOnClickListener {
                    NavigationUtils.hideKeyboard(
                        BravoApplication.getApplicationOrNull()?.applicationContext!!,
                        it
                    )
                    onBackPressed()
                }
            }
        }
        val toggle: ActionBarDrawerToggle = object : ActionBarDrawerToggle(
            this, findViewById<DrawerLayout>(R.id.drawer_layout),
            findViewById<Toolbar>(R.id.toolbar),
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        ) {
            // Each time the drawer opens, the header image is refreshed in the same order as in
            // populateNavHeader. Request 25 is then dispatched again, and the stats are refreshed
            // from onDriverUpdate.
            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                val image = profileImage
                if (image != null) {
                    if (AppConfig.pendingUri != null) {
                        image.setImageURI(AppConfig.pendingUri)
                    } else if (UserSession.loadSession().getUserInfo() != null && UserSession.loadSession()
                            .getUserInfo().picUrl != null && profileImage != null
                    ) {
                        val creator: RequestCreator =
                            Picasso.get().load(UserSession.loadSession().getUserInfo().picUrl)
                        creator.placeholder(R.drawable.no_profile_image)
                            .resize(200 , 200)
                            .into(image)
                    } else {
                        Picasso.get().load(
                            UserSession.loadSession().getProfileImageResource()
                        ).resize(200 , 200)
                            .into(image)
                    }
                }
                val apiController = ApiController.getInstanceWithSnackbar(this@HomeActivity)
                apiController?.dispatchRequest(
                    null, null,
                    25, this@HomeActivity
                )
            }
        }
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(toggle)
        // Matches the toolbar's drawer indicator to the drawer's current open or closed state.
        toggle.syncState()
        val nv = findViewById<NavigationView>(R.id.nav_view)
        nv.setNavigationItemSelectedListener(this)

        populateNavHeader()
        // The locally stored profile is shown at once. The server copy from request 25, dispatched
        // just below, replaces it when it arrives.
        val user = DriverProfile.loadOrCreate()
        updateNavHeaderStats(user)
        val apiController = ApiController.getInstanceWithDialog(this)
        apiController?.dispatchRequest(
            null,
            null,
            25,
            this
        )
        if (Ride.loadCurrent() != null) {
            val toolbarMain = findViewById<Toolbar>(R.id.toolbar)
            if (toolbarMain != null) {
                val availabilitySwitch =
                    toolbarMain.findViewById<SwitchCompat>(R.id.availability_switch)
                if (availabilitySwitch != null) {
                    // During an active ride the switch is hidden with INVISIBLE rather than GONE,
                    // so it still takes up its toolbar space.
                    availabilitySwitch.visibility = INVISIBLE
                }
            }
        } else {
            val toolbarMain = findViewById<Toolbar>(R.id.toolbar)
            if (toolbarMain != null) {
                val availabilitySwitch =
                    toolbarMain.findViewById<SwitchCompat>(R.id.availability_switch)
                if (availabilitySwitch != null) {
                    availabilitySwitch.visibility = VISIBLE
                }
            }
        }
        val nav = findViewById<NavigationView>(R.id.nav_view)
        // Starts with Home highlighted, matching the home fragment installed above.
        nav?.setCheckedItem(R.id.nav_home)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    /**
     * Dismisses the dialog with id 8912 and the progress indicator, then pops each back-stack
     * entry while the FragmentManager is not destroyed. The location service follows the same rule
     * as in onPause and onStop: restart if there is a ride or the driver is available, otherwise
     * stop. Realm instances are closed last.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (DialogBuilder.containsId(8912)) {
            DialogBuilder.dismissById(8912)
        }
        ProgressUtils.hide()
        if (supportFragmentManager.backStackEntryCount != 0) {
            var entryCount = supportFragmentManager.backStackEntryCount
            for (i in 0 until entryCount) {
                if (!supportFragmentManager.isDestroyed) {
                    supportFragmentManager.popBackStackImmediate()
                }
            }
        }
        if (Ride.loadCurrent() != null || isDriverAvailable()) {
            BravoApplication.getApplicationOrNull()?.restartLocationService()
        } else {
            BravoApplication.getApplicationOrNull()?.stopLocationService()
        }
        // The area-coverage dialog is dismissed only when the activity is not finishing;
        // dismissAll also closes any other DialogBuilder dialogs.
        if (DialogBuilder.containsId(12341) && !isFinishing) {
            DialogBuilder.dismissAll()
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        closeRealms()
    }

    override fun onPause() {
        super.onPause()
        // Cleared before anything else, so any showFragment call from here on parks its fragment
        // instead of committing.
        this.isResumed = false
        if (Ride.loadCurrent() != null || isDriverAvailable()) {
            BravoApplication.getApplicationOrNull()?.restartLocationService()
        } else {
            BravoApplication.getApplicationOrNull()?.stopLocationService()
        }
    }

    /**
     * Commits the fragment that showFragment parked while the activity was paused. This runs after
     * the activity and its fragments have resumed.
     */
    override fun onPostResume() {
        super.onPostResume()
        this.isResumed = true
        if (hasPendingFragment) {
            pendingFragment?.let { replaceFragment(it) }
            hasPendingFragment = false
        }
    }

    /**
     * For this activity's request code, it clears requestingPermissions and re-evaluates through
     * checkLocationPermission. Trace: checkPermissions already cleared permissionCheckNeeded, so
     * if both permissions are granted, the check calls markPermissionsHandled again and the map is
     * set up with permission in place. An empty grantResults, as from an interrupted request,
     * returns without any re-check.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == this.REQUEST_CODE_LOCATION_PERMISSION) {
            this.requestingPermissions = false
            if (grantResults.isNotEmpty()) {
                for (index in permissions.indices) {
                    val permission = permissions[index]
                    // Only the first denied permission decides whether the rationale may be shown.
                    if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                        this.permissionCheckNeeded = true
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            this.shouldShowRequestPermissionRationale =
                                shouldShowRequestPermissionRationale(permission)
                        }
                        break
                    }
                }
                checkLocationPermission()
                return
            }
            return
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
    /**
     * Registers on the EventBus here to pair with the unregister in onStop. The session is
     * reloaded, so availability changes made while the activity was away are reflected.
     */
    override fun onResume() {
        super.onResume()
        driverAuth = UserSession.loadSession()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        if (!this.requestingPermissions) {
            // Skipped while a request is outstanding, because a permission dialog can resume the
            // activity before its answer arrives.
            checkPermissions()
        } else {
            homeFragment?.clearRide()
        }

        val isFirstEnter: Boolean =
            SharedPrefs.getBooleanWithDefault("firstEnter", false)
        // On the first entry the stored push token is sent with request 43. Its success calls
        // fetchPendingRides, so both branches end in request 26.
        if (isFirstEnter) {
            if (SharedPrefs.getStringWithDefault(
                    AppConfig.fcmTokenKey,
                    ""
                ) == ""
            ) {

                try {
                    val instance = FirebaseInstanceId.getInstance()
                    // The listener is tied to the current activity, so the Tasks API drops it when
                    // that activity stops. A thrown exception is only logged; in that case neither
                    // request 43 nor request 26 is sent on this resume.
                    instance.instanceId.addOnSuccessListener(
                        BravoApplication.getApplicationOrNull()?.currentActivity!!,
                        { instanceIdResult ->
                            val deviceToken: String = instanceIdResult.getToken()
                            SharedPrefs.putString(
                                AppConfig.fcmTokenKey,
                                deviceToken
                            )
                            updateDeviceToken()
                        })
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                updateDeviceToken()
            }
            // Cleared even when the token fetch is still pending or fails. A later onResume then
            // takes the fetchPendingRides path.
            SharedPrefs.putBoolean(
                "firstEnter",
                false
            )
        } else {
            fetchPendingRides()
        }

        // Keeps the screen on while this activity's window is visible.
        this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val messageFromFcm =
            SharedPrefs.getStringWithDefault("ERRORMSG", "")
        // A non-empty stored message resets the home screen, hides its floating button and stops
        // location tracking. The stored value is then cleared, so each message is shown only once.
        if (!messageFromFcm.isEmpty() && !isFinishing) {
            val alertDialogBuilder: DialogBuilder = DialogBuilder.create(this)
            alertDialogBuilder.setTitle("Alert")
            alertDialogBuilder.setMessage(
                SharedPrefs.getStringWithDefault(
                    "ERRORMSG",
                    ""
                )
            )
            alertDialogBuilder.setCloseVisible(true)
            alertDialogBuilder.setOnCloseListener { dialog -> dialog.dismiss() }
            alertDialogBuilder.setCancelable(false)
            alertDialogBuilder.showKeyedByHashCode()
            reloadHome()
            val fab = homeFragment?.view
                ?.findViewById<FloatingActionButton>(R.id.fab)
            fab?.visibility = View.GONE
            BravoApplication
                .getApplicationOrNull()
                ?.locationService
                ?.stopTracking()
            SharedPrefs.putString("ERRORMSG", "")
        }
        // Syncs the switch with the stored availability. If the value differs from what the switch
        // shows, the listener from setAvailabilitySwitch runs under the same suppression rules.
        if (driverAuth?.userInfo != null) {
            val isMarkedAvailable: Boolean? = driverAuth?.userInfo?.isDriverAvailable
            if (isMarkedAvailable != null) {
                val toolbar = findViewById<Toolbar>(R.id.toolbar)
                if (toolbar != null) {
                    val availabilitySwitch =
                        toolbar.findViewById<SwitchCompat>(R.id.availability_switch)
                    availabilitySwitch?.setChecked(
                        isMarkedAvailable
                    )
                }
            }

        }
    }

    override fun onStop() {
        super.onStop()
        // Same location-service rule as onPause, evaluated again when the activity is no longer
        // visible.
        if (Ride.loadCurrent() != null || isDriverAvailable()) {
            BravoApplication.getApplicationOrNull()?.restartLocationService()
        } else {
            BravoApplication.getApplicationOrNull()?.stopLocationService()
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Success path, keyed by request code. Code 25 saves the driver profile and refreshes the
     * header. Code 43, the token update, chains into fetchPendingRides. Code 26 carries ride
     * history: the first ride is shown if any exist, otherwise the stored current ride decides
     * what happens.
     */
    override fun onDriverUpdate(successResponse: SuccessResponse) {
        ProgressUtils.hide()
        val response = successResponse.body as ApiResponse<*>
        if (successResponse.code == 25) {
            val driver: DriverProfile = CommonUtils.deserialize(
                response,
                DriverProfile::class.java
            ) as DriverProfile
            driver.save()
            updateNavHeaderStats(driver)
        } else if (successResponse.code == 43) {
            fetchPendingRides()
        } else if (successResponse.code == 26) {
            val history : RideHistory = CommonUtils.deserialize(
                response,
                RideHistory::class.java
            ) as RideHistory
            homeFragment?.clearRide()
            if (history.getRides() != null && history.getRides()!!.size > 0 ) {
                homeFragment?.showRide(history.getRides()!!.get(0) as Ride)
            } else {
                val current = Ride.loadCurrent()
                if (current != null) {
                    if (current.getCurrentStatus() != null && !current.getCurrentStatus().equals(
                            RideEvent.Request.toString(),ignoreCase = true) && !current.getCurrentStatus().equals(RideEvent.CashCollected.name)) {
                        val handler = Handler(Looper.getMainLooper())
                        handler.postDelayed(Runnable {
                            BravoApplication.getApplicationOrNull()?.locationService?.cancelRide("Ride is Cancelled")
                            reloadHome()
                        }, 500)
                    } else {
                        try {
                            // For a Request or CashCollected status, or a null one, the home
                            // screen is reset only when the location service has a player and it
                            // is not playing.
                            if ((BravoApplication.getApplicationOrNull()?.locationService?.player != null)) {
                                if( (BravoApplication.getApplicationOrNull()?.locationService?.player?.isPlaying == false)) {
                                    reloadHome()
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                } else {
                    try {
                        reloadHome()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                val pendingReviews =
                    SharedPrefs.getBooleanWithDefault(
                        "CheckPendingForRating",
                        false
                    )
                // The rating dialog opens for the first pending review with request code 17. The
                // flag is cleared whether or not a review existed, so the check runs once per time
                // the flag is set.
                if (pendingReviews) {
                    if (history.getReviews() != null && history.getReviews()!!.size > 0) {
                        val dialog =
                            RatingDialog.factory.createRating(this)
                        dialog.setRide(history.getReviews()!!.get(0) as Ride)
                        dialog.setRequestCode(17)
                        dialog.createDialog()
                    }
                    SharedPrefs.putBoolean(
                        "CheckPendingForRating",
                        false
                    )
                }
            }
            homeFragment?.clearRide()
        }
    }


    /**
     * Treats the last BaseFragment in the FragmentManager's list as the top screen and sets the
     * drawer lock, app bars, titles and refresh button to match. An empty list leaves everything
     * unchanged. currentTitle is always reset, so the next showFragment is not skipped.
     */
    fun updateToolbarForTop() {
        currentTitle = ""
        val fm = supportFragmentManager
        val fragments = fm.fragments.filter { it is BaseFragment }
        if (fragments.size > 0) {
            if (fragments[fragments.size - 1] is RideFragment) {

                val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
                drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)

                val toolbar = findViewById<Toolbar>(R.id.toolbar)
                if (toolbar != null) {
                    val tvTitle = toolbar.findViewById<TextView>(R.id.tvTitle)
                    if (tvTitle != null) {
                        tvTitle.setText("Home")
                    }
                }
                val toolbarOther = findViewById<Toolbar>(R.id.toolbar_other)
                if (toolbarOther != null) {
                    val titleTxt = toolbarOther.findViewById<TextView>(R.id.titleTxt)
                    if (titleTxt != null) {
                        titleTxt.setText("Home")
                    }
                }
                val mainAppBar = findViewById<AppBarLayout>(R.id.appbar_main)
                if (mainAppBar != null) {
                    mainAppBar.visibility = VISIBLE
                }

                val otherAppBar = findViewById<AppBarLayout>(R.id.appbar_other)
                if (otherAppBar != null) {
                    otherAppBar.visibility = GONE
                }
                // With home on top, this simulates a click on the home fragment's my-location
                // button.
                val rideView = homeFragment?.myLocationButton
                if (rideView != null) {
                    rideView.callOnClick()
                }
                AppConfig.expanded = true
            } else {

                val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
                drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                AppConfig.expanded = false
                val otherAppBar = findViewById<AppBarLayout>(R.id.appbar_other)
                if (otherAppBar != null) {
                    otherAppBar.visibility = VISIBLE
                }
                val mainAppBar = findViewById<AppBarLayout>(R.id.appbar_main)
                if (mainAppBar != null) {
                    mainAppBar.visibility = GONE
                }

                if (fragments[fragments.size - 1] is BaseFragment) {
                    val toolbar = findViewById<Toolbar>(R.id.toolbar)
                    if (toolbar != null) {
                        val tvTitle = toolbar.findViewById<TextView>(R.id.tvTitle)
                        if (tvTitle != null) {
                            tvTitle.setText((fragments[fragments.size - 1] as BaseFragment).title)
                        }
                    }
                    val toolbarOther1 = findViewById<Toolbar>(R.id.toolbar_other)
                    if (toolbarOther1 != null) {
                        val titleTxt = toolbarOther1.findViewById<TextView>(R.id.titleTxt)
                        if (titleTxt != null) {
                            titleTxt.setText((fragments[fragments.size - 1] as BaseFragment).title)
                        }
                    }
                    // After a back press, the refresh button stays visible only when the top
                    // screen's title equals "Wallet", ignoring case. Every other screen hides it.
                    if ((fragments[fragments.size - 1] as BaseFragment).title
                            .equals("Wallet", true)
                    ) {
                        val toolbarOther = findViewById<Toolbar>(R.id.toolbar_other)
                        if (toolbarOther != null) {
                            val btnRefreshWeb = toolbarOther.findViewById<ImageButton>(R.id.btn_refreshWeb)
                            if (btnRefreshWeb != null) {
                                btnRefreshWeb.visibility = VISIBLE
                            }
                        }

                    } else {
                        val toolbarOther = findViewById<Toolbar>(R.id.toolbar_other)
                        if (toolbarOther != null) {
                            val btnRefreshWeb = toolbarOther.findViewById<ImageButton>(R.id.btn_refreshWeb)
                            if (btnRefreshWeb != null) {
                                btnRefreshWeb.visibility = GONE
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns false when the session has no user info. onPause, onStop and onDestroy use it to
     * decide whether the location service keeps running.
     */
    private fun isDriverAvailable(): Boolean {
        val driverInfo = UserSession.loadSession().userInfo
        return driverInfo != null && driverInfo.isDriverAvailable
    }
}
