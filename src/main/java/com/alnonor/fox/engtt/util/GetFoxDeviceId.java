/*
 * Produces a device id that stays the same across calls. On first use it hashes the IMEI (if
 * READ_PHONE_STATE is granted) together with the MAC address, falling back to a random UUID. It
 * saves the lowercase MD5 hex to a hidden file, and later calls return that file's text. The file
 * is on external storage when mounted, otherwise in the app's files directory, so a change in
 * storage state or a deleted file yields a new id.
 */
package com.alnonor.fox.engtt.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

/**
 *
 * 获取设备id
 */
public class GetFoxDeviceId {

    private static final String CACHE_DEVICES_DIR = "edou/cache/devices";
    private static final String DEVICES_FILE_NAME = ".DEVICES";

    /**获取设备ID，已保存过时直接读取*/
    public static String getDeviceId(Context context) {
        // readDeviceID returns null when the file is missing or unreadable. Null or an empty file
        // falls through to building a new id.
        String deviceID = readDeviceID(context);
        StringBuffer sb = new StringBuffer();
        if (null != deviceID && !"".equals(deviceID)) {
            return deviceID;
        }
        try {
            // Each source has its own try, so a failure in one still lets the other contribute.
            // A device without telephony reports a null IMEI, which adds nothing.
            String imei = getIMEIStatus(context);
            if (imei != null) {
                sb.append(imei);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            sb.append(getLocalMac(context).replace(":", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A random UUID is used only when neither source gave anything. Such an id then depends on
        // the saved file to stay the same.
        if (sb == null || sb.length() <= 0) {
            sb.append(UUID.randomUUID().toString().replace("-", ""));
        }
        // MD5 always gives 16 bytes, so the id is 32 lowercase hex characters.
        String md5 = getMD5(sb.toString(), false);
        if (sb.length() > 0) {
            saveDeviceID(md5, context);
        }
        return md5;
    }

    /**读取保存的设备ID，读取失败时返回null*/
    public static String readDeviceID(Context context) {
        // The whole file is read character by character, so any extra text in it becomes part of
        // the id.
        File file = getDevicesDir(context);
        StringBuffer sb = new StringBuffer();
        try {
            FileInputStream fis = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fis, StandardCharsets.UTF_8);
            BufferedReader br = new BufferedReader(isr);
            int ch = 0;
            while ((ch = br.read()) > -1) {
                sb.append((char) ch);
            }
            br.close();
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取IMEI号
     */
    private static String getIMEIStatus(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without the permission this returns "" rather than null, so it adds nothing to the id.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            return tm.getDeviceId();
        } else {
            return "";
        }
    }

    /**
     * 保存设备号
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static void saveDeviceID(String id, Context context) {
        // FileOutputStream truncates the file, so the new id replaces any earlier one.
        File file = getDevicesDir(context);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
            OutputStreamWriter writer = new OutputStreamWriter(fos, StandardCharsets.UTF_8);
            writer.write(id);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取MAC地址
     */
    private static String getLocalMac(Context context) {
        // 获取mac地址：
        String macAddress = "";
        StringBuffer buf = new StringBuffer();
        NetworkInterface networkInterface = null;
        try {
            // eth1 is tried before wlan0. If neither exists, the MAC adds nothing.
            networkInterface = NetworkInterface.getByName("eth1");
            if (networkInterface == null) {
                networkInterface = NetworkInterface.getByName("wlan0");
            }
            if (networkInterface == null) {
                return "";
            }
            byte[] addr = networkInterface.getHardwareAddress();
            for (byte b : addr) {
                // For example, bytes 0x0A and 0x1B give "0A:1B:". The trailing colon is trimmed
                // next, and getDeviceId strips the rest.
                buf.append(String.format("%02X:", b));
            }
            if (buf.length() > 0) {
                buf.deleteCharAt(buf.length() - 1);
            }
            macAddress = buf.toString();
        } catch (SocketException e) {
            e.printStackTrace();
            return "";
        }
        return macAddress;
    }

    /**
     * Turns each byte into two hex digits. Negative bytes are shifted into 0..255, and values
     * below 16 get a leading zero, so -1 becomes 255 ("ff") and 10 becomes "0a".
     */
    public static String bytesToHex(byte[] bs, boolean upperCase) {
        int j = bs.length;
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < j; i++) {
            int k = bs[i];
            if (k < 0) {
                k += 256;
            }
            if (k < 16) {
                buffer.append("0");
            }
            buffer.append(Integer.toHexString(k));
        }
        if (upperCase) {
            return buffer.toString().toUpperCase();
        } else {
            return buffer.toString().toLowerCase();
        }
    }

    private static File getDevicesDir(Context context) {
        File rootFile;
        File file;
        // Both branches create the folder if missing, so the returned file's parent exists even
        // when the file itself does not.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            rootFile = new File(Environment.getExternalStorageDirectory(), CACHE_DEVICES_DIR);
            if (!rootFile.exists()) {
                rootFile.mkdirs();
            }
            file = new File(rootFile, DEVICES_FILE_NAME);
        } else {
            rootFile = new File(context.getFilesDir(), CACHE_DEVICES_DIR);
            if (!rootFile.exists()) {
                rootFile.mkdirs();
            }
            file = new File(rootFile, DEVICES_FILE_NAME);
        }
        return file;
    }

    public static String getMD5(String msg, boolean upperCase) {
        String enStr = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset. If hashing fails, the method returns "".
            byte[] byteArray = msg.getBytes();
            byte[] md5Byte = md5.digest(byteArray);
            enStr = bytesToHex(md5Byte, upperCase);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enStr;
    }
}
