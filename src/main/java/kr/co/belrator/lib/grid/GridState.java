/*
 * Mutable snapshot of the grid engine's status: GridFileInfo.parseStartDown writes url, errorCode
 * and subtitleUrl, and parseDownInfo writes the counters and flags. DownloadThread reads state to
 * decide when to stop, and Json lists the key names parseDownInfo expects in the engine's reply.
 */
package kr.co.belrator.lib.grid;

import java.io.Serializable;

import kr.co.belrator.lib.player.LogUtils;

/**
 *  DownloadThread에서 사용하고 있음
 * */
@SuppressWarnings("WeakerAccess")
public final class GridState implements Serializable {
	
	public String url;
	public int 	  state				= 0;
	public int	  errorCode			= 0;
	
	public int    speed	      	  	= 0;
	
	public int	  peerCount			= 0;
	public int	  serverCount		= 0;
	public int	  peerSpeed			= 0;
	public int	  serverSpeed		= 0;
	public long   peerReceiveSize   = 0L;
	public long   serverReceiveSize	= 0L;
	
	public long   currentPlayPosition	= 0L;//현재 재생위치.
	public long   currentRevPosition	= 0L;//현재 수신위치.
	
	public boolean gotHash			= false;
	public boolean gotPeers			= false;
	public boolean gotCrc			= false;
	public int	   gotPlCount		= 0;
	
	public String 	subtitleUrl;
	
	@Override
	public final String toString() {
		// Returns "000" before any bytes arrive, which also keeps the ratio below from dividing by
		// zero.
		if ( peerReceiveSize + serverReceiveSize <= 0)
			return "000";
		
		try {
			// Peer share of received bytes as a whole percentage; for example, 300 peer and 100
			// server bytes give 300*100/400 = 75.
			int peer_ratio 	= (int) (peerReceiveSize * 100 / (peerReceiveSize + serverReceiveSize));
			
			// Positions are shown in 262144-byte (1024*256) units; for example, play 1048576 and
			// receive 2621440 give 4 and 10, so the buffered lead is 6.
			long playerPosition = currentPlayPosition / (1024*256);
			long recvPosition	= currentRevPosition / (1024*256); 
			long buffPosition	= recvPosition - playerPosition;
			
			return String.format("%d,%d,%d s:%d(%d)%d, p:%d(%d)%d, \n(%d, %d)%d, h:%b,p:%b,c:%b,%d", state, peer_ratio, speed, 
					
					serverCount, serverReceiveSize/(1024*256),  serverSpeed, 
					peerCount, peerReceiveSize/(1024*256), peerSpeed, 
					playerPosition, recvPosition, buffPosition, 
					
					gotHash, gotPeers, gotCrc, gotPlCount  );
		} catch ( Exception e ) {
			LogUtils.e("GridFileInfo 1", e.getMessage());
		}
		return "";
	}
	
	public final static class Json {
		
		public final static String
		
			State				= "state",
			CurrentFileSize     = "current_file_size",
			Speed				= "speed",
			RemainTime			= "remain_time",
			
			ServerCount			= "server_count",
			ServerSpeed			= "server_speed",
			ServerReceiveSize	= "server_receive_size",
			PeerCount			= "peer_count",
			PeerSpeed			= "peer_speed",
			PeerReceiveSize		= "peer_receive_size",
			CurrentPlayPosition	= "current_play_position",
			CurrentReceivePosition= "current_rev_position",
			
			GotHash				= "gethash",
			GotPeers			= "getpeers",
			GotCrc				= "getcrc",
			GotPlCount			= "getplcount";
	}
}
