/*
 * Lets a driver add a vehicle by choosing options from spinners and typing a license plate. When
 * the view is created, the fragment sends request code 32 to fetch a VehicleSpec. onDriverUpdate
 * parses that response into vehicleOptions and calls bindVehicleOptions to fill each spinner from
 * the matching list. On submit, canSubmit checks the plate, and buildVehicleRequest turns each
 * spinner's selected position into an id and sends request code 31. Both requests report back
 * through the same RideCallback methods and are told apart by code. A progress dialog is shown
 * before each request and hidden in whichever callback answers.
 */
package com.draverel.driver.ui.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import com.draverel.driver.BravoApplication
import com.draverel.driver.R
import com.draverel.driver.SharedPrefs
import com.draverel.driver.api2.ApiController
import com.draverel.driver.api2.RideCallback
import com.draverel.driver.api.ErrorResponse
import com.draverel.driver.api.SuccessResponse
import com.draverel.driver.api.model.ApiResponse as WebResponse
import com.draverel.driver.vehicle.VehicleSpec
import com.draverel.driver.socket.JsonBuilder
import com.draverel.driver.utils.AppConfig
import com.draverel.driver.utils.ProgressUtils
import com.draverel.driver.utils.SnackbarUtils
import com.google.gson.Gson

/**
 * ApiController delivers responses through RideCallback, with successes in onDriverUpdate and
 * errors in onRideEvent.
 */
class VehicleAddFragment : BaseFragment(), RideCallback {

    /**
     * This stays null until the code-32 response arrives. buildVehicleRequest skips any list that
     * is null or empty.
     */
    var vehicleOptions : VehicleSpec? = null
        private set

    /**
     * Only the plate is checked. An empty plate shows a snackbar anchored at the submit button and
     * blocks the request. Text made only of spaces passes, because only emptiness is tested.
     */
    private fun canSubmit() : Boolean {
        var can = true
        val plate: EditText = requireView().findViewById(R.id.etLicensePlate)
        if (plate.text.toString().isEmpty()){
            SnackbarUtils.showSnackbar(activity, view?.findViewById<Button>(R.id.tvAddVehicle), "Plate Number could not be empty.", "close", false)
            can = false
        }

        return can
    }

