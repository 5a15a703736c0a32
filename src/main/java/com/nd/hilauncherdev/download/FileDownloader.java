/*
 * Fetches one URL with HttpURLConnection into a file on its own thread and reports through five
 * abstract callbacks keyed by downloadInfo's identification. start() stores the record, asks
 * DownloadQueueManager for a slot under that class's lock, and either queues downloadInfo or runs
 * download() on a new thread. cancel() may come from another thread: it sets the volatile flag
 * that the copy loop checks and disconnects the shared connection so that a blocked read ends.
 * This class never assigns downloadInfo, so a subclass must set it before start() or cancel().
 */
package com.nd.hilauncherdev.download;

import android.content.Context;
import android.util.Log;

import com.nd.hilauncherdev.webconnect.downloadmanage.model.BaseDownloadInfo;
import com.nd.hilauncherdev.webconnect.downloadmanage.model.DownloadDbHelper;
import com.nd.hilauncherdev.webconnect.downloadmanage.model.DownloadQueueManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP downloader of one file into storeDirectory/fileName, on a background thread. Subclasses
 * get the callbacks with the identification of downloadInfo.
 */
public abstract class FileDownloader
{
	protected Context context;
	protected String downloadUrl;
	protected BaseDownloadInfo downloadInfo;

	private final String storeDirectory;
	private final String fileName;

	/**
	 * Volatile because cancel() reads it from another thread to disconnect the transfer in
	 * progress.
	 */
	private volatile HttpURLConnection connection;
	private volatile boolean cancelled;
	private volatile long fileSize;
	private volatile int progress;

	public FileDownloader(Context context, String downloadUrl, String storeDirectory,
			String fileName, String packageName)
	{
		this.context = context;
		this.downloadUrl = downloadUrl;
		this.storeDirectory = storeDirectory;
		this.fileName = fileName;
	}

	/**
	 * Saves the record, then fetches the file when DownloadQueueManager.canStart allows, or puts
	 * the info on the waiting list.
	 */
	public void start()
	{
		// The record is written before queueing, so the download has a stored record whether it
		// runs now or waits.
		if (!DownloadDbHelper.hasRecord(context, downloadInfo))
		{
			DownloadDbHelper.insertRecord(context, downloadInfo);
		}
		// canStart and addActiveTask run under one lock, so a paused task's callback cannot start
		// another one in between.
		synchronized (DownloadQueueManager.class)
		{
			if (!DownloadQueueManager.canStart(downloadInfo))
			{
				DownloadQueueManager.addWaitingTask(downloadInfo);
				return;
			}
			DownloadQueueManager.addActiveTask(downloadInfo);
		}
		// Only a task counted as active gets a thread; a waiting one has already returned above.
		new Thread(this::download, "FileDownloader").start();
	}

	private void download()
	{
		String identification = downloadInfo.getIdentification();
		boolean started = false;
		long downloaded = 0;
		try
		{
			connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				throw new IOException("HTTP " + connection.getResponseCode() + " " + downloadUrl);
			}
			if (cancelled)
			{
				return;
			}
			// A missing length (-1) becomes 0, which keeps percent at 0 and turns off the
			// short-transfer check below.
			fileSize = Math.max(connection.getContentLengthLong(), 0);
			new File(storeDirectory).mkdirs();
			try (InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(new File(storeDirectory, fileName)))
			{
				onDownloadStarted(identification, fileSize, 0);
				started = true;
				byte[] buffer = new byte[8192];
				// The flag is read before each read, so a cancel ends the loop after at most the
				// current buffer.
				for (int count; !cancelled && (count = in.read(buffer)) != -1;)
				{
					out.write(buffer, 0, count);
					downloaded += count;
					// For 1048576 bytes, 8192 read gives 0% and 16384 gives 1%. A callback fires
					// only when the whole percent changes, and since progress starts at 0, 0% goes
					// out only through onDownloadStarted.
					int percent = fileSize > 0 ? (int) (downloaded * 100 / fileSize) : 0;
					if (percent != progress)
					{
						progress = percent;
						onDownloadProgress(identification, fileSize, downloaded, percent);
					}
				}
			}
			// A stream that ends early without an exception lands here: 524288 of 1048576 bytes
			// becomes a failure with status 1.
			if (!cancelled && downloaded < fileSize)
			{
				throw new IOException("transfer cut at " + downloaded + " of " + fileSize);
			}
		}
		catch (IOException e)
		{
			// After cancel(), the disconnect makes the read throw; that error is dropped because
			// cancel() has already reported the pause.
			if (!cancelled)
			{
				Log.w("FileDownloader", e);
				// Status 1 means the output file was open and onDownloadStarted was sent. Status 2
				// means the failure came earlier, as with a non-200 answer.
				onDownloadFailed(identification, started ? 1 : 2, fileSize, downloaded);
			}
			return;
		}
		finally
		{
			// Runs on every exit, including the early return after a cancel, and it runs before
			// onDownloadCompleted.
			if (connection != null)
			{
				connection.disconnect();
			}
		}
		if (!cancelled)
		{
			onDownloadCompleted(identification, downloaded);
		}
	}

	/**
	 * Stops the transfer and reports onDownloadPaused; the stopped transfer reports nothing more.
	 */
	public void cancel()
	{
		cancelled = true;
		if (connection != null)
		{
			connection.disconnect();
		}
		onDownloadPaused(downloadInfo.getIdentification());
	}

	public long getFileSize()
	{
		return fileSize;
	}

	public int getProgress()
	{
		return progress;
	}

	protected abstract void onDownloadPaused(String identification);

	protected abstract void onDownloadFailed(String identification, int status, long totalSize,
			long downloadedSize);

	protected abstract void onDownloadCompleted(String identification, long size);

	protected abstract void onDownloadStarted(String identification, long size, int progress);

	protected abstract void onDownloadProgress(String identification, long totalSize,
			long downloadSize, int progress);
}
