/*
 * Starts and stops the grid streaming session behind a PlayerActivity. launchPlayer starts the
 * engine synchronously with the item's JSON, records the engine's start reply and launches the
 * DownloadThread poller. It then builds a PlayerItem from that reply and the item fields and hands
 * it to the activity. stopPlayer asks the current poller to end and waits for it. The thread
 * reference and lock are static, so one session is tracked at a time.
 */
package kr.co.belrator.lib.grid;

import kr.co.belrator.lib.player.LogUtils;
import kr.co.belrator.lib.player.PlayerActivity;
import kr.co.belrator.lib.player.PlayerItem;
import kr.co.belrator.mstreamgrid.Streaming;

/*
 * Android StreamGrid Player Helper
 * */
public final class GridPlayHelper {
	public final PlayerActivity activity;
	public final GridFileInfo gridInfo;
	public boolean pending = false;
    public static final GridThreadListener lock = new GridThreadListener();
	public static DownloadThread mDownloadGridThread;	// 그리드 다운로드 쓰레드
	public GridPlayHelper(PlayerActivity activity, GridFileInfo gridInfo) {
		this.activity = activity;
		this.gridInfo = gridInfo;
	}

	// 그리드 엔진 시작
	public final void launchPlayer() {
		mDownloadGridThread = new DownloadThread(gridInfo);		// 그리드 다운로드를 담당하는 스레드
		// Must be assigned before start(), since run() calls it immediately.
		DownloadThread.streaming = Streaming.getInstance("stream");
		String json = mDownloadGridThread.info.makeGridJson();
		LogUtils.i("StreamingThread", "create Download Thread START ~~~" + json);
		String msg = DownloadThread.streaming.startStreaming(2, json);
		// Fills mGridState.url and subtitleUrl, which the PlayerItem below reads, so this call has
		// to come before building it.
		mDownloadGridThread.info.parseStartDown(msg);
		LogUtils.i("StreamingThread", "create Download Thread START ~~~" + msg);
		if ( mDownloadGridThread.lock != null ) {
			LogUtils.d("GridPlayHelper", "onStart() Thread");
		}
		mDownloadGridThread.start();
		
		PlayerItem playerItem = new PlayerItem();
		playerItem.Title 			= gridInfo.getTitle();
		playerItem.StartPlayPos 	= gridInfo.getPlayStartTime();
		playerItem.setVideoURI(gridInfo.mGridState.url);
		playerItem.setCastVideoURI(gridInfo.getCastServerURI());
		playerItem.setMobileURI(gridInfo.getMobileURL());
		playerItem.setSubtitleURI(gridInfo.mGridState.subtitleUrl);
		playerItem.setIsViewCC(!gridInfo.getCaptionURL().isEmpty());
		playerItem.setIsPreview(gridInfo.getIs_Preview());
		LogUtils.d("GridPlayHelper", "launchGridPlayer " + playerItem.toString());
		activity.playWithResumeCheck(playerItem);
	}
	
	public static void stopPlayer() {
		if ( mDownloadGridThread != null ) {
			try {
				LogUtils.d("GridPlayHelper", "stopPlayer mDownloadGridThread is OK");
				DownloadThread thread = mDownloadGridThread;
				thread.stopRequested = true;
				// Blocks the caller until run() finishes, including the engine stop and its 300 ms
				// pause.
				thread.join();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			LogUtils.w("GridPlayHelper", "stopPlayer mDownloadGridThread is null");
		}
	}

}
