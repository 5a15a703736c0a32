/*
 * Names the kinds of downloaded file, each with an integer code and an optional handler run after
 * completion. fromCode maps a stored code back and falls back to FILE_NONE for any unknown code;
 * for example, 7 gives FILE_NONE.
 */
package com.nd.hilauncherdev.webconnect.downloadmanage.model;

import com.nd.hilauncherdev.webconnect.downloadmanage.model.handler.FileTypeHandler;
import com.nd.hilauncherdev.webconnect.downloadmanage.model.handler.ThemeFileHandler;

public enum DownloadFileType
{
	/**
	 * The one handler instance is shared by every theme download.
	 */
	FILE_THEME(0,new ThemeFileHandler()),
	FILE_NONE(-1, null);
	
	FileTypeHandler handler = null;
	
	int code = 0;
	
	private DownloadFileType(int code,FileTypeHandler handler)
	{
		this.code = code;
		this.handler = handler;
	}
	
	public static DownloadFileType fromCode(int code)
	{
		for(DownloadFileType fileType : DownloadFileType.values())
		{
			if(code == fileType.code)
			{
				return fileType;
			}
		}
		
		return FILE_NONE;
	}
	
	public FileTypeHandler getHandler()
	{
		return handler;
	}

	public int getCode()
	{
		return code;
	}
}
