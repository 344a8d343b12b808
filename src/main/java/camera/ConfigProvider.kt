/*
 * A source of camera configuration and an empty configuration class.
 */
package camera

interface ConfigProvider {
    fun getConfig(): CameraConfig
}

class CameraConfig
