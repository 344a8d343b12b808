// Stand-in for the Flutter engine's TextureRegistry (io.flutter.view), which is not served here.
package io.flutter.view

import android.view.Surface

/**
 * This declares no methods, unlike Flutter's TextureRegistry, which creates texture entries.
 */
interface TextureRegistry {
    interface SurfaceProducer {
        fun setCallback(callback: Callback)
        fun setSize(width: Int, height: Int)
        val surface: Surface

        interface Callback
    }
}
