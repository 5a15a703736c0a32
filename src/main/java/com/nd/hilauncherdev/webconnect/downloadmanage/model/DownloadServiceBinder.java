package com.nd.hilauncherdev.webconnect.downloadmanage.model;

import android.os.Binder;

/**
 * The binder that DownloadServerService hands to its clients.
 */
public abstract class DownloadServiceBinder extends Binder
{
}
