/*
 * Opens the full-screen image viewer when a preview item is tapped. If the tapped view's tag is a
 * ThemePreviewInfo, its preview URL list and the tapped position are passed as extras to
 * ScrollPreviewImgActivity, which the detail activity then starts.
 */
package com.nd.hilauncherdev.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.nd.hilauncherdev.theme.shop.bean.ThemePreviewInfo;

import java.util.ArrayList;

final class ThemeDetailItemClickListener implements AdapterView.OnItemClickListener
{
	final ThemeShopV6DetailActivity activity;

	ThemeDetailItemClickListener(ThemeShopV6DetailActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id)
	{
		// A view whose tag is not a ThemePreviewInfo, including one with a null tag, is ignored,
		// and no activity starts.
		Object obj = view.getTag();
		if (obj instanceof ThemePreviewInfo)
		{
			ArrayList urlList = ((ThemePreviewInfo) obj).getPreviewUrls();
			Intent intent = new Intent(activity, ScrollPreviewImgActivity.class);
			intent.putStringArrayListExtra("imageUrlList", urlList);
			intent.putExtra("curImagePostion", position);
			activity.startActivity(intent);
		}
	}
}
