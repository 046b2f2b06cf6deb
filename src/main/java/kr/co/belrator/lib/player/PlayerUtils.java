/*
 * Stateless static helpers used by the player. They cover time-to-text formatting, path and MRL
 * conversion, MD5 hex, connectivity checks, Base64 and AES decoding, and turning Jackson-parsed
 * JSON into JsonParamMap trees, including a variant whose keys and values are AES-decrypted. The
 * decoding and parsing helpers all rethrow failures through sneakyThrow, so callers get the
 * original exception without any throws clause. millisToString writes into a single static
 * StringBuilder and DecimalFormat.
 */
package kr.co.belrator.lib.player;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.databind.ObjectMapper;

import app.player.controls.PlayerPreference;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kr.co.belrator.lib.grid.JsonParamMap;

public class PlayerUtils {
    private static final String TAG = "VLC/Tools";

    public PlayerUtils() {
    }

    /**
     * String.replace swaps every "/sdcard" in the whole URI text for the external storage
     * directory path, not only the leading one. Non-file schemes, and paths that don't start with
     * "/sdcard", come back as the same object.
     */
    public static Uri convertLocalUri(Uri uri) {
        if (TextUtils.equals(uri.getScheme(), "file") && uri.getPath().startsWith("/sdcard"))
            return Uri.parse(uri.toString().replace("/sdcard", Environment.getExternalStorageDirectory().getPath()));
        else
            return uri;
    }

    /**
     * Check if an array is empty or not
     * @param array The array to check
     * @return true if the array is null or empty, false otherwise
     */
    public static boolean isArrayEmpty(@Nullable Object[] array) {
        return null == array || 0 >= array.length;
    }

    /**
     * Every millisToString call clears and reuses this one builder and returns a copy through
     * toString.
     */
    private static StringBuilder timeBuilder = new StringBuilder();
    private static DecimalFormat format;

    static {
        // Locale.US keeps the digits ASCII, and the "00" pattern pads to two places, so 5 formats
        // as "05".
        format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        format.applyPattern("00");
    }

    public static String millisToString(long millis) {
        return millisToString(millis, false, true);
    }

    public static String millisToText(long millis) {
        return millisToString(millis, true, true);
    }

    /**
     * Milliseconds are cut down to whole seconds, then split into seconds, minutes and hours by
     * repeated division. 3,725,000 ms gives 1 h, 2 min, 5 s: "1:02:05" in clock form, "1h2min5s"
     * as text. In clock form the minutes are not padded when there are no hours, so 65,000 ms
     * gives "1:05".
     */
    public static String millisToString(long millis, boolean text, boolean symbol) {
        timeBuilder.setLength(0);
        if (millis < 0) {
            millis = -millis;
            timeBuilder.append("-");
        }
        millis = millis / 1000;
        int seconds = (int) (millis % 60);
        millis = millis / 60;
        int minutes = (int) (millis % 60);
        millis = millis / 60;
        int hours = (int) millis;
        if (text) {
            if (hours > 0)
                timeBuilder.append(hours).append('h');
            if (minutes > 0)
                timeBuilder.append(minutes).append("min");
            // With symbol false, seconds appear only when nothing was written before them. 65,000
            // ms gives "1min", while 5,000 ms still gives "5s".
            if((symbol || timeBuilder.length() == 0) && seconds > 0) {
                timeBuilder.append(seconds).append("s");
            }
        } else {
            if (hours > 0)
                timeBuilder.append(hours).append(':').append(format.format(minutes)).append(':').append(format.format(seconds));
            else
                timeBuilder.append(minutes).append(':').append(format.format(seconds));
        }
        return timeBuilder.toString();
    }

    public static String encodeVLCMrl(String mrl) {
        if (mrl.startsWith("/"))
            mrl = "file://" + mrl;
        return Uri.encode(Uri.decode(mrl), ".-_~/()&!$*+,;='@:");
    }

    // md5 생성
    public static String md5(String s) {
        String MD5 = "";
        try {
            // MessageDigest 인스턴스 생성
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // 스트링 해당 바이트 업데이트
            digest.update(s.getBytes());
            // md5 호쉬값 얻기
            byte[] hash = digest.digest();
            // 16진수 문자열로 변환
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < hash.length; i++) {
                // 부호없는 숫자로 변환 후 16진수로 변환
                hexString.append(Integer.toString(((hash[i] & 0xFF) + 0x100), 16).substring(1));
            }
            MD5 = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return MD5;
    }

    /**
     * Returns true when any of the mobile, Wi-Fi or WiMAX networks reports connected. A type with
     * no NetworkInfo counts as disconnected, so both branches reduce to a single OR of the three.
     */
    public static boolean is3GAndWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        NetworkInfo wimaxNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
        boolean isConnected_wimax = false;
        if ( wimaxNetwork != null ) {
            isConnected_wimax = wimaxNetwork.isConnected();
        }
        boolean isConnected_wifi = false;
        if ( wifiNetwork != null ) {
            isConnected_wifi = wifiNetwork.isConnected();
        }
        if ( mobileNetwork != null ) {
            if(mobileNetwork.isConnected() || isConnected_wifi || isConnected_wimax) {
                return true;
            }
        }
        else {
            if(isConnected_wifi || isConnected_wimax) {
                return true;
            }
        }

