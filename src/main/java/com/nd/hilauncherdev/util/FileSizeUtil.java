package com.nd.hilauncherdev.util;

import java.util.Locale;

public final class FileSizeUtil
{
	/**
	 * Size in megabytes with one decimal, such as "1.5MB".
	 */
	public static String formatSize(long size)
	{
		return String.format(Locale.US, "%.1fMB", size / 1048576.0);
	}
}
