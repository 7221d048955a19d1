/*
 * Shows a full-screen WebView with a fixed page whose one button calls performClick through a
 * JavaScript bridge named waitlist; performClick shows a toast and then calls onWaitlistClicked.
 */
package com.velmerex.list.NoshList.kiosk;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

public class KioskFullScreen extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The full-screen flag hides the status bar; the title feature request must come before
        // setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutIds.kiosk_full_screen);

        WebView myWebView = (WebView) findViewById(ResourceIds.kiosk_web_view);
        if (myWebView != null) {
            String htmlData =
                    "<html><body><div>Waitlist KioskMode</div><div style=\"padding-top:10px\">" +
                            "<button type=\"button\" onclick=\"waitlist.performClick();\">Submit Me</button>" +
                            "</div></body></html>";
            myWebView.loadData(htmlData, "text/html", "UTF-8");
            WebSettings webSettings = myWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);

            // The name waitlist must match waitlist.performClick() in the page's onclick, and only
            // methods marked JavascriptInterface are visible to the page.
            myWebView.addJavascriptInterface(new Object() {

                @JavascriptInterface
                public void performClick() {
                    Toast.makeText(KioskFullScreen.this, "hello click", Toast.LENGTH_LONG).show();
                    onWaitlistClicked();
                }

            }, "waitlist");
        }
    }

    private void onWaitlistClicked() {


    }


}
