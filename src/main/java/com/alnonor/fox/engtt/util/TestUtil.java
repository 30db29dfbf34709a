/*
 * Produces fake users and picture URLs for testing. The getUserList overloads default to page 0
 * and count 10, and the three-argument form numbers users on from the page offset; getPicture
 * returns a URLS entry, or null when the index is out of bounds.
 */
package com.alnonor.fox.engtt.util;

import com.alnonor.fox.engtt.model.User;

import java.util.ArrayList;
import java.util.List;

public class TestUtil {

    public static String[] URLS = new String[]{
            "http://common.cnblogs.com/images/icon_weibo_24.png"};

    /**获取测试列表
     * @return
     */
    public static List<User> getUserList() {
        return getUserList(0);
    }

    /**获取测试列表
     * @param page
     * @return
     */
    public static List<User> getUserList(int page) {
        return getUserList(page, 10);
    }

    /**获取测试列表
     * @param page
     * @param count
     * @return
     */
    public static List<User> getUserList(int page, int count) {
        List<User> userList = new ArrayList<>();

        // With a single URL, the default count of 10 is cut to 1, so each page yields one user.
        if (count <= 0 || count > URLS.length) {
            count = URLS.length;
        }

        for (int i = 0; i < count; i++) {
            int index = (page * count) + i;
            // Ids start at 1. For example, page 2 with count 1 gives index 2 and id 3, and the
            // phone becomes the base plus (0+3)*(2+3) = 15.
            long id = index + 1;
            while (index >= URLS.length) {
                index -= URLS.length;
            }
            User user = new User();
            user.setId(id);
            user.setPhone(String.valueOf(1311736568 + ((i + id) * (page + id))));
            userList.add(user);
        }

        return userList;
    }


    /**获取测试图片
     * @param index
     * @return
     */
    public static String getPicture(int index) {
        if (index < 0 || index >= URLS.length) {
            return null;
        }
        return URLS[index];
    }

}
