/*
 * Started to restart the app: it opens SplashActivity and shows a short toast saying the
 * subscription was activated.
 */
package ir.altara;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class RestartActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();

        Intent splash = new Intent(this, SplashActivity.class);
        startActivity(splash);

        Toast.makeText(this, "اشتراک شما فعال شد", Toast.LENGTH_SHORT).show();
        // finishAffinity finishes this activity together with the activities below it in the task
        // that share its affinity.
        finishAffinity();
    }
}
