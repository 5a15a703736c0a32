/*
 * State with code 5; it keeps DownloadState's start(), which moves to waiting and starts the
 * download.
 */
package com.nd.hilauncherdev.webconnect.downloadmanage.model.state;

import android.content.Context;

import com.nd.hilauncherdev.webconnect.downloadmanage.model.BaseDownloadInfo;

public class PausedState extends DownloadState
{
	public PausedState(Context context, BaseDownloadInfo info)
	{
		super(context, info);
	}

	@Override
	public int getStateCode()
	{
		return 5;
	}
}
