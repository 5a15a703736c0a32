/*
 * State with code 0; it keeps DownloadState's start(), which moves to waiting and starts the
 * download.
 */
package com.nd.hilauncherdev.webconnect.downloadmanage.model.state;

import android.content.Context;

import com.nd.hilauncherdev.webconnect.downloadmanage.model.BaseDownloadInfo;

public class IdleState extends DownloadState
{
	public IdleState(Context context, BaseDownloadInfo info)
	{
		super(context, info);
	}

	@Override
	public int getStateCode()
	{
		return 0;
	}
}
