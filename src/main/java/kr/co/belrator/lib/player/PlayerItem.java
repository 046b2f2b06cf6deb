/*
 * Carries everything the player needs for one playback: source, subtitle and cast addresses, start
 * position, title, mobile-timing fields and on/off flags. It is Serializable so it can travel as
 * an Intent extra, as PlayerIntentService does with EXTRA_PLAY. The local Uri is kept as its
 * string form and parsed again on read. passTime and initTime work on the shared StartTime,
 * PlayStartTime and IsChangeMobile fields.
 */
package kr.co.belrator.lib.player;

import android.annotation.SuppressLint;
import android.net.Uri;

import java.io.Serializable;

public class PlayerItem implements Serializable {
    private String VideoURI;            // 네트워크, 로컬, Play_Service 재생 URL
    /**
     * Left null by the constructor, unlike the other strings, so getVideoURI_uri returns null
     * until a Uri is set.
     */
    private String VideoURI_uri;        // 로컬 재생 URI (Uri is not serializable, so its text is kept)
    private String SubtitleURI;         // 네트워크, 로컬 자막 URL
    private String CastVideoURI;        // 크롬 캐스트 재생 URL
    private String CastSubTitleURI;     // 크롬 캐스트 자막 URL
    public long StartPlayPos;           // 재생 시작 위치
    public String Title;                // 재생 파일명
    private String MobileURI;           // 모바일 영상 URL
    public long StartTime;              // 모바일 재생 시작 시작
    public long PlayStartTime;          // 모바일 재생 시작 시작
    public boolean IsChangeMobile;      // 모바일 재생 여/부
    private boolean IsUseCast;          // Cast 재생 여/부
    private boolean IsPreview;          // 프리뷰 재생 여/부
    private boolean IsViewCC;           // CC(자막) 재생 여/부

    /**
     * IsUseCast is the only flag that starts true.
     */
    public PlayerItem() {
        VideoURI = "";
        SubtitleURI = "";
        CastVideoURI = "";
        CastSubTitleURI = "";
        StartPlayPos = 0;
        Title = "";
        MobileURI = "";
        StartTime = 0;
        PlayStartTime = 0;
        IsChangeMobile = false;
        IsUseCast = true;
        IsPreview = false;
        IsViewCC = false;
    }

    public String getVideoURI(){
        return this.VideoURI;
    }

    public void setVideoURI(String url) {
        this.VideoURI = url;
    }

    /**
     * Each call parses a new Uri from the stored text.
     */
    public Uri getVideoURI_uri(){
        return this.VideoURI_uri == null ? null : Uri.parse(this.VideoURI_uri);
    }

    public void setVideoURI_uri(Uri uri) {
        this.VideoURI_uri = uri == null ? null : uri.toString();
    }

    public String getMobileURI(){
        return this.MobileURI;
    }

    public void setMobileURI(String uri) {
        this.MobileURI = uri;
    }

    public String getCastVideoURI(){
        return this.CastVideoURI;
    }

    public void setCastVideoURI(String url) {
        this.CastVideoURI = url;
    }

    public String getSubtitleURI(){
        return this.SubtitleURI;
    }

    public void setSubtitleURI(String url) {
        this.SubtitleURI = url;
    }

    /**
     * The flags are primitive fields behind Boolean accessors; passing null to a setter throws
     * NullPointerException when it is unboxed.
     */
    public Boolean getUseCast(){return this.IsUseCast;}

    public void setUseCast(Boolean flag) {this.IsUseCast = flag; }

    public Boolean getIsPreview(){return this.IsPreview;}

    public void setIsPreview(Boolean flag) {this.IsPreview = flag; }

    public Boolean getIsViewCC(){return this.IsViewCC;}

    public void setIsViewCC(Boolean flag) {this.IsViewCC = flag; }

    @Override
    @SuppressLint("DefaultLocale")
    public String toString() {
        // Leaves out the local Uri, the cast subtitle, the mobile timing fields and every flag
        // except preview.
        return String.format("title=%s, pos=%d, VideoURI=%s, subtitle=%s, cast_video_uri=%s, mobile_uri=%s, preview=%b",
                Title, StartPlayPos, VideoURI, SubtitleURI, CastVideoURI, MobileURI, IsPreview);
    }

    /**
     * Gives whole seconds since StartTime, but only while StartTime is set and PlayStartTime is
     * not. For example, StartTime 12,500 ms ago and PlayStartTime 0 gives 12.
     */
    public int passTime() {
        if(StartTime == 0) {
            return 0;
        }

        if(PlayStartTime > 0) {
            return 0;
        }

        long current_time = System.currentTimeMillis();
        int pass_time = (int)(current_time-StartTime)/1000;
        return pass_time;
    }

    /**
     * After this reset, passTime returns 0 until StartTime is set again.
     */
    public void initTime() {
        StartTime = 0;
        PlayStartTime = 0;
        IsChangeMobile = false;
    }
}
