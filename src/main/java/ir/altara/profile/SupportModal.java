/*
 * Shows a bottom sheet with two support buttons: one opens a WhatsApp chat link, the other opens
 * the ticket web page in a custom tab. The ticket path first checks showTicket. It then shows a
 * loading dialog, asks the server for a temporary token using the stored login token, and appends
 * that token to the URL as the logintoken parameter. Toasts, the loading dialog and the custom tab
 * all use the mContext passed in by the caller, so the sheet depends on the two-argument
 * constructor.
 */
package ir.altara.profile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.button.MaterialButton;
import com.google.gson.JsonObject;

import ir.altara.R;
import ir.altara.retrofit.RetrofitClient;
import ir.altara.utilities.LoadingDialog;
import ir.altara.utilities.RoundBottomSheetDialogFragment;
import ir.altara.utilities.SharedPrefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SupportModal extends RoundBottomSheetDialogFragment {

    /**
     * Context from the caller, used for toasts, the loading dialog and launching the tab; it is
     * null when the sheet is built through the no-argument constructor.
     */
    public final Context mContext;
    /**
     * Gates the ticket button: when false, openCustomTabs stops with a toast before any network
     * call is made.
     */
    public boolean showTicket = false;

    public MaterialButton
            btnWhatsapp,
            btnTicket
    ;

    /**
     * Used only when the system rebuilds the sheet after rotation or process death. The caller's
     * values and listener do not come back with it, so onCreateView closes it.
     */
    public SupportModal() {
        this(null, false);
    }

    public SupportModal(Context mContext, boolean showTicket) {
        this.mContext = mContext;
        this.showTicket = showTicket;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A non-null state means the system recreated the sheet; dismissing and returning null
        // avoids building a view whose mContext is null.
        if (savedInstanceState != null) {
            dismiss();
            return null;
        }
        init(getDialog());
        View view = inflater.inflate(R.layout.modal_support, container, false);

        initViews(view);

        btnTicket.setOnClickListener(v -> {
            openCustomTabs("https://app.support.example/tickets/");
        });

        btnWhatsapp.setOnClickListener(v -> {
            openWhatsApp();
        });

        return view;
    }

    public final void openWhatsApp(){
        // The phone number is fixed in the link, and startActivity hands the link to whatever app
        // handles it; with no handler installed it throws ActivityNotFoundException.
        String uri = "https://api.whatsapp.com/send?phone=" + "+15550100000";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(uri));
        startActivity(i);
    }
    public final void openCustomTabs(String url) {

        if (!showTicket) {
            Toast.makeText(mContext, "این قابلیت فقط برای کاربرانی که پلن خریداری کرده اند فعال است", Toast.LENGTH_LONG).show();
            return;
        }

        // The dialog stays up until a callback dismisses it, so each response path has to reach a
        // dismiss call.
        Dialog dialog = new LoadingDialog(mContext).showDialog(false);

        // Retrieves tmp token
        RetrofitClient.getAPI().getTempToken(SharedPrefs.getToken(mContext)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                // Dismissed first so the dialog closes on success, on an error status and on an
                // empty body alike; an empty body then ends with no message.
                dialog.dismiss();
                if (response.isSuccessful()) {
                    JsonObject mJson = response.body();
                    if (mJson != null) {

                        // The temporary token arrives in the "code" field of the response body.
                        String temp_token = mJson.get("code").getAsString();

                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder().setShowTitle(true);

                        int colorInt = ResourcesCompat.getColor(getResources(), R.color.secondary_color, null);

                        CustomTabColorSchemeParams defaultColors = new CustomTabColorSchemeParams.Builder()
                                .setToolbarColor(colorInt)
                                .build();

                        builder.setDefaultColorSchemeParams(defaultColors);

                        CustomTabsIntent customTabsIntent = builder.build();

                        // Pins the tab to one browser package, so launching relies on that package
                        // being installed.
                        customTabsIntent.intent.setPackage("com.android.chrome");
                        // The token is appended as a query string, which assumes url has no query
                        // of its own: a code of abc123 opens the ticket URL followed by
                        // ?logintoken=abc123.
                        customTabsIntent.launchUrl(mContext, Uri.parse(url + "?logintoken=" + temp_token));

                    }
                } else {

                    // For a non-2xx response, the raw error body and the status code go to
                    // RetrofitClient to build the toast text.
                    String error = RetrofitClient.parseErrorBodyAsString(response.errorBody());
                    String message = RetrofitClient.parseErrorBodyMessage(response.code(), error);

                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                dialog.dismiss();
                Toast.makeText(mContext, "لطفا از اتصال اینترنت خود مطمئن شده و مجددا تلاش کنید", Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Must run before onCreateView sets the click listeners, since both buttons are null until
     * they are found here.
     */
    public final void initViews(@NonNull View view){
        btnWhatsapp = view.findViewById(R.id.btn_whatsapp);
        btnTicket = view.findViewById(R.id.btn_ticket);
    }
}
