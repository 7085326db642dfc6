/*
 * Drives ValidationUtils' phone, password, repeat-password and auth-code checks with real EditText
 * fields under Robolectric. setUp must run first: it points both static contexts at the
 * Robolectric application and opens a top activity, since a failed check can show a toast. Each
 * test feeds passing and failing text and asserts only the boolean result.
 */
package com.allaren.alchemy.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.allaren.alchemy.App;
import com.allaren.base.ActivityStackManager;
import com.allaren.base.AppInitializer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The input rules of the login, register and reset-password forms. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ValidationUtilsTest {

    @Before
    public void setUp() {
        // Both static context holders are filled before any validator runs, so the toast path has
        // a context.
        App.appContext = RuntimeEnvironment.getApplication();
        AppInitializer.context = RuntimeEnvironment.getApplication();
        // Toasts show over the top activity, as they do in the app.
        ActivityStackManager.getInstance().register(RuntimeEnvironment.getApplication());
        // setup() takes the activity through create, start and resume, so the registered stack has
        // a top activity for the toast.
        Robolectric.buildActivity(Activity.class).setup();
    }

    /**
     * Wraps the text in a real EditText, the type every validator reads.
     */
    private EditText field(String text) {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        editText.setText(text);
        return editText;
    }

    @Test
    public void phoneIsElevenDigitsFromThirteenOnAtHomeAndSixToTwelveDigitsAbroad() {
        // With "+86" a number must be 11 digits starting 13 or higher: 139… passes, 129… fails on
        // its second digit, a 10-digit number fails on length, and empty fails.
        assertTrue(ValidationUtils.validatePhone(field("13912345678"), "+86"));
        assertFalse(ValidationUtils.validatePhone(field("12912345678"), "+86"));
        assertFalse(ValidationUtils.validatePhone(field("1391234567"), "+86"));
        assertFalse(ValidationUtils.validatePhone(field(""), "+86"));

        // With another country code the range is six to twelve digits: six digits pass, a leading
        // plus sign fails, and 13 digits fail.
        assertTrue(ValidationUtils.validatePhone(field("123456"), "+852"));
        assertFalse(ValidationUtils.validatePhone(field("+85212345"), "+852"));
        assertFalse(ValidationUtils.validatePhone(field("1234567890123"), "+852"));
    }

    @Test
    public void passwordNeedsSixCharactersAndTheSameRepeat() {
        // Six characters is the minimum, so five fail; the repeat check is case-sensitive and also
        // applies the length rule, so two matching five-letter entries still fail.
        assertTrue(ValidationUtils.validatePassword(field("secret")));
        assertFalse(ValidationUtils.validatePassword(field("12345")));
        assertTrue(ValidationUtils.validateRepassword(field("secret"), field("secret")));
        assertFalse(ValidationUtils.validateRepassword(field("secret"), field("secreT")));
        assertFalse(ValidationUtils.validateRepassword(field("short"), field("short")));
    }

    @Test
    public void authCodeNeedsFourCharacters() {
        // Four characters pass, three or none fail.
        assertTrue(ValidationUtils.validateAuthCode(field("1234")));
        assertFalse(ValidationUtils.validateAuthCode(field("123")));
        assertFalse(ValidationUtils.validateAuthCode(field("")));
    }
}
