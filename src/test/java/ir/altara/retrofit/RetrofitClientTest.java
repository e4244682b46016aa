/*
 * Plain JUnit tests of RetrofitClient's static error-body parsers. parseErrorBodyMessage turns a
 * status-300 body's "code" into a user message, falling back to an unknown-error text or a
 * status-only text; parseErrorBodyCode returns the code of a status-300 body and "" in every other
 * case tested.
 */
package ir.altara.retrofit;

import static ir.altara.retrofit.RetrofitClient.parseErrorBodyCode;
import static ir.altara.retrofit.RetrofitClient.parseErrorBodyMessage;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RetrofitClientTest {
    /**
     * The unknown-error text for status 300, expected below alone or with the body appended.
     */
    static final String UNKNOWN_300 = "خطای ناشناخته رخ داد - 300";

    @Test
    public void status300CodesBecomeMessages() {
        assertEquals("کد وارد شده صحیح نیست", parseErrorBodyMessage(300, "{\"code\":\"code_is_wrong\"}"));
        assertEquals("رمز وارد شده صحیح نیست", parseErrorBodyMessage(300, "{\"code\":\"password_wrong\"}"));
        assertEquals("ظرفیت تشکیل کلاس این پلن تکمیل شده است", parseErrorBodyMessage(300, "{\"code\":\"room_limit_full\"}"));
        assertEquals("پاسخی از طرف سرور دریافت نشده لطفا لحظاتی دیگر سعی نمایید",
                parseErrorBodyMessage(300, "{\"code\":\"server_not_responce\"}"));
        assertEquals("expire", parseErrorBodyCode(300, "{\"code\":\"expire\"}"));
    }

    @Test
    public void unknownCodesOtherStatusesAndBadBodies() {
        // Codes are matched case-sensitively, so a known code in other casing counts as unknown.
        assertEquals(UNKNOWN_300, parseErrorBodyMessage(300, "{\"code\":\"Code_Is_Wrong\"}"));
        assertEquals(UNKNOWN_300, parseErrorBodyMessage(300, "{\"message\":\"x\"}"));
        // A JSON null code, unlike a missing one, appends the raw body after " - ".
        assertEquals(UNKNOWN_300 + " - {\"code\":null}", parseErrorBodyMessage(300, "{\"code\":null}"));
        // Non-object, cut-off and null bodies give the unknown text without the body; the body
        // serves as the failure message.
        for (String bad : new String[]{"<html>", "[1]", "{\"code\":", null})
            assertEquals(bad, UNKNOWN_300, parseErrorBodyMessage(300, bad));
        // A blank body at status 300 gives the status-only text.
        assertEquals("خطای 300", parseErrorBodyMessage(300, "  "));
        // Any other status gives the status-only text, whatever code the body holds.
        assertEquals("خطای 404", parseErrorBodyMessage(404, "{\"code\":\"not_found\"}"));
        assertEquals("خطای 500", parseErrorBodyMessage(500, null));

        assertEquals("", parseErrorBodyCode(404, "{\"code\":\"not_found\"}"));
        for (String bad : new String[]{"<html>", "{\"code\":null}", "{\"code\":{}}", "{}", null})
            assertEquals(bad, "", parseErrorBodyCode(300, bad));
    }
}
