/*
 * Holds only string constants: JSON key names, grouped in the nested Json class so callers write
 * Constants.Json.Server and the like.
 */
package kr.co.belrator.lib.grid;

public final class Constants {
	/**
	 * Being abstract, Json cannot be instantiated directly; it serves only as a namespace for the
	 * keys.
	 */
	public abstract static class Json {
		public static final String Site = "site";
		public static final String Server = "server";
		public static final String ServerFilename = "serverfilename";
		public static final String Index 		= "index";
		public static final String Hash 		= "hash";
		public static final String Filesize		= "filesize";
		public static final String User_name 	= "user_name";
		public static final String User_pwd 	= "user_pwd";
		public static final String User_params 	= "user_params";
		/**
		 * The key is "track", which differs from the constant's name; JSON lookups match the exact
		 * string, so editing a value changes which key is read.
		 */
		public static final String TrackURI 	= "track";
		public static final String Tracklocalfilename = "tracklocalfilename";
		public static final String Title 		= "title";
		public static final String LocalFilename 	= "localfilename";
		public static final String StreamingUrl     = "streaming_url";
		public static final String MobileUrl 	= "mobile_url";
		public static final String SubtitlePath = "subtitle";
		public static final String NotGrid 		= "not_grid";
		public static final String Version 		= "version";
		public static final String IsForceUpdate 	= "isupdate";			// app 강제 업데이트 여부
		public static final String IsPreview 	= "preview";
		public static final String CastUrl 		= "cast_url";
	}
}
