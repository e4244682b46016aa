/*
 * Gson-mapped request body for creating a meeting room, the "jitsi-" counterpart of
 * CreateClassBody. It carries "room_title" plus "jitsi-" keys for start muting, audio-only mode,
 * participant count, the moderator and viewer codes, and guest mode. All fields are public Strings
 * with matching getters and setters, so flags and numbers are carried as text chosen by the
 * caller. EditMeetingBody repeats these keys with an added "room_id", so the two must be kept in
 * step.
 */
package ir.altara.retrofit.response_model;

import com.google.gson.annotations.SerializedName;

public class CreateMeetingBody {
    @SerializedName("room_title")
    public String title;
    @SerializedName("jitsi-audio-mute-start")
    public String muteMicStart;
    /**
     * This is separate from muteMicStart: that key sets start muting for audio, and this one sets
     * it for video.
     */
    @SerializedName("jitsi-video-mute-start")
    public String muteVideoStart;
    @SerializedName("jitsi-only-audio")
    public String audioOnly;
    /**
     * Participant cap as text, for example "10"; no parsing or bounds check happens here.
     */
    @SerializedName("jitsi-Participate-num")
    public String roomLimit;
    @SerializedName("jitsi-moderator-code")
    public String providerPassword;
    @SerializedName("jitsi-viewer-code")
    public String userPassword;
    @SerializedName("jitsi-guest")
    public String accessTypeMode;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMuteMicStart() {
        return muteMicStart;
    }

    public void setMuteMicStart(String muteMicStart) {
        this.muteMicStart = muteMicStart;
    }

    public String getMuteVideoStart() {
        return muteVideoStart;
    }

    public void setMuteVideoStart(String muteVideoStart) {
        this.muteVideoStart = muteVideoStart;
    }

    public String getAudioOnly() {
        return audioOnly;
    }

    public void setAudioOnly(String audioOnly) {
        this.audioOnly = audioOnly;
    }

    public String getRoomLimit() {
        return roomLimit;
    }

    public void setRoomLimit(String roomLimit) {
        this.roomLimit = roomLimit;
    }

    public String getProviderPassword() {
        return providerPassword;
    }

    public void setProviderPassword(String providerPassword) {
        this.providerPassword = providerPassword;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public String getAccessTypeMode() {
        return accessTypeMode;
    }

    public void setAccessTypeMode(String accessTypeMode) {
        this.accessTypeMode = accessTypeMode;
    }
}
