/*
 * TextView whose three constructors all store the context and apply the typeface from
 * Utils.getfontStyle, so instances inflated from XML or created in code show the same font.
 */
package com.WellaLin.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {

	Context mcontext;

	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		 super(context, attrs, defStyle);
		 mcontext=context;
		 init();
	}
	
	public MyTextView(Context context, AttributeSet attrs) {
		 super(context, attrs);
		 mcontext=context;
		 init();
	}
	
	public MyTextView(Context context) {
		super(context);
		 mcontext=context;
		 init();
	}
	
	/**
	 * Runs after super so the typeface replaces whatever the style attributes set.
	 */
	private void init() {
		 Typeface font = Utils.getfontStyle(mcontext);
		 setTypeface(font);
	}
}
