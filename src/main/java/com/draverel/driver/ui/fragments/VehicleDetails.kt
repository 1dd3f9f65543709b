/*
 * Shows the details of a Vehicle handed over in the launching intent. onCreate reads the vehicle
 * first, then fills the brand, year, model, licence plate and class text views of the
 * accounts-update layout. The read must come before showVehicleDetails, which uses the stored
 * field.
 */
package com.draverel.driver.ui.fragments

import android.os.Bundle
import android.widget.TextView
import com.draverel.driver.R
import com.draverel.driver.g.vehicle.Vehicle
import com.draverel.driver.ui.activities.BaseActivity

class VehicleDetails : BaseActivity() {
    private var vehicle: Vehicle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_accounts_update)

        loadVehicleFromIntent()
        showVehicleDetails()
        setupListeners()
    }

    fun loadVehicleFromIntent() {
        // Precondition: the caller must put a Serializable Vehicle under "vehicleDetail".
        vehicle = intent.getSerializableExtra("vehicleDetail") as Vehicle
    }

    fun showVehicleDetails() {
        // Views are left untouched when no vehicle is stored.
        if (vehicle != null) {
            findViewById<TextView>(R.id.tv_brand).text = vehicle?.brand
            findViewById<TextView>(R.id.tv_year).text = vehicle?.year
            findViewById<TextView>(R.id.tv_model).text = vehicle?.model
            findViewById<TextView>(R.id.tv_number).text = vehicle?.licensePlate
            findViewById<TextView>(R.id.tv_class).text = vehicle?.vehicleClass
        }
    }

    fun setupListeners() {

    }
}
