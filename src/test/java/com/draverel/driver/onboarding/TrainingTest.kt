/*
 * Logs in a driver who is not yet ready, so the checklist screen opens, and runs the training row
 * from start to end. The video screen finishes by itself, its result is handed back to the
 * training screen, and the server records training as done. Back on the checklist, only the
 * training row's not-done mark may disappear.
 */
package com.draverel.driver.onboarding

import android.view.View
import com.draverel.driver.Harness
import com.draverel.driver.R
import com.draverel.driver.ui.activities.DriverTrainingActivity
import com.draverel.driver.ui.activities.YoutubePlayerActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Training from the checklist: the video plays to its end, training finished, the checklist shows it done. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TrainingTest {
    @Before fun setUp() { Harness.startServer() }
    @After fun tearDown() { Harness.stopServer() }

    @Test
    fun watchTheTrainingVideoToItsEnd() {
        val todo = Harness.logIn(ready = false)
        Harness.waitForText(todo, "Please contact support")
        assertTrue(todo.findViewById<View>(R.id.ivItem5Reject).isShown)
        Harness.tap(todo.findViewById(R.id.rlToDoItem5))
        val training = Harness.follow(todo)
        assertTrue(training is DriverTrainingActivity)
        Harness.tap(training.findViewById(R.id.btnStartVideo))
        val video = Harness.follow(training)
        assertTrue(video is YoutubePlayerActivity)
        // The player screen closes without any tap; the test only waits for it to finish.
        Harness.waitUntil("video ended") { video.isFinishing }
        // The video's result is delivered by hand to the training screen, which must then show the
        // completion text.
        Harness.deliverResult(video, training)
        Harness.waitForText(training, training.getString(R.string.driver_training_complete))
        assertTrue(Harness.server.driver("92", "3001234567").trainingDone)

        training.finish()
        Harness.returnTo(todo)
        // The checklist list must be visible again with row 5's mark gone, while row 1's mark,
        // checked next, stays.
        Harness.waitUntil("training row done") {
            todo.findViewById<View>(R.id.llContaierToDoItems).isShown && !todo.findViewById<View>(R.id.ivItem5Reject).isShown
        }
        assertTrue(todo.findViewById<View>(R.id.ivItem1Reject).isShown)
    }
}
