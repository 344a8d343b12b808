// Stand-in for androidx.webkit's boundary interfaces (org.chromium.support_lib_boundary), which are not served here.
package org.chromium.support_lib_boundary

import android.webkit.WebView
import java.lang.reflect.InvocationHandler

/**
 * This lacks the service worker, tracing and proxy controller getters that androidx.webkit's
 * interface declares.
 */
interface WebViewProviderFactoryBoundaryInterface {
    val profileStore: InvocationHandler
    fun createWebView(webView: WebView): InvocationHandler
    val statics: InvocationHandler
    val supportedFeatures: Array<String>?
    val webkitToCompatConverter: InvocationHandler
}

interface ProfileStoreBoundaryInterface

interface StaticsBoundaryInterface

interface WebViewProviderBoundaryInterface

interface WebkitToCompatConverterBoundaryInterface
