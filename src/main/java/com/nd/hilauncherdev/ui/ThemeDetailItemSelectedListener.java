/*
 * Keeps the detail activity's current preview index and its page indicator in step with the item
 * selected in the preview list.
 */
package com.nd.hilauncherdev.ui;

import android.view.View;
import android.widget.AdapterView;

final class ThemeDetailItemSelectedListener implements AdapterView.OnItemSelectedListener
{
	final ThemeShopV6DetailActivity activity;
	private final ThemePreviewAdapter adapter;

	ThemeDetailItemSelectedListener(ThemeShopV6DetailActivity activity, ThemePreviewAdapter adapter)
	{
		this.activity = activity;
		this.adapter = adapter;
	}

	@Override
	public final void onNothingSelected(AdapterView parent)
	{
	}

	@Override
	public final void onItemSelected(AdapterView adapterView, View view, int position, long id)
	{
		// Positions outside 0 to count minus 1 are ignored. For example, with 5 previews a
		// position of 5 or -1 changes nothing.
		if (position >= adapter.getCount() || position < 0)
			return;
		// Only a changed position updates the indicator, so selecting the same item again does
		// nothing.
		if (activity.currentPreviewIndex != position)
		{
			activity.currentPreviewIndex = position;
			activity.previewIndicator.setCurrentIndex(position);
		}
	}
}
