package com.brivivan.qzf.hmpaytypesdk.base;

/**
 * 支付回调接口
 */
public interface CallBack {


    /**
     * success
     *
     * @param funcCode 支付方式编码
     */
    void onSuccess(String funcCode);

    /**
     * @param funcCode 支付方式编码
     * @param data     附加数据
     */
    void onFinish(String funcCode, String data);

    /**
     * @param errCode     error code
     * @param errMsg      error message
     * @param detailedMsg 异常详细信息
     */
    void onError(String errCode, String errMsg, String detailedMsg);
}
