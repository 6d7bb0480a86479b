/*
 * Makes a run of text clickable, drawn in a fixed colour with optional underline. A click passes
 * the span's tag to the callback, so one handler can serve several links and branch on the tag.
 */
package com.game.sdk.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable link in the agreement line; a click hands its tag to the callback.
 */
public class PrivacySpan extends ClickableSpan {
    private final String tag;
    private final int color;
    private final boolean underline;
    private final ClickedCallback callback;

    public interface ClickedCallback {
        void handler(String tag);
    }

    public PrivacySpan(String tag, int color, boolean underline, ClickedCallback callback) {
        this.tag = tag;
        this.color = color;
        this.underline = underline;
        this.callback = callback;
    }

    @Override
    public void onClick(View widget) {
        // With a null callback the link is still drawn but does nothing.
        if (callback != null) {
            callback.handler(tag);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Sets colour and underline directly instead of calling super, so the theme's link colour
        // is not used.
        ds.setColor(color);
        ds.setUnderlineText(underline);
    }
}
