/*
 * Checks that UploadStatusParser.fromCode maps 0 and 5 to push states and gives null for an
 * unknown code or for null, and that the app's string resources load under a plain Application.
 */
package push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.gp.android.prirobex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadStatusParserTest {

    @Test
    public void uploadStatusCodesMapToPushStatesAndUnknownCodesToNull() {
        assertEquals(PushStatus.UnPush, UploadStatusParser.fromCode(0));
        assertEquals(PushStatus.Pushed, UploadStatusParser.fromCode(5));
        assertNull(UploadStatusParser.fromCode(6));
        assertNull(UploadStatusParser.fromCode(null));
        // Even with a plain Application configured, the app's resources are loaded, so app_name
        // resolves.
        assertEquals("Prirobex", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
