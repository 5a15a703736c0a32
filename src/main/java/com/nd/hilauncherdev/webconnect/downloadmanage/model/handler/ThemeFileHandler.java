package com.nd.hilauncherdev.webconnect.downloadmanage.model.handler;

/**
 * Handler of FILE_THEME downloads. DownloadTask hands it neither the file nor a Context, so
 * there is nothing it can install: it does nothing.
 */
public class ThemeFileHandler implements FileTypeHandler
{
	@Override
	public void handle()
	{
	}
}
