/*
 * Runs the driver's home screen. It shows a Google map with zone outlines and a ride marker, a
 * bottom sheet that hosts RidePanelFragment, and an availability layout tied to the toolbar
 * switch. Ride state arrives in three ways: EventBus events registered in onResume, direct
 * showRide calls, and the RideCallback replies onDriverUpdate and onRideEvent, which branch on the
 * request codes 35, 36 and 37 that this class sends. The sheet height is published as LiveData
 * through getCount, and both that stream and the sheet's slide callback become bottom map padding.
 * Location settings are checked on each resume, and success starts one-shot fused updates that
 * centre the camera.
 */
package com.draverel.driver.ui.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.draverel.driver.BravoApplication
import com.draverel.driver.R
import com.draverel.driver.ResourceIds
import com.draverel.driver.SharedPrefs
import com.draverel.driver.api2.ApiController
import com.draverel.driver.api2.RideCallback
import com.draverel.driver.callback.LiveCountSource
import com.draverel.driver.callback.RideActionListener
import com.draverel.driver.dialog.DialogBuilder
import com.draverel.driver.api.ActivityResult
import com.draverel.driver.api.CountViewModel
import com.draverel.driver.api.ErrorResponse
import com.draverel.driver.api.LifecycleStates
import com.draverel.driver.api.SuccessResponse
import com.draverel.driver.api.model.ApiResponse as WebResponse
import com.draverel.driver.user.UserProfile as Driver
import com.draverel.driver.user.UserSession
import com.draverel.driver.g.ride.Ride
import com.draverel.driver.g.ride.RideEnvelope
import com.draverel.driver.g.ride.RideEvent
import com.draverel.driver.g.ride.RideTag
import com.draverel.driver.g.ride.RideFeedback
import com.draverel.driver.g.ride.RideFlags
import com.draverel.driver.g.ride.RouteTrack
import com.draverel.driver.ui.activities.DrawOverActivity
import com.draverel.driver.utils.AppConfig
import com.draverel.driver.utils.CommonUtils
import com.draverel.driver.utils.MessageHelper
import com.draverel.driver.utils.MockLocationDetector
import com.draverel.driver.utils.NetworkUtils
import com.draverel.driver.utils.ProgressUtils
import com.draverel.driver.utils.RouteHelper
import com.draverel.driver.utils.SnackbarUtils
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.roundToInt

/**
 * One instance serves as the settings-result callback, the LiveCountSource for CountViewModel, the
 * internet-check callback and the RideCallback passed to ApiController, so replies to its own
 * requests come back here; the onClick override is empty.
 */
