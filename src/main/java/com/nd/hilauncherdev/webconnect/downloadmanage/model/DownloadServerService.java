/*
 * An Android service that, on creation, builds one id-keyed map of known downloads and exposes the
 * service through a binder. The map takes active tasks first, then waiting ones, then records
 * loaded from the database. Each later source adds only ids not already present, so in-memory
 * objects take precedence over stored records. onDestroy empties and drops the map and clears the
 * running flag.
 */
package com.nd.hilauncherdev.webconnect.downloadmanage.model;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 主要用于管理下载任务
 */
public class DownloadServerService extends Service
{

	private ExecutorService executor;

	private final String tag = "DownloadServerService";

	boolean running = false;

	public Map downloads = null;

	Context appContext;

	private Set seenKeys = new HashSet();

	@Override
	public void onCreate()
	{
		super.onCreate();

		appContext = getApplicationContext();

		// The map is built only when it is not already set.
		if (downloads == null)
		{
			Map map = new ConcurrentHashMap();
			for (Object task : DownloadQueueManager.getActiveTasks())
			{
				BaseDownloadInfo info = (BaseDownloadInfo) task;
				map.put(info.getIdentification(), info);
			}
			for (Object task : DownloadQueueManager.getWaitingTasks())
			{
				BaseDownloadInfo info = (BaseDownloadInfo) task;
				if (!map.containsKey(info.getIdentification()))
					map.put(info.getIdentification(), info);
			}

			ArrayList downloadingTasks = DownloadDbHelper.loadAll(appContext);
			for (Object task : downloadingTasks)
			{
				BaseDownloadInfo info = (BaseDownloadInfo) task;
				if (!map.containsKey(info.getIdentification()))
					map.put(info.getIdentification(), info);
			}
			downloads = map;
		}

		// A single-thread pool, so work submitted to it runs one job at a time.
		executor = Executors.newFixedThreadPool(1);
		running = true;

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		downloads.clear();
		downloads = null;
		running = false;
	}

	/**
	 * Created when the field is initialised and holds a reference to this service.
	 */
	private DownloadServiceBinder binder = new DownloadServiceBinderImpl(this);

	@Override
	public IBinder onBind(Intent intent)
	{
		return this.binder;
	}

}