    /**
     * Each spinner's selected position indexes the same list its adapter was built from, so
     * position p yields list[p].id. For example, with colors [Red(id 4), Blue(id 9)] and Blue
     * selected, position 1 gives vehicleColorId 9. A key is left out when its list is null or
     * empty or the chosen entry has no id. licensePlate is always sent.
     */
    private fun buildVehicleRequest(){
        val json = JsonBuilder()

        // Only the brand and model lookup is wrapped in try, so any exception there, such as an
        // index out of range, just leaves vehicleModelId out of the body.
        if (vehicleOptions != null && vehicleOptions!!.brand != null && vehicleOptions!!.brand!!.size > 0) {
            try {
                val brandModel = vehicleOptions?.brand
                    ?.get((requireView().findViewById<View>(R.id.brandName) as Spinner).selectedItemPosition)
                // The model position is read against the models of the currently selected brand.
                // The brand listener in bindVehicleOptions keeps that spinner's adapter in step.
                val model = brandModel?.models?.get((requireView().findViewById<View>(R.id.model) as Spinner).selectedItemPosition)
                if (model != null) {
                    val id = model.id
                    if(id != null) {
                        json.put("vehicleModelId", id)
                    }
                }
            }catch (e:Exception){}
        }

        if(vehicleOptions != null && vehicleOptions!!.modelYear != null && vehicleOptions!!.modelYear!!.size > 0) {

            val modelYear = vehicleOptions?.modelYear?.get((requireView().findViewById<View>(R.id.modelYear) as Spinner).selectedItemPosition)
            if (modelYear != null) {
                val id = modelYear.id
                if(id != null) {
                    json.put("vehicleModelYearId", id)
                }
            }
        }

        if(vehicleOptions != null && vehicleOptions!!.bodyTypes!= null && vehicleOptions!!.bodyTypes!!.size > 0) {
            val bodyType = vehicleOptions?.bodyTypes?.get((requireView().findViewById<View>(R.id.bodyType) as Spinner).selectedItemPosition)
            if (bodyType != null) {
                val id = bodyType.id
                if(id != null) {
                    json.put("vehicleBodyTypeId", id)
                }
            }
        }

        if(vehicleOptions != null && vehicleOptions!!.seatingCapacity!= null && vehicleOptions!!.seatingCapacity!!.size > 0) {
            val seating = vehicleOptions?.seatingCapacity?.get((requireView().findViewById<View>(R.id.sittingCapacity) as Spinner).selectedItemPosition)
            if (seating != null) {
                val id = seating.id
                if(id != null) {
                    json.put("vehicleSeatingCapacityId", id)
                }
            }
        }

        if(vehicleOptions != null && vehicleOptions!!.transmission!= null && vehicleOptions!!.transmission!!.size > 0) {
            val trans = vehicleOptions?.transmission?.get((requireView().findViewById<View>(R.id.transmission) as Spinner).selectedItemPosition)
            if (trans != null) {
                val id = trans.id
                if(id != null) {
                    json.put("vehicleTransmissionId", id)
                }
            }
        }

        if(vehicleOptions != null && vehicleOptions!!.engineType!= null && vehicleOptions!!.engineType!!.size > 0) {
            val engine = vehicleOptions?.engineType?.get((requireView().findViewById<View>(R.id.engineType) as Spinner).selectedItemPosition)
            if (engine != null) {
                val id = engine.id
                if(id != null) {
                    json.put("vehicleEngineTypeId", id)
                }
            }
        }

        if(vehicleOptions != null && vehicleOptions!!.assembly!= null && vehicleOptions!!.assembly!!.size > 0) {
            val assembly = vehicleOptions?.assembly?.get((requireView().findViewById<View>(R.id.assembly) as Spinner).selectedItemPosition)
            if (assembly != null) {
                val id = assembly.id
                if(id != null) {
                    json.put("vehicleAssemblyId", id)
                }
            }
        }

        val plate: EditText = requireView().findViewById(R.id.etLicensePlate)
        // The plate is sent exactly as typed, with no trimming. canSubmit has already rejected an
        // empty value.
        json.put("licensePlate", plate.text.toString())


        if(vehicleOptions != null && vehicleOptions!!.color!= null && vehicleOptions!!.color!!.size > 0) {
            val color = vehicleOptions?.color?.get((requireView().findViewById<View>(R.id.color) as Spinner).selectedItemPosition)
            if (color != null) {
                val id = color.id
                if(id != null) {
                    json.put("vehicleColorId", id)
                }
            }
        }

        if(vehicleOptions != null && vehicleOptions!!.cc!= null && vehicleOptions!!.cc!!.size > 0) {
            val cc = vehicleOptions?.cc?.get((requireView().findViewById<View>(R.id.cc_enginePower) as Spinner).selectedItemPosition)
            if (cc != null) {
                val id = cc.id
                if(id != null) {
                    json.put("vehicleCCId", id)
                }
            }
        }

        // The progress dialog is hidden by onDriverUpdate or onRideEvent. Code 31 marks this as
        // the add-vehicle request, and both callbacks match on that number.
        ProgressUtils.show(activity)
        activity?.let {
            ApiController.getInstanceWithDialog(it)?.dispatchRequest(json.json, null, 31, this)
        }

    }

