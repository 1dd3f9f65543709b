package com.draverel.driver.ui.activities

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import com.draverel.driver.SharedPrefs
import com.draverel.driver.BravoApplication
import com.draverel.driver.R
import com.draverel.driver.ResourceIds
import com.draverel.driver.utils.MessageHelper

class DrawOverActivity : BaseActivity() {
    private lateinit var btnAllow: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_draw_over)
        BravoApplication.Companion.instance?.setCurrentActivity(this)
        setSupportActionBar(findViewById<Toolbar>(ResourceIds.toolbar))

        btnAllow = findViewById<Button>(R.id.btnAllow)

        btnAllow.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(this@DrawOverActivity)) {
                        // If the package manager is null the tap does nothing at all: no settings
                        // screen and no message.
                        val manager = applicationContext?.packageManager
                        if (manager != null) {
                            val overlayIntent = Intent(
                                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:$packageName")
                            )
                            // Guards against devices with no screen for this settings action;
                            // without the check startActivityForResult would throw
                            // ActivityNotFoundException.
                            if (overlayIntent.resolveActivity(manager) != null) {
                                startActivityForResult(overlayIntent, 12112)
                            } else {
                                MessageHelper.showToast(getString(R.string.no_activity_found_txt))
                            }
                        }
                    } else {
                        val tododone =
                            SharedPrefs.getBooleanWithDefault("tododone", false)
                        if (tododone) {
                            startActivity(
                                Intent(
                                    applicationContext,
                                    HomeActivity::class.java
                                )
                            )
                            finish()
                        } else {
                            startActivity(
                                Intent(
                                    applicationContext,
                                    ToDoActivity::class.java
                                )
                            )
                            finish()
                        }
                    }
                } else {
                    // Below API 23 there is no runtime overlay check, so the button goes straight
                    // to the next screen.
                    val tododone = SharedPrefs.getBooleanWithDefault("tododone", false)
                    if (tododone) {
                        startActivity(
                            Intent(
                                applicationContext,
                                HomeActivity::class.java
                            )
                        )
                        finish()
                    } else {
                        startActivity(
                            Intent(
                                applicationContext,
                                ToDoActivity::class.java
                            )
                        )
                        finish()
                    }
                }
            }
        })

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // resultCode is ignored; the permission is read again with canDrawOverlays, and a refusal
        // leaves the driver on this screen with a toast so they can tap Allow again.
        if (requestCode == 12112) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    // SYSTEM_ALERT_WINDOW permission not granted...
                    MessageHelper.showToast(getString(R.string.permission_failed))
                } else {
                    val tododone =
                        SharedPrefs.getBooleanWithDefault("tododone", false)
                    if (tododone) {
                        startActivity(Intent(applicationContext, HomeActivity::class.java))
                        finish()
                    } else {
                        startActivity(Intent(applicationContext, ToDoActivity::class.java))
                        finish()
                    }
                }
            } else {
                val tododone = SharedPrefs.getBooleanWithDefault("tododone", false)
                if (tododone) {
                    startActivity(Intent(applicationContext, HomeActivity::class.java))
                    finish()
                } else {
                    startActivity(Intent(applicationContext, ToDoActivity::class.java))
                    finish()
                }
            }
        }
        // super runs for every request code, after this activity's own handling of 12112.
        super.onActivityResult(requestCode, resultCode, data)
    }
}
