/*
 * Starts the player screen for a request sent to this service, then tells listeners it is done.
 * onHandleIntent runs each intent on the IntentService worker thread and picks a handler by
 * action. Both handlers close any open PlayerActivity.instance and launch a new PlayerActivity
 * carrying the same serialized item, under the extra key that matches the action. After the
 * handler runs, the thread sleeps five seconds and then sends a local CALL_BACK_RESULT broadcast.
 */
package kr.co.belrator.lib.player;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import kr.co.belrator.lib.grid.GridFileInfo;

public class PlayerIntentService extends IntentService {
    private static final String TAG = "mPlayerIntentService";
    public PlayerIntentService() {
        super("PlayerIntentService");
        LogUtils.i(TAG, "PlayerIntentService");
    }

    public static final String ACTION_GRID = "ACTION_GRID";
    public static final String EXTRA_GRID = "GRID_ITEM";

    public static final String ACTION_PLAY = "ACTION_PLAY";
    public static final String EXTRA_PLAY = "PLAY_ITEM";

    /**
     * Finishing the current instance first means a grid request replaces whatever is playing
     * instead of stacking a second player.
     */
    private void handleActionPlayGrid(GridFileInfo item) {
        if(PlayerActivity.instance != null) {
            PlayerActivity.instance.finish();
        }
        Intent intent = new Intent(getApplicationContext(), PlayerActivity.class);
        // A Service is not an Activity, so starting an activity from it without
        // FLAG_ACTIVITY_NEW_TASK makes startActivity throw.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_GRID, item);
        startActivity(intent);
    }

    /**
     * Same steps as handleActionPlayGrid, but the item goes under EXTRA_PLAY, so PlayerActivity
     * can tell the two kinds of request apart by key.
     */
    private void handleActionPlay(PlayerItem item) {
        if(PlayerActivity.instance != null) {
            PlayerActivity.instance.finish();
        }

        Intent intent = new Intent(getApplicationContext(), PlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_PLAY, item);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        LogUtils.i(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // IntentService can hand over a null intent; in that case nothing runs and no broadcast is
        // sent.
        if (intent != null) {
            final String action = intent.getAction();
            LogUtils.i(TAG, "1111111122222222222", action);

            if (ACTION_GRID.equals(action)) {
                GridFileInfo item = (GridFileInfo) intent.getSerializableExtra(EXTRA_GRID);
                handleActionPlayGrid(item);
            }
            else if (ACTION_PLAY.equals(action)) {
                PlayerItem item = (PlayerItem) intent.getSerializableExtra(EXTRA_PLAY);
                handleActionPlay(item);
            }

            LogUtils.i(TAG, "wwwww Send finish ~~");

            // The sleep blocks the single worker thread, so any queued intents wait at least five
            // seconds each.
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Sent for every non-null intent, including actions that matched neither branch.
            Intent finish_intent = new Intent(CALL_BACK_RESULT);
            LocalBroadcastManager.getInstance(this).sendBroadcast(finish_intent);
            LogUtils.i(TAG, "wwwww Send OK finish ~~");
        }
    }

    public static final String CALL_BACK_RESULT = "kr.co.belrator.player.service";
}
