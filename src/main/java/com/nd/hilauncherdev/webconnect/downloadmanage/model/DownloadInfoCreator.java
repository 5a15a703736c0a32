/*
 * Parcelable creator for BaseDownloadInfo: createFromParcel hands the parcel to BaseDownloadInfo's
 * Parcel constructor, and newArray makes a typed array.
 */
package com.nd.hilauncherdev.webconnect.downloadmanage.model;

import android.os.Parcel;
import android.os.Parcelable;

final class DownloadInfoCreator implements Parcelable.Creator
{
	@Override
	public BaseDownloadInfo createFromParcel(Parcel source)
	{
		return new BaseDownloadInfo(source);
	}

	@Override
	public BaseDownloadInfo[] newArray(int size)
	{
		return new BaseDownloadInfo[size];
	}
}
