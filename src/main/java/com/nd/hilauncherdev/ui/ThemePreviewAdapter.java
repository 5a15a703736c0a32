/*
 * Backs a gallery with one full-size ImageView per preview URL of a ThemePreviewInfo; getItem
 * returns the URL string and getItemId the position. getView shows a placeholder at once and
 * starts a thread that decodes the URL's image and posts it to the main looper. Each call builds a
 * new view and starts a new fetch.
 */
package com.nd.hilauncherdev.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nd.hilauncherdev.R;
import com.nd.hilauncherdev.theme.shop.bean.ThemePreviewInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * One image view a preview URL of a theme, each tagged with the theme.
 */
final class ThemePreviewAdapter extends BaseAdapter
{
	private final Context context;
	private final ThemePreviewInfo info;

	ThemePreviewAdapter(Context context, ThemePreviewInfo info)
	{
		this.context = context;
		this.info = info;
	}

	@Override
	public int getCount()
	{
		return info.getPreviewUrls().size();
	}

	@Override
	public Object getItem(int position)
	{
		return info.getPreviewUrls().get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ImageView view = new ImageView(context);
		view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The tag is the whole ThemePreviewInfo, not the URL of this view.
		view.setTag(info);
		view.setImageResource(R.drawable.preview_placeholder);
		final String url = (String) getItem(position);
		// The image is fetched off the main thread and shown on it; the placeholder stays when
		// it can't be had.
		new Thread(() ->
		{
			try (InputStream in = new URL(url).openStream())
			{
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				if (bitmap != null)
				{
					// View changes must run on the main thread. decodeStream returns null for data
					// it cannot decode, and then nothing is posted.
					new Handler(Looper.getMainLooper()).post(() -> view.setImageBitmap(bitmap));
				}
			}
			catch (IOException e)
			{
				Log.w("ThemePreviewAdapter", e);
			}
		}, "ThemePreviewLoader").start();
		return view;
	}
}
