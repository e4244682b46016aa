/*
 * Takes the URI this activity was started with and passes its full text to LinkCheckModal, which
 * reports back through a listener. A class or meeting callback opens an EnterRoomModal with the
 * room fields it reported, and a cancel finishes the activity. The activity shows no content of
 * its own. It stays alive until either sheet signals that it is done. Both enter methods post
 * their sheet to the main looper, so the sheet is shown on the UI thread after the current
 * callback returns.
 */
package ir.altara.login_bbb_jitsi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

public class DeepLinkActivity extends AppCompatActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri uri = intent.getData();
        // The raw link text goes to the check sheet. Room details come back only as listener
        // arguments, never as a return value.
        LinkCheckModal linkCheckModal = new LinkCheckModal(this,uri.toString());
        linkCheckModal.setListener(new LinkCheckModal.LinkCheckModalListener() {
            @Override
            public void onClassModal(String type, String roomId, String roomTitle, String owner, String accessType, String guest) {
                enterClass(type, roomId, roomTitle, owner, accessType, guest);
            }

            @Override
            public void onMeetingModal(String type, String roomId, String roomTitle, String owner, String accessType, String guest) {
                enterMeeting(type,roomId,roomTitle,owner,accessType,guest);
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
        linkCheckModal.show(getSupportFragmentManager(), "DeepLinkActivity");
    }

    /**
     * enterClass and enterMeeting build the same sheet. The type argument alone decides inside
     * EnterRoomModal whether a class or a meeting login runs.
     */
    public final void enterClass(String type, String roomId, String roomTitle, String owner, String accessType, String guest) {
        Handler handler = new Handler(getMainLooper());
        handler.post(() -> {
            EnterRoomModal modal = new EnterRoomModal(DeepLinkActivity.this, type, roomId, roomTitle, owner, accessType, guest);
            // The sheet's onCancel fires both when the user cancels and just before a link is
            // opened, so either way this activity finishes.
            modal.setListener(this::finish);
            modal.show(getSupportFragmentManager(), "DeepLinkActivity");
        });
    }
    public final void enterMeeting(String type, String roomId, String roomTitle, String owner, String accessType, String guest) {
        Handler handler = new Handler(getMainLooper());
        handler.post(() -> {
            EnterRoomModal modal = new EnterRoomModal(DeepLinkActivity.this, type, roomId, roomTitle, owner, accessType, guest);
            modal.show(getSupportFragmentManager(), "DeepLinkActivity");
            modal.setListener(this::finish);
        });

    }
}
