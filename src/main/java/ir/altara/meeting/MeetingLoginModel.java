package ir.altara.meeting;

/**
 * The join URL of a meeting, handed to MeetingLoginHelper.login.
 */
public class MeetingLoginModel {
    public String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
