package com.meldenor.courses.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.anddev.utils.APIUtils;

import java.io.IOException;
import java.io.InputStream;

public class WebViewUtils {
	
    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(11)
	public static WebView createWebView(Context context) {
		WebView web_V = new WebView(context);
        // JavaScript must be on, because the page depends on jQuery, MathJax and the script that
        // reports its height.
        web_V.getSettings().setJavaScriptEnabled(true);
        web_V.getSettings().setSupportZoom(false);
        web_V.getSettings().setBuiltInZoomControls(false);
        web_V.getSettings().setUseWideViewPort(false);
        web_V.setPadding(0, 0, 0, 0);
        // setDisplayZoomControls only exists from API 11 onward, hence the version check.
        if(APIUtils.SUPPORTS_HONEYCOMB) web_V.getSettings().setDisplayZoomControls(false);
        web_V.setWebViewClient(new CustomWebViewClient(context));
        
        return web_V;
	}
    
    /**
     * Declares the body font from the app assets and removes body and paragraph margins. setMathML
     * places it in the page head.
     */
    private static final String CSS = "<style type='text/css'> "
			+ " @font-face { font-family: Roboto-Light; src: url('file:///android_asset/fonts/Roboto-Thin.ttf');}"
			+ "body { padding: 0px; font-size: 16px; font-family: Roboto-Light; margin: 0px; color: #575B66; } p {margin: 0px;padding: 0px;}</style>";
    
    private static final String HTML_MATHML_SCRIPT_RESIZE = 
    		"<script type=\"text/javascript\">"
			+ "MathJax.Hub.Queue(function() {/* $(\"div.MathJax_Display\").each(function() { w = $(this).children().width(); "
			+ "h = $(this).height(); var maxMathWidth = screen.width * 0.95; if (w > maxMathWidth) { scale = maxMathWidth / w;"
			+ " y = (h - h * scale) * -0.5; x = (maxMathWidth - w) / 2; var doc = document.body || document.documentElement; "
			+ "if(doc.style.WebkitTransform !== undefined || doc.style.transform !== undefined) { $(this).css(\"position\", \"relative\").css(\"-webkit-transform\", \"scale(\" + scale + \") translateX(\" + x + \"px)\").css(\"transform\", \"scale(\" + scale + \") translateX(\" + x + \"px)\").css(\"margin-top\", y + \"px\").css(\"margin-bottom\", y + \"px\"); }"
			+ " $(this).css(\"width\",screen.width + \"px\"); } }); */window.location.href = \"ready://\"+$(\"#hide_page\").height();});</script>";
    
    /**
     * The %s slots are filled in order: the CSS into the head, then the MathML inside #hide_page,
     * whose height the script reports. A literal percent sign added here or in the script must be
     * written %%, because the whole string passes through String.format.
     */
    private static final String TEMPLATE 
			= "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
			+ "<!DOCTYPE html>"
			+ "<html>"
			+ "<head>"
			+ "<script type=\"text/javascript\" src=\"file:///android_asset/js/jquery.js\"></script>"
			+ "<script type=\"text/javascript\" src=\"file:///android_asset/js/MathJax.js?config=MML_HTMLorMML\"></script>"
			+ HTML_MATHML_SCRIPT_RESIZE
			+ "%s"
			+ "</head>"
			+ "<body id=\"body_id\">"
			+ "<div id=\"hide_page\" style=\"padding: 1px;\">"
			+ "%s"
			+ "</div>"
			+ "</body>"
			+ "</html>";
    
    @SuppressLint("DefaultLocale")
	public static void setMathML(WebView web_V, String mathML) {
    	String html = String.format(TEMPLATE, CSS,  mathML);

        web_V.loadDataWithBaseURL("http://bar", html, "text/html", "utf-8", "");   
    }
    
    // Serves file:///android_asset/ requests from the app assets and resizes the view
    // to the content height reported through ready:// URLs
    private static class CustomWebViewClient extends WebViewClient{
    	
        /**
         * Taken from the context at construction and used for every intercepted asset request.
         */
        private final AssetManager assetManager;

        public CustomWebViewClient(Context context) {
            assetManager = context.getAssets();
        }

        //Getting the webview to load files from assets.
        @TargetApi(11)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            InputStream assetInputStream = inputStreamForAndroidResource(url);
            // The response gets a null MIME type and encoding. URLs outside the assets and assets
            // that fail to open fall through to the default handling.
            return (assetInputStream != null) ? new WebResourceResponse(null, null, assetInputStream) : super.shouldInterceptRequest(view, url);
        }

        private InputStream inputStreamForAndroidResource(String url) {
            if (url.startsWith("file:///android_asset/")) {
                url = url.replaceFirst("file:///android_asset/", "");

                Uri uri = Uri.parse(url);

                // A missing asset throws IOException, which is caught here, so the method ends by
                // returning null.
                try {
                    return assetManager.open(uri.getPath(), AssetManager.ACCESS_STREAMING);
                } catch (IOException e) {}
            }
            return null;
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	final boolean retVal;
            if (url.startsWith("ready://")) {
            	// The view must already have layout params, which means it has been added to a
            	// parent, before the page reports its height.
            	ViewGroup.LayoutParams params = view.getLayoutParams();
            	// The page reports CSS pixels, which are density-independent pixels here.
            	params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            			Integer.parseInt(url.substring("ready://".length())), view.getResources().getDisplayMetrics());
            	view.setLayoutParams(params);
            	retVal = true;
            } else {
            	retVal = super.shouldOverrideUrlLoading(view, url);
            }
            return retVal;
        }
    };
}
