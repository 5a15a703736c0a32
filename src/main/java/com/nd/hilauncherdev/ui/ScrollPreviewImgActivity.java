/*
 * Builds a ThemePreviewInfo from the intent's URL list and shows it in a gallery through
 * ThemePreviewAdapter, selecting the given start position, or 0 when the extra is absent.
 */
package com.nd.hilauncherdev.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Gallery;

import com.nd.hilauncherdev.R;
import com.nd.hilauncherdev.theme.shop.bean.ThemePreviewInfo;

/**
 * Full-screen preview: the images of the "imageUrlList" extra, starting at "curImagePostion".
 */
public class ScrollPreviewImgActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scroll_preview_img);
		ThemePreviewInfo info = new ThemePreviewInfo();
		info.getPreviewUrls().addAll(getIntent().getStringArrayListExtra("imageUrlList"));
		Gallery gallery = (Gallery) findViewById(R.id.preview_gallery);
		gallery.setAdapter(new ThemePreviewAdapter(this, info));
		// Selection comes after setAdapter, since before that the gallery has no items.
		gallery.setSelection(getIntent().getIntExtra("curImagePostion", 0));
	}
}
