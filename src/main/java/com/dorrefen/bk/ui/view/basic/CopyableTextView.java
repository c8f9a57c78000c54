package com.dorrefen.bk.ui.view.basic;

import com.dorrefen.bk.ext.ResourceManager;
import android.content.Context;
import android.os.Handler;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import app.support.GameSession;
import com.dorrefen.bk.R;
import com.dorrefen.bk.util.AppUtils;

import java.util.regex.Pattern;

/**
 * TextView extension that allows to copy the content to clipboard.
 */
public class CopyableTextView extends TextView {
	/**
	 * Schedules the long-press action.
	 */
	private final Handler handler = new Handler();
	/**
	 * Set once the long-press runnable has copied the text, so ACTION_UP does not copy again.
	 */
	boolean longPressed;
	/**
	 * Store content with its original color-changes.
	 */
	protected CharSequence originalText;
	/**
	 * Remember the time of press, to calculate a click instead of a long-press.
	 */
	private long pressTime;
	/**
	 * On long press the text is copied to the clipboard.
	 */
	private final Runnable longPressRunnable = new Runnable() {
		@Override
		public void run() {
			longPressed = true;
			copyText();
		}
	};

	/**
	 * Construct a new Copytext-TextView.
	 */
	public CopyableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CopyableTextView(Context context) {
		this(context, null);
		// Set Default TextStyle
		this.setTextAppearance(context, R.style.text_paragraph);
	}

	/**
	 * The original text with shadow link prefixes turned back into link prefixes. This text is copied to the clipboard.
	 */
	protected CharSequence getOriginalText() {
		CharSequence text = this.originalText;
		if (!TextUtils.isEmpty(text)) {
			String prefixShadow = getLinkShadowPrefix();
			String prefixURL = getLinkPrefix();
			// Turns shadow prefixes back into link prefixes so the clipboard gets the real links;
			// needs both prefixes non-empty.
			if (!TextUtils.isEmpty(prefixShadow) && !TextUtils.isEmpty(prefixURL) && this.originalText.toString().contains(prefixShadow)) {
				text = replaceLink(text, getLinkShadowPrefix(), getLinkPrefix());
			} else {
				text = this.originalText;
			}
		}
		return text;
	}

	/**
	 * Sets the content to be shown in this TextView.
	 *
	 * @param content content the any kind of content.
	 * @return text the content styled and spanned for this TextView with highlighted links.
	 */
	@SuppressWarnings("unused")
	public CharSequence setContent(CharSequence content) {
		String alternativeLink = getAlternativeLink();

		// Rewrites the alternative link form to the normal link prefix before storing, so copies
		// and displayed links use one prefix.
		if (!"".equals(alternativeLink)) {
			content = content.toString().replace(alternativeLink, getLinkPrefix());
		}
		// Stored before the shadow replacement, so copying gives the unshadowed text.
		this.originalText = content;
		// With a shadow prefix, link prefixes are swapped for it so those links get the shadow
		// patterns and colour.
		CharSequence text = "".equals(getLinkShadowPrefix()) ? content : replaceLink(content, getLinkPrefix(), getLinkShadowPrefix());
		setHtmlContent(text);

		return getText();
	}

	/**
	 * Sets the content to be shown in this TextView, formats it and adds links.
	 *
	 * @param htmlText a string with markup.
	 */
	protected void setHtmlContent(CharSequence htmlText) {
		GameSession baseContext = GameSession.from(getContext());
		Spannable spanString = htmlText instanceof Spannable ? (Spannable) htmlText : new SpannableString(htmlText);

		// Without a GameSession the text is not set at all, and the view keeps its old content.
		if (baseContext != null) {
			setText(formatHtml(baseContext, spanString), BufferType.SPANNABLE);
			// Shadow prefix set: only shadow patterns are linkified with that scheme; otherwise
			// the normal patterns and link prefix.
			if (!"".equals(getLinkShadowPrefix())) {
				addLinks(ResourceManager.getInstance().getShadowedLinkPatterns(), getLinkShadowPrefix());
			} else {
				addLinks(ResourceManager.getInstance().getLinkPatterns(), getLinkPrefix());
			}
		}
	}

