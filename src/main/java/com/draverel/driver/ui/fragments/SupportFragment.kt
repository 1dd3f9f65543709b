/*
 * Shows the driver support contact and a button that opens the phone dialer with that number. On
 * view creation, any cached `HelpContent` is shown at once; if there is none, a progress indicator
 * appears instead. In both cases request code 24 is sent, with this fragment as the callback.
 * `onDriverUpdate` hides the progress, keeps the newest usable content, saves it and rewrites the
 * message. `onRideEvent` only hides the progress.
 */
package com.draverel.driver.ui.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.draverel.driver.R
import com.draverel.driver.ResourceIds
import com.draverel.driver.api.ErrorResponse
import com.draverel.driver.api.HelpContent
import com.draverel.driver.api.SuccessResponse
import com.draverel.driver.api.model.ApiResponse as WebResponse
import com.draverel.driver.api2.ApiController
import com.draverel.driver.api2.RideCallback
import com.draverel.driver.utils.CommonUtils
import com.draverel.driver.utils.ProgressUtils

/**
 * A simple [Fragment] subclass.
 * Use the [SupportFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class SupportFragment : BaseFragment(), RideCallback {

    private lateinit var tvContact: TextView
    /**
     * Starts as an empty `HelpContent`, then is replaced by cached or fetched content. The call
     * button reads it at click time, so a later reply changes the number dialled.
     */
    private var contactInfo: HelpContent? = HelpContent()
    fun getContactInfo(): HelpContent? {
        return contactInfo
    }
    /**
     * On a request error only the progress is hidden, and the text keeps whatever it already
     * showed.
     */
    override fun onRideEvent(error: ErrorResponse) {
        ProgressUtils.hide()
    }

    companion object {

        fun newInstance(): SupportFragment {
            val fragment = SupportFragment()
            fragment.setTitle("Support")
            val args = Bundle()
            fragment.setArguments(args)
            return fragment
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
        return inflater.inflate(R.layout.fragment_support, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be assigned before the request is dispatched, because `onDriverUpdate` writes to
        // this view.
        tvContact = view.findViewById<View>(R.id.tvContact) as TextView
        setupContactView()
        requireView().findViewById<Button>(ResourceIds.callButton)?.setSafeOnClickListener {
            val phoneNumber = getContactInfo()?.driverHelpContact
            // `ACTION_DIAL` opens the dialer with the number filled in; it does not place the
            // call.
            val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${phoneNumber}"))
            startActivity(callIntent)
        }
        // Cached content is shown immediately without waiting for the network. The request below
        // still runs, so the cache gets refreshed.
        if(HelpContent.load() != null){
            contactInfo = HelpContent.load()
            if(contactInfo?.driverHelpContact != null){
                // For a contact of 555, the text reads "Please contact support", then "@555", then
                // "in case of any issue!" on three lines.
                var msg = "Please contact support \n@"+contactInfo?.driverHelpContact+"\nin case of any issue!"
                tvContact.setText(msg)
            }
        }
        else{
            ProgressUtils.show(activity)
        }

        // 24 is the service code of the help content request
        ApiController.getInstanceWithDialog(activity!!)?.dispatchRequest(null,null,
            24,this)
    }

    /**
     * The progress is hidden before the code is checked, so replies with other codes also clear
     * it. The body is cast to `WebResponse` unconditionally.
     */
    override fun onDriverUpdate(response: SuccessResponse) {
        ProgressUtils.hide()
        val serviceCode = response.code
        val webResponse = response.body as WebResponse<*>
        when (serviceCode) {
            24 ->{
                contactInfo = CommonUtils.deserialize(
                    webResponse,
                    HelpContent::class.java
                )?.takeIf { it.driverHelpContact != null } ?: contactInfo
                // A reply that fails to deserialize or lacks the contact number keeps the content
                // held before (cached or loaded earlier).
                if(contactInfo != null){
                    // Saving makes `HelpContent.load()` return this content on the next visit, so
                    // the number shows before the request completes.
                    contactInfo?.save()
                }
                // Same message format as the cached path in `onViewCreated`.
                var msg = "Please contact support \n@"+contactInfo?.driverHelpContact+"\nin case of any issue!"
                tvContact.setText(msg)

            }
        }
    }
    fun setupContactView(){

    }



    override fun onDestroyView() {
        super.onDestroyView()

    }

}
