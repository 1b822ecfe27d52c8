/*
 * Tests registerDevice against an in-process HTTP server on a free loopback port, which records
 * the last JSON body it receives and answers with the status and reply each test sets. The init
 * block starts the server and points the shared END_POINT at it, and stop shuts it down after each
 * test. Tests set status and reply first, then call register to block until the callback returns.
 */
package com.lorviro.beefproducer

import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class RegisterDeviceTest {

    /**
     * Port 0 lets the system choose a free port, which is read back when END_POINT is built.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private var status = 200
    private var reply = ""
    private var sent = JSONObject()
    /**
     * The toString of an all-empty error response, which every failure case must produce.
     */
    private val empty = "DeviceID:  TokenID:  RealtimeUserID:  UserID:  - IsError: true"
    private val request = ENSRequestResponse("d1", "t1", null, "u1")

    init {
        server.createContext("/") {
            sent = JSONObject(it.requestBody.readBytes().decodeToString())
            // A length of 0 tells HttpServer to send a chunked body of any length.
            it.sendResponseHeaders(status, 0)
            it.responseBody.write(reply.toByteArray())
            it.close()
        }
        server.start()
        END_POINT = "http://127.0.0.1:${server.address.port}/"
    }

    @After
    fun stop() = server.stop(0)

    @Test
    fun registersAndReturnsServerValues() {
        reply = """{"deviceID":"d1","tokenID":"t2","realtimeUserID":"r2","userID":"u1"}"""
        val result = register(request).toString()
        val sentValues = listOf("deviceID", "tokenID", "bundleID", "realtimeUserID", "userID").map { sent[it] }
        // The absent realtimeUserID is expected to reach the server as the text "null".
        assertEquals(listOf("d1", "t1", "com.lorviro.beefproducer", "null", "u1"), sentValues)
        assertEquals("DeviceID: d1 TokenID: t2 RealtimeUserID: r2 UserID: u1 - IsError: false", result)
        var calls = 0
        // A callback that throws must still be called exactly once; runCatching absorbs the error
        // so the count can be checked.
        registerDevice(RuntimeEnvironment.getApplication(), request) { calls++; error("") }
        runCatching { while (calls == 0) ShadowLooper.idleMainLooper() }
        assertEquals(1, calls)
    }

    @Test
    fun failuresGiveEmptyResponse() {
        status = 500
        assertEquals(empty, register(request).toString())
        status = 200
        // A reply without realtimeUserID also counts as a failure.
        reply = """{"deviceID":"d1","tokenID":"t1","userID":"u1"}"""
        assertEquals(empty, register(request).toString())
        // A deviceID of the text "null" is treated as an error, the same as a real null.
        assertTrue(ENSRequestResponse("null", "", "", "").isError())
        assertTrue(ENSRequestResponse(null, "", "", "").isError())
    }
}
