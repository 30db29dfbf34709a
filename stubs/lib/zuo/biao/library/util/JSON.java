/*
 * Hands parsing and serializing on to fastjson, returning null on any exception or null object;
 * the Object overloads serialize first, then parse that string.
 */
package zuo.biao.library.util;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Stand-in for ZBLibrary's JSON (zuo.biao.library), which no Maven registry serves; written
 * from this app's calls. Hands on to fastjson and gives null instead of throwing.
 */
public class JSON {

    public static JSONObject parseObject(String json) {
        try {
            return com.alibaba.fastjson.JSON.parseObject(json);
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONObject parseObject(Object obj) {
        if (obj instanceof JSONObject) {
            return (JSONObject) obj;
        }
        return parseObject(toJSONString(obj));
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        try {
            return com.alibaba.fastjson.JSON.parseObject(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T parseObject(Object obj, Class<T> clazz) {
        return parseObject(toJSONString(obj), clazz);
    }

    public static <T> List<T> parseArray(String json, Class<T> clazz) {
        try {
            return com.alibaba.fastjson.JSON.parseArray(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJSONString(Object obj) {
        if (obj == null) {
            return null;
        }
        try {
            return com.alibaba.fastjson.JSON.toJSONString(obj);
        } catch (Exception e) {
            return null;
        }
    }
}
