package zuo.biao.library.util;

import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Stand-in for ZBLibrary's EditTextUtil (zuo.biao.library), which no Maven registry serves;
 * written from this app's calls.
 */
public class EditTextUtil {

    /**
     * @param type 1 verification code (4-6 digits), 2 password (6-16 characters),
     *             3 mobile phone number (11 digits starting with 1)
     * @return false, after a toast, when the trimmed text is empty or malformed
     */
    public static boolean isInputedCorrect(Context context, EditText et, int type) {
        String text = et.getText().toString().trim();
        String error = null;
        switch (type) {
            case 1:
                if (text.isEmpty()) {
                    error = "请输入验证码";
                } else if (!text.matches("[0-9]{4,6}")) {
                    error = "验证码格式不正确";
                }
                break;
            case 2:
                if (text.isEmpty()) {
                    error = "请输入密码";
                } else if (text.length() < 6 || text.length() > 16) {
                    error = "密码长度应为6-16位";
                }
                break;
            case 3:
                if (text.isEmpty()) {
                    error = "请输入手机号";
                } else if (!text.matches("1[0-9]{10}")) {
                    error = "手机号格式不正确";
                }
                break;
            default:
                break;
        }
        if (error != null) {
            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
