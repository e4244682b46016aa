package ir.altara.profile;

import android.view.View;

import com.google.gson.JsonObject;

import ir.altara.AppTest;
import ir.altara.MainActivity;
import ir.altara.R;
import ir.altara.retrofit.RetrofitClient;
import ir.altara.retrofit.response_model.GetUserProfileBody;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Random;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/** Helpers shared by the profile tests. */
public abstract class ProfileTestBase extends AppTest {

    /** Opens the settings tab of MainActivity and waits until the profile is shown and its buttons work. */
    public static SettingFragment openSettings(MainActivity main) {
        main.bnv.setSelectedItemId(R.id.nav_setting);
        SettingFragment f = main.settingFragment;
        waitFor("the profile on the settings tab", () -> f.tvName != null && f.dataLoaded
                && f.btnEdit.getVisibility() == View.VISIBLE && f.btnLogout.hasOnClickListeners());
        return f;
    }

    /** The profile as the server now holds it (edituser, type get). */
    public static JsonObject profile(String token) throws Exception {
        return RetrofitClient.getAPI().getUserProfile(token, new GetUserProfileBody()).execute()
                .body().getAsJsonObject("data");
    }

    /** A picture of random pixels in the given format ("png", "jpg"), as a picked file would be. */
    public static File image(String format) throws Exception {
        int side = 64;
        BufferedImage img = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(side);
        for (int y = 0; y < side; y++)
            for (int x = 0; x < side; x++) img.setRGB(x, y, random.nextInt());
        File file = File.createTempFile("picked", "." + format);
        file.deleteOnExit();
        ImageIO.write(img, format, file);
        return file;
    }

    /** Gives the user an avatar through the app's upload call; returns its URL. */
    public static String uploadAvatar(String token) throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", "a.jpg",
                RequestBody.create(MediaType.parse("image/jpg"), jpeg.toByteArray()));
        return RetrofitClient.getUploadAPI().setAvatar(token, part).execute().body().get("data").getAsString();
    }
}
