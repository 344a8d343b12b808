package N1

import io.flutter.view.TextureRegistry.SurfaceProducer

class f_2(val kind: Int, val value: Any?) : SurfaceProducer.Callback
