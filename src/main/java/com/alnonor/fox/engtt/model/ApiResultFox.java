/*
 * Plain holder for one server reply; LoginFoxActivity parses the reply JSON into it, branches on
 * code, shows msg on failure and maps data onto a User on success.
 */
package com.alnonor.fox.engtt.model;

/**
 * 接口返回结果：code 1 成功，0 失败（msg 为提示），11 需要登录。
 * data 是已解析的 JSON 值（对象或数组），可能为 null。
 */
public class ApiResultFox {

    private int code;
    private String msg;
    private Object data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ApiResultFox{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}
