package com.draverel.driver.onboarding

import com.draverel.driver.Harness
import com.draverel.driver.SharedPrefs
import com.draverel.driver.ui.activities.HomeActivity
import com.draverel.driver.user.UserSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Log in by phone: number, PIN from the SMS, sign-in, next screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LogInTest {
    @Before fun setUp() { Harness.startServer() }
    @After fun tearDown() { Harness.stopServer() }

    @Test
    fun logInByPhoneOpensHome() {
        val home = Harness.logIn("3001234567")
        assertTrue(home is HomeActivity)
        assertTrue(SharedPrefs.getBooleanWithDefault("IsLoggedIn", false))
        val driver = Harness.server.driver("92", "3001234567")
        assertEquals(driver.id, UserSession.loadSession().getUserInfo().id)
        assertTrue(Harness.server.state.sessions.values.any { !it.revoked && it.driver == driver })
    }
}
