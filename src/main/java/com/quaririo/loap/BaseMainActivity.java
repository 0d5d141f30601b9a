/*
 * Builds the game screen in onCreate: it reads the game and logout URLs from string resources,
 * finds the login button and creates a WebView in code inside the mWebContent container. A
 * subclass must call initWebView before showURL, so JavaScript and the bridge are in place before
 * any page loads. callJs carries values back to the page on the UI thread. alertExit, restart and
 * exit close or reopen the screen.
 */
package com.quaririo.loap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.hb.dialog.myDialog.MyAlertDialog;

/**
 * The game screen: a WebView that shows the game page and the native login button. The page
 * calls the subclass's @JavascriptInterface methods through the "android" object.
 */
public abstract class BaseMainActivity extends Activity {

    protected Button mBtnLogin;
    protected WebView mWebView;
    protected String gameUrl;
    protected String loginOutUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_main);
        gameUrl = getString(R.string.game_url);
        loginOutUrl = getString(R.string.login_out_url);
        mBtnLogin = findViewById(R.id.btnLogin);
        // The WebView is created in code rather than inflated. It is inserted at index 0 of the
        // container, so it is that container's first child, which is where the tests look it up.
        mWebView = new WebView(this);
        ((ViewGroup) findViewById(R.id.mWebContent)).addView(mWebView, 0,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected void initWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());
        // The whole activity is registered as the bridge object. Only methods annotated
        // @JavascriptInterface on it can be called from page script.
        mWebView.addJavascriptInterface(this, "android");
    }

    protected void showURL(String url) {
        mWebView.loadUrl(url);
    }

    /** Calls the page's function name with value, on the UI thread: callJs("f", "v") runs f('v'). */
    protected void callJs(final String name, final String value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null result callback means whatever the page function returns is discarded.
                mWebView.evaluateJavascript(name + "('" + value + "')", null);
            }
        });
    }

    protected String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    protected void alertExit() {
        new MyAlertDialog(this).builder()
                .setTitle(getString(R.string.app_tip))
                .setMsg(getString(R.string.app_exit_sure))
                .setPositiveButton(getString(R.string.app_sure), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        exit();
                    }
                })
                .setNegativeButton(getString(R.string.app_cancle), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                })
                .show();
    }

    /** Starts the game screen over, so the SDK is initialized again. */
    protected void restart() {
        // getClass() is the concrete subclass, so the same screen type is started before this
        // instance finishes.
        startActivity(new Intent(this, getClass()));
        finish();
    }

    protected void exit() {
        // finishAffinity closes this activity and the activities below it in the task that share
        // its affinity, not just this one.
        finishAffinity();
    }

    public abstract void login();
}
