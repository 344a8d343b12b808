// Stand-in for the Google Mobile Ads SDK's internal listeners (com.google.android.gms.internal.ads), which is not served here.
package com.google.android.gms.internal.ads

interface Fw {
    fun onEventSent(eventName: String?, i: Int, eventCode: String?, dimensions: Boolean)
}

interface Dh {
    fun onIdle(i: Int)
    fun onCode(i: Int)
}
