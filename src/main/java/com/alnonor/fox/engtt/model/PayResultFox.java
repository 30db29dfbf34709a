/*
 * Read-only view of a payment SDK result map; the three values are copied once in the constructor
 * and do not change afterwards.
 */
package com.alnonor.fox.engtt.model;

import java.util.Map;

/**
 * 支付宝支付结果：从 SDK 返回的 map 中取出 resultStatus、result 和 memo。
 */
public class PayResultFox {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResultFox(Map<String, String> rawResult) {
        // A key missing from the map leaves its field null.
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
