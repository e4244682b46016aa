/*
 * Dialog summarising a meeting plan from the participant limit, remaining days and plan name given
 * to the constructor. onCreate replaces each empty value with a " _ " placeholder and appends a
 * Persian unit word to a non-empty limit and non-empty days. It then passes the limit and days
 * through PersianNumberDictionary.englishToPersian and shows all three values. The fields are
 * rewritten in place, and the close button dismisses the dialog.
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

public class PlanMeetingDialog extends Dialog {

    public final Context context;
    public String userLimit;
    public String remainingTime;
    public String planName;

    public PlanMeetingDialog(Context context, String userLimit, String remainingTime, String planName) {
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
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_meeting_plan_info);

        // For example, "" becomes " _ ", while "12" becomes "12", a space and the unit word. That
        // string is converted only afterwards, so the unit text also goes through
        // englishToPersian.
        if (userLimit.isEmpty()) {
            userLimit = " _ ";
        } else
            userLimit += " نفر";
        if (remainingTime.isEmpty())
            remainingTime = " _ ";
        else
            remainingTime += " روز";
        if (planName.isEmpty())
            planName = " _ ";

        MaterialTextView count = findViewById(R.id.tv_value_plan_count);
        count.setText(PersianNumberDictionary.englishToPersian(userLimit));

        MaterialTextView time = findViewById(R.id.tv_value_plan_time);
        time.setText(PersianNumberDictionary.englishToPersian(remainingTime));

        MaterialTextView plan = findViewById(R.id.tv_value_plan_name);
        plan.setText(planName);

        findViewById(R.id.btn_close_plan_info).setOnClickListener(v -> this.dismiss());
    }
}
