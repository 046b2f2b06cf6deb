/*
 * Holds one media item's grid download parameters and the engine's live status. setParseEncodeJson
 * or setJson fills the fields from an incoming payload, and makeGridJson turns them back into the
 * JSON handed to the engine at start. parseStartDown reads the engine's start reply into
 * mGridState, and DownloadThread calls parseDownInfo repeatedly to refresh it. getServerURI
 * assembles the HTTP source address from the server, file, credential and parameter fields.
 */
package kr.co.belrator.lib.grid;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.File;
import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Pattern;

import kr.co.belrator.lib.player.LogUtils;
import kr.co.belrator.lib.player.PlayerUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GridFileInfo implements Serializable {
	private static final String TAG = "GridFileInfo";
	
	/**
	 * Taken from the Context at construction; setLocalFilename prefixes every local name with it.
	 */
	private final File mCacheDir;
	/**
	 * Filled from the payload's cast_url and handed to PlayerItem as the cast video URI by
	 * GridPlayHelper.
	 */
	private String CastURI = "";
	
	private String Site = "";
	private String ServerIP = "";
	private String ServerFilename = "";
	private String FileIndex = "";
	private String FileHash = "";
	private long FileSize = 0;
	private String LocalFilename = "";

	private String UserID = "";
	private String UserPassword = "";
	private String UserParams = "";
	private String CaptionURL = "";
	private String CaptionFilename = "";
	private String Title			= "";
	private long PlayStartTime		= 0;
	private String MobileURL = "";
	
	private int   Version = 0;						// 안드로이드 app 버전
	private Boolean IsForceUpdate = false;			// 안드로이드 app 강제 업데이트 여부
	/**
	 * 미리보기 모드 설정
	 * */
	public boolean Is_Preview = false;
	
	/**
	 * GridEngine 실시간 데이터
	 * */
	public GridState mGridState = new GridState();
	
	/**
	 * The Context must be non-null, since getCacheDir() is called on it immediately.
	 */
	public GridFileInfo(Context context) {
		mCacheDir = context.getCacheDir();
		LogUtils.i(TAG, "post:: cache_dir"+mCacheDir);
	}

	// 현재 그리드 정보를 json으로 만들어서 넘김
	public String makeGridJson() {
		// Serialises the twelve download fields under Constants.Json keys; Title, play start time,
		// mobile and cast URLs are not included. A put failure is printed, and the object built so
		// far is still returned.
		JSONObject sp = new JSONObject();
		try {
			sp.put(Constants.Json.Site, 					getSite());
			sp.put(Constants.Json.Hash, 					getFileHash());
			sp.put(Constants.Json.Index,					getFileIndex());
			sp.put(Constants.Json.Filesize,				getFileSize());
			sp.put(Constants.Json.Server,					getServerIP());
			sp.put(Constants.Json.ServerFilename,			getServerFilename());
			sp.put(Constants.Json.LocalFilename,			getLocalFilename());
			sp.put(Constants.Json.User_name,				getUserID());
			sp.put(Constants.Json.User_pwd,				getUserPassword());
			sp.put(Constants.Json.User_params, 			getUserParams());
			sp.put(Constants.Json.TrackURI, 				getCaptionURL());
			sp.put(Constants.Json.Tracklocalfilename,		getCaptionFilename());	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return sp.toString();
	}
	
	
	/**
	 * Builds the same key set with the same values as makeGridJson.
	 */
	public String makeGridJsonToStreaming() {
		JSONObject sp = new JSONObject();
		try {
			sp.put(Constants.Json.Site, 					getSite());
			sp.put(Constants.Json.Hash, 					getFileHash());
			sp.put(Constants.Json.Index,					getFileIndex());
			sp.put(Constants.Json.Filesize,				getFileSize());
			sp.put(Constants.Json.Server,					getServerIP());
			sp.put(Constants.Json.ServerFilename,			getServerFilename());
			sp.put(Constants.Json.LocalFilename,			getLocalFilename());
			sp.put(Constants.Json.User_name,				getUserID());
			sp.put(Constants.Json.User_pwd,				getUserPassword());
			sp.put(Constants.Json.User_params, 			getUserParams());
			sp.put(Constants.Json.TrackURI, 				getCaptionURL());
			sp.put(Constants.Json.Tracklocalfilename,		getCaptionFilename());	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return sp.toString();
	}
	
	/**
	 * Returns -100 for an empty reply without touching mGridState. Otherwise errorCode comes from
	 * the required "err" key, and url and subtitleUrl are replaced only when their keys are
	 * present, so a reply without them leaves earlier values (null on a fresh state). A missing
	 * "err" or malformed JSON sets and returns -99.
	 */
	public int parseStartDown(String msg) {
		if ( msg.isEmpty() )
			return -100;
		
		try {
			JSONObject json = new JSONObject(msg);
			mGridState.errorCode = json.getInt("err");
			
			switch (mGridState.errorCode) {
			case -6:
			case -5:
			case -4:
			case -3:
			case -2:
			case -1:
			case 0:
				break;
			}
			
			if ( json.has("url") )
				mGridState.url = json.getString("url");
			
			if ( json.has(Constants.Json.SubtitlePath) )
				mGridState.subtitleUrl = json.getString(Constants.Json.SubtitlePath);
				
		} catch (JSONException e) {
			e.printStackTrace();
			mGridState.errorCode = -99;
		}

		return mGridState.errorCode;
	}
	
	/**
	 * Refreshes mGridState from one engine status reply. state is written first, so
	 * DownloadThread's stop check sees it even if later keys are missing. Every key is read with a
	 * required getter, so the first missing or mistyped key throws, the exception is printed, and
	 * the fields after it keep their previous values.
	 */
	public void parseDownInfo(String json) {
		try {
			JSONObject js = new JSONObject(json);
			mGridState.state = js.getInt(GridState.Json.State);
			switch (mGridState.state) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				break;
			}
			
			// Current file size and remaining time are read without being stored, but they must
			// still be present for the fields below to be updated.
			js.getLong(GridState.Json.CurrentFileSize);
			mGridState.speed	= js.getInt(GridState.Json.Speed);
			
			js.getInt(GridState.Json.RemainTime);

			mGridState.serverCount 		= js.getInt 	(GridState.Json.ServerCount);
			mGridState.serverSpeed		= js.getInt 	(GridState.Json.ServerSpeed);
			mGridState.serverReceiveSize = js.getLong 	(GridState.Json.ServerReceiveSize);
			mGridState.peerCount 		= js.getInt 	(GridState.Json.PeerCount);
			mGridState.peerSpeed 		= js.getInt 	(GridState.Json.PeerSpeed);
			mGridState.peerReceiveSize	= js.getLong 	(GridState.Json.PeerReceiveSize);
			
			mGridState.currentPlayPosition = js.getLong (GridState.Json.CurrentPlayPosition);
			mGridState.currentRevPosition  = js.getLong (GridState.Json.CurrentReceivePosition);
			
			mGridState.gotHash 		= js.getBoolean	(GridState.Json.GotHash);
			mGridState.gotPeers 	= js.getBoolean	(GridState.Json.GotPeers);
			mGridState.gotCrc 		= js.getBoolean	(GridState.Json.GotCrc);
			mGridState.gotPlCount 	= js.getInt 	(GridState.Json.GotPlCount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the download fields and Title from a plain JSON object using required getters; the
	 * first missing key stops the copy, and fields already copied keep their new values.
	 * LocalFilename, the mobile URL and the cast URL are not read here.
	 */
	public boolean setJson(String json) {
		LogUtils.i(TAG, "setJson", json);
		try {
			JSONObject sp = new JSONObject(json);
			setSite				( sp.getString   	( Constants.Json.Site ) );
			setFileIndex		( sp.getString   	( Constants.Json.Index ) );
			setServerIP 		( sp.getString   	( Constants.Json.Server) );
			setServerFilename	( sp.getString   	( Constants.Json.ServerFilename ) );
			setFileHash			( sp.getString   	( Constants.Json.Hash ) );
			setFileSize			( sp.getLong	    ( Constants.Json.Filesize ) );
			setUserID			( sp.getString   	( Constants.Json.User_name ) );
			setUserPassword		( sp.getString		( Constants.Json.User_pwd ) );
			setUserParams		( sp.getString   	( Constants.Json.User_params ) );
			setCaptionURL   	( sp.getString   	( Constants.Json.TrackURI ) );
			setCaptionFilename	( sp.getString   	( Constants.Json.Tracklocalfilename ) );
			setTitle			( sp.getString   	( Constants.Json.Title ) );
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	public String getServerURI() {
		String getHost;
		// Credentials go into the user-info part only when UserID is non-empty, and the "?" is
		// appended even when UserParams is empty.
		if (UserID.isEmpty() == true)
			getHost = String.format("http://%s/%s?%s", ServerIP, ServerFilename, UserParams);
		else {
			getHost = String.format("http://%s:%s@%s/%s?%s", UserID, UserPassword, ServerIP, ServerFilename, UserParams);
		}

		String protocol="";
		// contains matches the scheme anywhere in ServerIP, not only at its start.
		if ( ServerIP.contains("https://") ) {
			protocol = "https://";
		} else if ( ServerIP.contains("http://") ) {
			protocol = "http://";
		}
		// A server value that carries its own scheme replaces the default one.
		if (protocol.isEmpty() == false)
			getHost = protocol + getHost.substring("http://".length()).replaceFirst(Pattern.quote(protocol), "");
		// 로그에는 비밀번호를 가려서 남김
		String logHost = UserID.isEmpty() ? getHost : getHost.replace(":" + UserPassword + "@", ":****@");
		LogUtils.i(TAG, "server uri", logHost);
		return getHost;
	}

	/**
	 * Short identity for logs, for example "site, host, abc_1024" for site, server, hash and size.
	 */
	@SuppressLint("DefaultLocale")
	@Override
	public String toString() {
		return String.format("%s, %s, %s_%d", getSite(), getServerIP(), getFileHash(), getFileSize());
	}
	
	/**
	 * Decodes a Base64 payload, parses it with the Jackson-based helper, and reads its "data"
	 * entry as a JsonParamMap; when the key is non-empty, PlayerUtils.cloneBoxForAes256Key
	 * produces the map that is actually read. Because getValue returns "" for absent keys, the
	 * optional fields guarded by isEmpty keep their current values. Unguarded fields such as title
	 * and localfilename are overwritten, and localfilename also gets the cache-directory prefix.
	 */
	public boolean setParseEncodeJson(String encode, String cryptographicKey) {
		String jsonString = PlayerUtils.base64Decode(encode);

		LogUtils.i("setParseEncodeJson 1", jsonString);
		JsonParamMap valueMap = (JsonParamMap) PlayerUtils.jsonToBoxUsingJackson(jsonString).get("data");
		
		LogUtils.i("setParseEncodeJson 2", jsonString);
		
		if ( cryptographicKey.isEmpty() == false )
			valueMap = PlayerUtils.cloneBoxForAes256Key(valueMap, cryptographicKey);

		LogUtils.i(TAG, "setParseEncodeJson 3", valueMap.toString());

		// Any exception, such as a non-numeric filesize or version, is logged and skips every
		// assignment after it; fields already set keep their new values.
		try {
			setSite				( valueMap.getValue("site") );
			setFileIndex		( valueMap.getValue("index") );
			setServerIP 		( valueMap.getValue("server"));
			setServerFilename	( valueMap.getValue("serverfilename") );
			setFileHash			( valueMap.getValue("hash") );
			setFileSize			( Long.parseLong(valueMap.getValue("filesize")) );
			if ( valueMap.getValue("user_name").isEmpty() == false)
				setUserID		( valueMap.getValue("user_name") );
			if ( valueMap.getValue("user_pwd").isEmpty() == false)
				setUserPassword		( valueMap.getValue("user_pwd") );
			if ( valueMap.getValue("user_params").isEmpty() == false)
				setUserParams		( valueMap.getValue("user_params") );
			if ( valueMap.getValue("track").isEmpty() == false)
				setCaptionURL   	( valueMap.getValue("track") );
			if ( valueMap.getValue("tracklocalfilename").isEmpty() == false )
				setCaptionFilename	( valueMap.getValue("tracklocalfilename") );	
			setTitle			( valueMap.getValue("title") );
			
			setLocalFilename	( valueMap.getValue("localfilename") );
			// 안드로이드 관련
			if (valueMap.getValue("mobile_url").isEmpty() == false )
				setMobileURL	( valueMap.getValue("mobile_url") );
			if (valueMap.getValue("cast_url").isEmpty() == false )
				setCastServerURI	( valueMap.getValue("cast_url") );
			
			if ( valueMap.getValue("preview").isEmpty() == false ) {
				// Logs the preview value held before the assignment below.
				LogUtils.i("setParseEncodeJson preview =", getIs_Preview().toString());
				setIs_Preview(Boolean.parseBoolean(valueMap.getValue("preview")));
			}

			if ( valueMap.getValue("version").isEmpty() == false )
				setVersion(Integer.parseInt(valueMap.getValue("version")));
			if ( valueMap.getValue("isupdate").isEmpty() == false) {
				setForceUpdate(Boolean.parseBoolean(valueMap.getValue("isupdate")));
			}
			
			if (getMobileURL().isEmpty() == false ) {
				LogUtils.i("setParseEncodeJson MobileURL 0=", MobileURL);
				LogUtils.i("setParseEncodeJson MobileURL 1=", MobileURL);
				MobileURL = URLDecoder.decode(MobileURL);
				MobileURL = MobileURL.replace("\\","");
				LogUtils.i("setParseEncodeJson MobileURL 2=", MobileURL);
				LogUtils.i("setParseEncodeJson MobileURL 3=", URLEncoder.encode(MobileURL));
			}

		} catch (Exception e) {
			LogUtils.e("setParseEncodeJson error", e.getMessage());
		}

		LogUtils.i("setParseEncodeJson server =", toString());

		return true;
	}
	
	public String getSite() {
		return Site;
	}

	public void setSite(String site) {
		Site = site;
	}

	public String getServerIP() {
		return ServerIP;
	}

	public void setServerIP(String server) {
		ServerIP = server;
	}
	
	public String getServerFilename() {
		return ServerFilename;
	}

	public void setServerFilename(String filename) {
		ServerFilename = filename;
	}
	
	public String getFileIndex() {
		return FileIndex;
	}

	public void setFileIndex(String fileIndex) {
		FileIndex = fileIndex;
	}

	public String getFileHash() {
		return FileHash;
	}

	public void setFileHash(String hash) {
		FileHash = hash;
	}

	public long getFileSize() {
		return FileSize;
	}

	public void setFileSize(long filesize) {
		FileSize = filesize;
	}

	public String getLocalFilename() {
		return LocalFilename;
	}

	public void setLocalFilename(String filename) {
		// Stores the full path, so the cache dir "/c" and "a.mp4" give "/c/a.mp4";
		// getLocalFilename returns that path, not the bare name.
		LocalFilename = mCacheDir + File.separator + filename;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userId) {
		UserID = userId;
	}

	public String getUserPassword() {
		return UserPassword;
	}

	public void setUserPassword(String userPassword) {
		UserPassword = userPassword;
	}

	public String getUserParams() {
		return UserParams;
	}

	public void setUserParams(String userParams) {
		UserParams = userParams;
	}
	
	public String getCaptionURL() {
		return CaptionURL;
	}

	public void setCaptionURL(String captionURL) {
		CaptionURL = captionURL;
	}

	public String getCaptionFilename() {
		return CaptionFilename;
	}

	public void setCaptionFilename(String captionFilename) {
		CaptionFilename = captionFilename;
	}	
	
	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public long getPlayStartTime() {
		return PlayStartTime;
	}

	public void setPlayStartTime(long startTime) {
		PlayStartTime = startTime;
	}
	
	public String getMobileURL() {
		return MobileURL;
	}

	public void setMobileURL(String mobileURL) {
		MobileURL = mobileURL;
	}
	
	public int getVersion() {
		return Version;
	}

	public void setVersion(int version) {
		Version = version;
	}

	public Boolean getForceUpdate() {
		return IsForceUpdate;
	}

	public void setForceUpdate(Boolean isForceUpdate) {
		IsForceUpdate = isForceUpdate;
	}
	
	public Boolean getIs_Preview() {
		return Is_Preview;
	}

	/**
	 * The argument is unboxed into the primitive field, so passing null throws
	 * NullPointerException.
	 */
	public void setIs_Preview(Boolean is_Preview) {
		Is_Preview = is_Preview;
	}
	
	public String getCastServerURI() {
		return CastURI;
	}

	public void setCastServerURI(String CastURI) {
		this.CastURI = CastURI;
	}
}
