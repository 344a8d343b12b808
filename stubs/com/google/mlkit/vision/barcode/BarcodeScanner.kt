// Stand-in for ML Kit's barcode scanning API (com.google.mlkit.vision.barcode), which is not served here.
package com.google.mlkit.vision.barcode

/**
 * This declares only close, unlike ML Kit's BarcodeScanner, which also has process.
 */
fun interface BarcodeScanner {
    fun close()
}

class ZoomSuggestionOptions {
    fun interface ZoomCallback {
        fun setZoom(zoomRatio: Float): Boolean
    }
}
