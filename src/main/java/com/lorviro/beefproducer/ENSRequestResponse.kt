/*
 * Holds the IDs exchanged during device registration and flags failed replies.
 */
package com.lorviro.beefproducer

class ENSRequestResponse(val deviceID: String?, val tokenID: String?, val realtimeUserID: String?, val userID: String?) {

    fun isError(): Boolean {

        // A JSON null field reads back as the text "null".
        return deviceID.isNullOrEmpty() || deviceID == "null"

    }

    override fun toString(): String {

        return "DeviceID: $deviceID TokenID: $tokenID RealtimeUserID: $realtimeUserID UserID: $userID - IsError: ${isError()}"

    }
}
