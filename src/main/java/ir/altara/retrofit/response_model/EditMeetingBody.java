/*
 * Gson-mapped request body for editing a meeting room. "room_id" picks the room, and the
 * "room_title" and "jitsi-" keys, the same ones CreateMeetingBody uses, carry its new settings. It
 * has setters only, every value is a String, and fields the caller does not set remain null.
 */
package ir.altara.retrofit.response_model;

import com.google.gson.annotations.SerializedName;

public class EditMeetingBody {

    /**
     * Selects which room the new settings apply to; it is the one key that CreateMeetingBody
     * lacks.
     */
    @SerializedName("room_id")
    public String roomId;
    @SerializedName("room_title")
    public String title;
    @SerializedName("jitsi-audio-mute-start")
    public String muteMicStart;
    @SerializedName("jitsi-video-mute-start")
    public String muteVideoStart;
    /**
     * Audio-only flag as text; its accepted values are whatever the caller passes.
     */
    @SerializedName("jitsi-only-audio")
    public String audioOnly;
    @SerializedName("jitsi-Participate-num")
    public String roomLimit;
    @SerializedName("jitsi-moderator-code")
    public String providerPassword;
    @SerializedName("jitsi-viewer-code")
    public String userPassword;
    @SerializedName("jitsi-guest")
    public String accessTypeMode;

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMuteMicStart(String muteMicStart) {
        this.muteMicStart = muteMicStart;
    }

    public void setMuteVideoStart(String muteVideoStart) {
        this.muteVideoStart = muteVideoStart;
    }

    public void setAudioOnly(String audioOnly) {
        this.audioOnly = audioOnly;
    }

    public void setRoomLimit(String roomLimit) {
        this.roomLimit = roomLimit;
    }

    public void setProviderPassword(String providerPassword) {
        this.providerPassword = providerPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public void setAccessTypeMode(String accessTypeMode) {
        this.accessTypeMode = accessTypeMode;
    }
}
