package com.draverel.driver.ride

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RideExploreTest {
    @Test fun a() { println("CL " + System.identityHashCode(javaClass.classLoader) + " EB " + System.identityHashCode(org.greenrobot.eventbus.EventBus.getDefault())) }
    @Test fun b() { println("CL " + System.identityHashCode(javaClass.classLoader) + " EB " + System.identityHashCode(org.greenrobot.eventbus.EventBus.getDefault())) }
}
