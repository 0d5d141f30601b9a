/*
 * Hosts the game's WebView and bridges it to the WA SDK for login, payment, account binding,
 * privacy, consent and customer-service features. onCreate calls initSDK, which starts core SDK
 * initialization and the web view. Only after core init succeeds does it initialize payment and
 * open the login UI three seconds later. A successful login writes platform, token and user id
 * into the UserData singleton, and login() turns those into the page URL. The page calls the
 * @JavascriptInterface methods and gets results back through callJs with named JavaScript
 * functions, while the stored token also decides how the back key behaves.
 */
package com.quaririo.loap;

import android.Manifest;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.hb.dialog.myDialog.MyAlertDialog;
import com.wa.sdk.cmp.WACmpProxy;
import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAPermissionCallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.csc.WACscProxy;
import com.wa.sdk.pay.WAPayProxy;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASkuResult;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.user.model.WACertificationInfo;
import com.wa.sdk.user.model.WAGameReviewCallback;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAShortUrlResult;

import java.util.List;

public class MainActivity extends BaseMainActivity {

    /**
     * Records the outcome of the last WAPayProxy.initialize call: true only from its success
     * callback, false on cancel or error, and false until any initialization has finished.
     */
    private boolean mPayInitialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.log("执行 MainActive的 initX5WebView");
        // The inherited login button opens the same SDK login UI that sdkDelayLogin opens
        // automatically after initialization.
        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sdkLogin();//登陆sdk
            }
        });
        //初始化SDK
        initSDK();
    }

    /***
     * 安卓13及其以上必须申请通知权限
     */
    @JavascriptInterface
    public void sdkRequireNotifyPermission() {
        // The false flag and both string resources are passed straight to the SDK helper; both
        // result callbacks are empty, so the page is never told whether notifications were
        // granted.
        WACommonProxy.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS, false, getString(R.string.app_permission_notify), getString(R.string.app_permission_notify1), new WAPermissionCallback() {
            @Override
            public void onRequestPermissionResult(String[] permissions, boolean[] grantResults) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 是否有隐私协议
     */
    @JavascriptInterface
    public boolean sdkHasPrivacy() {
        String url = WACoreProxy.getPrivacyUrl(this);
        // A null URL and an empty URL both count as having no privacy agreement.
        return url != null && !url.isEmpty();
    }

    /**
     * 显示隐私协议
     */
    @JavascriptInterface
    public void sdkShowPrivacy() {
        // Without a privacy URL the call returns silently and no callback fires, so the page gets
        // no answer either way.
        if (!sdkHasPrivacy()) return;
        WACoreProxy.showPrivacyUI(this, new WACallback<WAResult>() {
            @Override
            public void onCancel() {
                LogUtils.log("隐私协议显示 关闭");
            }

            @Override
            public void onError(int code, String message, WAResult waResult, Throwable error) {
                LogUtils.log("隐私协议显示错误" + message);
            }

            @Override
            public void onSuccess(int code, String message, WAResult waResult) {
                LogUtils.log("隐私协议显示成功");
            }
        });
    }

    /**
     * 申请权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are forwarded to the SDK so that callbacks registered through
        // WACommonProxy.checkSelfPermission, as in sdkRequireNotifyPermission, can receive them.
        WACommonProxy.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    //region
    private void initSDK() {
        LogUtils.log("执行 MainActive的initSDK");
        // Initialization is asynchronous, so initWebView below runs right away without waiting for
        // this callback; payment and login wait for onSuccess.
        WACoreProxy.initialize(this, new WACallback<Void>() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onError(int code, String message, Void data, Throwable error) {
                // The callback can arrive after the activity has started finishing, and a dialog
                // needs a live window, so nothing is shown then.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // Outside touches cannot dismiss the dialog, so the only ways forward are restart
                // or exit, because payment and login never start without core init.
                new MyAlertDialog(MainActivity.this).builder()
                        .setCanceledOnTouchOutside(false)
                        .setTitle(getString(R.string.app_tip))
                        .setMsg(getString(R.string.app_sdk_init_error))
                        .setPositiveButton(getString(R.string.app_restart), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                restart();
                            }
                        })
                        .setNegativeButton(getString(R.string.app_exit), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                exit();
                            }
                        })
                        .show();
            }

            @Override
            public void onSuccess(int code, String message, Void data) {
                // Same guard as in onError: pay init and the delayed login are skipped if the
                // activity is already closing.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                //初始化支付
                initPaySdk();
                //执行登陆
                sdkDelayLogin();

            }
        });
        // 初始化WebView
        initWebView();
    }
    //endregion

    private void sdkDelayLogin() {
        // Runs sdkLogin after 3000 ms and checks the activity state again, because the activity
        // may have closed during the delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                sdkLogin();
            }
        }, 3000);
    }

    @JavascriptInterface
    public void sdkShowConsentPreferences() {
        // JavaScript bridge methods are called on a WebView background thread, so the consent UI
        // is posted to the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WACmpProxy.showConsentPreferences(MainActivity.this);
            }

        });

    }

    private void initPaySdk() {
        //region  初始化支付
        WAPayProxy.initialize(this, new WACallback<WAResult>() {
            @Override
            public void onCancel() {
                // Cancel and error both leave the flag false; only the error path shows a toast to
                // the user.
                mPayInitialized = false;
                LogUtils.log("PayUIActitivy:WAPayProxy.initialize has been cancelled.");
            }

            @Override
            public void onError(int code, String message, WAResult ret, Throwable error) {
                LogUtils.log("WAPayProxy.initialize error");
                mPayInitialized = false;
                LogUtils.toast(MainActivity.this, getString(R.string.app_pay_init_error));
            }

            @Override
            public void onSuccess(int code, String message, WAResult data) {
                LogUtils.log("WAPayProxy.initialize success");
                mPayInitialized = true;
                // Inventory is queried only after pay init succeeds, and its result is only
                // logged.
                sdkQueryShop();
            }
        });
        //endregion
    }

    private void sdkQueryShop() {
        WAPayProxy.queryInventory(new WACallback<WASkuResult>() {
            @Override
            public void onCancel() {
                LogUtils.log("商品信息查询取消");
            }

            @Override
            public void onError(int code, String message, WASkuResult data, Throwable error) {
                LogUtils.log("商品信息查询错误");
            }

            @Override
            public void onSuccess(int code, String message, WASkuResult data) {
                LogUtils.log("商品信息查询完毕" + message);
            }
        });
    }

    @JavascriptInterface
    public void sdkPay(String waProductId, String extinfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When the pay service is unavailable, the purchase is dropped and pay init is
                // retried; the page has to call sdkPay again once it is ready.
                if (!WAPayProxy.isPayServiceAvailable(MainActivity.this)) {
                    LogUtils.toast(MainActivity.this, getString(R.string.app_pay_init_error));
                    initPaySdk();
                    return;
                }
                // The product id and extra info are passed on exactly as the page sent them;
                // success and cancel are only logged and nothing is reported back to the page.
                WAPayProxy.payUI(MainActivity.this, waProductId, extinfo, new WACallback<WAPurchaseResult>() {
                    @Override
                    public void onCancel() {
                        LogUtils.log("支付取消");
                    }

                    @Override
                    public void onError(int code, String message, WAPurchaseResult data, Throwable error) {
                        LogUtils.log("pay error");
                        // On code -202 the login UI is reopened, and the failure toast below still
                        // appears for this code as for every other error.
                        if (-202 == code) {
                            sdkLogin();
                        }
                        LogUtils.log("支付失败" + message);
                        LogUtils.toast(MainActivity.this, getString(R.string.app_pay_fail) + message);
                    }

                    @Override
                    public void onSuccess(int code, String message, WAPurchaseResult data) {
                        LogUtils.log("支付成功");
                    }
                });
            }
        });
    }

    /**
     * 更新客服未读小红点Sum
     */
    @JavascriptInterface
    public void sdkUpdateAiHelpRed() {
        // On success the page's aiRedNum gets the count as text, for example "3"; on error it gets
        // "0"; on cancel nothing is sent.
        WACscProxy.getUnreadMessageCount(new WACallback<Integer>() {
            @Override
            public void onSuccess(int code, String message, Integer data) {
                LogUtils.log("未读消息数：" + data);
                callJs("aiRedNum", data.toString());
            }

            @Override
            public void onError(int code, String message, Integer data, Throwable error) {
                LogUtils.log("获取失败：" + code + " - " + message);
                callJs("aiRedNum", "0");
            }

            @Override
            public void onCancel() {

            }
        });
    }


    //region SDK相关方法
    @JavascriptInterface
    public void sdkLogin() {
        // The hint flag is fixed at true for every login, whether the call comes from the button,
        // the delay, a payment error or a logout.
        final boolean loginHint = true;
        WAUserProxy.loginUI(this, loginHint, new WACallback<WALoginResult>() {
            @Override
            public void onCancel() {
                LogUtils.log("取消登录");
            }

            @Override
            public void onError(int code, String message, WALoginResult data, Throwable error) {
                LogUtils.log("登录失败 " + message);

            }

            @Override
            public void onSuccess(int code, String message, WALoginResult data) {
                LogUtils.log("登录成功");
                // The shared singleton is read by login() and onBackPressed, so these three fields
                // decide both the page URL and the back-key behaviour.
                UserData userData = UserData.getInstance();
                userData.sdkPlatform = data.getPlatform();
                userData.sdkToken = data.getToken();
                userData.sdkUserId = data.getUserId();
                // With the token now set, login() takes the logged-in branch and loads the game
                // URL carrying the token and user id.
                login();
            }
        });
    }

    @JavascriptInterface
    public void sdkLoginOut() {
        LogUtils.log("登出游戏");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is built without showing it, so the button backgrounds can be changed
                // before show() is called below.
                MyAlertDialog dialog = new MyAlertDialog(MainActivity.this).builder()
                        .setCanceledOnTouchOutside(false)
                        .setTitle(getString(R.string.app_tip))
                        .setMsg(getString(R.string.app_loginout_sure))
                        .setPositiveButton(getString(R.string.app_sure), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Clearing the fields to empty strings before login() sends it to
                                // the logout-page branch; after that the nickname and login cache
                                // are cleared and the login UI opens again.
                                WAUserProxy.logout();
                                UserData userData = UserData.getInstance();
                                userData.sdkPlatform = "";
                                userData.sdkToken = "";
                                userData.sdkUserId = "";
                                login();
                                WACoreProxy.setNickname("");
                                WAUserProxy.clearLoginCache();
                                sdkLogin();
                                LogUtils.toast(MainActivity.this, getString(R.string.app_loginout_success));
                            }
                        }).setNegativeButton(getString(R.string.app_cancle), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                LogUtils.toast(MainActivity.this, getString(R.string.app_loginout_cancle));
                            }
                        });