	/**
	 * Processes the markup and transforms it into a Spanned string.
	 *
	 * @param baseContext the application context.
	 * @param htmlText    a string containing markup.
	 * @return the spanned string that can be displayed by a {@link android.widget.TextView}.
	 */
	protected Spannable formatHtml(GameSession baseContext, CharSequence htmlText) {
		// Cast assumes the formatter returns a Spannable; Linkify and onTouchEvent need spans.
		Spannable formatted = (Spannable) baseContext.getTextFormatter().format(htmlText);

		return formatted;
	}

	/**
	 * @return pattern that is replaced with the link prefix.
	 */
	protected String getAlternativeLink() {
		return getResources().getString(R.string.alternative_link);
	}

	/**
	 * @return the prefix that marks links shown with a different color.
	 */
	protected String getLinkShadowPrefix() {
		return getResources().getString(R.string.link_shadow_prefix);
	}

	/**
	 * @return the link prefix.
	 */
	protected String getLinkPrefix() {
		return getResources().getString(R.string.link_prefix);
	}

	/**
	 * Sets the associated text directly, in contrast to the version that styles and adds markup.
	 *
	 * @param text         the associated text.
	 * @param colorizeText a already styled text.
	 */
	public void setTextWithOriginal(CharSequence text, CharSequence colorizeText) {
		// The copied text can differ from the shown one, as no link-prefix handling is done here.
		this.originalText = colorizeText;
		this.setText(text);
	}

	/**
	 * Replace one link-token with another.
	 *
	 * @param sInput the text to process.
	 * @param from   the token to replace.
	 * @param to     the replacement token.
	 * @return the text with substituted link-token.
	 */
	protected CharSequence replaceLink(CharSequence sInput, String from, String to) {
		return sInput.toString().replace(from, to);
	}

	/**
	 * call all link regExps to get a automatically link-color.
	 */
	protected void addLinks(Pattern[] pattern, String scheme) {
		// add Android Standard links
		Linkify.addLinks(this, Linkify.WEB_URLS);
		// add links for each given pattern
		for (Pattern p : pattern) {
			Linkify.addLinks(this, p, scheme);
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		CharSequence text = getText();

		if (text instanceof Spanned) {
			Spanned sSpannedText = (Spanned) text;

			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					this.pressTime = System.currentTimeMillis();
					// A hold of 300 ms or more counts as a long press and copies the text; the
					// down event is consumed so the up event arrives.
					handler.postDelayed(longPressRunnable, 300L);
					longPressed = false;
					return true;

				case MotionEvent.ACTION_UP:
					this.handler.removeCallbacks(longPressRunnable);
					// Short tap: converts the touch point to a text offset, with padding removed
					// and scroll added, to find a clicked link.
					if (System.currentTimeMillis() - this.pressTime < 300) { // distinguish between short and long press
						int x = (int) event.getX();
						int y = (int) event.getY();
						x -= this.getTotalPaddingLeft();
						y -= this.getTotalPaddingTop();
						x += this.getScrollX();
						y += this.getScrollY();
						Layout layout = this.getLayout();
						int line = layout.getLineForVertical(y);
						int off = layout.getOffsetForHorizontal(line, x);
						ClickableSpan[] link = sSpannedText.getSpans(off, off, ClickableSpan.class);
						if (link.length > 0) {
							// Where spans overlap, the last one returned gets the click.
							link[link.length - 1].onClick(this);
							return true;
						}
					} else if (!longPressed) {
						copyText();
						return true;
					}
					//fall through
				default:
					// Also reached by a short tap with no link, which then returns false; cancel
					// and other actions also clear the pending long press.
					this.handler.removeCallbacks(longPressRunnable);
			}
		}
		return false;
	}

	/**
	 * Copy plain text to clipboard..
	 */
	final void copyText() {
		CharSequence text = getOriginalText();

		AppUtils.copyToClipboard(getContext(), text);
	}
}
