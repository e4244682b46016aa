/*
 * Checks PatternHelper.isMailValid on one valid address with a multi-part domain, and that null,
 * empty, missing-part and space-containing inputs are rejected rather than throwing.
 */
package ir.altara.utilities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PatternHelperTest {

    @Test
    public void mailChecks() {
        assertTrue(PatternHelper.isMailValid("sara.ahmadi@mail.example.ir"));
        for (String bad : new String[]{null, "", "sara", "sara@", "@mail.ir", "sara ahmadi@mail.ir"})
            assertFalse(bad, PatternHelper.isMailValid(bad));
    }
}
