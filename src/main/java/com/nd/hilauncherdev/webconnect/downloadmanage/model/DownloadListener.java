package com.nd.hilauncherdev.webconnect.downloadmanage.model;

/**
 * 下载任务监听器 </br>
 */
public interface DownloadListener
{
}
