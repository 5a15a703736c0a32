package com.nd.hilauncherdev.webconnect.downloadmanage.model.handler;

/**
 * Work done on a file of one DownloadFileType after it is downloaded.
 */
public interface FileTypeHandler
{
	void handle();
}