    private fun bindVehicleOptions() {
        // This prefers the activity's application context and falls back to the application object
        // when no activity is attached.
        val ctx: Context? = if (activity != null && activity?.applicationContext != null) activity?.applicationContext else BravoApplication.getApplication()?.getApplicationContext()

        /********************BRAND & MODEL *****************************************************/
        if(vehicleOptions != null && vehicleOptions!!.brand != null) {

            (view?.findViewById<View>(R.id.brandName) as Spinner?)?.adapter = ArrayAdapter(ctx!!, android.R.layout.simple_spinner_dropdown_item, vehicleOptions!!.brand!!)

            (view?.findViewById<View>(R.id.brandName) as Spinner?)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
                // Picking a brand gives the model spinner a new adapter over that brand's models.
                // A brand whose models are null keeps the previous model adapter.
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    val brand = vehicleOptions?.brand?.get(position)
                    val models = brand?.models
                    if (models != null) {
                        (requireView().findViewById<View>(R.id.model) as Spinner).adapter = ArrayAdapter(ctx, android.R.layout.simple_spinner_dropdown_item, models)
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

            }
        }

        (view?.findViewById<View>(R.id.assembly) as Spinner?)?.adapter = ArrayAdapter(ctx!!, android.R.layout.simple_spinner_dropdown_item, vehicleOptions?.assembly!!)
        (view?.findViewById<View>(R.id.bodyType) as Spinner?)?.adapter = ArrayAdapter(ctx!!, android.R.layout.simple_spinner_dropdown_item, vehicleOptions?.bodyTypes!!)
        (view?.findViewById<View>(R.id.cc_enginePower) as Spinner?)?.adapter = ArrayAdapter(ctx!!, android.R.layout.simple_spinner_dropdown_item, vehicleOptions?.cc!!)
        (view?.findViewById<View>(R.id.color) as Spinner?)?.adapter = ArrayAdapter(ctx!!, android.R.layout.simple_spinner_dropdown_item, vehicleOptions?.color!!)
        (view?.findViewById<View>(R.id.engineType) as Spinner?)?.adapter = ArrayAdapter(ctx!!, android.R.layout.simple_spinner_dropdown_item, vehicleOptions?.engineType!!)
        (view?.findViewById<View>(R.id.modelYear) as Spinner?)?.adapter = ArrayAdapter(ctx, android.R.layout.simple_spinner_dropdown_item, vehicleOptions?.modelYear!!)
        (view?.findViewById<View>(R.id.sittingCapacity) as Spinner?)?.adapter = ArrayAdapter(ctx, android.R.layout.simple_spinner_dropdown_item, vehicleOptions?.seatingCapacity!!)
        (view?.findViewById<View>(R.id.transmission) as Spinner?)?.adapter = ArrayAdapter(ctx, android.R.layout.simple_spinner_dropdown_item, vehicleOptions?.transmission!!)

    }

    /**
     * Only errors for code 31 are shown to the user. For a failed options fetch, code 32, the
     * progress dialog is hidden and the spinners stay unbound.
     */
    override fun onRideEvent(errorResponse: ErrorResponse) {
        ProgressUtils.hide()
        if (errorResponse.code == 31) {
            SnackbarUtils.showSnackbar(activity, view?.findViewById<Button>(R.id.tvAddVehicle), errorResponse.message, "close", false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_vehicle_add, container, false)
    }

    /**
     * This wires the submit button first, then requests the option lists. The form has data only
     * after onDriverUpdate binds them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val submitButton: Button = requireView().findViewById(R.id.tvAddVehicle)
        // The ids in buildVehicleRequest are read only after the plate check passes.
        submitButton.setSafeOnClickListener {
            if(canSubmit()) {
                buildVehicleRequest()
            }
        }

        ProgressUtils.show(activity)
        // Code 32 with no body fetches the VehicleSpec lists, and onDriverUpdate parses the reply.
        ApiController.getInstanceWithDialog(activity!!)?.dispatchRequest(null, null, 32, this@VehicleAddFragment)

    }

    override fun onDriverUpdate(successResponse: SuccessResponse) {

        ProgressUtils.hide()
        // Code 31 is the add-vehicle result. Its body is cast to ApiResponse, and msg is shown in
        // a positive snackbar before the fragment leaves.
        if (successResponse.code == 31) {
            val apiResponse = successResponse.body as WebResponse<*>
            SnackbarUtils.showSnackbar(activity, view?.findViewById<Button>(R.id.tvAddVehicle), apiResponse.msg, "close", true)
            // The vehicleAddBackKey flag is cleared before navigating back.
            SharedPrefs.putBoolean(AppConfig.vehicleAddBackKey, false)
            activity?.onBackPressed()
        }else if(successResponse.code == 32){
            // The data part is turned back into JSON and read by Gson into VehicleSpec, replacing
            // any earlier options.
            vehicleOptions  = Gson().fromJson(
                (successResponse.body as WebResponse<*>).dataToJson(),
                VehicleSpec::class.java
            )
            // Binding has to come after the assignment, because bindVehicleOptions reads
            // vehicleOptions.
            bindVehicleOptions()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * The title is taken from a string resource. It stays null if the application object is
         * unavailable.
         */
        fun create(): VehicleAddFragment {

            return VehicleAddFragment().apply {
                title = BravoApplication.getApplication()?.getString(R.string.vehicle_add_title)

            }
        }
    }
}
