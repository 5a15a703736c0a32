package com.nd.hilauncherdev.webconnect.downloadmanage.util;

import android.content.Context;

import com.nd.hilauncherdev.util.FileSizeUtil;

public final class DownloadSizeUtil
{
	public static String formatSize(Context context, long size)
	{
		return FileSizeUtil.formatSize(size);
	}

	/**
	 * Size of the part already downloaded: progress percent of size.
	 */
	public static String formatDownloadedSize(Context context, long size, int progress)
	{
		return FileSizeUtil.formatSize(size * progress / 100);
	}
}
