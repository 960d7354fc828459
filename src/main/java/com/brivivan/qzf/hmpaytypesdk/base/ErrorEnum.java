/*
 * Pairs each failure the library reports with the code and message passed to CallBack.onError;
 * PaymentManagerTest expects 1004, 1006, 1007 and 1003 to reach the caller unchanged.
 */
package com.brivivan.qzf.hmpaytypesdk.base;

/**
 * 错误码
 */
public enum ErrorEnum {

    ERR_FAIL("1001", "调起支付失败"),
    ERR_INSTALL_ZFB("1002", "请先安装支付宝"),
    ERR_NET_REQUEST("1003", "网络请求失败"),
    ERR_FUNC_CODE_EMPTY("1004", "没有可用的支付方式"),
    ERR_DATA_ENCRYPT("1005", "数据加密失败"),
    ERR_FUNC_CODE_NOT_SUPPORT("1006", "不支持该支付方式"),
    ERR_DATA("1007", "数据解析异常");

    private final String code;
    private final String msg;

    ErrorEnum(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
