/*
 * Chains a TransformationMethod with EmojiCompat. The wrapped method, if any, transforms the text
 * first, and its result is processed only when EmojiCompat is configured and loaded; otherwise the
 * text comes back exactly as the wrapped method produced it. Focus changes are forwarded to the
 * wrapped method alone.
 */
package app.emoji;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import androidx.emoji2.text.EmojiCompat;

/**
 * Applies the wrapped method, which may be null, and then EmojiCompat once it is loaded.
 */
public final class EmojiTransformationMethod implements TransformationMethod {
    private final TransformationMethod transformationMethod;

    public EmojiTransformationMethod(TransformationMethod transformationMethod) {
        this.transformationMethod = transformationMethod;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        if (this.transformationMethod != null) {
            source = this.transformationMethod.getTransformation(source, view);
        }
        // A null result from the wrapped method is returned unchanged.
        if (source != null && EmojiCompat.isConfigured()
                && EmojiCompat.get().getLoadState() == EmojiCompat.LOAD_STATE_SUCCEEDED) {
            return EmojiCompat.get().process(source);
        }
        return source;
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
        if (this.transformationMethod != null) {
            this.transformationMethod.onFocusChanged(view, sourceText, focused, direction, previouslyFocusedRect);
        }
    }

    /**
     * Gives callers the wrapped method, which may be null, so they can unwrap it.
     */
    public TransformationMethod getTransformationMethod() {
        return this.transformationMethod;
    }
}
