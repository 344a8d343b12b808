/*
 * A Flutter SurfaceProducer callback carrying a kind and a value; it overrides none of the
 * callback's methods.
 */
package N1

import io.flutter.view.TextureRegistry.SurfaceProducer

class ProducerCallback(val kind: Int, val value: Any?) : SurfaceProducer.Callback
