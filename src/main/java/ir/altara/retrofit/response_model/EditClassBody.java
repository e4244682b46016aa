/*
 * Gson-mapped request body for editing an existing class room. It carries the same "room_title"
 * and "bbb-" keys as CreateClassBody, plus "room_id" to say which room changes. Only setters
 * exist, so callers fill it field by field and the serializer reads the public fields directly.
 * Every value is a String, and any field left unset stays null.
 */
package ir.altara.retrofit.response_model;

import com.google.gson.annotations.SerializedName;

public class EditClassBody {
    /**
     * Identifies the room being edited; the other fields hold its new settings.
     */
    @SerializedName("room_id")
    public String roomId;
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
     * Participant cap as text, for example "25"; no range is enforced in this class.
     */
    @SerializedName("bbb-Participate-num")
    public String roomLimit;
    @SerializedName("bbb-moderator-code")
    public String providerPassword;
    @SerializedName("bbb-viewer-code")
    public String userPassword;
    /**
     * Guest access mode, sent as text under the "bbb-guest" key.
     */
    @SerializedName("bbb-guest")
    public String accessTypeMode;

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWebcamOnlyProvider(String webcamOnlyProvider) {
        this.webcamOnlyProvider = webcamOnlyProvider;
    }

    public void setMuteMicStart(String muteMicStart) {
        this.muteMicStart = muteMicStart;
    }

    public void setLockWebcam(String lockWebcam) {
        this.lockWebcam = lockWebcam;
    }

    public void setLockMic(String lockMic) {
        this.lockMic = lockMic;
    }

    public void setRecordable(String recordable) {
        this.recordable = recordable;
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
