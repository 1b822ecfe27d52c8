/*
 * Keeps one process-wide Volley queue, which callers reach through getInstance and fill with
 * addToRequestQueue.
 */
package com.lorviro.beefproducer

import android.content.Context
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

class VolleySingleton(context: Context) {

    companion object {
        /**
         * Volatile lets the unlocked first check see an instance set by another thread.
         */
        @Volatile
        private var INSTANCE: VolleySingleton? = null

        // Double-checked locking so only one queue is ever created
        fun getInstance(context: Context) =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: VolleySingleton(context).also {
                    INSTANCE = it
                }
            }
    }

    /**
     * Created on the first add, from the application context.
     */
    private val requestQueue: RequestQueue by lazy {
        Volley.newRequestQueue(context.applicationContext)
    }

    fun <T> addToRequestQueue(req: Request<T>) {
        requestQueue.add(req)
    }
}
