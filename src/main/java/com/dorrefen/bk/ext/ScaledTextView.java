/*
 * Single-line text view that shrinks its font to fit the text into its width, refitting on every
 * measure, text change and size change. Sizes are in pixels throughout, and the height is fixed
 * from the first font metrics.
 */
package com.dorrefen.bk.ext;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.dorrefen.bk.ui.view.basic.BkTextView;

public class ScaledTextView extends BkTextView {
	private final Paint paint = new Paint();
	private float originalTextSize = -1f;
	private float textHeight = -1f;
	
	public ScaledTextView(Context context) {
		this(context, null);
	}
	
	public ScaledTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.END);
	}

	private void fitText() {
		if (getTextSize() != 0 && getText()!=null && paint != null) {
			// The -1 sentinel means the starting size and height are captured only once. Later
			// fits therefore search down from the first size rather than from an already shrunk
			// one.
			if (originalTextSize==-1) {
				originalTextSize = getTextSize();
				textHeight = getPaint().getFontMetrics().bottom-getPaint().getFontMetrics().top;
			}
			
			int widthToFit = getWidth()-getCompoundPaddingLeft()-getCompoundPaddingRight();
	        
	        float hi = originalTextSize;
	        float lo = 9;
	        paint.set(this.getPaint());
	        
	        final float threshold = 0.5f; // How close we have to be

	        // Binary search, for example starting from 40: 24.5 is tested, then 32.25 if it fit or
	        // 16.75 if not, until hi and lo are within 0.5. lo ends as the largest tested size
	        // that fit, or 9 if none did.
	        while((hi - lo) > threshold) {
	            float size = (hi+lo)/2;
	            paint.setTextSize(size);
	            if(paint.measureText(getText().toString()) >= widthToFit) {
	            	hi = size; // too big
	            } else {
	                lo = size; // too small
	            }
	        }
	        // Use lo so that we undershoot rather than overshoot
	        setTextSize(TypedValue.COMPLEX_UNIT_PX, lo);
	        
	        setHeight((int) Math.ceil(textHeight)+getCompoundPaddingBottom()+getCompoundPaddingTop());
			
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		fitText();
	}
	
	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		fitText();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitText();
	}

}
