/*
 * Drives registerDevice against a live endpoint from JUnit under Robolectric. The shared register
 * helper turns its callback into a blocking return, and RegisterDeviceTest also uses that helper.
 */
package com.lorviro.beefproducer

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

// Registers the device given by -D properties at -Dendpoint; prints the result.
@RunWith(RobolectricTestRunner::class)
class RegisterDeviceExample {

    @Test
    fun register() {
        System.getProperty("endpoint")?.let { END_POINT = it }
        // Any property that is not set becomes null and goes into the request unchanged.
        val (d, t, r, u) = listOf("deviceID", "tokenID", "realtimeUserID", "userID").map { System.getProperty(it) }
        println(register(ENSRequestResponse(d, t, r, u)))
    }
}

// Runs the main looper until registerDevice's callback comes.
fun register(request: ENSRequestResponse): ENSRequestResponse {
    var result: ENSRequestResponse? = null
    registerDevice(RuntimeEnvironment.getApplication(), request) { result = it }
    // Idling runs the tasks queued on the main looper. If the callback never fires, this loop
    // spins without end.
    while (result == null) ShadowLooper.idleMainLooper()
    return result!!
}
