/*
 * Shows PlanMeetingDialog with a participant limit, remaining days and a plan name, reads back the
 * three value views and checks how each is formatted, with and without values.
 */
package ir.altara.utilities;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import ir.altara.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlanMeetingDialogTest {

    static String[] texts(String userLimit, String remainingTime, String planName) {
        // The application context is wrapped in the app theme so the dialog's layout inflates with
        // the app's styles.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        PlanMeetingDialog dialog = new PlanMeetingDialog(context, userLimit, remainingTime, planName);
        dialog.show();
        String[] texts = {((TextView) dialog.findViewById(R.id.tv_value_plan_count)).getText().toString(),
                ((TextView) dialog.findViewById(R.id.tv_value_plan_time)).getText().toString(),
                ((TextView) dialog.findViewById(R.id.tv_value_plan_name)).getText().toString()};
        // The texts are read first, then the close button is clicked, so each call leaves no
        // dialog open.
        dialog.findViewById(R.id.btn_close_plan_info).performClick();
        return texts;
    }

    @Test
    public void unitsPersianDigitsAndPlaceholders() {
        // the unit follows the number; digits, also in a plan name, stay as sent there
        String[] full = texts("250", "30", "طلایی 2");
        // A number is shown in Persian digits followed by its unit, while the plan name keeps its
        // Latin digit.
        assertEquals("۲۵۰ نفر", full[0]);
        assertEquals("۳۰ روز", full[1]);
        assertEquals("طلایی 2", full[2]);
        // empty values show a bare placeholder, without a unit
        String[] empty = texts("", "", "");
        // Empty values give the placeholder with a space on each side.
        assertEquals(" _ ", empty[0]);
        assertEquals(" _ ", empty[1]);
        assertEquals(" _ ", empty[2]);
    }
}
