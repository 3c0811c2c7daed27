package com.lanbelor.android.utils;

import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.widget.TextView;

public class SpanUtils
{
    /**
     * Removes spans that are irrelevant which applies a colored background for example
     *
     * @param textView    The target text view containing the current text
     * @param searchStart The position in the view's string to start getting the spans from
     * @param searchEnd   The position in the view's string to stop getting the spans to
     */
    public static void removeBackgroundColorSpans(TextView textView, int searchStart, int searchEnd)
    {
        // The view must hold spannable text (a SpannableString, or an EditText's Editable), or this
        // cast throws ClassCastException.
        final Spannable viewText = (Spannable) textView.getText();
        // Spans that merely overlap the range are returned and removed in full.
        final BackgroundColorSpan[] spans = viewText.getSpans(searchStart, searchEnd, BackgroundColorSpan.class);

        for (BackgroundColorSpan span : spans)
            viewText.removeSpan(span);
    }
}
