package com.nd.hilauncherdev.webconnect.downloadmanage.model.state;

import android.content.Context;

import com.nd.hilauncherdev.webconnect.downloadmanage.model.BaseDownloadInfo;

import java.io.Serializable;

/**
 * State of a BaseDownloadInfo. By default start() starts the download and moves the info to
 * waiting, and pause() does nothing. Only the code survives serialization.
 */
public abstract class DownloadState implements Serializable
{
	protected transient Context context;
	protected transient BaseDownloadInfo info;

	protected DownloadState(Context context, BaseDownloadInfo info)
	{
		this.context = context;
		this.info = info;
	}

	public void start()
	{
		info.setCurrentState(info.getWaitingState());
		info.startDownload(context);
	}

	public void pause()
	{
	}

	public abstract int getStateCode();
}