// 优先从主题获取
                int[] attrs = new int[]{android.R.attr.selectableItemBackground};
                // The theme's selectableItemBackground is read so both dialog buttons get the
                // standard pressed feedback; getResourceId returns 0 if the attribute is missing,
                // and setBackgroundResource(0) then removes the background.
                TypedArray ta = obtainStyledAttributes(attrs);

// 从主题中提取按钮背景资源
                int bgRes = ta.getResourceId(0, 0);
                // The TypedArray is recycled right after the one value is read, as the framework
                // requires.
                ta.recycle();
                dialog.getPositiveButton().setBackgroundResource(bgRes);
                dialog.getNegativeButton().setBackgroundResource(bgRes);
                dialog.show();
            }
        });
    }

    @JavascriptInterface
    public void sdkDownloadGHGApk() {
        // The outcome is only logged, so the page receives no result from this call.
        WACoreProxy.showOpenUrl(this, new WACallback<WAResult>() {
            @Override
            public void onCancel() {
                LogUtils.log("用户取消了 WACoreProxy.showOpenUrl");
            }

            @Override
            public void onError(int code, String message, WAResult data, Throwable error) {
                LogUtils.log("用户 WACoreProxy.showOpenUrl 错误" + code + ":" + message);
            }

            @Override
            public void onSuccess(int code, String message, WAResult data) {
                LogUtils.log("用户打开了 WACoreProxy.showOpenUrl");
            }
        });
    }

    @JavascriptInterface
    public void sdkDeleAccount() {
        // On success this runs the same reset sequence as the logout confirmation, but without
        // asking first; on error the code and message are toasted.
        WAUserProxy.requestDeleteAccountUI(this, new WACallback<WAResult>() {
            @Override
            public void onCancel() {
                LogUtils.log("用户取消了删除");
            }

            @Override
            public void onError(int code, String message, WAResult data, Throwable error) {
                LogUtils.toast(MainActivity.this, "error：" + code + " , " + message);
            }

            @Override
            public void onSuccess(int code, String message, WAResult data) {
                LogUtils.log("申请账号删除成功!\\nCP需要退出sdk，然后再退出游戏到登录页");
                WAUserProxy.logout();
                UserData userData = UserData.getInstance();
                userData.sdkPlatform = "";
                userData.sdkToken = "";
                userData.sdkUserId = "";
                login();
                WACoreProxy.setNickname("");
                WAUserProxy.clearLoginCache();
                sdkLogin();
                LogUtils.toast(MainActivity.this, getString(R.string.app_delete_success));
            }
        });
    }

    @JavascriptInterface
    public void sdkShowUserCenter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WAUserProxy.showUserCenterNoticeUI(MainActivity.this, new WACallback<WAShortUrlResult>() {
                    @Override
                    public void onCancel() {
                        LogUtils.log("窗口关闭");
                    }

                    @Override
                    public void onError(int code, String message, WAShortUrlResult data, Throwable error) {
                        LogUtils.toast(MainActivity.this, message);
                    }

                    @Override
                    public void onSuccess(int code, String message, WAShortUrlResult data) {

                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void sdkopenComment() {
        // 打开游戏评价页面
        WAUserProxy.openGameReview(this, new WAGameReviewCallback() {
            @Override
            public void onError(int code, String message) {
                LogUtils.log("打开游戏评价失败：" + code + "," + message);
            }

            @Override
            public void onReject() {
                LogUtils.log("游戏评价结果：不，谢谢！");
            }

            @Override
            public void onOpenAiHelp() {
                LogUtils.log("游戏评价结果：我要提意见");
            }

            @Override
            public void onReviewComplete() {
                LogUtils.log("游戏评价结果：提交好评");
                callJs("showShopComment", "");
            }
        });
    }

    @JavascriptInterface
    public void sdkOpenAccountManager() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Every account callback only logs, so UserData and the page are not updated when
                // the account changes here.
                WAUserProxy.openAccountManager(MainActivity.this, new WAAccountCallback() {
                    @Override
                    public void onLoginAccountChanged(WALoginResult data) {
                        LogUtils.log("onLoginAccountChanged");
                    }

                    @Override
                    public void onBoundAccountChanged(boolean entry, WABindResult data) {
                        LogUtils.log("onBoundAccountChanged");
                    }

                    @Override
                    public void onRealNameAuthChanged(WAResult<WACertificationInfo> data) {
                        LogUtils.log("onRealNameAuthChanged");
                    }
                });
            }

        });

    }


    @JavascriptInterface
    public void sdkBindAccount() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The bind target is the "GHG_INTEGRATION" platform with an empty second argument;
                // on success the page's bindBack receives the bound platform name.
                WAUserProxy.bindingAccount(MainActivity.this, "GHG_INTEGRATION", "",
                        new WABindCallback() {
                            @Override
                            public void onCancel() {
                                LogUtils.log("取消绑定 GHG账号");
                            }

                            @Override
                            public void onError(int code, String message, WABindResult data, Throwable error) {
                                LogUtils.toast(MainActivity.this, "Bind Error " + message);
                                LogUtils.log("绑定失败 GHG账号");
                            }

                            @Override
                            public void onSuccess(int code, String message, WABindResult data) {
                                LogUtils.log("绑定成功:" + "\n" +
                                        "code:" +
                                        data.getCode() + "\n" + "message:" +
                                        data.getMessage() + "\n" + "platform:" +
                                        data.getPlatform() + "\n" + "platform_uid:" +
                                        data.getPlatformUserId());
                                callJs("bindBack", data.getPlatform());
                            }

                            @Override
                            public void onLoginAccount(String platform) {

                            }

                            @Override
                            public void onBindingAccount(String platform, String platformUserId) {

                            }
                        });
            }

        });

    }

    @JavascriptInterface
    public void sdkQueueBindAccount() {
        // Reports to the page whether "GHG_INTEGRATION" is among the bound accounts; cancel and
        // error only log, so queryBindGHG is not called in those cases.
        WAUserProxy.queryBoundAccount(new WACallback<WAAccountResult>() {
            @Override
            public void onCancel() {
                LogUtils.log("查询是否绑定GHG平台取消");
            }

            @Override
            public void onError(int code, String message, WAAccountResult data, Throwable error) {
                LogUtils.log("查询是否绑定GHG平台错误 " + code + "  messgae" + message);
            }

            @Override
            public void onSuccess(int code, String message, WAAccountResult data) {
                // The flag stays false when data or its account list is null, or when no entry
                // matches; the loop does not stop at a match, so every bound account is logged.
                boolean isConnectGHG = false;
                if (null != data && null != data.getAccounts()) {
                    List<WAAccount> accounts = data.getAccounts();
                    for (int i = 0; i < accounts.size(); i++) {
                        WAAccount account = accounts.get(i);
                        String platform = account.getPlatform();
                        LogUtils.log("已绑定平台：" + platform + ",platformUserId:" + account.getPlatformUserId());
                        // For example, accounts on another platform and on "GHG_INTEGRATION" set
                        // the flag on the second entry, and the page receives "true".
                        if ("GHG_INTEGRATION".equals(platform)) {
                            LogUtils.log("GHG平台已绑定");
                            isConnectGHG = true;
                        }
                    }
                }

                // The result is sent as the string "true" or "false", not as a JavaScript boolean.
                callJs("queryBindGHG", isConnectGHG ? "true" : "false");
            }
        });
    }

    //endregion

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK gets the first look at every activity result; if it consumes one, the
        // framework's handling is skipped.
        if (WACommonProxy.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /***
     * 游戏登陆方法
     */
    @Override
    public void login() {
        LogUtils.log("执行 MainActive的 login");
        UserData ud = UserData.getInstance();
        String url = null;
        // A null token and an empty token both take the logout branch, which loads loginOutUrl
        // with only the version parameter appended.
        if (ud.sdkToken != null && !ud.sdkToken.isEmpty()) {
            // 拼接游戏登陆地址
            StringBuilder sb = new StringBuilder();
            // Example: gameUrl G, token T, user U, version 1.2 gives
            // G?gameToken=T&uname=U&version=1.2&gameChannel=GOOGLE; the channel is always GOOGLE.
            sb.append(gameUrl);
            sb.append("?gameToken=").append(ud.sdkToken);
            sb.append("&uname=").append(ud.sdkUserId);
            sb.append("&version=").append(getVersionName());
            sb.append("&gameChannel=").append("GOOGLE");
            url = sb.toString();
        } else {
            // 使用登出页面地址
            url = loginOutUrl + "?version=" + getVersionName();
        }
        // Both branches end here, so every login, logout and account deletion reloads the web
        // view.
        showURL(url);
    }

    @Override
    public void onBackPressed() {
        // 已登录时交给网页处理返回键，否则弹出退出确认
        UserData ud = UserData.getInstance();
        // While logged in, the page handles the back key through its onBackPressed function and
        // the activity stays open; when logged out, an exit confirmation is shown instead.
        if (ud.sdkToken != null && !ud.sdkToken.isEmpty()) {
            callJs("onBackPressed", "");
        } else {
            alertExit();
        }
    }

    @Override
    protected void onDestroy() {
        LogUtils.log("执行 MainActive的 onDestroy");
        // 注销网页交互事件的监听器
        mWebView.setWebChromeClient(null);
        // The clients are detached before loading stops, so callbacks from the page being torn
        // down no longer reach this activity.
        mWebView.setWebViewClient(null);
        // 停止网页加载
        mWebView.stopLoading();
        // 禁用 JS
        mWebView.getSettings().setJavaScriptEnabled(false);
        // 清除历史记录
        mWebView.clearHistory();
        // 移除子视图
        mWebView.removeAllViews();
        // 从父布局移除并销毁网页实例
        ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        // The view is removed from its parent before destroy(), and the field is then cleared, so
        // anything reading mWebView later gets null.
        mWebView.destroy();
        mWebView = null;
        super.onDestroy();
        // The pay SDK is released only after the web view is torn down and the activity's own
        // onDestroy has run.
        WAPayProxy.onDestroy();

    }
}
