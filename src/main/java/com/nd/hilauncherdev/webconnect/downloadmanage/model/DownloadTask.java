/*
 * Binds one BaseDownloadInfo to a FileDownloader and turns the downloader's callbacks into queue
 * updates, database writes and state broadcasts. Construction links both ways, so the info and
 * this task each refer to the other. The pause, failure and completion callbacks remove the task
 * from the queue manager, then start the next waiting task if nothing is active. The start and
 * progress callbacks only broadcast, and only while the id is still queued. Broadcast state codes
 * are 0 for start and progress, 3 for completion, 7 for pause, and 1 or 2 for failures.
 */
package com.nd.hilauncherdev.webconnect.downloadmanage.model;

import android.content.Context;
import android.content.Intent;

import com.nd.hilauncherdev.download.FileDownloader;
import com.nd.hilauncherdev.util.FileSizeUtil;
import com.nd.hilauncherdev.webconnect.downloadmanage.model.handler.FileTypeHandler;
import com.nd.hilauncherdev.webconnect.downloadmanage.util.DownloadSizeUtil;

public final class DownloadTask extends FileDownloader
{
	private int idHash;

	public DownloadTask(Context context,
			BaseDownloadInfo downloadInfo)
	{
		this(context, downloadInfo.getDownloadUrl(), downloadInfo.getDirectory(),
				downloadInfo.getFileName(), downloadInfo.getPackageName());
		downloadInfo.downloadTask = this;
		// Setting the inherited downloadInfo field lets the callbacks update and report this info.
		this.downloadInfo = downloadInfo;
	}

	private DownloadTask(Context context, String downloadUrl,
			String storeDirectory, String fileName,String packageName)
	{
		super(context, downloadUrl, storeDirectory, fileName, packageName);
		// hashCode needs a non-null URL, so building a task with a null URL throws.
		idHash = Math.abs(downloadUrl.hashCode());
	}

	private void sendStateBroadcast(String identification, long downloadSize,
			long totalSize, int progress, int state)
	{
		Intent intent = new Intent(
				"com.nd.android.pandahome2_APK_DOWNLOAD_STATE");
		intent.putExtra("identification", identification);
		intent.putExtra("download_url", downloadUrl);
		intent.putExtra("progress", progress);
		intent.putExtra("state", state);
		// A downloaded size of -1 is left out, and so is a total of 0 or less. For example, a
		// pause sends 0 and 0, so it carries a downloaded size of 0 but no total.
		if (downloadSize != -1)
			intent.putExtra("download_size", DownloadSizeUtil.formatSize(context, downloadSize));
		if (totalSize > 0)
			intent.putExtra("total_size", FileSizeUtil.formatSize(totalSize));

		context.sendBroadcast(intent);
	}

	private void startNextTask()
	{
		// The next waiting task starts only when the active list is empty, and it is taken from
		// the head of the waiting list.
		if (DownloadQueueManager.hasNoActiveTasks())
		{
			BaseDownloadInfo t = DownloadQueueManager.pollWaitingTask();
			if (t != null)
			{
				t.startDownload(context);
			}
		}
	}

	/*
	 * 下载暂停回调
	 */
	@Override
	protected final void onDownloadPaused(String identification)
	{
		// Removal comes first so that this task no longer counts as active when startNextTask
		// checks.
		DownloadQueueManager.removeTask(identification);

		if (downloadInfo != null)
		{
			sendStateBroadcast(downloadInfo.getIdentification(), 0, 0, 0, 7);
		}
		startNextTask();

	}

	/*
	 * 下载失败回调
	 */
	@Override
	protected final void onDownloadFailed(String identification, int status, long totalSize,
			long downloadedSize)
	{
		// A lookup miss with status 2 only reports and moves on. Otherwise status 1 saves this
		// task's record and reports sizes, and status 2 reports without sizes.
		BaseDownloadInfo info = DownloadQueueManager.findTask(identification);
		if (info == null && status == 2)
		{
			sendStateBroadcast(identification, -1, -1, 0, 2);
			startNextTask();
		}
		else
		{
			if (status == 1)
			{
				DownloadDbHelper.updateRecord(context,
						downloadInfo);
				sendStateBroadcast(identification, downloadedSize, totalSize,
						downloadInfo.progress, 1);
			}
			else if (status == 2)
			{
				sendStateBroadcast(identification, -1, -1, 0, 2);
			}
			// Every status ends by dropping the task and starting the next one.
			DownloadQueueManager.removeTask(identification);
			startNextTask();
		}
	}

	/*
	 * 下载完成回调
	 */
	@Override
	protected final void onDownloadCompleted(String identification, long size)
	{
		if (downloadInfo != null)
		{
			// Setting progress to 100 and matching size texts makes updateState select the
			// completed state.
			downloadInfo.progress = 100;
			downloadInfo.downloadedSizeText = downloadInfo.totalSizeText;
			downloadInfo.updateState();
			// An existing record is updated; otherwise a new one is inserted.
			if (DownloadDbHelper.hasRecord(
					context, downloadInfo))
			{
				DownloadDbHelper.updateRecord(context,
						downloadInfo);
			}
			else
			{
				DownloadDbHelper.insertRecord(context,
						downloadInfo);
			}
			DownloadQueueManager.removeTask(identification);
			startNextTask();

			// The completion broadcast sends the file size as the downloaded size, with no total.
			sendStateBroadcast(identification, size, 0, 100, 3);
			// Only file types with a handler get post-processing. FILE_NONE and a null type have
			// none.
			FileTypeHandler handler = downloadInfo.getFileType() == null ? null
					: downloadInfo.getFileType().getHandler();
			if (handler != null)
			{
				handler.handle();
			}
		}
	}

	/*
	 * 下载开始回调
	 */
	@Override
	protected final void onDownloadStarted(String identification, long size, int progress)
	{
		// A task no longer queued gets no broadcast, for example after it has been removed.
		BaseDownloadInfo info = DownloadQueueManager.findTask(identification);
		if (info != null)
		{
			sendStateBroadcast(identification, size, 0, progress, 0);
		}
	}

	/*
	 * 下载进度回调
	 */
	@Override
	protected final void onDownloadProgress(String identification, long totalSize, long downloadSize,
			int progress)
	{
		BaseDownloadInfo t = DownloadQueueManager.findTask(identification);

		if (t != null)
		{
			sendStateBroadcast(identification, downloadSize, totalSize,
					progress, 0);
		}
	}

	/*
	 * 取消下载
	 */
	@Override
	public final void cancel()
	{
		// Dropping the id first means later start and progress callbacks, which check the queue,
		// broadcast nothing for this task.
		DownloadQueueManager.removeTask(downloadInfo.getIdentification());
		super.cancel();
	}
}
