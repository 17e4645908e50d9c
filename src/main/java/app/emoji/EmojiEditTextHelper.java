/*
 * Keeps an emoji input filter and an emoji transformation method installed on, or removed from, a
 * TextView according to an enabled flag. The constructor picks one of two HelperBase subclasses,
 * and every public method forwards to it. EmojiEnabledHelper does the work by rewriting the
 * TextView's filter array and transformation method. EmojiDisabledHelper wraps an
 * EmojiEnabledHelper and passes calls through only once EmojiCompat is configured; until then it
 * returns inputs unchanged.
 */
package app.emoji;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

import androidx.core.util.Preconditions;
import androidx.emoji2.text.EmojiCompat;

public final class EmojiEditTextHelper {
    private final HelperBase helper;

    /**
     * A false enableEmoji still yields an inner helper whose flag starts true, so isEnabled()
     * reports true until setEnabled(false) is called.
     */
    public EmojiEditTextHelper(TextView textView, boolean enableEmoji) {
        Preconditions.checkNotNull(textView, "textView cannot be null");
        if (!enableEmoji) {
            this.helper = new EmojiDisabledHelper(textView);
        }
        else {
            this.helper = new EmojiEnabledHelper(textView);
        }
    }

    /**
     * A new array comes back only when a filter must be added or removed; otherwise the same array
     * is returned, so callers should use the return value.
     */
    public InputFilter[] getFilters(InputFilter[] filters) {
        return this.helper.getFilters(filters);
    }

    public boolean isEnabled() {
        return this.helper.isEnabled();
    }

    public void setAllCaps(boolean allCaps) {
        this.helper.setAllCaps(allCaps);
    }

    public void setEnabled(boolean enabled) {
        this.helper.setEnabled(enabled);
    }

