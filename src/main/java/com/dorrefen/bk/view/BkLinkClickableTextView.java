/*
 * Text view that rewrites link prefixes in incoming text, turns it into a Spannable and adds
 * clickable links with Linkify. setLinkifiedText swaps the alternative link for the link prefix
 * and, when a shadow prefix is configured, the link prefix for the shadow prefix, then hands off
 * to setHtmlContent. That method passes the text through the overridable toSpannableBuilder,
 * toSpannable and finalizeSpannable hooks, sets it, and runs the built-in URL patterns plus the
 * resource-supplied patterns for the chosen prefix. Measuring falls back to a lazily created
 * MeasureDelegate when the parent throws IndexOutOfBoundsException.
 */
package com.dorrefen.bk.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import app.section.MeasureDelegate;
import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Linkable TextView implementation capable of converting custom formatted link IDs
 * or standard hyper text references into clickable interactive links.
 */
public class BkLinkClickableTextView extends BkTextView implements MeasureDelegate.OnMeasuredListener {

    /**
     * Anchored with ^ under MULTILINE, so it matches only http, https, ftp or ftps addresses at
     * the start of a line; the scheme is part of the match, so no default prefix is passed.
     */
    private final Pattern urlPattern = Pattern.compile("^((ht|f)tp(s?)://)(([\\w\\-]+\\.){1,}?([\\w\\-.~]+/?)*[\\p{Alnum}.,%_=?&#\\-+()\\[\\]*$~@!:/{};']*)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    private final Pattern wwwPattern = Pattern.compile("^(www\\.)(([\\w\\-]+\\.){1,}?([\\w\\-.~]+/?)*[\\p{Alnum}.,%_=?&#\\-+()\\[\\]*$~@!:/{};']*)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    private MeasureDelegate linkifyFallback;

    public BkLinkClickableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BkLinkClickableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (IndexOutOfBoundsException e) {
            // Created on the first failure and reused afterwards.
            if (this.linkifyFallback == null) {
                this.linkifyFallback = new MeasureDelegate();
            }
            this.linkifyFallback.measure(this, widthMeasureSpec, heightMeasureSpec);
        }
    }

    protected void setHtmlContent(@NonNull CharSequence html) {
        // Empty or null input leaves the current text unchanged, so setLinkifiedText then returns
        // the old text.
        if (TextUtils.isEmpty(html)) {
            return;
        }

        Spannable spannable = toSpannable(toSpannableBuilder(html));

        // Drop an active selection before replacing the text.
        if (hasSelection()) {
            clearFocus();
        }
        setText(finalizeSpannable(spannable), BufferType.SPANNABLE);

        // The prefix must match the pattern set: the plain patterns go with the link prefix when
        // no shadow prefix is set, otherwise the shadowed patterns go with the shadow prefix.
        if (TextUtils.isEmpty(getLinkShadowPrefix())) {
            addLinkifyPatterns(ResourceManager.getInstance().getLinkPatterns(), getLinkPrefix());
        } else {
            addLinkifyPatterns(ResourceManager.getInstance().getShadowedLinkPatterns(), getLinkShadowPrefix());
        }
    }

    protected Spannable toSpannable(CharSequence html) {
        if (html == null) {
            html = "";
        }

        return SpannableString.valueOf(html);
    }

    protected void addLinkifyPatterns(final List<Pattern> patterns, final String defaultPrefix) {
        Linkify.addLinks(this, urlPattern, null);
        Linkify.addLinks(this, wwwPattern, "https://");
        Linkify.addLinks(this, Linkify.WEB_URLS);

        // Custom patterns run after the built-in ones, with defaultPrefix as the scheme Linkify
        // prepends to a match that does not already start with it.
        for (Pattern pattern : patterns) {
            Linkify.addLinks(this, pattern, defaultPrefix);
        }
    }

    public CharSequence setLinkifiedText(CharSequence inputText) {
        String replacementText = null;
        if (inputText == null) {
            inputText = "";
        }

        replacementText = getAlternativeLink();
        if (!TextUtils.isEmpty(replacementText)) {
            // Order matters: with alternative A, prefix P and shadow S, text "A/x" becomes "P/x"
            // here and then "S/x" below, so the alternative form ends up shadowed too.
            inputText = inputText.toString().replace(replacementText, getLinkPrefix());
        }

        if (!TextUtils.isEmpty(getLinkShadowPrefix())) {
            inputText = replaceLinkPrefix(inputText, getLinkPrefix(), getLinkShadowPrefix());
        }

        setHtmlContent(inputText);
        return getText();
    }

    protected String getAlternativeLink() {
        return getResources().getString(StringIds.ALTERNATIVE_LINK);
    }

    protected String getLinkPrefix() {
        return getResources().getString(StringIds.LINK_PREFIX);
    }

    protected String getLinkShadowPrefix() {
        return getResources().getString(StringIds.LINK_SHADOW_PREFIX);
    }

    public void setContentWithoutParsing(CharSequence inputText) {
        // Plain setText: no prefix rewriting and no Linkify pass.
        setText(inputText);
    }

    protected Spanned finalizeSpannable(Spannable linkTexts) {
        return linkTexts;
    }

    protected SpannableStringBuilder toSpannableBuilder(CharSequence inputText) {
        return new SpannableStringBuilder(inputText);
    }

    protected CharSequence replaceLinkPrefix(CharSequence inputText, String prefix, String replacement) {
        return inputText.toString().replace(prefix, replacement);
    }

    @Override
    public void onMeasured(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs BkTextView's measure directly, skipping the exception handling in this class's
        // onMeasure.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
