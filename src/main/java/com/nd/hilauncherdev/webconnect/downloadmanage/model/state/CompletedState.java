/*
 * State with code 3, which DownloadDbHelper.resumeDownload refuses to resume. start() is
 * overridden to do nothing, so calling it leaves the download as it is.
 */
package com.nd.hilauncherdev.webconnect.downloadmanage.model.state;

import android.content.Context;

import com.nd.hilauncherdev.webconnect.downloadmanage.model.BaseDownloadInfo;

/**
 * A finished download: start() does nothing.
 */
public class CompletedState extends DownloadState
{
	public CompletedState(Context context, BaseDownloadInfo info)
	{
		super(context, info);
	}

	@Override
	public void start()
	{
	}

	@Override
	public int getStateCode()
	{
		return 3;
	}
}
