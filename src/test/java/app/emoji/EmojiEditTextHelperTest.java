/*
 * Checks that EmojiEditTextHelper adds its emoji input filter and wraps a transformation method
 * only where that applies, and takes both off a real EditText again when disabled. EmojiCompat is
 * process-wide state. The @After method resets it, so the second test runs with EmojiCompat
 * unconfigured.
 */
package app.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EmojiEditTextHelperTest {

    private final EditText editText = new EditText(Robolectric.buildActivity(android.app.Activity.class).setup().get());
    private final TransformationMethod singleLine = SingleLineTransformationMethod.getInstance();

    @After
    public void unconfigure() {
        // Resetting to null after each test means a test that configures EmojiCompat cannot leak
        // it into the next one, whatever order JUnit picks.
        EmojiCompat.reset((EmojiCompat) null);
    }

    private static long emojiFilters(InputFilter[] filters) {
        // Counts the helper's emoji filters in the array, so a filter added twice would show as 2.
        return Arrays.stream(filters).filter(f -> f instanceof EmojiInputFilter).count();
    }

    @Test
    public void enabledHelperAddsOneFilterWrapsAndUndoesBoth() {
        // Configured, with a font that is still loading.
        EmojiCompat.init(new EmojiCompat.Config(callback -> { }) { });
        EmojiEditTextHelper helper = new EmojiEditTextHelper(editText, true);

        InputFilter[] filters = helper.getFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
        // Feeding the result back in returns the very same array, so the emoji filter is never
        // added a second time.
        assertSame(filters, helper.getFilters(filters));
        assertEquals(1, emojiFilters(filters));
        editText.setFilters(filters);

        TransformationMethod wrapped = helper.wrapTransformationMethod(singleLine);
        // The wrapper keeps the single-line method it wraps, and that method is what disabling
        // puts back.
        assertSame(singleLine, ((EmojiTransformationMethod) wrapped).getTransformationMethod());
        PasswordTransformationMethod password = PasswordTransformationMethod.getInstance();
        // Password transformations come back unwrapped.
        assertSame(password, helper.wrapTransformationMethod(password));
        editText.setTransformationMethod(wrapped);

        helper.setEnabled(false);
        // Disabling removes the emoji filter from the EditText itself and leaves only the length
        // filter.
        assertEquals(0, emojiFilters(editText.getFilters()));
        assertEquals(1, editText.getFilters().length);
        assertSame(singleLine, editText.getTransformationMethod());
    }

    @Test
    public void disabledHelperWithoutEmojiCompatPassesThrough() {
        // Disabled from the start, and EmojiCompat is unconfigured after the reset.
        EmojiEditTextHelper helper = new EmojiEditTextHelper(editText, false);

        InputFilter[] filters = { new InputFilter.LengthFilter(5) };
        // Both calls must hand back their input unchanged.
        assertSame(filters, helper.getFilters(filters));
        assertSame(singleLine, helper.wrapTransformationMethod(singleLine));
        helper.setEnabled(false);
        assertFalse(helper.isEnabled());
    }
}
