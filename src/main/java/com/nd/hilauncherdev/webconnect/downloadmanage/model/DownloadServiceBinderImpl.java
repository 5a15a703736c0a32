/*
 * Concrete DownloadServiceBinder holding the DownloadServerService passed to its constructor.
 */
package com.nd.hilauncherdev.webconnect.downloadmanage.model;

final class DownloadServiceBinderImpl extends DownloadServiceBinder
{
	private final DownloadServerService service;

	DownloadServiceBinderImpl(DownloadServerService service)
	{
		this.service = service;
	}
}
