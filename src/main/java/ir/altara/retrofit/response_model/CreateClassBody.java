/*
 * Gson-mapped request body for creating a class room. Each public field is written under the JSON
 * key in its @SerializedName, which is "room_title" plus a set of "bbb-" keys. Every value is a
 * String, so flags and the participant count travel as text in whatever form the caller sets. A
 * fresh instance has every field null until the setters or direct field writes fill it.
 * EditClassBody repeats these keys and adds "room_id", so a key change here usually needs the same
 * change there.
 */
package ir.altara.retrofit.response_model;

import com.google.gson.annotations.SerializedName;

public class CreateClassBody {
    @SerializedName("room_title")
    public String title;
    @SerializedName("bbb-lang")
    public String language;
    @SerializedName("bbb-webcam-mod")
    public String webcamOnlyProvider;
    @SerializedName("bbb-mute-start")
    public String muteMicStart;
    @SerializedName("bbb-lock-cam")
    public String lockWebcam;
    @SerializedName("bbb-lock-mic")
    public String lockMic;
    @SerializedName("bbb-room-recordable")
    public String recordable;
    /**
     * Participant cap held as text; for example, a limit of 30 is set as "30", and no range is
     * checked here.
     */
    @SerializedName("bbb-Participate-num")
    public String roomLimit;
    /**
     * The moderator code and the viewer code below are sent as plain strings alongside the other
     * settings.
     */
    @SerializedName("bbb-moderator-code")
    public String providerPassword;
    @SerializedName("bbb-viewer-code")
    public String userPassword;
    @SerializedName("bbb-guest")
    public String accessTypeMode;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWebcamOnlyProvider() {
        return webcamOnlyProvider;
    }

    public void setWebcamOnlyProvider(String webcamOnlyProvider) {
        this.webcamOnlyProvider = webcamOnlyProvider;
    }

    public String getMuteMicStart() {
        return muteMicStart;
    }

    public void setMuteMicStart(String muteMicStart) {
        this.muteMicStart = muteMicStart;
    }

    public String getLockWebcam() {
        return lockWebcam;
    }

    public void setLockWebcam(String lockWebcam) {
        this.lockWebcam = lockWebcam;
    }

    public String getLockMic() {
        return lockMic;
    }

    public void setLockMic(String lockMic) {
        this.lockMic = lockMic;
    }

    public String getRecordable() {
        return recordable;
    }

    public void setRecordable(String recordable) {
        this.recordable = recordable;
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
