/*
 * Keeps per-title resume positions in the private SharedPreferences file "player_pref", each
 * stored under the MD5 of the title as the string "position,savedAtMillis". The constructor opens
 * the store, computes the key and purges stale entries. The instance methods read, write and clear
 * that one key, while the static deletePlayPosition removes a title's entry without an instance.
 */
package app.player.controls;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Objects;

import kr.co.belrator.lib.player.LogUtils;
import kr.co.belrator.lib.player.PlayerUtils;

/**
 * 이전 재생 정보 관리
 **/

public final class PlayerPreference {

    /**
     * If the constructor failed this stays null; savePlayPosition and getPlayPosition then throw,
     * while clearPlayPosition swallows the error.
     */
    public SharedPreferences prefs;
    public String key;

    /**
     * The entry key is the MD5 of title. Failures are only logged, so prefs and key can stay null.
     */
    public PlayerPreference(Context context, String title) {
        LogUtils.i("mPlayerPreference", "PlayerPreference=> create..");
        try {
            prefs = Objects.requireNonNull(context.getSharedPreferences("player_pref", Context.MODE_PRIVATE));
            key = PlayerUtils.md5(title);
            removeExpired();
        } catch (Exception e) {
            LogUtils.e("mPlayerPreference","PlayerPreference" + e.getMessage());
        }
    }

    /**
     * Returns false when either string is empty. videoUrl is only tested for emptiness, since the
     * key comes from the title alone; true means the removal was queued by apply.
     */
    public static Boolean deletePlayPosition(Activity activity, String videoUrl, String title) {
        if (videoUrl.isEmpty() || title.isEmpty()) {
            return false;
        }
        try {
        SharedPreferences prefs = Objects.requireNonNull(activity.getSharedPreferences("player_pref", Context.MODE_PRIVATE));
        SharedPreferences.Editor prefsEditor = prefs.edit();
        String key = PlayerUtils.md5(title);
        LogUtils.i("listall : deletePlayPosition", key);
        prefsEditor.remove(key);
        prefsEditor.apply();

        return true;
        }catch (Exception e){
            return false;
        }
    }

    public void savePlayPosition(long position) {
        // A position of zero or less removes the entry instead of storing it, so getPlayPosition
        // then returns 0.
        if (position<=0) {
            clearPlayPosition();
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        // For example, position 125000 is stored as "125000,<current millis>"; removeExpired ages
        // entries by that trailing timestamp.
        String positionString = String.format("%s,%s", position, System.currentTimeMillis());
        editor.putString(key, positionString);
        editor.apply();
    }

    public long getPlayPosition() {
        // A missing entry yields 0, meaning play from the start; otherwise the text before the
        // first comma is parsed.
        final String positionString = prefs.getString(key, "");
        if (positionString.isEmpty())
            return 0L;
        String playFromString = positionString.substring(0, positionString.indexOf(","));
        return Long.parseLong(playFromString);
    }

    public void clearPlayPosition() {
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(key);
            editor.apply();
        } catch (Exception e) {
        }
    }

    // Removes entries older than three days and entries that cannot be parsed
    public void removeExpired() {
        try {
            Map<String, ?> preferenceMap = prefs.getAll();
            String positionString;
            SharedPreferences.Editor prefsEditor = prefs.edit();
            for (String key : preferenceMap.keySet()) {
                positionString = prefs.getString(key, "");
                LogUtils.i("clearPlayFromTime 1", key + " : "+ positionString);
                if (positionString.isEmpty()) {
                    prefsEditor.remove(key);
                } else {
                    try{
                        String createTimeString = positionString.substring(positionString.lastIndexOf(",")+1);
                        // 259200000 ms is 72 hours added to the save time; the entry expires once
                        // that sum is earlier than now. A value without a comma is parsed whole,
                        // and non-numeric text throws and is removed below.
                        long createTime = Long.parseLong(createTimeString) + 259200000L;
                        LogUtils.i("listall2", createTime + " : "+ System.currentTimeMillis());
                        if (createTime < System.currentTimeMillis()) {
                            LogUtils.i("listall33","delete:"+key);
                            prefsEditor.remove(key);
                        }
                    }catch (Exception e) {
                        prefsEditor.remove(key);
                    }
                }
            }
            // All removals collected in the loop are written in one batch.
            prefsEditor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
