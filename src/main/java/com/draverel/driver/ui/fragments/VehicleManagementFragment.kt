/*
 * Loads the driver's vehicle and vehicle list through ApiController and shows either the vehicle
 * card with its opt-in switch and per-side document statuses, or VehicleAddFragment when the
 * server returns no vehicle. Every reply comes back through onDriverUpdate or onRideEvent and is
 * routed by request code: the 48 reply calls showVehicle and then fetchDocumentStatuses (72), and
 * the 72 reply feeds bindDocuments. A tap on a document card builds a VehicleDocument and passes
 * it through pickAndUploadDocument, DocumentPicker and FileUploadService, whose callbacks drive
 * updateDocumentView. The opt-in switch has its listener detached while a 78 or 79 request is
 * pending and reattached from the reply or the failure path. A SharedPrefs flag under
 * AppConfig.vehicleAddBackKey tells onResume to call popFragmentsTo(1) after the add screen.
 * Picker results reach imagePicker through onActivityResult, onRequestPermissionsResult or an
 * EventBus ActivityResult, and the EventBus registration is made in onResume.
 */
package com.draverel.driver.ui.fragments

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.draverel.driver.BravoApplication
import com.draverel.driver.R
import com.draverel.driver.SharedPrefs
import com.draverel.driver.addbank.DocumentPicker
import com.draverel.driver.adapter.VehicleAdapter
import com.draverel.driver.api.ActivityResult
import com.draverel.driver.api.EmptyPayload
import com.draverel.driver.api.ErrorResponse
import com.draverel.driver.api.SuccessResponse
import com.draverel.driver.api.model.ApiResponse
import com.draverel.driver.api2.ApiController
import com.draverel.driver.api2.RideCallback
import com.draverel.driver.callback.DocumentCallback
import com.draverel.driver.callback.ImageCallback
import com.draverel.driver.callback.TextListener
import com.draverel.driver.g.vehicle.CustomToken
import com.draverel.driver.g.vehicle.PhotoTypes
import com.draverel.driver.g.vehicle.Vehicle
import com.draverel.driver.g.vehicle.VehicleDocsResponse
import com.draverel.driver.g.vehicle.VehicleDocument
import com.draverel.driver.g.vehicle.VehicleList
import com.draverel.driver.g.vehicle.VehicleWrapper
import com.draverel.driver.services.FileUploadService
import com.draverel.driver.socket.JsonBuilder
import com.draverel.driver.ui.activities.ToDoVehicleActivity
import com.draverel.driver.user.UserProfile as User
import com.draverel.driver.user.UserSession
import com.draverel.driver.utils.AppConfig
import com.draverel.driver.utils.CommonUtils
import com.draverel.driver.utils.MessageHelper
import com.draverel.driver.utils.NavigationUtils
import com.draverel.driver.utils.ProgressUtils
import com.draverel.driver.utils.SnackbarUtils
import com.draverel.driver.verification.DocumentWrapper
import com.draverel.driver.verification.UploadStatus
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.util.Locale

/**
 * Driver vehicle management screen.
 *
 * Shows the driver's current vehicle (brand, vehicle class, license plate, status)
 * and lets the driver:
 * - Open the add vehicle screen when no vehicle exists
 * - Upload vehicle pictures and registration documents and follow their verification status
 * - Opt the vehicle in or out for ride availability
 * - Post the last known location again when the driver is available
 */
