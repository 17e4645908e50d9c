/*
 * Converts newly typed text with EmojiCompat, and returns null to keep the input as typed whenever
 * the library is unconfigured, still loading or failed. During loading, a single InitCallback is
 * registered. When loading finishes, that callback reprocesses the whole text of the TextView,
 * which covers characters that passed through unconverted. The filter holds the TextView only so
 * that the callback can reach it.
 */
package app.emoji;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

/**
 * Passes typed text through EmojiCompat once it is loaded. While it is still loading, the text
 * passes unchanged and the TextView's text is processed when the load has finished.
 */
public final class EmojiInputFilter implements InputFilter {
    private final TextView textView;
    private EmojiCompat.InitCallback initCallback;

    public EmojiInputFilter(TextView textView) {
        this.textView = textView;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Returning null tells the framework to accept the source unchanged.
        if (!EmojiCompat.isConfigured()) {
            return null;
        }
        EmojiCompat emojiCompat = EmojiCompat.get();
        switch (emojiCompat.getLoadState()) {
            case EmojiCompat.LOAD_STATE_SUCCEEDED:
                // Only the inserted range from start to end is processed.
                CharSequence text = source.subSequence(start, end);
                return emojiCompat.process(text, 0, text.length());
            case EmojiCompat.LOAD_STATE_DEFAULT:
            case EmojiCompat.LOAD_STATE_LOADING:
                // Waits for the load only once, however often text is typed meanwhile.
                if (this.initCallback == null) {
                    this.initCallback = new EmojiCompat.InitCallback() {
                        @Override
                        public void onInitialized() {
                            CharSequence current = textView.getText();
                            CharSequence processed = EmojiCompat.get().process(current);
                            // Compared by reference: setText runs only when process returned a
                            // different object.
                            if (processed != current) {
                                textView.setText(processed);
                            }
                        }
                    };
                    emojiCompat.registerInitCallback(this.initCallback);
                }
                return null;
            // Any other state, including a failed load, leaves the input as typed.
            default:
                return null;
        }
    }
}