class RideFragment : BaseFragment(), View.OnClickListener, MockLocationDetector.MockLocationListener,
    LiveCountSource, RideCallback, ResultCallback<LocationSettingsResult>,
    NetworkUtils.InternetCheckCallback {

    /**
     * Rebuilt by createLocationRequest from init and again before each settings check and update
     * request, so every user of it sees the same high-accuracy settings.
     */
    lateinit var locationRequest: LocationRequest
    /**
     * Assigned only in requestLocationUpdates, so until a settings check has succeeded it is null
     * and removeLocationCallback does nothing.
     */
    private var fusedLocation: FusedLocationProviderClient? = null
    /**
     * The rl_bottom_view container: replaceBottomFragment puts ride panels in it,
     * BottomSheetBehavior drives it, and its height feeds the map padding.
     */
    private var bottomSheetView: FrameLayout? = null
    /**
     * Created once by getCount and then written by the layout listener in onViewCreated, which
     * casts it to MutableLiveData; the setter is private, so only this class replaces it.
     */
    var heightData: LiveData<Int>? = null
        private set
    /**
     * Set in MapReadyCallback; every use goes through ?., so map work requested before the map is
     * ready is skipped, not queued.
     */
    private var map: GoogleMap? = null
    private var routeHelper: RouteHelper? = null
    /**
     * The single ride marker: drawRideMarker creates or moves it, and clearMapOverlays removes it
     * and resets it to null.
     */
    private var marker: Marker? = null
    /**
     * Created lazily by initMapUtils; it supplies the zone point lists and receives
     * LocationSettingsResult values in onResult.
     */
    private var mapUtils: MockLocationDetector? = null
    lateinit var behavior: BottomSheetBehavior<FrameLayout>
    var myLocationButton: View? = null

    /**
     * Milliseconds: a wanted update every 2000 ms, accepting them no faster than every 1000 ms.
     */
    private val interval = 2000L
    private val fastestInterval = 1000L

    /**
     * Kotlin runs property initializers and init blocks in textual order, so this block must stay
     * below interval and fastestInterval; above them the request would be built while both still
     * held 0.
     */
    init {
        createLocationRequest()
    }

    /**
     * A one-shot listener: the first result jumps the camera to that fix at zoom 16 with north up
     * and then unregisters, so each requestLocationUpdates call gives one recentre rather than
     * continuous tracking.
     */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            if(locationResult.lastLocation!=null){
                val builder: CameraPosition.Builder = CameraPosition.builder()
                builder.target(LatLng(locationResult.lastLocation.latitude, locationResult.lastLocation.longitude))
                builder.zoom(16f)
                builder.bearing(0f)
                val position = builder.build()
                map?.moveCamera(CameraUpdateFactory.newCameraPosition(position))
            }
            // Runs even when lastLocation is null, so an empty result also ends the updates.
            removeLocationCallback()
        }
    }

    /**
     * Runs from onResume and from the "gpsd" EventBus string; with no attached activity no
     * SettingsClient is made and nothing further happens.
     */
    private fun checkLocationSettings() {
        createLocationRequest()
        val builder = LocationSettingsRequest.Builder()
        builder.addLocationRequest(locationRequest)
        val settingsRequest: LocationSettingsRequest = builder.build()
        val activity = this.getActivity()
        val client: SettingsClient? = if(activity!=null) LocationServices.getSettingsClient(activity) else null
        val task: Task<LocationSettingsResponse>? = client?.checkLocationSettings(settingsRequest)
        // The completed task goes to handleSettingsResult, which starts updates when settings are
        // satisfied or starts the resolution flow.
        task?.addOnCompleteListener(object : OnCompleteListener<LocationSettingsResponse> {
            override fun onComplete(it: Task<LocationSettingsResponse>) {
                handleSettingsResult(it)
            }
        })

    }

    /**
     * This does nothing until the map callback has found myLocationButton.
     */
    private fun setupLocateButton() {
        val fab = view?.findViewById<FloatingActionButton>(ResourceIds.locateButton)
        fab?.setSafeOnClickListener {
            if (myLocationButton == null) {
                return@setSafeOnClickListener
            }
            // The camera animates to the fused last location, updateBottomSheet restores padding
            // from the stored slide offset, and scheduleLocationUpdate replays the service's
            // location 250 ms later.
            moveCameraToLastLocation()
            updateBottomSheet()
            scheduleLocationUpdate()
        }
    }

    @SuppressLint("MissingPermission")
    private fun setupMap() {
        // The frg entry in fragment_home must be a SupportMapFragment; if the lookup returns null,
        // getMapAsync is never called and map stays null for the fragment's life.
        val mapFragment = childFragmentManager?.findFragmentById(R.id.frg) as SupportMapFragment?

        mapFragment?.getMapAsync(MapReadyCallback(mapFragment, this))
    }

    /**
     * A nested class, so it may write RideFragment's private fields such as map and mapUtils; it
     * keeps the map fragment to reach the map's own view tree.
     */
    private class MapReadyCallback(
        private val fragment: SupportMapFragment,
        private val rideFragment: RideFragment
    ) : OnMapReadyCallback {
        /**
         * The parameter is nullable in this signature; a null map skips all setup.
         */
        override fun onMapReady(googleMap: GoogleMap?) {
            googleMap?.let {
                // Assigned before the permission check, so other methods can use the map even when
                // setup stops early for lack of permission.
                rideFragment.map = it
                rideFragment.map?.setBuildingsEnabled(false)
                rideFragment.map?.uiSettings?.setCompassEnabled(true)
                rideFragment.map?.uiSettings?.setMyLocationButtonEnabled(true)
                rideFragment.map?.uiSettings?.setMapToolbarEnabled(false)
                rideFragment.map?.uiSettings?.setZoomControlsEnabled(false)


                // Setup stops here when neither fine nor coarse location is granted. A missing
                // activity gives null, which also differs from PERMISSION_GRANTED, so styling,
                // zones and camera moves are skipped as well.
                if (rideFragment.activity?.let { activity ->
                        ContextCompat.checkSelfPermission(
                            activity,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        )
                    } != PackageManager.PERMISSION_GRANTED &&
                    rideFragment.activity?.let { activity ->
                        ContextCompat.checkSelfPermission(
                            activity,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        )
                    } != PackageManager.PERMISSION_GRANTED
                ) {
                    return
                }


                // setMyLocationEnabled needs one of the two permissions just checked, which is
                // what lets setupMap carry the MissingPermission suppression.
                rideFragment.map?.setMyLocationEnabled(true)
                rideFragment.map?.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                        BravoApplication.applicationOrNull, R.raw.map_style
                    )
                )


                // move the map's built-in view with id 2 to the bottom right and hide it
                if (fragment.view != null) {
                    // Every level of this lookup is null-checked. If any view is missing,
                    // myLocationButton stays null, and the locate button, refreshCameraDelayed and
                    // onActivityResultEvent then do nothing. myLocationButton therefore also serves
                    // as the flag that the map view is ready.
                    if (fragment.view?.findViewById<View>("1".toInt()) != null) {
                        if ((fragment.view?.findViewById<View>("1".toInt())?.parent as View?) != null) {
                            if ((fragment.view?.findViewById<View>("1".toInt())?.parent as View)
                                    .findViewById<View>("2".toInt()) != null
                            ) {
                                rideFragment.myLocationButton =
                                    (fragment.view?.findViewById<View>("1".toInt())?.parent as View)
                                        .findViewById("2".toInt())
                                // The cast assumes the view's parent lays it out as a
                                // RelativeLayout; the rules drop its top alignment and pin it to
                                // the bottom end corner with no margins.
                                val layout = rideFragment.myLocationButton?.layoutParams as RelativeLayout.LayoutParams


                                layout.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
                                layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
                                layout.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
                                layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
                                layout.addRule(RelativeLayout.CENTER_VERTICAL)
                                layout.setMargins(0, 0, 0, 0)


                                // The view is hidden, but the reference is kept. A non-null
                                // myLocationButton is what those gated callers check.
                                rideFragment.myLocationButton?.visibility = View.GONE


                            }
                        }
                    }
                }

                // Returning true consumes every marker tap, so the map shows no info window and
                // makes no camera move on a tap.
                rideFragment.map?.setOnMarkerClickListener { true }

                // A fixed starting view at zoom 17, shown until a real location moves the camera.
                rideFragment.map?.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        LatLng(
                            31.582045, 74.329376
                        ), 17f
                    )

                )

                // Once the tiles finish loading, the camera is recentred on the fused last
                // location after a 1200 ms delay.
                rideFragment.map?.setOnMapLoadedCallback(object : GoogleMap.OnMapLoadedCallback {
                    override fun onMapLoaded() {
                        Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                            override fun run() {
                                rideFragment.moveCameraToLastLocation()

                            }

                        }, 1200)
                    }
                })

                // The service's cached location gives an immediate jump at zoom 17. The inner
                // check repeats the outer lookups, so the delayed recentre in its else branch runs
                // only if the application or service became null between the two reads.
                val location: Location? = BravoApplication.applicationOrNull?.locationService?.lastLocation
                if (location != null) {
                    if (BravoApplication.applicationOrNull != null && BravoApplication.applicationOrNull?.locationService != null) {

                        val currentLatLng = LatLng(
                            location.latitude,
                            location.longitude
                        )
                        rideFragment.map?.moveCamera(
                            CameraUpdateFactory.newLatLngZoom(
                                currentLatLng, 17f
                            )
                        )
                    } else {

                        Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                            override fun run() {
                                rideFragment.moveCameraToLastLocation()


                            }

                        }, 1200)
                    }
                }

                // Five outlines come from mapUtils, and each is drawn as an opaque blue polyline;
                // initMapUtils runs first so mapUtils is not null when the points are read.
                val firstLvlPolyOption = PolylineOptions()
                val secLvlPolyOption = PolylineOptions()
                val thirLevPolyOption = PolylineOptions()
                val fourLevPolyOption = PolylineOptions()
                val fifLevPolyOption = PolylineOptions()
                rideFragment.initMapUtils()
                firstLvlPolyOption.addAll(rideFragment.mapUtils?.getFirstZone() )
                secLvlPolyOption.addAll(rideFragment.mapUtils?.getSecondZone())
                thirLevPolyOption.addAll(rideFragment.mapUtils?.getThirdZone())
                fourLevPolyOption.addAll(rideFragment.mapUtils?.getFifthZone())
                fifLevPolyOption.addAll(rideFragment.mapUtils?.getFourthZone())
                // clear removes every overlay, including an earlier marker; clearMapOverlays then
                // drops the stale marker reference, so drawRideMarker builds a fresh marker next
                // time.
                rideFragment.map?.clear()
                rideFragment.clearMapOverlays()

                rideFragment.map?.let {
                    firstLvlPolyOption.color(Color.argb(255, 49, 101, 187))
                    it.addPolyline(firstLvlPolyOption)
                }

                rideFragment.map?.let {
                    secLvlPolyOption.color(Color.argb(255, 49, 101, 187))
                    it.addPolyline(secLvlPolyOption)
                }

                rideFragment.map?.let {
                    thirLevPolyOption.color(Color.argb(255, 49, 101, 187))
                    it.addPolyline(thirLevPolyOption)
                }

                rideFragment.map?.let {
                    fourLevPolyOption.color(Color.argb(255, 49, 101, 187))
                    it.addPolyline(fourLevPolyOption)

                }

                rideFragment.map?.let {
                    fifLevPolyOption.color(Color.argb(255, 49, 101, 187))
                    it.addPolyline(fifLevPolyOption)

                }
            }

        }

    }

    /**
     * The icon comes from loadScaledBitmap, so width and height both 0 keep the drawable's natural
     * size, and any other pair stretches it to exactly that size.
     */
    private fun addMarker(
        map: GoogleMap, title: String,
        desc: String,
        latLng: LatLng, drawableId: Int, width: Int, height: Int
    ): Marker {

        val markerOptions = MarkerOptions()
        markerOptions.position(latLng)
        markerOptions.icon(
            (BitmapDescriptorFactory.fromBitmap(
                loadScaledBitmap(
                    drawableId, width,
                    height
                )
            ))
        )
        markerOptions.title(title)
        markerOptions.snippet(desc)
        return map.addMarker(markerOptions)
    }

    /**
     * On API 23 and later without draw-over permission, the switch is released and
     * DrawOverActivity opens in place of the request. With permission, with a finishing activity,
     * or on older APIs, showRequestDialog sends accept. A null activity on API 23 or later does
     * nothing.
     */
    fun checkOverlayPermission(accept: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val activity = getActivity()
            if (activity != null) {
                if (!activity.isFinishing) {
                    if (!Settings.canDrawOverlays(getActivity())) {
                        getHomeActivity()?.setSwitchSuppressed(false)
                        val intent =
                            Intent(getActivity(), DrawOverActivity::class.java)
                        startActivity(intent)
                    } else {
                        showRequestDialog(accept)
                    }
                } else {
                    showRequestDialog(accept)
                }
            }
        } else {
            showRequestDialog(accept)
        }
    }

    private fun handleSettingsResult(task: Task<LocationSettingsResponse>) {


        // getResult with ApiException rethrows a failed task as that type, so the lines after it
        // run only when the settings are satisfied.
        try {
            task.getResult(ApiException::class.java)
            moveCameraToLastLocation()
            requestLocationUpdates()

            // Once settings are satisfied, the location service restarts only for a stored driver
            // whose isDriverAvailable is exactly true; false and null leave it alone.
            val user = UserSession.loadSession()
            val driver: Driver? = user.userInfo
            if (driver != null) {

                val isAvailable: Boolean? = driver.isDriverAvailable()
                if (isAvailable == true) {
                    BravoApplication.applicationOrNull?.restartLocationService()
                }
            }
        } catch (exception: ApiException) {
            when (exception.statusCode) {
                // The current ride's GPS error is reported before the system dialog starts. This
                // requires a current activity, because the !! throws when there is none. Request
                // code 1123 is what onActivityResultEvent matches.
                LocationSettingsStatusCodes.RESOLUTION_REQUIRED ->
                    try {
                        sendRideStatus()
                        // A non-resolvable exception fails this cast with ClassCastException,
                        // which the second catch absorbs after sendRideStatus has already run.
                        exception as ResolvableApiException
                        exception.startResolutionForResult(
                            BravoApplication.applicationOrNull?.currentActivity!!,
                            1123
                        )
                    } catch (e: IntentSender.SendIntentException) {
                        e.printStackTrace()
                    } catch (e: ClassCastException) {
                        e.printStackTrace()
                    }


                // Only these two status codes are handled; any other failure leaves the when
                // without any visible effect.
                LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> Toast.makeText(
                    BravoApplication.applicationOrNull?.applicationContext,
                    "Location settings are inadequate, and cannot be " +
                            "fixed here. Dialog not created.",
                    Toast.LENGTH_SHORT
                ).show()
            }// Location settings are not satisfied. But could be fixed by showing the user
            // a dialog.
            // Show the dialog by calling startResolutionForResult().
            // Location settings are not satisfied. However, we have no way to fix the
            // settings so we won't show the dialog
        }

    }

    /**
     * Closes the drawer first. A non-null ride is synced, stored as current with its id under
     * currentRide, popchild is cleared, and every dialog except id 12341 is dismissed; a null ride
     * changes nothing else.
     */
    fun showRide(ride: Ride?) {
        val drawer: DrawerLayout? = getHomeActivity()?.findViewById(ResourceIds.drawerLayout)
        drawer?.closeDrawer(GravityCompat.START)
        if (ride != null) {
            ride.syncRide()
            SharedPrefs.putString("currentRide", ride.getId())
            SharedPrefs.putBoolean("popchild", false)
            DialogBuilder.dismissAllExcept(12341)


            // The accept dialog appears only while AppConfig.expanded is false, which onResume
            // sets to true, and only when the status equals Request ignoring case.
            if (!AppConfig.expanded && ride.getCurrentStatus().equals(RideEvent.Request.toString(), ignoreCase = true)) {
                    BravoApplication.applicationOrNull?.currentActivity?.let {
                        val builder =
                            DialogBuilder.create(it)
                        builder.setTitle("Ride Request")
                        builder.setMessage("Someone is Requesting a Ride.")
                        builder.addButton("Accept Ride", object : DialogBuilder.DialogClickListener {
                            override fun onClick(dialog: androidx.appcompat.app.AlertDialog?) {
                                // Sends driver action 37 with this fragment as callback, so the
                                // reply lands in the code-37 branch of onDriverUpdate or
                                // onRideEvent.
                                BravoApplication.applicationOrNull?.locationService?.requestDriverAction(
                                    37,
                                    this@RideFragment,
                                    true
                                )
                                if (dialog != null) {
                                    dialog.dismiss()
                                }
                            }
                        })
                        builder.setCloseVisible(true)
                        builder.setOnCloseListener(DismissDialogListener)
                        builder.setCancelable(true)
                        // Id 11223311 is what resetRideState passes to dismissById when the ride
                        // ends.
                        builder.showWithId(11223311)
                    }
                    // Runs even when there is no current activity to show the dialog on; the
                    // listener ignores every call it gets.
                    BravoApplication.applicationOrNull?.locationService?.addRideListener(EmptyRideListener())
            }

            Log.d("RideFragment", "ReplaceBottom :OpenRide ")
            // The panel is placed only while the stored app state equals LifecycleStates.resume;
            // in any other state the ride is stored but no panel is shown here.
            if (SharedPrefs.getString(LifecycleStates.appStates) == LifecycleStates.resume) {
                val service = BravoApplication.instance?.locationService
                // For an active ride, the alert is stopped and tracking resumed before the panel
                // is shown.
                if (service != null && service.isRideActive()) {
                    service.stopRideAlert()
                    service.resumeRideTracking()
                }
                replaceBottomFragment(RidePanelFragment.Factory.create(this))
            }


        }
    }

    /**
     * Fragments are tagged by class simple name, so there is at most one per class. An existing
     * tagged fragment is cast to RidePanelFragment, and any other class throws into the outer catch.
     */
    private fun replaceBottomFragment(fragment: Fragment) {
        try {
            val ft = childFragmentManager.beginTransaction()
            val shownPanel =
                childFragmentManager.findFragmentByTag(fragment.javaClass.simpleName)
            if (shownPanel != null) {
                ft.show(shownPanel)
                // State loss is allowed here, as a ride update can arrive while the app is stopped.
                ft.commitAllowingStateLoss()
                // A reused panel is given the current ride's status when there is one; a newly
                // added panel gets no status from here.
                if (Ride.loadCurrent() != null) {
                    if (Ride.loadCurrent()!!.getCurrentStatus() != null) (shownPanel as RidePanelFragment).updateStatus(
                        Ride.loadCurrent()!!.getCurrentStatus()!!
                    )
                }
            } else {
                try {
                    val fta = childFragmentManager.beginTransaction()
                    fta.replace(R.id.rl_bottom_view, fragment, fragment.javaClass.simpleName)
                    // Added to the back stack under its class name, which lets resetRideState
                    // remove it with popBackStackImmediate.
                    fta.addToBackStack(fragment.javaClass.simpleName)
                    // While the stored state is pause or destroy, commitAllowingStateLoss is used,
                    // because commit throws after the host has saved its state. Any failure in
                    // this inner block is dropped without a log.
                    if (SharedPrefs.getString(LifecycleStates.appStates)
                            .equals(LifecycleStates.pause) || SharedPrefs.getString(
                            LifecycleStates.appStates
                        ).equals(LifecycleStates.destroy)
                    ) {
                        fta.commitAllowingStateLoss()
                    } else {
                        fta.commit()
                    }
                } catch (e: Exception) {
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Turns a sheet height into map padding. It uses 40 px at each side, the app bar height or 35
     * px at the top, and the rounded offset at the bottom with a floor of 50 px.
     */
    private fun applyMapPadding(rawOffset: Double) {

        var topPadding = 35

        if (getHomeActivity()?.getAppBarMain() != null) {

            if (getHomeActivity()?.getAppBarMain()?.getHeight() != null) {
                topPadding = getHomeActivity()?.getAppBarMain()?.getHeight() ?: 35
            }

        }


        // Worked cases: 30.4 rounds to 30, which is at most 45, so the bottom padding is 50; 120.6
        // rounds to 121 and is used as is; NaN also gives 50.
        if (!rawOffset.isNaN()) {
            if (rawOffset.toFloat().roundToInt() <= 45) {
                map?.setPadding( 40, topPadding, 40, 50)

            } else {
                map?.setPadding( 40, topPadding,  40, rawOffset.toFloat().roundToInt())
            }
        }else{
            map?.setPadding( 40, topPadding,  40, 50)
        }
    }

    /**
     * Ends the one-shot updates begun in requestLocationUpdates; it is called from the callback
     * itself after its first result.
     */
    private fun removeLocationCallback() {
        if (fusedLocation != null) fusedLocation!!.removeLocationUpdates(locationCallback)
    }

    /**
     * The availability layout is hidden only when the stored driver's isDriverAvailable is exactly
     * true; no driver, false or null all show it.
     */
    private fun updateRideVisibility() {
        val user = UserSession.loadSession()
        val driver: Driver? = user.userInfo
        if (driver != null) {
            val isAvailable: Boolean? = driver.isDriverAvailable()
            if (isAvailable == true) {
                val layout = view?.findViewById<LinearLayout>(ResourceIds.availabilityLayout)
                layout?.visibility = View.GONE
                return
            }
        }

        val layout = view?.findViewById<LinearLayout>(ResourceIds.availabilityLayout)
        layout?.visibility = View.VISIBLE
    }

    protected fun createLocationRequest() {
        locationRequest = LocationRequest()
        locationRequest.setInterval(interval)
        locationRequest.setFastestInterval(fastestInterval)
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
    }

    /**
     * Clears a finished ride. It removes the marker, stops tracking, dismisses the accept dialog
     * by its id and clears the current ride. It also replays the service location, hides the
     * navigation button and shows the availability switch again.
     */
    fun resetRideState() {
        clearMapOverlays()
        BravoApplication.applicationOrNull?.locationService?.stopTracking()
        DialogBuilder.dismissById(11223311)
        Ride.loadCurrent()?.clearCurrent()
        scheduleLocationUpdate()
        view?.findViewById<FloatingActionButton>(ResourceIds.fab)?.visibility = View.GONE
        getHomeActivity()?.findViewById<Toolbar>(ResourceIds.toolbar)
            ?.findViewById<SwitchCompat?>(ResourceIds.availabilitySwitch)?.visibility = View.VISIBLE
        // The stored route track is cleared, and then an empty list is saved back, so a later
        // loadOrCreate sees no points.
        RouteTrack.loadOrCreate().clearLocations()
        val emptyTrack = RouteTrack.loadOrCreate()
        emptyTrack.fillLocations(ArrayList())
        emptyTrack.saveToRealm()
        // On the UI thread, runOnUiThread runs the pop at once, so a failure reaches this catch;
        // popchild then stays true and onResume calls resetRideState again.
        try {
            getHomeActivity()?.runOnUiThread {
                childFragmentManager.popBackStackImmediate()

            }
            SharedPrefs.putBoolean("popchild", false)
        } catch (ex: Exception) {
            SharedPrefs.putBoolean("popchild", true)


        }

    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        getArguments()
    }

    /**
     * fragment_home must contain coordLay, rl_bottom_view and the frg map fragment, because
     * onViewCreated and setupMap look them up without fallbacks.
     */
    override fun onCreateView(inflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View?
    {
        return inflater.inflate(R.layout.fragment_home, viewGroup, false)
    }


    /**
     * This runs after a 1200 ms delay and is gated on myLocationButton like the locate button.
     */
    fun refreshCameraDelayed() {
        Handler(Looper.getMainLooper()).postDelayed({
            if (myLocationButton == null) {
                return@postDelayed
            }
            moveCameraToLastLocation()
            updateBottomSheet()
        }, 1200)
    }

    fun initMapUtils() {
        if (mapUtils == null) mapUtils =
            MockLocationDetector()
    }

    /**
     * Shows or hides the button whose click opens Google Maps navigation to the current ride.
     */
    fun setFabVisible(vis: Boolean) {
        if (vis) view?.findViewById<FloatingActionButton>(ResourceIds.fab)?.visibility =
            View.VISIBLE else {
            view?.findViewById<FloatingActionButton>(ResourceIds.fab)?.visibility = View.GONE
        }
    }

    /**
     * EventBus registration, done in onResume, is undone here, when the fragment itself is
     * destroyed, not when its view goes away.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        updateRideVisibility()

        // Both lookups are hard casts, so a layout without coordLay or rl_bottom_view throws here.
        val coordinatorLayout = view.findViewById<View>(R.id.coordLay) as CoordinatorLayout

        bottomSheetView = coordinatorLayout.findViewById<View>(R.id.rl_bottom_view) as FrameLayout

        // The view model is scoped to this fragment. setSource is given this fragment as the
        // LiveCountSource, and every emitted height becomes bottom padding via applyMapPadding, so
        // a height of 300 becomes 300.0 and then 300 px.
        val sheetHeightModel = ViewModelProvider(this).get(CountViewModel::class.java)

        sheetHeightModel.setSource(this)
        sheetHeightModel.count.observe(viewLifecycleOwner, object : Observer<Int?> {
            override fun onChanged(height: Int?) {
                applyMapPadding(height!! * 1.0)
            }

        })
        if (bottomSheetView != null) {
            bottomSheetView?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View?, left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    // Posts only a real height change. For example, old bounds from 100 to 400
                    // (300 px) followed by a new height of 420 posts 420. The cast requires that
                    // getCount has already created heightData.
                    if (v == null || v.height != oldBottom - oldTop) {
                        (heightData as MutableLiveData<Int?>).setValue(v?.height)
                    }
                }
            })
        }
        bottomSheetView?.let {
            behavior = BottomSheetBehavior.from(it)
        }


        // The sheet starts expanded each time the view is created, whatever state it had before.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED)


        // Each slide stores the raw offset for updateBottomSheet and converts offset times sheet
        // height into padding, so 0.5 on a 400 px sheet gives 200. The expanded flag is written
        // only when the state is already collapsed or expanded.
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // calculate map padding

                SharedPrefs.putFloat(AppConfig.slideOffsetKey, slideOffset)

                when (behavior.getState()) {
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        SharedPrefs.putBoolean(AppConfig.isExpandedKey,false)

                        applyMapPaddingFromOffset(slideOffset * bottomSheet.height)
                    }
                    BottomSheetBehavior.STATE_DRAGGING -> {
                        applyMapPaddingFromOffset(slideOffset * bottomSheet.height)
                    }
                    BottomSheetBehavior.STATE_EXPANDED -> {

                        SharedPrefs.putBoolean(AppConfig.isExpandedKey,true)

                        applyMapPaddingFromOffset(slideOffset * bottomSheet.height)
                    }
                    BottomSheetBehavior.STATE_SETTLING -> {
                        applyMapPaddingFromOffset(slideOffset * bottomSheet.height)
                    }
                }

            }


            // Settled states record whether the sheet is expanded; updateBottomSheet reads this
            // flag when the stored offset is zero.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        SharedPrefs.putBoolean(AppConfig.isExpandedKey,true)

                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        SharedPrefs.putBoolean(AppConfig.isExpandedKey,false)

                    }
                }
            }
        })



        setupLocateButton()
        // With a current ride, the navigation button is hidden, and the ride panel is placed for
        // any status other than CashCollected, compared case-sensitively. With no ride the button
        // is hidden too.
        val currentRide: Ride? = Ride.loadCurrent()
        if (currentRide != null) {
            this.view?.findViewById<FloatingActionButton>(ResourceIds.fab)?.visibility = View.GONE
            if (!currentRide.getCurrentStatus().equals(RideEvent.CashCollected.toString())) {
                if (BravoApplication.applicationOrNull?.locationService?.isRideActive() != null) {
                    replaceBottomFragment(RidePanelFragment.Factory.create(this))
                } else {
                    replaceBottomFragment(RidePanelFragment.Factory.create(this))
                }
            }
        } else {
            this.view?.findViewById<FloatingActionButton>(ResourceIds.fab)?.visibility = View.GONE

        }
        // The map is set up after the panel is placed, so the first zone drawing and camera moves
        // happen once the view tree is in place.
        setupMap()
        // Opens Google Maps turn-by-turn navigation to the current ride's latLng. startActivity
        // throws if that app is not installed, and the catch only prints it; a ride without latLng
        // shows a toast.
        this.view?.findViewById<FloatingActionButton>(ResourceIds.fab)?.setSafeOnClickListener {
            try {
                val currentRide: Ride? = Ride.loadCurrent()
                val latLng: LatLng? = currentRide?.latLng
                if (latLng != null) {
                    val gmmIntentUri: Uri =
                        Uri.parse("google.navigation:q=" + latLng.latitude + "," + latLng.longitude)
                    val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                    mapIntent.setPackage("com.google.android.apps.maps")
                    startActivity(mapIntent)
                } else {
                    MessageHelper.showToast("Sorry,There is no defined location")
                }
            } catch (e: Exception) {

                e.printStackTrace()

            }
        }


    }

    /**
     * The Float version of applyMapPadding, with the same 35 px top default and the same 45 and 50
     * px bottom rule. For example, 0.25 times 400 gives 100 px, while 0.1 times 400 gives 40 and
     * so 50 px.
     */
    fun applyMapPaddingFromOffset(rawOffset: Float) {

        var topPadding = 35

        if (getHomeActivity()?.getAppBarMain() != null) {

            if (getHomeActivity()?.getAppBarMain()?.getHeight() != null) {
                topPadding = getHomeActivity()?.getAppBarMain()?.getHeight() ?: 35
            }

        }


        if (!rawOffset.isNaN()) {
            if (rawOffset.roundToInt() <= 45) {
                map?.setPadding( 40,  topPadding, 40, 50)

            } else {
                map?.setPadding( 40,  topPadding, 40, rawOffset.roundToInt())
            }
        }else{
            map?.setPadding( 40,  topPadding, 40, 50)
        }
    }


    /**
     * Shows progress, then sends request 35 when accept is 1 and 36 for any other value, with this
     * fragment as callback; onDriverUpdate or onRideEvent hides the progress. With no
     * ApiController, the switch is released and no request is sent.
     */
    fun showRequestDialog(accept: Int) {
        ProgressUtils.show(getActivity())




        BravoApplication.applicationOrNull?.currentActivity?.let { it1 ->
            if (ApiController.getInstanceWithDialog(it1) != null) {
                if (accept == 1) {
                    ApiController.getInstanceWithDialog(it1)?.dispatchRequest(
                        null, null, 35, this
                    )
                } else {
                    ApiController.getInstanceWithDialog(it1)?.dispatchRequest(
                        null, null, 36, this
                    )
                }
            } else {

                getHomeActivity()?.setSwitchSuppressed(false)
            }
        }
    }

    /**
     * Settings results go to mapUtils; before initMapUtils has run this does nothing.
     */
    override fun onResult(result: LocationSettingsResult) {
        mapUtils?.onResolutionResult(result, getActivity())
    }

    /**
     * Failure replies. For 35 and 36, the driver is saved as unavailable, the switch is unchecked
     * and released, and the availability layout is shown. For 37, tracking stops. Each branch
     * shows the server message in a snackbar anchored to the availability layout.
     */
    override fun onRideEvent(event: ErrorResponse)
    {
        ProgressUtils.hide()
        val responseCode = event.code
        val user = UserSession.loadSession()
        val driver: Driver? = user.userInfo
        if (responseCode == 35) {
            SnackbarUtils.showSnackbar(
                getActivity(),
                view?.findViewById<LinearLayout>(ResourceIds.availabilityLayout), event.message, "close", false
            )
            driver?.setDriverAvailable(false)
            driver?.saveUser()
            updateRideVisibility()
            getHomeActivity()?.findViewById<Toolbar>(ResourceIds.toolbar)
                ?.findViewById<SwitchCompat?>(ResourceIds.availabilitySwitch)?.isChecked = false
            getHomeActivity()?.setSwitchSuppressed(false)

            view?.findViewById<LinearLayout>(ResourceIds.availabilityLayout)?.visibility =
                View.VISIBLE
        } else if (responseCode == 36) {
            SnackbarUtils.showSnackbar(
                getActivity(),
                view?.findViewById<LinearLayout>(ResourceIds.availabilityLayout), event.message, "close", false
            )
            driver?.setDriverAvailable(false)
            driver?.saveUser()
            updateRideVisibility()
            getHomeActivity()?.findViewById<Toolbar>(ResourceIds.toolbar)
                ?.findViewById<SwitchCompat?>(ResourceIds.availabilitySwitch)?.isChecked = false

            getHomeActivity()?.setSwitchSuppressed(false)
            view?.findViewById<LinearLayout>(ResourceIds.availabilityLayout)?.visibility =
                View.VISIBLE
        } else if (responseCode == 37) {
            BravoApplication.applicationOrNull?.locationService?.stopTracking()
            SnackbarUtils.showSnackbar(
                getActivity(),
                view?.findViewById<LinearLayout>(ResourceIds.availabilityLayout), event.message, "close", false
            )
            Log.d("Accept Ride", "Failed")
        }
    }

    /**
     * Location warnings are only logged at error level; no UI state changes.
     */
    override fun onWarning(error: String) {
        Log.e("Location Error", error)
    }

    /**
     * HomeActivity calls this around the pending-rides reply: once no ride is current, the ride
     * panel takes its marker and route off the map.
     */
    fun clearRide() {
        if (Ride.loadCurrent() == null) {
            RidePanelFragment.Factory.create(this).clearRide()
        }
    }

    override fun onClick(v: View) {}

    /**
     * Removing and nulling the marker lets drawRideMarker build a new one next time; routes are
     * cleared only when both a route helper and a map exist.
     */
    fun clearMapOverlays() {
        if (marker != null) {
            marker?.remove()
            marker = null
        }
        if (routeHelper != null) {
            if (map != null) {
                routeHelper?.clearRoutes()
                map?.moveCamera(CameraUpdateFactory.newLatLng(null))
            }
        }
    }

    /**
     * Only the literal "gpsd" string posted on EventBus triggers a settings recheck; any other
     * String event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun gpsListener(s: String) {
        if (s == "gpsd") checkLocationSettings()

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * Only a stored offset of exactly 0f formats as "0.0"; the default of 1f does not. Then a
     * collapsed sheet pads by its layout-param height, and a WRAP_CONTENT value of -2 falls under
     * 45 and gives 50. An expanded sheet pads by its measured height. Any other offset, say 0.6 on
     * a 500 px sheet, pads by 300.
     */
    fun updateBottomSheet() {
        if (SharedPrefs.getFloat(AppConfig.slideOffsetKey, 1f).toString() == "0.0") {
            if (!SharedPrefs.getBooleanWithDefault(AppConfig.isExpandedKey, false)) {

                bottomSheetView?.layoutParams?.let { it1 ->
                    applyMapPadding(1 * it1.height.toDouble())
                }
            }else{
                bottomSheetView?.height?.let { it1 ->
                    applyMapPadding(it1.toDouble() *1)
                }
            }
        }
        else{
            bottomSheetView?.height?.let {
                applyMapPaddingFromOffset(it * SharedPrefs.getFloat(AppConfig.slideOffsetKey, 1f))
            }
        }


    }

    /**
     * Creates heightData on the first call, seeded with the sheet's current height, or with 0 if
     * the sheet has not been found yet. Later calls return the same object, which the layout
     * listener keeps updating.
     */
    override fun getCount(): LiveData<Int>
        {
            if (heightData != null)
                return heightData as LiveData<Int>
            else {
                heightData = MutableLiveData()
                if (bottomSheetView != null) {
                    (heightData as MutableLiveData<Int?>).setValue(bottomSheetView!!.height)
                } else {
                    (heightData as MutableLiveData<Int?>).setValue(0)
                }
            }
            return heightData as LiveData<Int>
        }

    /**
     * The drawable is decoded through the application's resources. Sizes of 0 and 0 return it
     * unscaled; any other pair stretches it to exactly width by height without filtering, as with
     * the 70 by 70 ride markers.
     */
    fun loadScaledBitmap(id: Int, width: Int, height: Int): Bitmap {

        val bmp = BitmapFactory.decodeResource(BravoApplication.applicationOrNull?.resources, id)
        return if (width == 0 && height == 0) bmp else Bitmap.createScaledBitmap(
            bmp,
            width,
            height,
            false
        )
    }

    override fun onLocationUpdate(location: Location) {
    }

    /**
     * After 250 ms, the service gets its own last location as an update, so its update handling
     * runs without waiting for a new fix; if it has no location, nothing happens.
     */
    fun scheduleLocationUpdate() {
        Handler(Looper.getMainLooper()).postDelayed({
            val location: Location? = BravoApplication.applicationOrNull?.locationService?.lastLocation

            if (location != null) {
                BravoApplication.applicationOrNull?.locationService?.onLocationUpdate(location)
            }
        }, 250)
    }

    /**
     * Posts a gpsError RideTag for the current ride's id as request 60. It needs an existing
     * ApiController and a current ride; without either, nothing is sent. The reply only reaches
     * GpsErrorListener.
     */
    fun sendRideStatus()
    {

        val apiController: ApiController? = BravoApplication.applicationOrNull?.let {
            ApiController.getInstanceOrNull(
                it
            )
        }
        if (apiController != null) {
            val currentRide = Ride.loadCurrent()
            if (currentRide != null)
            {
                val gpsErrorEvent = RideTag(RideTag.gpsError, currentRide.getId())

                apiController.dispatchRequest(
                    gpsErrorEvent.toJsonObject(),
                    null,
                    60,
                    GpsErrorListener()
                )
            }
        }
    }

    /**
     * Writes both outcomes to logcat and standard output and changes no state.
     */
    class GpsErrorListener : RideCallback {
        override fun onRideEvent(event: ErrorResponse) {
            Log.d("TAGRIDE", "GPS_ERRORFailed")
            println("TAGRIDE : GPS_ERRORFailed")
        }

        override fun onDriverUpdate(event: SuccessResponse) {
            Log.d("TAGRIDE", "GPS_ERRORSucces")
            println("TAGRIDE : GPS_ERRORSucces")
        }
    }

    /**
     * 1123 matches the resolution request in handleSettingsResult. The map is recentred 1200 ms
     * later, only once myLocationButton exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActivityResultEvent(result: ActivityResult) {
        if (result.getRequestCode() == 1123) Handler(
            Looper.getMainLooper()).postDelayed(object : Runnable {
                override fun run()
                {
                    if (myLocationButton == null) {
                        return
                    }

                    moveCameraToLastLocation()
                }
            },
            1200
        )
    }

    /**
     * Closes the drawer, then handles pushed ride envelopes by type; types not listed here are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewRideEvent(ride: RideEnvelope) {
        val drawer: DrawerLayout? = getHomeActivity()?.findViewById(ResourceIds.drawerLayout)
        drawer?.closeDrawer(GravityCompat.START)
        when (ride.type) {
            // FLAG_1: if any dialog is showing, tracking stops and all dialogs close. Then the
            // ride is shown and handed to the location service.
            RideFlags.FLAG_1 -> {
                if (DialogBuilder.hasShownDialogs()) {
                    BravoApplication.applicationOrNull?.locationService?.stopTracking()
                    DialogBuilder.dismissAll()
                }
                showRide(ride.ride)
                BravoApplication.applicationOrNull?.locationService?.handleRideEvent(ride)
            }
            // FLAG_4 and FLAG_4_ALT: tracking stops and every dialog closes. For a ride with a
            // non-empty status, the panel is cleared and a non-cancelable dialog names who
            // cancelled; an unmatched status gives an empty message.
            RideFlags.FLAG_4, RideFlags.FLAG_4_ALT -> {
                BravoApplication.applicationOrNull?.locationService?.stopTracking()
                DialogBuilder.dismissAll()
                val cancelledRide = ride.ride
                if (cancelledRide != null && cancelledRide.getCurrentStatus() != null &&
                    cancelledRide.getCurrentStatus().length > 0
                ) {
                    val message = if (cancelledRide.getCurrentStatus()
                            .equals(RideEvent.CancelDriver.toString(), ignoreCase = true)
                    ) {
                        "Canceled By Driver"
                    } else if (cancelledRide.getCurrentStatus()
                            .equals(RideEvent.CancelRider.toString(), ignoreCase = true)
                    ) {
                        "Canceled By Rider"
                    } else if (cancelledRide.getCurrentStatus()
                            .equals(RideEvent.CancelAgent.toString(), ignoreCase = true)
                    ) {
                        "Canceled By Agent"
                    } else {
                        ""
                    }
                    // A new RidePanelFragment is created here only to call clearRide.
                    RidePanelFragment.Factory.create(this).clearRide()
                    val activity = BravoApplication.applicationOrNull?.currentActivity
                    if (activity != null && !activity.isFinishing) {
                        val builder = DialogBuilder.create(activity)
                        builder.setTitle("Cancel Ride")
                        builder.setMessage(message)
                        builder.setCloseVisible(true)
                        // Closing this dialog both dismisses it and asks the location service to
                        // cancel the ride.
                        builder.setOnCloseListener(CancelRideDialogListener.INSTANCE)
                        builder.setCancelable(false)
                        builder.showKeyedByHashCode()
                    }
                }
                // The home screen reloads and the camera and padding are restored whether or not a
                // cancel dialog was shown.
                getHomeActivity()?.reloadHome()
                moveCameraToLastLocation()
                updateBottomSheet()
                scheduleLocationUpdate()
            }
            RideFlags.FLAG_8 -> {
                showRide(ride.ride)
            }
            // FLAG_2 follows the code 37 success path of onDriverUpdate. It shows the ride, clears
            // the back stack, updates the toolbar and stops tracking, and refreshes padding both
            // before and after.
            RideFlags.FLAG_2 -> {
                updateBottomSheet()
                showRide(ride.ride)
                getHomeActivity()?.clearBackStack(false)
                getHomeActivity()?.updateToolbarForTop()
                BravoApplication.applicationOrNull?.locationService?.stopTracking()
                Log.d("Accept Ride", "Success")
                updateBottomSheet()
            }
        }
    }

    /**
     * Internet-check result: false shows a no-connection snackbar when the availability layout
     * exists; true does nothing.
     */
    override fun onResult(result: Boolean)
    {
        if (!result) {
            if (view?.findViewById<LinearLayout>(ResourceIds.availabilityLayout) != null) {
                SnackbarUtils.show(
                    BravoApplication.applicationOrNull?.currentActivity,
                    view?.findViewById<LinearLayout>(ResourceIds.availabilityLayout),
                    "No Internet connection!",
                    "close",
                    false
                )
            }
        }
    }

    /**
     * Success replies. The body is first deserialized as a UserSession and its userInfo saved, so
     * the driver loaded next reflects the server's copy.
     */
    override fun onDriverUpdate(event: SuccessResponse)
    {
        val responseCode = event.code

        val body: WebResponse<*> = event.body as WebResponse<*>

        CommonUtils.deserialize<UserSession>(body, UserSession::class.java)?.userInfo?.saveUser()

        val userSession = UserSession.loadSession()
        val driver: Driver? = userSession.userInfo

        // 35: the driver is marked available, the switch is checked and released, the layout is
        // hidden, and the location service restarts.
        if (responseCode == 35)
        {
            ProgressUtils.hide()
            SnackbarUtils.showSnackbar(
                getActivity(),
                view?.findViewById<LinearLayout>(ResourceIds.availabilityLayout), body.msg, "close", true
            )
            driver?.setDriverAvailable(true)
            getHomeActivity()?.findViewById<Toolbar>(ResourceIds.toolbar)
                ?.findViewById<SwitchCompat?>(ResourceIds.availabilitySwitch)?.isChecked = true
            getHomeActivity()?.setSwitchSuppressed(false)
            updateRideVisibility()
            BravoApplication.instance?.restartLocationService()
        }
        else if (responseCode == 36)
        {
            ProgressUtils.hide()
            SnackbarUtils.showSnackbar(
                getActivity(),
                view?.findViewById<LinearLayout>(ResourceIds.availabilityLayout), body.msg, "close", true
            )
            driver?.setDriverAvailable(false)
            driver?.saveUser()
            updateRideVisibility()
            getHomeActivity()?.findViewById<Toolbar>(ResourceIds.toolbar)
                ?.findViewById<SwitchCompat?>(ResourceIds.availabilitySwitch)?.isChecked = false
            getHomeActivity()?.setSwitchSuppressed(false)
            BravoApplication.instance?.stopLocationService()
        }
        else if (responseCode == 37)
        {   ProgressUtils.hide()
            // 37: the same body is read as a RideEnvelope, and its ride is shown in the same way
            // as a FLAG_2 push.
            val envelope: RideEnvelope = CommonUtils.deserialize(
                body, RideEnvelope::class.java
                )

            showRide(envelope.ride)

            getHomeActivity()?.clearBackStack(false)
            getHomeActivity()?.updateToolbarForTop()

            BravoApplication.applicationOrNull?.locationService?.stopTracking()
            Log.d("Accept Ride", "Success")

        }


    }


    /**
     * Shared through INSTANCE; used as the close action of the cancel-ride dialog.
     */
    internal class CancelRideDialogListener :
        DialogBuilder.DialogClickListener {
        override fun onClick(dialog: androidx.appcompat.app.AlertDialog) {
            dialog.dismiss()
            BravoApplication.applicationOrNull?.locationService?.cancelRide()

        }

        companion object {
            val INSTANCE =
                CancelRideDialogListener()
        }


    }

    override fun onResume() {
        super.onResume()

        // Setting this to true keeps showRide from opening the ride-request dialog while this
        // screen is resumed.
        AppConfig.expanded = true

        // Registration is guarded, so repeated resumes register only once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        checkLocationSettings()
        try {
            // A ride is reshown only while the service's alert player is playing: the current ride
            // if there is one, or else the JSON stored under ride. Any failure here, including bad
            // stored JSON, is caught and printed, and the popchild check below still runs.
            if (BravoApplication.applicationOrNull?.locationService != null && BravoApplication.applicationOrNull?.locationService?.player != null && BravoApplication.applicationOrNull?.locationService?.player!!.isPlaying!! == true) {

                if (Ride.loadCurrent() != null) {
                    Log.d("RideFragment", "OpenRide :OnResume")

                    showRide(Ride.loadCurrent())

                } else if (!SharedPrefs.getStringWithDefault("ride", "").equals("")) {
                    val gson = Gson()
                    val storedRide = gson.fromJson(
                        SharedPrefs.getString("ride"),
                        Ride::class.java
                    )
                    Log.d("RideFragment", "OpenRide :OnResume else")

                    showRide(storedRide)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A pending popchild flag, set when the earlier back-stack pop failed, reruns
        // resetRideState and then clears the flag.
        if (SharedPrefs.getBooleanWithDefault("popchild", false)) {
            resetRideState()
            SharedPrefs.putBoolean("popchild", false)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRideTimeOutOrClose(ride: RideFeedback) {
        val drawer: DrawerLayout? = getHomeActivity()?.findViewById(ResourceIds.drawerLayout)
        drawer?.closeDrawer(GravityCompat.START)
        val currentRide: Ride? = Ride.loadCurrent()
        // The ids are compared case-sensitively. With no current ride the left side is null, and
        // Kotlin's nullable equals returns true only if rideId is null too.
        if (currentRide?.getId().equals(ride.rideId, ignoreCase = false)) {
            resetRideState()
        }
    }




    /**
     * Registers locationCallback on the calling thread's looper, which is the main looper when
     * reached from the settings task's listener. Without fine or coarse permission, it returns
     * after creating the client and registers nothing.
     */
    protected fun requestLocationUpdates() {
        createLocationRequest()
        val builder = LocationSettingsRequest.Builder()
        builder.addLocationRequest(locationRequest)
        val settingsRequest: LocationSettingsRequest = builder.build()
        val activity = this.getActivity()
        val client: SettingsClient? = if(activity!=null) LocationServices.getSettingsClient(activity) else null
        client?.checkLocationSettings(settingsRequest)


        fusedLocation = if(activity!=null) LocationServices.getFusedLocationProviderClient(activity) else null

        if (getActivity()?.let {
                ContextCompat.checkSelfPermission(
                    it,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            } != PackageManager.PERMISSION_GRANTED &&
            getActivity()?.let {
                ContextCompat.checkSelfPermission(
                    it,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            } != PackageManager.PERMISSION_GRANTED
        ) {

            return
        }
        fusedLocation?.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper())

    }

    /**
     * Uses a new fused client on the application context, not fusedLocation, so it works before
     * any updates have been requested. A null last location leaves the camera alone; unlike
     * locationCallback, it animates.
     */
    @SuppressLint("MissingPermission")
    fun moveCameraToLastLocation() {
        val fusedLocationClient = BravoApplication.applicationOrNull?.applicationContext?.let {
            LocationServices.getFusedLocationProviderClient(
                it
            )
        }
        fusedLocationClient?.lastLocation?.addOnSuccessListener(object : OnSuccessListener<Location?> {
            override fun onSuccess(location: Location?) {
                if (location != null) {
                    // Zoom in some
                    val builder: CameraPosition.Builder = CameraPosition.builder()
                    builder.target(LatLng(location.latitude, location.longitude))
                    builder.zoom(16f)
                    builder.bearing(0f)
                    val position = builder.build()
                    map?.animateCamera(CameraUpdateFactory.newCameraPosition(position))
                }
            }
        })
    }

    /**
     * A listener whose methods all ignore their input; showRide adds one with each request-status
     * ride.
     */
    class EmptyRideListener : RideActionListener {
        override fun onComplete() {
        }

        override fun onIdSelected(extra: Long?) {
        }

        override fun onResult(responseCode: String, responseMessage: String) {
        }
    }

    /**
     * On the first call, the marker is created at 70 by 70 px; on later calls it is moved. Either
     * way the camera jumps to the ride at zoom 17. The icon is reapplied on each call, and a
     * bitmap failure is printed and marked with a Crashlytics custom key.
     */
    fun drawRideMarker(ride: Ride?)
    {

        if (ride != null) {
            val latLng = ride.latLng
            if (latLng != null) {
                if (marker == null) {
                    map?.let {
                        marker = addMarker(
                            it, "", "",
                            latLng, ride.markerIcon
                            , 70, 70
                        )

                        it.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17f))
                    }
                } else {
                    marker?.setPosition(latLng)
                    map?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17f))
                }
                val iconId = ride.markerIcon
                try {
                    marker?.setIcon(BitmapDescriptorFactory.fromBitmap(loadScaledBitmap(iconId, 70, 70)))
                } catch (e: Exception) {
                    e.printStackTrace()
                    val crashlytics = FirebaseCrashlytics.getInstance()
                    crashlytics.setCustomKey("errorCustom", "manually generta" )
                }
            }

        }
    }

    /**
     * Only dismisses the dialog; it is the close action of the ride-request dialog in showRide.
     */
    private object DismissDialogListener : DialogBuilder.DialogClickListener {
        override fun onClick(dialog: androidx.appcompat.app.AlertDialog) {
            dialog.dismiss()
        }
    }

}
