/*
 * Dialog summarising a class plan from the participant limit, remaining days and plan name given
 * to the constructor. onCreate sets a transparent, untitled window and fills three text views from
 * those values. The limit and days pass through PersianNumberDictionary.englishToPersian before a
 * Persian unit word is appended, and the plan name is shown as given. The close button dismisses
 * the dialog.
 */
package ir.altara.utilities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import com.google.android.material.textview.MaterialTextView;

import ir.altara.R;

public class PlanClassDialog extends Dialog {

    public final Context context;
    public final String userLimit;
    public final String remainingTime;
    public final String planName;

    public PlanClassDialog(Context context, String userLimit, String remainingTime, String planName) {
        super(context);
        this.context = context;
        this.userLimit = userLimit;
        this.remainingTime = remainingTime;
        this.planName = planName;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_class_plan_info);

        MaterialTextView count = findViewById(R.id.tv_value_plan_count);
        // Conversion happens first and the unit is appended after, so "5" yields the converted
        // text, a space, then the unit word for persons.
        count.setText(PersianNumberDictionary.englishToPersian(userLimit) + " " + "نفر");

        MaterialTextView time = findViewById(R.id.tv_value_plan_time);
        time.setText(PersianNumberDictionary.englishToPersian(remainingTime) + " " + "روز");

        MaterialTextView name = findViewById(R.id.tv_value_plan_name);
        name.setText(planName);

        findViewById(R.id.btn_close_plan_info).setOnClickListener(v -> dismiss());

    }
}
