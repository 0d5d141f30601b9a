/*
 * Asks the SDK server for the last order tied to a Google Play purchase's user and product. A
 * single call gathers SDK properties, picks the user id and signs the request with an MD5 hex over
 * concatenated values. It then posts the parameters and maps the JSON reply into a
 * LastOrderResult, returning only after the HTTP reply. HTTP and parsing failures come back as
 * code 400 with a message rather than as exceptions.
 */
package com.wa.sdk.google;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.Purchase;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;

import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 查询google用户的最后一次订单
 */
public class LastOrderQuery {
	
    public LastOrderResult queryLastOrder(Purchase purchase) {

    	LastOrderResult lastOrderResult = new LastOrderResult();
        // The TreeMap keeps the parameters sorted by key.
        Map<String, String> param = new TreeMap<>();
        String sdkVer = GoogleVersion.sdkVersion;
        String os = WASdkProperties.getInstance().getOS();
        String clientId = WASdkProperties.getInstance().getClientId();
        String sdkAppId = WASdkProperties.getInstance().getSdkAppId();
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        String userId = WASdkProperties.getInstance().getUserId();
        if( accountIdentifiers != null && !StringUtil.isEmpty(accountIdentifiers.getObfuscatedAccountId() ) ) {
        	userId = AccountIdHelper.decrypt("YOUR_ACCOUNT_ID_KEY", accountIdentifiers.getObfuscatedAccountId());
        }        
        // The purchase must list at least one product, otherwise get(0) throws out of this method
        // before any request is made; only the first product is queried.
        String channelProductId = purchase.getProducts().get(0);
        String channel = "GOOGLE";
        String runPlatform = "android";
       
    	// The append order fixes the signed string, so reordering changes osign. The app key goes
    	// into the signature but is never sent as a parameter.
    	final StringBuilder osignBuilder = new StringBuilder();
    	osignBuilder.append(sdkAppId).append(WASdkProperties.getInstance().getSdkAppKey())
    	.append(clientId).append(sdkVer).append( "android" ).append(os)
    	.append( "android").append( "android")
    	.append(userId).append(channelProductId).append(channel);	
    	String osign ="";
    	// If MD5 is unavailable, osign stays empty and the request is still sent.
    	try {
    		osign = WAUtil.getMD5Hex(osignBuilder.toString());
    	}catch(NoSuchAlgorithmException e) {
    		LogUtil.e(GoogleLogTags.TAG, "WAGoogleIab-- query last order request sign error:"+LogUtil.getStackTrace(e));
    	}

    	param.put("sdkVer", sdkVer);
    	param.put("sdkType", "android");
    	param.put("os", os);
    	param.put("runPlatform", runPlatform);
    	param.put("gamePlatform", "android");
    	param.put("clientId", clientId);
    	param.put("appId", sdkAppId);
    	param.put("userId", userId);
    	param.put("channelProductId", channelProductId);
    	param.put("channel", channel);
    	param.put("osign", osign);
    	
    	try {
            HttpResult result = HttpRequest.httpPostRequest(GoogleLogTags.TAG,
            		WASdkProperties.getInstance().getSdkRequestBaseUrl()+"/v1/pay/get_last_order.do",
                    param);

            // Only HTTP 200 reaches JSON parsing, where the server's own code and msg are copied.
            // The order fields are filled only when that code is also 200 and are left unset
            // otherwise.
            if (200 == result.getResponseCode()) {
                String responseData = (String) result.getResponseData();
                JSONObject returnJson = new JSONObject(responseData);
                int code = returnJson.optInt("code");
                lastOrderResult.setCode(code);
                lastOrderResult.setMessage(returnJson.optString("msg"));
                if (code == 200) {
                	lastOrderResult.setProductName(returnJson.optString("productName"));
                	lastOrderResult.setDefaultCurrency(returnJson.optString("defaultCurrency"));
                	lastOrderResult.setDefaultAmountMicro(returnJson.optLong("defaultAmountMicro"));
                	lastOrderResult.setVirtualCoinAmount(returnJson.optLong("virtualCoinAmount"));
                	lastOrderResult.setVirtualCurrency(returnJson.optString("virtualCurrency"));
                	lastOrderResult.setServerId(returnJson.optString("serverId"));
                	lastOrderResult.setGameUserId(returnJson.optString("gameUserId"));
                	lastOrderResult.setOrderId(returnJson.optString("orderId"));
                }
            } else {
            	lastOrderResult.setCode(400);
            	lastOrderResult.setMessage("Http request error: " + result.getResponseCode() + "--" + result.getResponseMessage());
            }
        } catch (Exception e) {
        	lastOrderResult.setCode(400);
        	lastOrderResult.setMessage(e.getMessage());
        }

        return lastOrderResult;
    }
}
