// Stand-in for CameraX's camera2 quirk (androidx.camera.camera2), which is not served here.
package androidx.camera.camera2.compat.quirk

class ExtraCroppingQuirk
