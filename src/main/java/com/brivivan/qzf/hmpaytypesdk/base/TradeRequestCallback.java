/*
 * Handles the gateway's answer to the trade query started by PaymentManager.pay() and, when
 * exactly one method is allowed, sends an encrypted second request for that method's prepay data.
 * An inner HttpCallback handles the second response, switching on the chosen code and calling
 * PaymentManager's launchers with the same manager and activity. Each failure path ends through
 * failWithCode or failWithMessage, which notify and then clear the manager's shared callback.
 */
package com.brivivan.qzf.hmpaytypesdk.base;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.brivivan.qzf.hmpaytypesdk.activity.H5KjWebActivity;
import com.brivivan.qzf.hmpaytypesdk.activity.SandWebActivity;
import com.brivivan.qzf.hmpaytypesdk.http.HttpCallback;
import com.brivivan.qzf.hmpaytypesdk.http.HttpExecutor;
import com.brivivan.qzf.hmpaytypesdk.http.HttpPostTask;
import com.brivivan.qzf.hmpaytypesdk.spinkit.animation.CryptoUtil;
import com.brivivan.qzf.hmpaytypesdk.utils.DebugLog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeRequestCallback implements HttpCallback {

    public final PaymentManager manager;
    public final Activity activity;
    public final String url;
    public final String tokenId;

    public TradeRequestCallback(PaymentManager manager, Activity activity, String url, String tokenId) {
        this.manager = manager;
        this.activity = activity;
        this.url = url;
        this.tokenId = tokenId;
    }

    @Override
    public void onError(Exception e) {
        // The message is kept in DebugLog.lastMessage and logged before the session fails with
        // ERR_NET_REQUEST and the exception text as detail.
        String msg = "onError:" + e.getMessage();
        DebugLog.lastMessage = msg;
        Log.i("hmpaytypesdk", msg);
        PaymentManager.failWithMessage(manager, ErrorEnum.ERR_NET_REQUEST.getCode(), ErrorEnum.ERR_NET_REQUEST.getMsg(), e.getMessage());
    }

    @Override
    public void onResponse(String response) {
        // Any exception in this block, such as a non-JSON body, a missing "code", "data" or
        // "funcCodeList" field, or a failure in CryptoUtil.encryptKey, ends the session with
        // ERR_DATA.
        try {
            JSONObject rootJson = new JSONObject(response);
            String code = rootJson.getString("code");
            // Example: {"code":"200","data":{"funcCodeList":["01040001"]}} holds one code, so it
            // goes on to the trade request; a list of two codes opens the cashier page instead.
            if ("200".equals(code)) {
                JSONObject dataJson = rootJson.getJSONObject("data");
                JSONArray funcCodeList = dataJson.getJSONArray("funcCodeList");
                if (funcCodeList.length() == 0) {
                    PaymentManager.failWithCode(manager, ErrorEnum.ERR_FUNC_CODE_EMPTY.getCode(), ErrorEnum.ERR_FUNC_CODE_EMPTY.getMsg());
                } else if (funcCodeList.length() > 1) {
                    Intent intent = new Intent(activity, SandWebActivity.class);
                    intent.putExtra("url", url);
                    activity.startActivity(intent);
                } else {
                    String funcCode = funcCodeList.getString(0);
                    // "01010005" needs no prepay request: the session finishes at once with
                    // tokenId as the data.
                    if ("01010005".equals(funcCode)) {
                        if (manager.callback != null) {
                            manager.callback.onFinish("01010005", tokenId);
                            manager.callback = null;
                        }
                    } else {
                        // The payload {tokenId, funcCode} is encrypted with a freshly generated
                        // key, and the key itself goes along encrypted by CryptoUtil.encryptKey,
                        // as the "data" and "key" fields.
                        HashMap<String, Object> requestMap = new HashMap<>();
                        requestMap.put("tokenId", tokenId);
                        requestMap.put("funcCode", funcCode);
                        String key = CryptoUtil.generateKey();
                        String encryptData = CryptoUtil.encrypt(key, requestMap);
                        // If either the key or the ciphertext is null, no request is sent and the
                        // session ends with ERR_DATA_ENCRYPT.
                        if (key == null || encryptData == null) {
                            PaymentManager.failWithCode(manager, ErrorEnum.ERR_DATA_ENCRYPT.getCode(), ErrorEnum.ERR_DATA_ENCRYPT.getMsg());
                        } else {
                            final JSONObject jsonObject = new JSONObject();
                            jsonObject.put("data", encryptData);
                            jsonObject.put("key", CryptoUtil.encryptKey(key));
                            // Runs once the trade/pay response arrives; funcCode, manager and
                            // activity are captured from this single-code branch.
                            HttpCallback callback = new HttpCallback() {
                                @Override
                                public void onError(Exception e) {
                                    String msg = "onError:" + e.getMessage();
                                    DebugLog.lastMessage = msg;
                                    Log.i("hmpaytypesdk", msg);
                                    PaymentManager.failWithMessage(manager, ErrorEnum.ERR_NET_REQUEST.getCode(), ErrorEnum.ERR_NET_REQUEST.getMsg(), e.getMessage());
                                }

                                @Override
                                public void onResponse(String response) {
                                    // Only JSONException is caught here, so a missing "prepayData"
                                    // or "msg" ends with ERR_DATA; the three launchers catch their
                                    // own exceptions.
                                    try {
                                        JSONObject rootJson = new JSONObject(response);
                                        String code = rootJson.getString("code");
                                        if ("200".equals(code)) {
                                            JSONObject dataJson = rootJson.getJSONObject("data");
                                            String prepayData = dataJson.getString("prepayData");
                                            // Only these codes are launched here, as in
                                            // CallbackBridge. Any other ends with
                                            // ERR_FUNC_CODE_NOT_SUPPORT.
                                            switch (funcCode) {
                                                case "01020004":
                                                    PaymentManager.launchAlipay(manager, activity, prepayData);
                                                    break;
                                                case "01030001":
                                                case "01030002":
                                                    PaymentManager.startUnionPay(manager, activity, prepayData);
                                                    break;
                                                case "01040001":
                                                    // Example: a value made of SAND_TN, one separator
                                                    // character and then the token loses its first eight
                                                    // characters; prepay data without the prefix passes
                                                    // unchanged.
                                                    if (prepayData.startsWith("SAND_TN")) {
                                                        // 去掉 SAND_TN 前缀及其后的分隔符
                                                        prepayData = prepayData.substring(8);
                                                    }
                                                    PaymentManager.startSpsPay(manager, activity, prepayData);
                                                    break;
                                                // Opens H5KjWebActivity with the prepay data; no
                                                // callback is invoked here, so the session stays
                                                // open.
                                                case "01030004":
                                                    Intent intent = new Intent(activity, H5KjWebActivity.class);
                                                    intent.putExtra("data", prepayData);
                                                    activity.startActivity(intent);
                                                    break;
                                                default:
                                                    PaymentManager.failWithCode(manager, ErrorEnum.ERR_FUNC_CODE_NOT_SUPPORT.getCode(), ErrorEnum.ERR_FUNC_CODE_NOT_SUPPORT.getMsg());
                                                    break;
                                            }
                                        } else {
                                            // The gateway's own code and "msg" become errCode and
                                            // errMsg; if "msg" is missing, getString throws before
                                            // any notification and the catch reports ERR_DATA
                                            // instead.
                                            PaymentManager.failWithCode(manager, code, rootJson.getString("msg"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        PaymentManager.failWithMessage(manager, ErrorEnum.ERR_DATA.getCode(), ErrorEnum.ERR_DATA.getMsg(), e.getMessage());
                                    }
                                }
                            };
                            // The second request uses the same executor and activity context as
                            // the query, posting the encrypted JSON to /gateway/trade/pay.
                            HttpExecutor.executor.execute(new HttpPostTask(PaymentManager.gatewayUrl + "/gateway/trade/pay", jsonObject.toString(), activity, callback));
                        }
                    }
                }
            } else {
                // As in the inner handler, a non-200 code passes the server's code and msg
                // through, and a missing msg falls to the catch below.
                PaymentManager.failWithCode(manager, code, rootJson.getString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            PaymentManager.failWithMessage(manager, ErrorEnum.ERR_DATA.getCode(), ErrorEnum.ERR_DATA.getMsg(), e.getMessage());
        }
    }
}