        return false;
    }

    //Base64 Decode
    public static String base64Decode(String str) {
        try {
            byte[] data = Base64.decode(str, Base64.DEFAULT);
            return new String(data, "UTF-8");
        }
        catch (Throwable th) {
            // Malformed Base64 raises IllegalArgumentException, which reaches the caller
            // unchanged.
            throw sneakyThrow(th);
        }
    }

    //AES256 Decode
    public static String aesDecrypt(String base64, String license) {
        try {
            byte[] ivBytes = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
            byte[] plainData = Base64.decode(base64, Base64.DEFAULT);

            AlgorithmParameterSpec ivSpec = new IvParameterSpec(ivBytes);
            // The key is the UTF-8 bytes of license, so AES only accepts a license that encodes to
            // 16, 24 or 32 bytes. Any other length fails in init, and that exception is rethrown.
            SecretKeySpec newKey = new SecretKeySpec(license.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, newKey, ivSpec);

            // doFinal checks and strips the PKCS5 padding, so a wrong key or corrupted input
            // usually fails here with BadPaddingException.
            byte[] byteDecryptStr = cipher.doFinal(plainData);
            String result = new String(byteDecryptStr, "UTF-8");

            return  result;
        }
        catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Json String -> JsonParamMap 변환
    public static JsonParamMap jsonToBoxUsingJackson(String jsonStr) {
        Map map = null;
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            // Reading into Map.class requires the top-level JSON to be an object; arrays or
            // scalars throw, and the exception is rethrown.
            map = objectMapper.readValue(jsonStr, Map.class);
        }
        catch(Exception e) {
            throw sneakyThrow(e);
        }

        JsonParamMap jBox = mapToBox(map);
        return jBox;
    }

    // Jackson Map -> JsonParamMap 변환
    public static JsonParamMap mapToBox(Map map){
        if (map == null)
            return null;

        JsonParamMap jBox = new JsonParamMap();
        for(Object key : map.keySet()){
            Object value = map.get(key);

            if (value instanceof Map) {
                Map<Object, Object> mapValue = (Map<Object, Object>) value;
                jBox.put(key, mapToBox(mapValue));
                continue;
            }
            else if (value instanceof List<?>) {
                List<?> listValue = (List<?>) value;
                List<Object> boxlist = new ArrayList<Object>();
                for (Object entry : listValue) {
                    if (entry instanceof Map<?,?>) {
                        Map<Object, Object> mapEntry = (Map<Object, Object>) entry;
                        boxlist.add(mapToBox(mapEntry));
                    }
                    else {
                        boxlist.add(entry);
                    }
                }
                jBox.put(key, boxlist);
                continue;
            }

            jBox.put(key, value);
        }

        return jBox;
    }

    // JsonParamMap Aes256Key 암호화된 Key Name, Value 복사
    public static JsonParamMap cloneBoxForAes256Key(JsonParamMap org_vap, String key) {
        if (org_vap == null) {
            return null;
        }

        JsonParamMap new_vap = new JsonParamMap();
        // Each value is turned into text with toString before decryption, so a nested box or list
        // is decrypted as its printed form. A key that is not a String fails the cast.
        for (Object json_key : org_vap.keySet()) {
            String json_value = "";
            if (org_vap.containsKey(json_key)) {
                json_value = org_vap.get(json_key).toString();
            }

            LogUtils.i("cloneBoxForAes256Key", json_key.toString() + " : " + json_value.toString());

            // A failed decryption of any key or value ends the whole clone with that exception,
            // and no partial map is returned.
            json_key = aesDecrypt((String) json_key, key);
            json_value = aesDecrypt(json_value.toString(), key);

            LogUtils.i("cloneBoxForAes256Key", json_key + " : " + json_value);

            new_vap.put(json_key, json_value);
        }

        return new_vap;
    }

    public static void gotoMarket(Activity activity, String packageName, String extra_data) {
        LogUtils.d("gotoMarket", packageName);

        String market_url = "https://play.google.com/store/apps/details?id=";

        // commit writes the preference synchronously before the store is opened, so the saved
        // "Content" value is in place when this method leaves the app.
        SharedPreferences sp = activity.getSharedPreferences("belratorShared", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.putString("Content", extra_data);
        edit.commit();

        LogUtils.i("JSM","Shared Content1: "+sp.getString("Content", null));

        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(market_url + packageName)));
        } catch (ActivityNotFoundException e) {
            // PlayStore 앱이 디바이스에 존재하지 않는 경우 또는 PlayStore 앱을 실행시킬 수 없는 상태인 경우에 실행됨
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        }
    }

    public static String getIpAddr(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wInfo = wm.getConnectionInfo();
        int result = wInfo.getIpAddress();

        return String.format("%d.%d.%d.%d", (result & 0xff), (result >> 8 & 0xff), result >> 16 & 0xff, result >> 24 & 0xff);
    }

    public static Boolean deletePlayPosition(Activity activity, String videoUrl, String title) {
        return PlayerPreference.deletePlayPosition(activity, videoUrl, title);
    }

    // Rethrows any throwable, checked or not, without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