    public TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
        return this.helper.wrapTransformationMethod(transformationMethod);
    }

    private static class EmojiEnabledHelper extends HelperBase {
        /**
         * One filter instance per helper; addEmojiFilter finds it by identity, so this instance is
         * added at most once.
         */
        private final EmojiInputFilter emojiFilter;
        private boolean enabled;
        private final TextView textView;

        EmojiEnabledHelper(TextView textView) {
            this.textView = textView;
            this.enabled = true;
            this.emojiFilter = new EmojiInputFilter(textView);
        }

        /**
         * Example: [A, B] becomes [A, B, emojiFilter]; passing that result in again returns it
         * unchanged because the scan finds the same instance.
         */
        private InputFilter[] addEmojiFilter(InputFilter[] filters) {
            int length = filters.length;
            for (int i = 0; i < length; i++) {
                if (filters[i] == this.emojiFilter) {
                    return filters;
                }
            }
            InputFilter[] newFilters = new InputFilter[filters.length + 1];
            System.arraycopy(filters, 0, newFilters, 0, length);
            newFilters[length] = this.emojiFilter;
            return newFilters;
        }

        /**
         * Keys are the positions of every EmojiInputFilter, whichever instance it is, so removal
         * can skip those slots by index.
         */
        private SparseArray<InputFilter> collectEmojiFilters(InputFilter[] filters) {
            SparseArray<InputFilter> emojiFilters = new SparseArray<>(1);
            for (int i = 0; i < filters.length; i++) {
                InputFilter inputFilter = filters[i];
                if (inputFilter instanceof EmojiInputFilter) {
                    emojiFilters.put(i, inputFilter);
                }
            }
            return emojiFilters;
        }

        /**
         * Example: [A, E, B] with E at index 1 gives a two-slot array [A, B]; an array with no
         * emoji filter is returned as is.
         */
        private InputFilter[] removeEmojiFilters(InputFilter[] filters) {
            SparseArray<InputFilter> emojiFilters = collectEmojiFilters(filters);
            if (emojiFilters.size() == 0) {
                return filters;
            }
            int length = filters.length;
            InputFilter[] newFilters = new InputFilter[filters.length - emojiFilters.size()];
            int newIndex = 0;
            for (int i = 0; i < length; i++) {
                if (emojiFilters.indexOfKey(i) < 0) {
                    newFilters[newIndex] = filters[i];
                    newIndex++;
                }
            }
            return newFilters;
        }

        private TransformationMethod unwrapTransformationMethod(TransformationMethod transformationMethod) {
            // Recovers the method that wrapForEmoji wrapped, leaving any other method untouched.
            return transformationMethod instanceof EmojiTransformationMethod ? ((EmojiTransformationMethod) transformationMethod).getTransformationMethod() : transformationMethod;
        }

        /**
         * Passes the TextView's current filters through getFilters so the emoji filter matches the
         * enabled flag.
         */
        private void updateFilters() {
            this.textView.setFilters(getFilters(this.textView.getFilters()));
        }

        // Password fields and already wrapped methods are left as they are
        private TransformationMethod wrapForEmoji(TransformationMethod transformationMethod) {
            return ((transformationMethod instanceof EmojiTransformationMethod) || (transformationMethod instanceof PasswordTransformationMethod)) ? transformationMethod : new EmojiTransformationMethod(transformationMethod);
        }

        @Override
        InputFilter[] getFilters(InputFilter[] filters) {
            return !this.enabled ? removeEmojiFilters(filters) : addEmojiFilter(filters);
        }

        @Override
        public boolean isEnabled() {
            return this.enabled;
        }

        @Override
        void setAllCaps(boolean allCaps) {
            // Only a true value refreshes the wrapping; false leaves the current transformation
            // method alone.
            if (allCaps) {
                updateTransformationMethod();
            }
        }

        @Override
        void setEnabled(boolean enabled) {
            // The flag must be set first, because the two updates read it through
            // wrapTransformationMethod and getFilters.
            this.enabled = enabled;
            updateTransformationMethod();
            updateFilters();
        }

        @Override
        TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
            // When enabled, the method is wrapped; when disabled, one layer of emoji wrapping is
            // stripped.
            return this.enabled ? wrapForEmoji(transformationMethod) : unwrapTransformationMethod(transformationMethod);
        }

        /**
         * Records the flag without touching the TextView's filters or transformation method.
         */
        void setEnabledState(boolean enabled) {
            this.enabled = enabled;
        }

        void updateTransformationMethod() {
            this.textView.setTransformationMethod(wrapTransformationMethod(this.textView.getTransformationMethod()));
        }
    }

    /**
     * Checks EmojiCompat.isConfigured() on every call, so the same instance starts acting on the
     * TextView once configuration has happened.
     */
    private static class EmojiDisabledHelper extends HelperBase {
        private final EmojiEnabledHelper enabledHelper;

        EmojiDisabledHelper(TextView textView) {
            this.enabledHelper = new EmojiEnabledHelper(textView);
        }

        private boolean shouldSkipEmoji() {
            return !EmojiCompat.isConfigured();
        }

        @Override
        InputFilter[] getFilters(InputFilter[] filters) {
            return shouldSkipEmoji() ? filters : this.enabledHelper.getFilters(filters);
        }

        @Override
        public boolean isEnabled() {
            return this.enabledHelper.isEnabled();
        }

        @Override
        void setAllCaps(boolean allCaps) {
            if (shouldSkipEmoji()) {
                return;
            }
            this.enabledHelper.setAllCaps(allCaps);
        }

        @Override
        void setEnabled(boolean enabled) {
            if (shouldSkipEmoji()) {
                // Without EmojiCompat, the flag is stored but the filters and transformation
                // method stay as they are.
                this.enabledHelper.setEnabledState(enabled);
            }
            else {
                this.enabledHelper.setEnabled(enabled);
            }
        }

        @Override
        TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
            return shouldSkipEmoji() ? transformationMethod : this.enabledHelper.wrapTransformationMethod(transformationMethod);
        }
    }

    /**
     * Both subclasses override all five methods, and EmojiEditTextHelper only ever stores an
     * instance of one of them.
     */
    static class HelperBase {
        HelperBase() {
        }

        InputFilter[] getFilters(InputFilter[] filters) {
            throw null;
        }

        public boolean isEnabled() {
            throw null;
        }

        void setAllCaps(boolean allCaps) {
            throw null;
        }

        void setEnabled(boolean enabled) {
            throw null;
        }

        TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
            throw null;
        }
    }
}
