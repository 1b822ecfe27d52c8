/*
 * Registers the device with a push-notification service by posting its IDs and the app's package
 * name as JSON. The parsed reply goes to a callback. The request is queued on the shared Volley
 * queue, so registerDevice returns before any reply arrives. Each failure reaches the callback as
 * an all-empty response whose isError is true.
 */
package com.lorviro.beefproducer

import android.content.Context
import android.util.Log
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject
import java.util.HashMap

fun registerDevice(
    context: Context,
    request: ENSRequestResponse,
    callback: (ENSRequestResponse) -> Unit
) {

    val params = HashMap<String, String>()

    // A null ID becomes the text "null" here rather than being left out.
    params["deviceID"] = request.deviceID.toString()
    params["tokenID"] = request.tokenID.toString()
    // The bundle ID always comes from the running app, never from the request.
    params["bundleID"] = context.applicationContext.packageName
    params["realtimeUserID"] = request.realtimeUserID.toString()
    params["userID"] = request.userID.toString()

    // Handed to the callback whenever registration fails
    val response = ENSRequestResponse("", "", "", "")

    val body = JSONObject(params)

    Log.d(TAG, "Going to Register Device with: $request")

    val jsonRequest = JsonObjectRequest(Request.Method.POST, END_POINT, body,
        { result ->
            callback(try {
                Log.d(TAG, "Registration Success. Response  $result")
                // get throws on a missing key, which the catch turns into the failure response.
                ENSRequestResponse(
                    result.get("deviceID").toString(),
                    result.get("tokenID").toString(),
                    result.get("realtimeUserID").toString(),
                    result.get("userID").toString()
                )
            } catch (e: Exception) {
                Log.e(TAG, "Registration Failed. Exception: $e")
                response
            })
        },
        { error: VolleyError ->
            Log.e(TAG, "Registration Failed. Failed to call ENS: $error")
            // Network failures and error status codes both end up here.
            callback(response)
        })

    // One attempt with a 60 second timeout, no retries
    jsonRequest.retryPolicy = DefaultRetryPolicy(60000, 0, 1.0f)

    // The callback runs later, once Volley delivers the result.
    VolleySingleton.getInstance(context).addToRequestQueue(jsonRequest)
}

const val TAG = "ENS"
/**
 * This is a var, so it can be pointed elsewhere before registerDevice is called.
 */
var END_POINT = "https://push-notifications.example/v1/fcm/registerDevice"
