package com.obvomex.ObvoMex.utils;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;

/**
 * Swaps spans of a text for others, e.g. the links Linkify made for links the app handles.
 */
public class RichTextUtils {

    /**
     * Makes the span that takes the place of another.
     */
    public interface SpanConverter<A, B> {
        B convert(A span, CustomClickableSpan.OnClickListener listener);
    }

    /**
     * A URLSpan becomes a CustomClickableSpan of the same address.
     */
    public static class URLSpanConverter implements SpanConverter<URLSpan, CustomClickableSpan> {
        @Override
        public CustomClickableSpan convert(URLSpan span, CustomClickableSpan.OnClickListener listener) {
            return new CustomClickableSpan(span.getURL(), listener);
        }
    }

    /**
     * The text with every span of type spanClass replaced by the converter's span, over the same
     * characters.
     */
    public static <A, B> CharSequence replaceAll(CharSequence original, Class<A> spanClass,
                                                 SpanConverter<A, B> converter, CustomClickableSpan.OnClickListener listener) {
        SpannableStringBuilder result = new SpannableStringBuilder(original);
        A[] spans = result.getSpans(0, result.length(), spanClass);
        for (A span : spans) {
            int start = result.getSpanStart(span);
            int end = result.getSpanEnd(span);
            int flags = original instanceof Spanned ? ((Spanned) original).getSpanFlags(span) : Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
            result.removeSpan(span);
            result.setSpan(converter.convert(span, listener), start, end, flags);
        }
        return result;
    }
}
