package com.nd.hilauncherdev.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the number of the current preview, counting from 1.
 */
public class PreviewIndicator extends TextView
{
	public PreviewIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setCurrentIndex(int index)
	{
		setText(String.valueOf(index + 1));
	}
}
