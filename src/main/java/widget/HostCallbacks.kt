/*
 * Lists the calls a WebView support library host answers. Each call returns a Chromium boundary
 * interface for profiles, WebView providers, statics or the converter.
 */
package widget

import android.webkit.WebView
import org.chromium.support_lib_boundary.ProfileStoreBoundaryInterface
import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface

interface HostCallbacks {
    fun getProfileStore(): ProfileStoreBoundaryInterface
    fun createWebView(webView: WebView): WebViewProviderBoundaryInterface
    fun getStatics(): StaticsBoundaryInterface
    /**
     * May return null instead of an array of feature names.
     */
    fun supportedFeatures(): Array<String>?
    fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface
}
