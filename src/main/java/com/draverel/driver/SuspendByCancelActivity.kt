/*
 * Shows a countdown for a driver suspended for cancelling and makes the driver available again
 * when it ends. onCreate reads the suspension record from the intent and takes the remaining time
 * as the total length minus the time since suspendedForCancelAt. It then prepares the progress bar
 * and hands the remaining seconds to startCountdown. Each one-second tick writes the zero-padded
 * remaining time to twDiff and sets the bar to the wall-clock seconds elapsed out of totalSeconds.
 * On finish the session's user is marked available, the task is closed and SplashActivity is
 * started.
 */
package com.draverel.driver

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.draverel.driver.api.SuspensionInfo as SuspendModel
import com.draverel.driver.user.UserSession
import com.draverel.driver.ui.launcher.SplashActivity
import com.draverel.driver.utils.MessageHelper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class SuspendByCancelActivity : AppCompatActivity() {

    /**
     * At most one timer runs, because startCountdown cancels the previous one before replacing it.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Set once in onCreate; the tick and finish handlers dereference it with !!, so it must be
     * non-null before the timer starts.
     */
    var suspendData: SuspendModel? = null
    private var progressBar: ProgressBar? = null
    /**
     * Length in seconds of the countdown most recently started.
     */
    var totalSeconds = 0

    /**
     * Remaining hours, minutes and seconds from the latest tick; hours is taken modulo 24, so
     * whole days are dropped.
     */
    var hours:Int? = null
    var minutes:Int? = null
    var seconds:Int? = null



    private fun startCountdown(time: Int) {
        // onCreate clamps its argument to at least 1, so the toast branch below is reached only by
        // other callers passing zero or less.
        if (time > 0) {
            try{
                countDownTimer?.cancel()
            }catch (ex: Exception){
                // ignored
            }
            totalSeconds = time
            // Multiplying the Int by a Long gives a Long, so the millisecond length cannot
            // overflow Int; for example 90 seconds gives 90000 ms with a 1000 ms interval.
            countDownTimer = object : CountDownTimer(totalSeconds * 1000.toLong(), 1000) {
                override fun onFinish() {
                    // Draws the bar one last time with the elapsed seconds from the final tick.
                    updateProgress(tickCount!!, suspendData?.totalSeconds!!.toInt())

                    val session = UserSession.loadSession()
                    val user = session.userInfo
                    user.isDriverAvailable = true
                    MessageHelper.showToast("Please do not do this again, otherwise you will suspend again...")
                    // Closes this activity and those below it in the task before the splash screen
                    // starts.
                    finishAffinity()
                    val intent = Intent(this@SuspendByCancelActivity, SplashActivity::class.java)
                    startActivity(intent)
                }

                override fun onTick(millisUntilFinished: Long) {
                    tickCount = tickCount!! + 1

                    seconds = (millisUntilFinished / 1000).toInt() % 60
                    minutes = ((millisUntilFinished / (1000 * 60)) % 60).toInt()
                    hours = ((millisUntilFinished / (1000 * 60 * 60)) % 24).toInt()

                    var timeSystem = hours.toString()+":"+minutes.toString()+":"+seconds.toString()
                    toSeconds(timeSystem)

                    // time passed since the suspension started
                    val date = suspendData?.suspendedForCancelAt?.toLong()?.let { Date(it) }
                    val jdf = SimpleDateFormat("HH:mm:ss")
                    val javaDate = jdf.format(date)
                    javaDate.toString()
                    val currentDateandTime = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date())
                    val format = SimpleDateFormat("HH:mm:ss")
                    val currentTime = format.parse(currentDateandTime)
                    val javaTime = format.parse(javaDate)
                    val diffText = formatDuration(javaTime, currentTime)
                    // Elapsed seconds are recomputed from the wall clock on every tick rather than
                    // counted, so the bar stays correct even if ticks are delayed or skipped.
                    tickCount = ((System.currentTimeMillis() - suspendData!!.suspendedForCancelAt.toLong()) / 1000).toInt()
                    if(tickCount != null && suspendData?.totalSeconds != null)
                        updateProgress(tickCount!!, suspendData?.totalSeconds!!.toInt())

                    if (timeSystem == "0:0:0"){
                        findViewById<TextView>(R.id.twDiff).text = "00:00:00"
                    }else if(hours.toString().length==1 && minutes.toString().length==1 && seconds.toString().length==1) {
                        // Each branch pads only the single-digit parts; for example 1 h, 5 min, 30
                        // s matches the next branch and shows "01:05:30".
                        findViewById<TextView>(R.id.twDiff).text = "0"+hours+":0"+minutes+":0"+seconds
                    }
                    else if(hours.toString().length==1 && minutes.toString().length==1) {
                        findViewById<TextView>(R.id.twDiff).text = "0"+hours+":0"+minutes+":"+seconds
                    }
                    else if(hours.toString().length==1 && seconds.toString().length==1) {
                        findViewById<TextView>(R.id.twDiff).text = "0"+hours+":"+minutes+":0"+seconds
                    }
                    else if(minutes.toString().length==1 && seconds.toString().length==1) {
                        findViewById<TextView>(R.id.twDiff).text = hours.toString()+":0"+minutes+":0"+seconds
                    }
                    else if(hours.toString().length==1) {
                        findViewById<TextView>(R.id.twDiff).text = "0"+hours+":"+minutes+":"+seconds
                    }
                    else if(minutes.toString().length==1) {
                        findViewById<TextView>(R.id.twDiff).text = hours.toString()+":0"+minutes+":"+seconds
                    }
                    else if(seconds.toString().length==1) {
                        findViewById<TextView>(R.id.twDiff).text = hours.toString()+":"+minutes+":0"+seconds
                    }else {
                        findViewById<TextView>(R.id.twDiff).text = hours.toString() + ":" + minutes.toString() + ":" + seconds.toString()
                    }
                }
            }
            countDownTimer?.start()
        } else {
            Toast.makeText(applicationContext, "Please enter the value", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Splits a second count into zero-padded parts; for example 3725 gives 1 h, 2 min, 5 s and
     * returns "01:02:05".
     */
    private fun formatSeconds(seconds: Int): String {
        val hours = seconds / 3600
        val minutes = seconds % 3600 / 60
        val sec = seconds % 60
        return "${twoDigits(hours)}:${twoDigits(minutes)}:${twoDigits(sec)}"
    }

    private fun twoDigits(n: Int): String {
        // 0 becomes "00", any n from 10 upward stays as it is, and 1 to 9 gain a leading zero.
        return if (n == 0) {
            "00"
        } else {
            if (n / 10 != 0) {
                "$n"
            } else {
                "0$n"
            }
        }
    }

    /**
     * Expects exactly three colon-separated integers and throws on fewer parts or non-numeric
     * text; "1:2:5" gives 3725, and negative parts are summed as they are.
     */
    private fun toSeconds(time: String): String {
        val components = time.split(":".toRegex()).toTypedArray() // split the components

        val hours = Integer.parseInt(components[0])
        val minutes = Integer.parseInt(components[1])
        val seconds = Integer.parseInt(components[2])

        val totalSeconds = hours * 60 * 60 + minutes * 60 + seconds // now we have the number of seconds

        return totalSeconds.toString()
    }


    /**
     * Overwritten on each tick with the seconds since suspendedForCancelAt and read again in
     * onFinish.
     */
    var tickCount: Int? = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_suspend_by_cancel)
        // Registers this screen as the application's current activity.
        BravoApplication.instance?.currentActivity = this

        // The cast fails if the "suspended_data" extra is absent, so the caller must always supply
        // it.
        suspendData = intent.getSerializableExtra("suspended_data") as SuspendModel
        progressBar= findViewById(R.id.view_progress_bar)

        val current = Calendar.getInstance().time
        val date = suspendData?.suspendedForCancelAt?.toLong()?.let { Date(it) }
        val format2 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val stoppedAtText = format2.format(date)
        stoppedAtText.toString()
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        sdf.parse(stoppedAtText)
        val dateTime1 = Calendar.getInstance()
        // The current time goes through the same format and parse as the start time, which
        // truncates both to whole seconds before they are subtracted.
        val currentTime = sdf.parse(sdf.format(dateTime1.time))
        val stoppedAt = sdf.parse(stoppedAtText)
        if(currentTime != null && stoppedAt!=null) {
            // The absolute value keeps the elapsed time positive even if the start time lies ahead
            // of the device clock; elapsedHours is not wrapped at 24.
            val diff: Long = Math.abs(currentTime.time - stoppedAt.time)
            val elapsedHours = (diff / (60 * 60 * 1000)).toInt()
            val elapsedMinutes: Int = ((diff / (60 * 1000))).toInt() % 60
            val elapsedSeconds: Int = (diff / 1000).toInt() % 60
            val elapsedText = "$elapsedHours:$elapsedMinutes:$elapsedSeconds"
            findViewById<TextView>(R.id.twDiff)?.text = elapsedText
            if (suspendData?.totalSeconds != null) {
                var totalTime = formatSeconds(suspendData?.totalSeconds?.toInt()!!)
                val simpleDateFormat = SimpleDateFormat("HH:mm:ss")
                // Parsing both texts in one format makes their difference the remaining time;
                // total 3600 s gives "01:00:00", elapsed "0:10:0" gives remaining "0:50:0", and
                // toSeconds turns that into 3000.
                val elapsedDate = simpleDateFormat.parse(elapsedText)
                val totalDate = simpleDateFormat.parse(totalTime)

                findViewById<TextView>(R.id.twDiff)?.text = formatDuration(elapsedDate, totalDate)
                var resultTime = formatDuration(elapsedDate, totalDate)
                var resultInSeconds =  toSeconds(resultTime!!)



                val anim = RotateAnimation(
                    0f, -90f,
                    Animation.RELATIVE_TO_SELF, .5f,
                    Animation.RELATIVE_TO_SELF, .5f
                )
                // fillAfter keeps the bar rotated by -90 degrees about its centre after the
                // animation ends.
                anim.fillAfter = true
                progressBar!!.startAnimation(anim)

                // The secondary track shows the full length while progress starts at 0; max is set
                // only by the first updateProgress call.
                progressBar!!.secondaryProgress = suspendData?.totalSeconds?.toInt()!!
                progressBar!!.progress = 0

                // A suspension that has already run out still counts down one second, so the
                // finish makes the driver available again.
                startCountdown(maxOf(resultInSeconds.toInt(), 1))
            }
        }
    }


    /**
     * Subtracts start from end and splits the difference into days, hours, minutes and seconds,
     * returning only "h:m:s" without padding, so whole days are lost. A negative difference gives
     * negative parts: 5 minutes past the end gives "0:-5:0", which toSeconds turns into -300
     * before onCreate clamps it to 1.
     */
    fun formatDuration(startDate: Date, endDate: Date): String? {
        var different = endDate.time - startDate.time
        println("startDate : $startDate")
        println("endDate : $endDate")
        println("different : $different")
        val secondsInMilli: Long = 1000
        val minutesInMilli = secondsInMilli * 60
        val hoursInMilli = minutesInMilli * 60
        val daysInMilli = hoursInMilli * 24
        val elapsedDays = different / daysInMilli
        different = different % daysInMilli
        val elapsedHours = different / hoursInMilli
        different = different % hoursInMilli
        val elapsedMinutes = different / minutesInMilli
        different = different % minutesInMilli
        val elapsedSeconds = different / secondsInMilli
        return "$elapsedHours:$elapsedMinutes:$elapsedSeconds"
    }

    /**
     * Sets max and secondary progress to the total and progress to the counter; for example 150 of
     * 600 fills a quarter of the bar.
     */
    fun updateProgress(counter: Int, totalCounter: Int) {
        progressBar!!.max = totalCounter
        progressBar!!.secondaryProgress = totalCounter
        progressBar!!.progress = counter
    }
}