class VehicleManagementFragment : BaseFragment(), TextListener, RideCallback,
    CompoundButton.OnCheckedChangeListener {
    /**
     * Built in setupRecyclerView. It stays null if the fragment has no activity at that moment,
     * and in that case the list replies fill vehicleList but nothing is redrawn.
     */
    private var adapter: VehicleAdapter? = null
    /**
     * Passed to VehicleAdapter at setup. The 28, 29 and 30 replies clear and refill this same list
     * in place and then call notifyDataSetChanged, so the list object itself is never replaced.
     */
    private val vehicleList: ArrayList<Vehicle> = ArrayList()
    /**
     * Holds the most recently started DocumentPicker, so that activity results, EventBus results
     * and permission results can be handed to it. Starting a new picker replaces it, so only the
     * latest picker receives results.
     */
    private var imagePicker: DocumentPicker? = null
    /**
     * Set only by showVehicle from the 48 reply. Until then it is null, and every card tap and
     * switch change does nothing because each one is wrapped in vehicle?.let.
     */
    private var vehicle: Vehicle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    /**
     * Only inflates the layout, without attaching it to the container. All wiring happens in
     * onViewCreated, because those steps call requireView().
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_vehicle_management, container, false)
        return view
    }



    /**
     * Click handlers are wired first, then setupRecyclerView, then loadVehicleDetails. The adapter
     * must exist before the 28 reply calls notifyDataSetChanged, otherwise the list fills but is
     * not shown.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Writes false to the back flag before opening the add screen, so that onResume does not
        // pop the stack when the driver returns from an add screen opened by hand. The 48 reply
        // does the opposite when no vehicle exists.
        requireView().findViewById<LinearLayout>(R.id.addVehicleLayout)?.setSafeOnClickListener {
            SharedPrefs.putBoolean(
                AppConfig.vehicleAddBackKey,
                false
            )
            if (homeActivity != null) {
                homeActivity?.showFragment(
                    VehicleAddFragment.create(),
                    false
                )
            } else {
                val activity =
                    BravoApplication.getApplicationOrNull()?.getCurrentActivity()
                if (activity != null) {
                    (activity as ToDoVehicleActivity).showFragment(
                        VehicleAddFragment.create()
                    )
                }
            }
        }

        // Sets up the list view, then requests both the vehicle (48) and the vehicle list (28).
        setupRecyclerView()
        loadVehicleDetails()

        // The label holds the status text as applyStatusStyle capitalized it, so it is lowercased
        // here before the comparison with UploadStatus.UPLOADING. A tap while this side is still
        // uploading is ignored, which keeps the same side from being picked and uploaded twice at
        // once.
        requireView().findViewById<CardView>(R.id.frontCard)?.setSafeOnClickListener {
            val status = requireView().findViewById<TextView>(R.id.frontStatus)?.text?.toString()
                ?.lowercase(Locale.getDefault())
            if (status == UploadStatus.UPLOADING) return@setSafeOnClickListener
            vehicle?.let {
                val vehicleDocument = VehicleDocument.create(
                    null,
                    it.getId(),
                    PhotoTypes.FRONT,
                    PhotoTypes.VEHICLE_PICTURES
                )
                pickAndUploadDocument(vehicleDocument)
            }
        }

        // The back, left, right, interior and engine cards follow the front card's pattern. They
        // differ only in the status label read and the PhotoTypes side passed, and all of them use
        // VEHICLE_PICTURES as the document name.
        requireView().findViewById<CardView>(R.id.backCard)?.setSafeOnClickListener {
            val status = requireView().findViewById<TextView>(R.id.backStatus)?.text?.toString()
                ?.lowercase(Locale.getDefault())
            if (status == UploadStatus.UPLOADING) return@setSafeOnClickListener
            vehicle?.let {
                val vehicleDocument = VehicleDocument.create(
                    null,
                    it.getId(),
                    PhotoTypes.BACK,
                    PhotoTypes.VEHICLE_PICTURES
                )
                pickAndUploadDocument(vehicleDocument)
            }
        }

        requireView().findViewById<CardView>(R.id.leftCard)?.setSafeOnClickListener {
            val status = requireView().findViewById<TextView>(R.id.leftStatus)?.text?.toString()
                ?.lowercase(Locale.getDefault())
            if (status == UploadStatus.UPLOADING) return@setSafeOnClickListener
            vehicle?.let {
                val vehicleDocument = VehicleDocument.create(
                    null,
                    it.getId(),
                    PhotoTypes.LEFT,
                    PhotoTypes.VEHICLE_PICTURES
                )
                pickAndUploadDocument(vehicleDocument)
            }
        }

        requireView().findViewById<CardView>(R.id.rightCard)?.setSafeOnClickListener {
            val status = requireView().findViewById<TextView>(R.id.rightStatus)?.text?.toString()
                ?.lowercase(Locale.getDefault())
            if (status == UploadStatus.UPLOADING) return@setSafeOnClickListener
            vehicle?.let {
                val vehicleDocument = VehicleDocument.create(
                    null,
                    it.getId(),
                    PhotoTypes.RIGHT,
                    PhotoTypes.VEHICLE_PICTURES
                )
                pickAndUploadDocument(vehicleDocument)
            }
        }

        requireView().findViewById<CardView>(R.id.interiorCard)?.setSafeOnClickListener {
            val status = requireView().findViewById<TextView>(R.id.interiorStatus)?.text?.toString()
                ?.lowercase(Locale.getDefault())
            if (status == UploadStatus.UPLOADING) return@setSafeOnClickListener
            vehicle?.let {
                val vehicleDocument = VehicleDocument.create(
                    null,
                    it.getId(),
                    PhotoTypes.INTERIOR,
                    PhotoTypes.VEHICLE_PICTURES
                )
                pickAndUploadDocument(vehicleDocument)
            }
        }

        requireView().findViewById<CardView>(R.id.engineCard)?.setOnClickListener {
            val status = requireView().findViewById<TextView>(R.id.engineStatus)?.text?.toString()
                ?.lowercase(Locale.getDefault())
            if (status == UploadStatus.UPLOADING) return@setOnClickListener
            vehicle?.let {
                val vehicleDocument = VehicleDocument.create(
                    null,
                    it.getId(),
                    PhotoTypes.ENGINE,
                    PhotoTypes.VEHICLE_PICTURES
                )
                pickAndUploadDocument(vehicleDocument)
            }
        }

        // The registration cards reuse the FRONT and BACK sides with VEHICLE_REGISTRATION. For
        // that reason updateDocumentView must check the document name before the side, to tell
        // them apart from the picture sides of the same name.
        requireView().findViewById<CardView>(R.id.registrationFrontCard)?.setOnClickListener {
            val status = requireView().findViewById<TextView>(R.id.registrationFrontStatus)?.text?.toString()
                ?.lowercase(Locale.getDefault())
            if (status == UploadStatus.UPLOADING) return@setOnClickListener
            vehicle?.let {
                val vehicleDocument = VehicleDocument.create(
                    null,
                    it.getId(),
                    PhotoTypes.FRONT,
                    PhotoTypes.VEHICLE_REGISTRATION
                )
                pickAndUploadDocument(vehicleDocument)
            }
        }

        requireView().findViewById<CardView>(R.id.registrationBackCard)?.setOnClickListener {
            val status = requireView().findViewById<TextView>(R.id.registrationBackStatus)?.text?.toString()
                ?.lowercase(Locale.getDefault())
            if (status == UploadStatus.UPLOADING) return@setOnClickListener
            vehicle?.let {
                val vehicleDocument = VehicleDocument.create(
                    null,
                    it.getId(),
                    PhotoTypes.BACK,
                    PhotoTypes.VEHICLE_REGISTRATION
                )
                pickAndUploadDocument(vehicleDocument)
            }
        }

    }

    /**
     * Fetches document statuses and details for a vehicle.
     * Called after vehicle details are loaded.
     */
    private fun fetchDocumentStatuses(vehicle: Vehicle) {
        // Returns quietly when the fragment is detached. Request 72 carries the vehicle id as its
        // second argument. Its reply in onDriverUpdate hides the progress, shows documentsLayout
        // and calls bindDocuments.
        val activity = activity ?: return
        ProgressUtils.show(activity)
        ApiController.getInstanceWithDialog(activity)
            ?.dispatchRequest(null, vehicle.getId(), 72, this)
    }

    /**
     * Shows progress once for two requests with no body: 48 for the vehicle and 28 for the list.
     * The 48 reply never hides the progress. Instead the 28 reply hides it, or the 72 reply does
     * after fetchDocumentStatuses has shown it again. scheduleRefresh also comes through here.
     */
    private fun loadVehicleDetails() {
        val activity = activity ?: return
        ProgressUtils.show(activity)
        ApiController.getInstanceWithDialog(activity)
            ?.dispatchRequest(null, null, 48, this)
        ApiController.getInstanceWithDialog(activity)
            ?.dispatchRequest(null, null, 28, this)

    }

    /**
     * Sends request 78 with a JSON body that holds only vehicleId. A success arrives as case 78 in
     * onDriverUpdate, and a failure arrives in onRideEvent, which attaches the switch listener
     * again.
     */
    private fun optInVehicle(id: String) {
        val activity = activity ?: return
        ProgressUtils.show(activity)

        // The listener is removed so that showOptInState can set isChecked from the response
        // without firing another opt-in or opt-out request; it attaches the listener again
        // afterwards, as do onRideEvent and the offline branch below when the request fails.
        view?.findViewById<SwitchCompat>(R.id.optInSwitch)?.setOnCheckedChangeListener(null)

        val apiController = ApiController.getInstanceWithDialog(activity)
        if (apiController != null) {
            val builder = JsonBuilder()
            builder.put("vehicleId", id)
            apiController.dispatchRequest(builder.json, null, 78, this)
        } else {
            view?.findViewById<SwitchCompat>(R.id.optInSwitch)?.setOnCheckedChangeListener(this)
        }
    }

    /**
     * Works like optInVehicle but sends request 79. The listener is detached for the same reason,
     * and it is attached again by showOptOutState, by onRideEvent, or by the branch below when no
     * controller is available.
     */
    private fun optOutVehicle(id: String) {
        val activity = activity ?: return
        ProgressUtils.show(activity)
        view?.findViewById<SwitchCompat>(R.id.optInSwitch)
            ?.setOnCheckedChangeListener(null)
        val apiController = ApiController.getInstanceWithDialog(activity)
        if (apiController != null) {
            val builder = JsonBuilder()
            builder.put("vehicleId", id)
            apiController.dispatchRequest(builder.json, null, 79, this)
        } else {
            view?.findViewById<SwitchCompat>(R.id.optInSwitch)?.setOnCheckedChangeListener(this)
        }

    }

    /**
     * The fragment itself is passed to VehicleAdapter as the third argument, alongside the shared
     * vehicleList.
     */
    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(activity)
        adapter = activity?.let {
            VehicleAdapter(it, vehicleList, this)
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * Launches DocumentPicker for a vehicle picture or registration document, triggering an upload flow.
     * Hooks into FileUploadService for handling file uploads and updating document UI.
     */
    private fun pickAndUploadDocument(vehicleDocument: VehicleDocument?) {
        // Refuses a new pick only when the group label for the document's name
        // (vehiclePicturesStatus or registrationStatus) reads as verified after lowercasing. The
        // per-side labels are not checked here. When the document is null, neither branch matches
        // and the picker still starts.
        if (vehicleDocument?.name.equals(PhotoTypes.VEHICLE_PICTURES)) {
            val status =
                view?.findViewById<TextView>(R.id.vehiclePicturesStatus)?.text?.toString()
                    ?.lowercase(Locale.getDefault())

            if (status == UploadStatus.VERIFIED) {
                MessageHelper.showMessageToast("Your document is already Verified.")
                return
            }
        } else if (vehicleDocument?.name.equals(PhotoTypes.VEHICLE_REGISTRATION)) {
            val status =
                view?.findViewById<TextView>(R.id.registrationStatus)?.text?.toString()
                    ?.lowercase(Locale.getDefault())

            if (status == UploadStatus.VERIFIED) {
                MessageHelper.showMessageToast("Your document is already Verified.")
                return
            }
        }


        // The picker is created with the application's current activity. Its intents come back
        // through startForResult below, which launches them from this fragment, so their results
        // land in this fragment's onActivityResult.
        val picker =
            DocumentPicker.create(BravoApplication.getApplication()?.getCurrentActivity())
        picker.setCallback(object : ImageCallback {
                    override fun onFileReady(file: File?) {
                        if (file != null) {
                            vehicleDocument?.file = file
                            println("Filesize:" + NavigationUtils.formatSize(file))
                            // The string from formatSize is parsed as a number and compared with
                            // 7, the limit named in the snackbar message. For example, "6.5"
                            // starts the upload, "7" also passes, and "7.2" shows the size
                            // snackbar and uploads nothing.
                            if (NavigationUtils.formatSize(file).toDouble() <= 7) {
                                BravoApplication.getContext()?.let {
                                    // Started with the application context. Every callback below
                                    // reaches the UI only through view?. or activity?., so when
                                    // the view is gone the UI steps are skipped.
                                    FileUploadService.start(it, vehicleDocument,
                                        object : DocumentCallback {
                                            override fun onUploaded(
                                                vehicleDocPayload: VehicleDocument, documentPayload: DocumentWrapper
                                            ) {
                                                // Marks the side as uploaded first. Then, if the
                                                // server returned the whole document, it restyles
                                                // the group label and the feedback line from the
                                                // server status, in the same way bindDocuments does
                                                // for the 72 reply.
                                                updateDocumentView(
                                                    vehicleDocPayload.name,
                                                    vehicleDocPayload.side,
                                                    UploadStatus.UPLOADED
                                                )
                                                val document = documentPayload.document
                                                if (document != null) {
                                                    if (document.name == PhotoTypes.VEHICLE_PICTURES) {
                                                        view?.findViewById<TextView?>(R.id.vehiclePicturesStatus)
                                                            ?.let { applyStatusStyle(document.status, it) }
                                                        if (document.feedback.isEmpty()) {
                                                            view?.findViewById<TextView?>(R.id.vehiclePicturesFeedback)
                                                                ?.visibility = View.GONE

                                                        } else {
                                                            view?.findViewById<TextView?>(R.id.vehiclePicturesFeedback)?.visibility =
                                                                View.VISIBLE
                                                            view?.findViewById<TextView?>(R.id.vehiclePicturesFeedback)?.text =
                                                                "Feedback : " + document.feedback
                                                        }
                                                    }
                                                    if (document.name == PhotoTypes.VEHICLE_REGISTRATION) {
                                                        view?.findViewById<TextView?>(R.id.registrationStatus)
                                                            ?.let { applyStatusStyle(document.status, it) }
                                                        if (document.feedback.isEmpty()) {
                                                            view?.findViewById<TextView?>(R.id.registrationFeedback)
                                                                ?.visibility = View.GONE

                                                        } else {
                                                            view?.findViewById<TextView?>(R.id.registrationFeedback)?.visibility =
                                                                View.VISIBLE
                                                            view?.findViewById<TextView?>(R.id.registrationFeedback)?.text =
                                                                "Feedback : " + document.feedback
                                                        }

                                                    }
                                                }
                                            }

                                            // Shows the error, then resets the side to
                                            // NOT_UPLOADED. Because card taps are rejected only
                                            // while the side reads as uploading, this lets the
                                            // driver retry the same side.
                                            override fun onUploadFailed(document: VehicleDocument?, error: String) {

                                                activity?.let {
                                                    SnackbarUtils.show(
                                                        it,
                                                        view?.findViewById<LinearLayout>(R.id.addVehicleLayout),
                                                        error,
                                                        "close",
                                                        false
                                                    )
                                                }
                                                document?.let {
                                                    updateDocumentView(
                                                        it.name,
                                                        it.side,
                                                        UploadStatus.NOT_UPLOADED
                                                    )
                                                }
                                            }

                                            // Switching the side to UPLOADING shows the loader. It
                                            // also makes that side's card ignore further taps
                                            // until the upload finishes or fails.
                                            override fun onUploadStarted(document: VehicleDocument?) {
                                               document?.let {
                                                    updateDocumentView(
                                                        it.name,
                                                        it.side,
                                                        UploadStatus.UPLOADING
                                                    )
                                                }
                                            }
                                        })
                                }
                            } else {
                                activity?.let {
                                    SnackbarUtils.show(
                                        it,
                                        view?.findViewById<LinearLayout>(R.id.addVehicleLayout),
                                        "Image Size must be less than 7MB",
                                        "close",
                                        false
                                    )
                                }
                            }
                        }
                    }

                    // Launches from this fragment only when some activity can handle the intent,
                    // and otherwise shows a toast. When the fragment has no context, nothing
                    // happens.
                    override fun startForResult(intent: Intent?, requestCode: Int) {
                        context?.let { context ->
                            val pm: PackageManager = context.getPackageManager()
                            if (pm != null) {
                                if (intent?.resolveActivity(pm) != null) {
                                    startActivityForResult(intent, requestCode)
                                } else {
                                    MessageHelper.showMessageToast("No activity found to perform the action.")
                                }
                            }
                        }
                    }

                    // A null error is shown as the fallback text "error".
                    override fun onError(error: String?) {

                        MessageHelper.showToast(error ?: "error")
                    }


                })

        // The picker is stored after it is started, so later activity and permission results go to
        // it. Any picker started earlier stops receiving results.
        picker.start()
        imagePicker = picker
    }

    /**
     * Posts the shared LocationUpdateTask on the main looper after 250 ms. Each call posts one
     * more run of the same Runnable.
     */
    private fun updateLocation() {

        val delayMillis = 250L
       Handler(android.os.Looper.getMainLooper()).postDelayed(LocationUpdateTask, delayMillis)
    }

    /**
     * Posts the driver's last known location to the location service again.
     * Scheduled after an opt-in change when the driver is available.
     */
    private object LocationUpdateTask : Runnable {
        /**
         * Looks up the application and its location service on every run. It does nothing when the
         * application, the location service or the last location is missing.
         */
        override fun run() {

            BravoApplication.getApplicationOrNull()?.getLocationService()?.getLastLocation()
                ?.let { location ->
                    // Update driver's current location
                    BravoApplication.getApplicationOrNull()?.getLocationService()
                        ?.postLocation(location)
                }
        }
    }


    /**
     * isChecked is set before the listener is attached, so that this change does not call
     * onCheckedChanged and send another request. When there is no context, the method returns
     * after unchecking the switch and the colours stay as they were.
     */
    private fun showOptOutState() {
        view?.findViewById<SwitchCompat>(R.id.optInSwitch)?.isChecked = false
        val context = context ?: return
        view?.findViewById<SwitchCompat>(R.id.optInSwitch)?.setOnCheckedChangeListener(this)
        view?.findViewById<TextView>(R.id.optInStatusText)?.text = resources.getString(R.string.opt_in_off)
        view?.findViewById<TextView>(R.id.optInStatusText)
            ?.setTextColor(ContextCompat.getColor(context, R.color.quantum_orange))

        view?.findViewById<TextView>(R.id.optInLabelText)
            ?.setTextColor(ContextCompat.getColor(context, R.color.quantum_orange))

    }

    /**
     * Mirrors showOptOutState: the switch is checked first, then the listener is attached, and the
     * status text and label use colorPrimary instead of quantum_orange.
     */
    private fun showOptInState() {
        view?.findViewById<SwitchCompat>(R.id.optInSwitch)?.isChecked = true
        val context = context ?: return
        view?.findViewById<SwitchCompat>(R.id.optInSwitch)?.setOnCheckedChangeListener(this)
        view?.findViewById<TextView>(R.id.optInStatusText)?.text = resources.getString(R.string.opt_in_ON)
        view?.findViewById<TextView>(R.id.optInStatusText)
            ?.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))

        view?.findViewById<TextView>(R.id.optInLabelText)
            ?.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
    }

    /**
     * Stores the vehicle for the card taps and the switch, then renders it. The class and brand
     * get only their first letter uppercased. The plate is uppercased with the default locale, so
     * "ab12cd" becomes "AB12CD".
     */
    private fun showVehicle(vehicle: Vehicle) {
        this.vehicle = vehicle
        val brand = view?.findViewById<TextView?>(R.id.brandText)
        val classType = view?.findViewById<TextView?>(R.id.classTypeText)
        val licensePlate = view?.findViewById<TextView?>(R.id.licensePlateText)
        if (classType != null) {
            classType.text = (resources.getString(R.string.class_type)) + " " + vehicle.vehicleClass.capitalize()
        }
        brand?.text = vehicle.brand.capitalize()
        if (licensePlate != null) {
            licensePlate.text = vehicle.licensePlate.uppercase(Locale.getDefault())
        }
        // Both helpers set the switch position from isOptIn before attaching the listener.
        if (vehicle.isOptIn) {
            showOptInState()
        } else {
            showOptOutState()
        }
        // The status is matched exactly against "reject". Only then does the card show the retry
        // text and start acting as the add button. Any other status is shown as it stands after
        // "Status: ".
        if (vehicle.status == "reject") {
            view?.findViewById<TextView?>(R.id.vehicleStatusText)?.text =
                "Status: Your vehicle is rejected, click here to try again"

            // Only the first feedback entry is shown. An empty list or an empty first entry hides
            // the feedback line.
            if (vehicle.feedback.size > 0 && vehicle.feedback.get(0) != "") {
                view?.findViewById<TextView?>(R.id.vehicleFeedbackText)?.text =
                    "Feedback: " + vehicle.feedback.get(0)
                view?.findViewById<TextView?>(R.id.vehicleFeedbackText)?.visibility = View.VISIBLE
            } else {
                view?.findViewById<TextView?>(R.id.vehicleFeedbackText)?.visibility =
                    View.GONE
            }
            // callOnClick runs the add layout's handler, so a tap on a rejected vehicle clears the
            // back flag and opens VehicleAddFragment, the same as the add button.
            view?.findViewById<CardView?>(R.id.vehicleCard)?.setSafeOnClickListener {
                view?.findViewById<LinearLayout?>(R.id.addVehicleLayout)?.callOnClick()
            }
        } else {
            view?.findViewById<TextView?>(R.id.vehicleStatusText)?.text =
                "Status: " + vehicle.status
            if (vehicle.feedback.size > 0 && vehicle.feedback.get(0) != "") {
                view?.findViewById<TextView?>(R.id.vehicleFeedbackText)?.text =
                    "Feedback: " + vehicle.feedback.get(0)
                view?.findViewById<TextView?>(R.id.vehicleFeedbackText)?.visibility = View.VISIBLE
            } else {
                view?.findViewById<TextView?>(R.id.vehicleFeedbackText)?.visibility =
                    View.GONE
            }
        }

        // Attached again here so the switch still responds even when showOptInState or
        // showOptOutState returned early for lack of a context.
        view?.findViewById<SwitchCompat?>(R.id.optInSwitch)?.setOnCheckedChangeListener(this)
    }


    /**
     * Updates UI state of a vehicle document view (upload, status, thumbnail).
     * Sets upload loading and document view states accordingly.
     */
    fun updateDocumentView(documentName: String, side: String, status: String) {
        // Looks up the loader, thumbnail and status label for a given name and side. An unknown
        // name, or a side the name does not use (for example INTERIOR with VEHICLE_REGISTRATION),
        // leaves all three null, and then the whole call changes nothing.
        var loadStatus: LottieAnimationView? = null
        var imageView: ImageView? = null
        var statusTv: TextView? = null
        if (documentName == PhotoTypes.VEHICLE_PICTURES) {
            when (side) {
                PhotoTypes.FRONT -> {
                    loadStatus = view?.findViewById<LottieAnimationView>(R.id.frontLoader)
                    imageView = view?.findViewById<ImageView>(R.id.frontImage)
                    statusTv = view?.findViewById<TextView>(R.id.frontStatus)
                }

                PhotoTypes.BACK -> {
                    loadStatus = view?.findViewById<LottieAnimationView>(R.id.backLoader)
                    imageView = view?.findViewById<ImageView>(R.id.backImage)
                    statusTv = view?.findViewById<TextView>(R.id.backStatus)

                }

                PhotoTypes.INTERIOR -> {
                    loadStatus = view?.findViewById<LottieAnimationView>(R.id.interiorLoader)
                     imageView = view?.findViewById<ImageView>(R.id.interiorImage)
                    statusTv = view?.findViewById<TextView>(R.id.interiorStatus)
                }

                PhotoTypes.ENGINE -> {
                    loadStatus = view?.findViewById<LottieAnimationView>(R.id.engineLoader)
                    imageView = view?.findViewById<ImageView>(R.id.engineImage)
                    statusTv = view?.findViewById<TextView>(R.id.engineStatus)

                }

                PhotoTypes.RIGHT -> {
                    loadStatus = view?.findViewById<LottieAnimationView>(R.id.rightLoader)
                    imageView = view?.findViewById<ImageView>(R.id.rightImage)
                    statusTv = view?.findViewById<TextView>(R.id.rightStatus)

                }

                PhotoTypes.LEFT -> {
                    loadStatus = view?.findViewById<LottieAnimationView>(R.id.leftLoader)
                    imageView = view?.findViewById<ImageView>(R.id.leftImage)
                    statusTv = view?.findViewById<TextView>(R.id.leftStatus)

                }
            }
        } else if (documentName == PhotoTypes.VEHICLE_REGISTRATION) {
            when (side) {
                PhotoTypes.FRONT -> {
                    loadStatus = view?.findViewById<LottieAnimationView>(R.id.registrationFrontLoader)
                    imageView = view?.findViewById<ImageView>(R.id.registrationFrontImage)
                    statusTv = view?.findViewById<TextView>(R.id.registrationFrontStatus)

                }

                PhotoTypes.BACK -> {
                    loadStatus = view?.findViewById<LottieAnimationView>(R.id.registrationBackLoader)
                    imageView = view?.findViewById<ImageView>(R.id.registrationBackImage)
                    statusTv = view?.findViewById<TextView>(R.id.registrationBackStatus)

                }

            }
        }

        // UPLOADING shows the loader, plays it and hides the thumbnail. Any other status hides the
        // loader and shows the thumbnail again. The image content itself is not changed here.
        if (status == UploadStatus.UPLOADING) {
            loadStatus?.visibility = View.VISIBLE
            loadStatus?.playAnimation()
            imageView?.visibility = View.GONE
        } else {
            loadStatus?.visibility = View.GONE
            imageView?.visibility = View.VISIBLE
        }
        // The status label text is also what the card handlers read back to decide whether an
        // upload is in progress.
        statusTv?.let { applyStatusStyle(status, it) }

    }

    /**
     * The text gets its first letter uppercased. The colour is chosen by an exact match: green for
     * UPLOADED or VERIFIED, yellow for UPLOADING or PROCESSING, and red for everything else,
     * including NOT_UPLOADED and any status the server sends that is not listed. Inside this
     * method the parameter named view shadows the fragment's view property.
     */
    fun applyStatusStyle(status: String, view: TextView) {
        view.text = status.capitalize()
        when (status) {
            UploadStatus.UPLOADED, UploadStatus.VERIFIED -> {
                view.setBackgroundResource(R.drawable.bg_circular_green_status)
            }

            UploadStatus.UPLOADING, UploadStatus.PROCESSING -> {
                view.setBackgroundResource(R.drawable.bg_circular_yellow_status)
            }

            else -> {
                view.setBackgroundResource(R.drawable.bg_circular_red_status)
            }
        }
    }

    /**
     * Runs loadVehicleDetails on the main thread after 300 ms. If the fragment is detached by
     * then, that method returns without sending anything.
     */
    fun scheduleRefresh() {
        val handler = android.os.Handler(android.os.Looper.getMainLooper())
        handler.postDelayed(object : Runnable {
            override fun run() {
                loadVehicleDetails()
            }
        }, 300)
    }

    /**
     * A null response or a null document list changes nothing. Each group is taken as the first
     * document whose name matches. Its status and feedback restyle the group label, and then its
     * files restyle the per-side labels.
     */
    fun bindDocuments(response: VehicleDocsResponse?) {
        val vehicleDoc = response?.vehicleDocs
        vehicleDoc?.find { it.name == PhotoTypes.VEHICLE_PICTURES }?.let { doc ->
            view?.findViewById<TextView?>(R.id.vehiclePicturesStatus)?.let { applyStatusStyle(doc.status, it) }
            if (doc.feedback.isEmpty()) {
                view?.findViewById<TextView?>(R.id.vehiclePicturesFeedback)?.visibility = View.GONE
            } else {
                view?.findViewById<TextView?>(R.id.vehiclePicturesFeedback)?.visibility = View.VISIBLE
                view?.findViewById<TextView?>(R.id.vehiclePicturesFeedback)?.text =
                    "Feedback : " + doc.feedback
            }
        }
        vehicleDoc?.find { it.name == PhotoTypes.VEHICLE_REGISTRATION }?.let { doc ->
            view?.findViewById<TextView?>(R.id.registrationStatus)?.let { applyStatusStyle(doc.status, it) }
            if (doc.feedback.isEmpty()) {
                view?.findViewById<TextView?>(R.id.registrationFeedback)?.visibility = View.GONE
            } else {
                view?.findViewById<TextView?>(R.id.registrationFeedback)?.visibility = View.VISIBLE
                view?.findViewById<TextView?>(R.id.registrationFeedback)?.text =
                    "Feedback : " + doc.feedback
            }
        }


        // Vehicle pictures
        vehicleDoc?.find { it.name == PhotoTypes.VEHICLE_PICTURES }?.files?.let { files ->
            val front = files.find { it.name == PhotoTypes.FRONT }
            val back = files.find { it.name == PhotoTypes.BACK }
            val left = files.find { it.name == PhotoTypes.LEFT }
            val right = files.find { it.name == PhotoTypes.RIGHT }
            val inter = files.find { it.name == PhotoTypes.INTERIOR }
            val eng = files.find { it.name == PhotoTypes.ENGINE }
            // Only the sides present in files are restyled. For example, files holding only FRONT
            // and ENGINE update two labels and leave the other four as they were. Loaders and
            // thumbnails are not touched here.
            front?.let {
                view?.findViewById<TextView?>(R.id.frontStatus)?.let { tv -> applyStatusStyle(it.status, tv) }

            }

            back?.let {
                view?.findViewById<TextView?>(R.id.backStatus)?.let { tv -> applyStatusStyle(it.status, tv) }

            }

            left?.let {
                view?.findViewById<TextView?>(R.id.leftStatus)?.let { tv -> applyStatusStyle(it.status, tv) }

            }

            right?.let {
                view?.findViewById<TextView?>(R.id.rightStatus)?.let { tv -> applyStatusStyle(it.status, tv) }

            }

            inter?.let {
                view?.findViewById<TextView?>(R.id.interiorStatus)?.let { tv -> applyStatusStyle(it.status, tv) }
            }

            eng?.let {
                view?.findViewById<TextView?>(R.id.engineStatus)?.let { tv -> applyStatusStyle(it.status, tv) }
            }
        }

        // Registration
        vehicleDoc?.find { it.name == PhotoTypes.VEHICLE_REGISTRATION }?.files?.let { files ->
            val front = files.find { it.name == PhotoTypes.FRONT }
            val back = files.find { it.name == PhotoTypes.BACK }

            // Registration files are matched by the same FRONT and BACK names as the picture
            // sides, but they are written to the registration labels.
            front?.let {
                view?.findViewById<TextView?>(R.id.registrationFrontStatus)?.let { tv -> applyStatusStyle(it.status, tv) }
            }
            back?.let {
                view?.findViewById<TextView?>(R.id.registrationBackStatus)?.let { tv -> applyStatusStyle(it.status, tv) }
            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Registration happens in onResume, so the fragment stays subscribed while paused until it is
     * destroyed. The isRegistered check covers the case where onResume never ran.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }

    /**
     * Results posted on EventBus as ActivityResult are handed to the current picker on the main
     * thread. Before any picker has started, they are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActivityResultEvent(result: ActivityResult) {
        imagePicker?.handleActivityResult(result.requestCode, result.resultCode, result.data)
    }

    /**
     * Results of intents launched through the picker's startForResult arrive here and are
     * forwarded to the same picker. The platform method is deprecated, so its warning is
     * suppressed.
     */
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        imagePicker?.handleActivityResult(
            requestCode,
            resultCode,
            data
        )
    }

    /**
     * Permission results go only to the current picker. Before any picker has started, they are
     * dropped.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        imagePicker?.handlePermissionResult(
            requestCode,
            permissions,
            grantResults
        )
    }

    /**
     * The flag is true when the 48 reply found no vehicle and opened the add screen. On the next
     * resume the host pops back to 1 and the flag is cleared, so the pop happens once. EventBus is
     * registered only when not already registered, because onResume runs on every return to the
     * screen.
     */
    override fun onResume() {
        super.onResume()
        val isBackFromAddVehicle = SharedPrefs.getBooleanWithDefault(
            AppConfig.vehicleAddBackKey,
            false
        )
        if (isBackFromAddVehicle) {
            if (homeActivity != null) {
                homeActivity?.popFragmentsTo(1)
            } else {
                (activity as ToDoVehicleActivity).popFragmentsTo(1)
            }
            SharedPrefs.putBoolean(
                AppConfig.vehicleAddBackKey,
                false
            )
        }
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVehicleAdded(vehicleAdded: EmptyPayload) {
    }

    /**
     * Each case casts the body to ApiResponse and deserializes it into the type expected for that
     * request. Codes not listed are ignored. Failures arrive in onRideEvent instead.
     */
    override fun onDriverUpdate(event: SuccessResponse) {
        when (event.code) {
            72 -> {
                ProgressUtils.hide()
                view?.findViewById<LinearLayout?>(R.id.documentsLayout)?.visibility = View.VISIBLE
                val apiResponse = event.body as ApiResponse<*>
                val response =
                    CommonUtils.deserialize(apiResponse, VehicleDocsResponse::class.java)
                bindDocuments(response)
            }

            // When a vehicle is present, the card is shown, the add layout is hidden, the vehicle
            // is rendered and its documents are requested with 72. When it is absent, the back
            // flag is set before the add screen opens, so that onResume pops the stack once the
            // driver comes back here.
            48 -> {
              val apiResponse = event.body as ApiResponse<*>
                val wrapper = CommonUtils.deserialize(apiResponse, VehicleWrapper::class.java)
                if (wrapper?.vehicle != null) {
                    view?.findViewById<CardView?>(R.id.vehicleCard)?.visibility = View.VISIBLE
                    view?.findViewById<TextView?>(R.id.vehicleTitleText)?.visibility = View.VISIBLE
                    view?.findViewById<LinearLayout?>(R.id.addVehicleLayout)?.visibility = View.GONE
                    wrapper.vehicle?.let {
                        showVehicle(it)
                        fetchDocumentStatuses(it)
                    }
                }else{
                    SharedPrefs.putBoolean(
                        AppConfig.vehicleAddBackKey,
                        true
                    )
                    if (homeActivity != null) {
                        homeActivity?.showFragment(
                            VehicleAddFragment.create(),
                            false
                        )
                    } else {
                        activity?.let {
                            (it as ToDoVehicleActivity).showFragment(
                                VehicleAddFragment.create()
                            )
                        }
                    }
                }


            }

            // 28 answers loadVehicleDetails' list request, 29 answers onTextSubmitted.
            28, 29, 30 -> {
                ProgressUtils.hide()
               val apiResponse = event.body as ApiResponse<*>
                val wrapper = CommonUtils.deserialize(
                    apiResponse,
                    VehicleList::class.java
                )
                // The whole list is replaced only when the reply has a non-null vehicles field. A
                // null field leaves the old rows in place.
                wrapper?.vehicles?.let {
                    vehicleList.clear()
                    vehicleList.addAll(it)
                    adapter?.notifyDataSetChanged()
                }
            }

            // Reloads the session to read whether the driver is available and shows the server's
            // message. It then marks the stored vehicle as opted in, so later reads agree with the
            // switch. showOptInState checks the switch and attaches the listener again.
            78 -> {
              val apiResponse = event.body as ApiResponse<*>
                val user = CommonUtils.deserialize(
                    apiResponse,
                    CustomToken::class.java
                )
               var userSession : UserSession = UserSession.loadSession()
               var currentUser: User = userSession.userInfo
                UserSession.loadSession()
                ProgressUtils.hide()

                SnackbarUtils.show(
                    activity,
                    view?.findViewById<SwitchCompat>(R.id.optInSwitch),
                    apiResponse.msg,
                    "close",
                    true
                )

                vehicle?.let { it.isOptIn = true }
                showOptInState()
                // The location is posted again, after 250 ms, only for an available driver.
                if (currentUser.isDriverAvailable()) {
                    updateLocation()
                }

            }

            // Mirrors case 78: the vehicle is marked as opted out, showOptOutState unchecks the
            // switch and attaches the listener again, and an available driver's location is posted
            // again.
            79 -> {
             val apiResponse = event.body as ApiResponse<*>
                val user = CommonUtils.deserialize(
                   apiResponse,
                    CustomToken::class.java
                )
                var userSession : UserSession = UserSession.loadSession()
                var currentUser: User = userSession.userInfo
                UserSession.loadSession()
               ProgressUtils.hide()


                SnackbarUtils.show(
                    activity,
                    view?.findViewById<SwitchCompat>(R.id.optInSwitch),
                    apiResponse.msg,
                    "close",
                    true
                )

                vehicle?.let { it.isOptIn = false }
                showOptOutState()

                if (currentUser.isDriverAvailable()) {
                    updateLocation()
                }
            }

        }

    }

    override fun onRideEvent(event: ErrorResponse) {
        // Failures of opt-in or opt-out (78, 79) keep the vehicle card and documents visible and
        // attach the switch's listener again, so the driver can retry; any other failure hides
        // them and leaves the add layout as it was. Progress is hidden and the message shown in
        // every case.
        if (event.code != 78 && event.code != 79) {
            view?.findViewById<CardView?>(R.id.vehicleCard)?.visibility = View.GONE
            view?.findViewById<TextView?>(R.id.vehicleTitleText)?.visibility = View.GONE
            view?.findViewById<LinearLayout?>(R.id.documentsLayout)?.visibility = View.GONE

        } else {
            view?.findViewById<SwitchCompat?>(R.id.optInSwitch)?.setOnCheckedChangeListener(this)
        }
        ProgressUtils.hide()
        SnackbarUtils.show(
            activity,
            view?.findViewById<LinearLayout?>(R.id.addVehicleLayout),
            event.message,
            "close",
            false
        )
    }

    /**
     * Redraws the rows at once, then sends request 29 with the vehicleId. Its reply is handled by
     * the shared 28, 29, 30 case, which refills vehicleList. When the fragment is detached, only
     * the redraw happens.
     */
    override fun onTextSubmitted(vehicleId: String) {
        if ((requireView().findViewById<RecyclerView>(R.id.recyclerView)).adapter != null) {
            (requireView().findViewById<RecyclerView>(R.id.recyclerView)).adapter?.notifyDataSetChanged()
        }
        val activity = activity ?: return
        ProgressUtils.show(activity)
        val controller =
            ApiController.getInstanceWithDialog(activity)
        if (controller != null) {
            val builder = JsonBuilder()
            builder.put("vehicleId", vehicleId)
            controller.dispatchRequest(builder.json, null, 29, this)

        }
    }

    /**
     * Puts the switch back to where it was and sends the request for the user's new value. The
     * switch therefore moves only when the 78 or 79 reply calls showOptInState or showOptOutState.
     * For example, a tap on an off switch turns it back off and calls optInVehicle. CompoundButton
     * does not notify listeners again for a setChecked made inside this callback, so the revert
     * does not call this method again.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        vehicle?.let {
            view?.findViewById<SwitchCompat?>(R.id.optInSwitch)?.isChecked = !isChecked
            if (isChecked) {
                optInVehicle(it.getId())
            } else {
                optOutVehicle(it.getId())
            }

        }
    }

    companion object Factory {
        /**
         * Writes false to the back flag so that a new screen does not pop the stack in its first
         * onResume. The title comes from the string resource and is null when no application is
         * available. The arguments bundle is empty.
         */
        fun newInstance(): VehicleManagementFragment {
            val f = VehicleManagementFragment()
            val args = Bundle()
            SharedPrefs.putBoolean(
                AppConfig.vehicleAddBackKey,
                false
            )
            f.title = BravoApplication.getApplicationOrNull()?.getString(R.string.vehiclemanagment)
            f.arguments = args
            return f
        }
    }
}
