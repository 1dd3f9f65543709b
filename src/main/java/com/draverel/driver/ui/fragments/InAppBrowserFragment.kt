package com.draverel.driver.ui.fragments

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.draverel.driver.R
import com.draverel.driver.ResourceIds
import com.draverel.driver.utils.ProgressUtils

/**
 * Shows one web page in a WebView. The url is passed in through newInstance and loaded once the
 * view exists.
 */
class InAppBrowserFragment : BaseFragment() {

  private var url: String? = null

  // X position of the last touch-down, put back on touch-up
  private var lastTouchX: Float? = null


  /**
   * Chrome client for the browser web view
   */
  class BrowserChromeClient : WebChromeClient() {

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
      super.onProgressChanged(view, newProgress)
    }

  }


  companion object {

    /**
     * Create new instance of fragment
     *
     * @param url : Web page url
     */
    fun newInstance(url: String, name: String): InAppBrowserFragment {
      val fragment = InAppBrowserFragment()
      fragment.setTitle(name)
      val args = Bundle()
      // The url travels in the arguments, so a fragment that the system recreates loads it again.
      args.putString("url", url)
      fragment.url = url
      fragment.arguments = args
      return fragment
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val args: Bundle = arguments ?: return
    url = args.getString("url")
  }

  /**
   * Setup web view client and apply settings
   */
  @SuppressLint("SetJavaScriptEnabled")
  private fun setupWebView() {
    requireView().findViewById<WebView>(ResourceIds.wvBrowser).webChromeClient = BrowserChromeClient()
    requireView().findViewById<WebView>(ResourceIds.wvBrowser).webViewClient = object : WebViewClient() {

      override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        ProgressUtils.hide()
      }

      override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
      }

      // Web links stay inside this WebView; phone, mail and app links go to the app that handles
      // them, opened as from a browser.
      override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {
        if (request != null && request.url.scheme != "http" && request.url.scheme != "https") {
          try {
            startActivity(Intent.parseUri(request.url.toString(), Intent.URI_INTENT_SCHEME).apply {
              addCategory(Intent.CATEGORY_BROWSABLE); component = null; selector = null })
          } catch (e: Exception) {
            // No app handles the link, so the page stays as it is
          }
        } else if (request != null) {
          this@InAppBrowserFragment.view?.findViewById<WebView>(ResourceIds.wvBrowser)?.loadUrl(request?.url.toString())
        }
        return true
      }

    }
    requireView().findViewById<WebView>(ResourceIds.wvBrowser).settings.domStorageEnabled = true
    requireView().findViewById<WebView>(ResourceIds.wvBrowser).settings.setAppCachePath(
        "/data/data/" + this.context?.packageName + "/cache")
    requireView().findViewById<WebView>(ResourceIds.wvBrowser).settings.setAppCacheEnabled(true)
    // A cached copy is served even when stale. The network is used only on a cache miss.
    requireView().findViewById<WebView>(ResourceIds.wvBrowser).settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
    requireView().findViewById<WebView>(ResourceIds.wvBrowser).clearHistory()
    requireView().findViewById<WebView>(ResourceIds.wvBrowser).settings.javaScriptEnabled = true
    requireView().findViewById<WebView>(ResourceIds.wvBrowser).isHorizontalScrollBarEnabled = false
    requireView().findViewById<WebView>(ResourceIds.wvBrowser).setOnTouchListener(object : View.OnTouchListener {
      override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // With two or more pointers the event is consumed, so pinch gestures never reach the
        // WebView.
        if (event?.pointerCount!! >= 2) {
          return true
        }
        when (event.action) {
          MotionEvent.ACTION_DOWN -> lastTouchX = event.x
          // The touch-up is moved back to the touch-down x, so a tap is seen with no sideways
          // drag. For example, down at 120 and up at 180 is delivered as up at 120.
          MotionEvent.ACTION_UP -> event.setLocation(lastTouchX!!, event.y)
        }
        // Returning false lets the WebView handle every single-pointer event itself.
        return false
      }
    })
  }

  /**
   * Load web page in web view
   */
  fun loadPage() {
    val pageUrl = url ?: return
    // The progress shown here is hidden in onPageFinished.
    ProgressUtils.show(context)
    val webView: WebView = view?.findViewById<WebView>(ResourceIds.wvBrowser) ?: return
    webView.loadUrl(pageUrl)
  }


  override fun onCreateView(
      inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_in_app_browser, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Setup must come first so the WebViewClient is attached before the first load; otherwise
    // onPageFinished would not hide the progress.
    setupWebView()
    loadPage()
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }


}
