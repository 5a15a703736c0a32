/*
 * Shows the previews of a serialized ThemePreviewInfo in a gallery through ThemePreviewAdapter,
 * with an indicator of the current preview and listeners for clicks and selection.
 */
package com.nd.hilauncherdev.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Gallery;

import com.nd.hilauncherdev.R;
import com.nd.hilauncherdev.theme.shop.bean.ThemePreviewInfo;

/**
 * Theme detail screen: the previews of the ThemePreviewInfo of the "themePreviewInfo" extra, in
 * a gallery.
 */
public class ThemeShopV6DetailActivity extends Activity
{
	/**
	 * Package-private so the gallery listeners and ThemeScreensTest can reach it. The test expects
	 * that selecting item 2 sets it to 2 and the indicator to "3".
	 */
	int currentPreviewIndex;

	PreviewIndicator previewIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme_shop_v6_detail);
		ThemePreviewInfo info = (ThemePreviewInfo) getIntent().getSerializableExtra("themePreviewInfo");
		ThemePreviewAdapter adapter = new ThemePreviewAdapter(this, info);
		previewIndicator = (PreviewIndicator) findViewById(R.id.preview_indicator);
		// The index starts at 0, so the indicator first shows "1".
		previewIndicator.setCurrentIndex(currentPreviewIndex);
		Gallery gallery = (Gallery) findViewById(R.id.preview_gallery);
		gallery.setAdapter(adapter);
		gallery.setOnItemClickListener(new ThemeDetailItemClickListener(this));
		gallery.setOnItemSelectedListener(new ThemeDetailItemSelectedListener(this, adapter));
	}
}
