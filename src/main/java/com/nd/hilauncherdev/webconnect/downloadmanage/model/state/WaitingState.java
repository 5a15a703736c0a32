package com.nd.hilauncherdev.webconnect.downloadmanage.model.state;

import android.content.Context;

import com.nd.hilauncherdev.webconnect.downloadmanage.model.BaseDownloadInfo;
import com.nd.hilauncherdev.webconnect.downloadmanage.model.DownloadQueueManager;

/**
 * A queued or running download: start() starts it only when it is not queued, pause() stops it
 * and moves the info to idle.
 */
public class WaitingState extends DownloadState
{
	public WaitingState(Context context, BaseDownloadInfo info)
	{
		super(context, info);
	}

	@Override
	public void start()
	{
		if (!DownloadQueueManager.isQueued(info.getIdentification()))
		{
			info.startDownload(context);
		}
	}

	@Override
	public void pause()
	{
		info.setCurrentState(info.getIdleState());
		if (info.downloadTask != null)
		{
			info.downloadTask.cancel();
		}
	}

	@Override
	public int getStateCode()
	{
		return 1;
	}
}
