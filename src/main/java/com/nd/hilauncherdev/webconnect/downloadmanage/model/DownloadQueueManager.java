/*
 * Keeps two process-wide lists of downloads, active and waiting, guarded by one class lock, and
 * decides when a task may run. Lookups check the active list first and then the waiting list,
 * matching the identification exactly. Removal and contains checks use BaseDownloadInfo.equals,
 * which ignores case. canStart applies priority: a normal task starts only when nothing is active,
 * while a higher-priority one pauses an active task and pushes it to the front of the waiting
 * list.
 */
package com.nd.hilauncherdev.webconnect.downloadmanage.model;

import android.content.Context;
import android.util.Log;

import java.util.Iterator;
import java.util.Vector;

public final class DownloadQueueManager
{
	private static final Vector activeTasks = new Vector();

	private static final Vector waitingTasks = new Vector();

	public static synchronized void removeTask(String identification)
	{
		// Removes the id from both lists using throwaway lookup instances. A missing id changes
		// nothing.
		waitingTasks
				.remove(new BaseDownloadInfo(identification));
		activeTasks.remove(new BaseDownloadInfo(identification));
	}

	public static synchronized boolean hasNoActiveTasks()
	{
		return activeTasks.size() <= 0;
	}

	/**
	 * 下载的信息的时候走这个方法
	 * 
	 * @param context
	 * @param downloadInfo 下载实体
	 */
	static synchronized boolean startIfNotQueued(Context context,
			BaseDownloadInfo downloadInfo)
	{
		// A task already in either list is refused, logged with its URL, and false is returned.
		// This method does not add the task to a list.
		if (!isQueued(downloadInfo.getIdentification()))
		{
			downloadInfo.startDownload(context);
			return true;
		}
		else
		{
			Log.e("http", "download task has been in the queue -> "
					+ downloadInfo.getDownloadUrl());
			return false;
		}
	}

	/**
	 * 已下载的还是等待下载的
	 * 
	 * @param context
	 * @param identification
	 */
	public static synchronized boolean startOrResume(Context context,
			String identification)
	{
		// A queued task resumes through its own state. Otherwise the database helper is asked to
		// resume from a lookup instance.
		BaseDownloadInfo t = findTask(identification);
		if (t != null)
		{
			t.start();
			return true;
		}
		return DownloadDbHelper.resumeDownload(context,
				new BaseDownloadInfo(identification));
	}

	public static synchronized boolean addActiveTask(
			BaseDownloadInfo task)
	{
		// This method never adds a second entry whose id equals an existing one.
		if (!activeTasks.contains(task))
		{
			activeTasks.add(task);
			return true;
		}
		return false;
	}

	/**
	 * 获取等待下载的任务并从集合里面剔除
	 */
	public static synchronized BaseDownloadInfo pollWaitingTask()
	{
		// Takes from the head, so tasks placed first by addWaitingTaskFirst come out before
		// appended ones.
		return waitingTasks.isEmpty() ? null : (BaseDownloadInfo) waitingTasks
				.remove(0);
	}

	public static synchronized BaseDownloadInfo findTask(String identification)
	{
		BaseDownloadInfo downloadInfo;
		// A null or empty id never matches.
		if (identification == null || identification.equals("")) {
			return null;
		}
		
		for (Iterator ite = activeTasks.iterator(); ite.hasNext(); ) {
			downloadInfo = (BaseDownloadInfo) ite.next();
			if (identification.equals(downloadInfo
					.getIdentification()))
				return downloadInfo;
		}

		BaseDownloadInfo waitingInfo;
		
		for (Iterator iterator = waitingTasks.iterator(); iterator.hasNext();) {
			waitingInfo = (BaseDownloadInfo) iterator.next();
			if (identification.equals(waitingInfo
					.getIdentification()))
				return waitingInfo;
		}
		return null;
	}

	public static synchronized boolean canStart(BaseDownloadInfo task)
	{
		if (task == null)
			return false;
		// A priority above 1 with nothing active may start at once. Otherwise the first active
		// task with equal or lower priority is paused and put at the head of the waiting list. For
		// example, a priority-3 task preempts an active priority-2 or priority-3 task, but against
		// a single active priority-4 task it returns false.
		if (task.getPriority() <= 1)
		{
			return hasNoActiveTasks();
		}
		else
		{
			if (activeTasks.size() > 0)
			{
				for (int i = 0; i < activeTasks.size(); i++)
				{
					BaseDownloadInfo t = (BaseDownloadInfo) activeTasks.get(i);
					if (task.getPriority() >= t.getPriority())
					{
						pauseTask(t.getIdentification());
						addWaitingTaskFirst(t);
						return true;
					}
				}
			}
			else
			{
				return true;
			}
			return false;
		}

	}

	/**
	 * Returns the live list, not a copy.
	 */
	public static synchronized Vector getActiveTasks()
	{
		return activeTasks;
	}

	public static synchronized void addWaitingTask(BaseDownloadInfo task)
	{
		if (!waitingTasks.contains(task))
			waitingTasks.add(task);
	}

	public static synchronized boolean isQueued(String identification)
	{
		return findTask(identification) != null;
	}

	public static synchronized Vector getWaitingTasks()
	{
		return waitingTasks;
	}

	private static synchronized void addWaitingTaskFirst(BaseDownloadInfo task)
	{
		if (!waitingTasks.contains(task))
			waitingTasks.add(0, task);
	}

	public static synchronized boolean pauseTask(String identification)
	{
		BaseDownloadInfo task = findTask(identification);
		if (task != null)
			task.pause();
		// Returns true even when no task matched.
		return true;
	}

	public static synchronized void clearWaitingTasks()
	{
		waitingTasks.clear();
	}
}
