/*
 * Keeps users as JSON strings in the private SharedPreferences file PATH_USER, one entry per user
 * id, plus one entry holding the current id. getCurrentUser looks up that id and parses its entry,
 * so saving a user with the current id changes what it returns. Writes use commit, which completes
 * before the method returns.
 */
package com.alnonor.fox.engtt.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.alnonor.fox.engtt.application.XiaoxueFoxApplication;
import com.alnonor.fox.engtt.model.User;

import zuo.biao.library.util.JSON;

/**
 * 本地数据管理：用户以 JSON 存在 SharedPreferences 中，重启后仍在。
 */
public class DataFoxManager {

    private static final String PATH_USER = "PATH_USER";
    private static final String KEY_CURRENT_USER_ID = "KEY_CURRENT_USER_ID";
    /**
     * Prefix for per-user entries: a user with id 42 is stored under KEY_USER_42.
     */
    private static final String KEY_USER = "KEY_USER_";

    private static DataFoxManager instance;

    public static synchronized DataFoxManager getInstance() {
        if (instance == null) {
            instance = new DataFoxManager();
        }
        return instance;
    }

    private SharedPreferences getSdf() {
        return XiaoxueFoxApplication.getInstance().getSharedPreferences(PATH_USER, Context.MODE_PRIVATE);
    }

    /**
     * 当前用户，没有时为 null
     */
    public User getCurrentUser() {
        SharedPreferences sdf = getSdf();
        // The contains check separates "no current user" from a stored id, since getLong's default
        // of 0 could otherwise pass for a real id.
        if (!sdf.contains(KEY_CURRENT_USER_ID)) {
            return null;
        }
        return JSON.parseObject(sdf.getString(KEY_USER + sdf.getLong(KEY_CURRENT_USER_ID, 0), null), User.class);
    }

    public boolean isCurrentUser(long id) {
        SharedPreferences sdf = getSdf();
        return sdf.contains(KEY_CURRENT_USER_ID) && sdf.getLong(KEY_CURRENT_USER_ID, 0) == id;
    }

    /**
     * 保存当前用户，user 为 null 时清除
     */
    public void saveCurrentUser(User user) {
        if (user == null) {
            // Only the id entry is removed; the user's JSON stays under its key, but
            // getCurrentUser returns null from then on.
            getSdf().edit().remove(KEY_CURRENT_USER_ID).commit();
            return;
        }
        getSdf().edit().putLong(KEY_CURRENT_USER_ID, user.getId()).commit();
        saveUser(user);
    }

    /**
     * 保存用户；与当前用户 id 相同时，当前用户也随之更新
     */
    public void saveUser(User user) {
        if (user == null) {
            return;
        }
        getSdf().edit().putString(KEY_USER + user.getId(), JSON.toJSONString(user)).commit();
    }
}
