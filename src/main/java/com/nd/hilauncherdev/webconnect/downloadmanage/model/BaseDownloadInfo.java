/*
 * Holds one download task: the file's source URL and target location, size and progress text, a
 * priority, and a current state object that start and pause hand off to. Each constructor that
 * calls initStates builds six state objects, and currentState starts as the default one until
 * updateState, setCurrentState, the copy constructor or unparcelling picks another. Equality
 * compares only the identification, ignoring case. This lets the queue manager remove a task by
 * building a new instance from an id. The Parcel constructor must read fields in the same order
 * writeToParcel writes them.
 */
package com.nd.hilauncherdev.webconnect.downloadmanage.model;

import android.content.Context;
import android.os.Parcel;

import com.nd.hilauncherdev.download.FileDownloader;
import com.nd.hilauncherdev.webconnect.downloadmanage.model.state.CompletedState;
import com.nd.hilauncherdev.webconnect.downloadmanage.model.state.DefaultState;
import com.nd.hilauncherdev.webconnect.downloadmanage.model.state.DownloadState;
import com.nd.hilauncherdev.webconnect.downloadmanage.model.state.FailedState;
import com.nd.hilauncherdev.webconnect.downloadmanage.model.state.IdleState;
import com.nd.hilauncherdev.webconnect.downloadmanage.model.state.PausedState;
import com.nd.hilauncherdev.webconnect.downloadmanage.model.state.WaitingState;
import com.nd.hilauncherdev.webconnect.downloadmanage.util.DownloadSizeUtil;

import java.io.File;

/**
 * 下载任务/信息</br>
 */
public class BaseDownloadInfo implements android.os.Parcelable, java.io.Serializable
{
	/**任务唯一标识 */
	private String identification;
	/** 文件类型 */
	private DownloadFileType fileType = DownloadFileType.FILE_NONE;

	/** 网络路径 */
	private String downloadUrl;
	/** 存储路径 */
	private String directory;
	/** 文件名 */
	private String fileName;
	/** 下载文件安装包名 */
	private String packageName;
	/** 附加信息 */
	private String extra;

	public String checksum;

	public String description;

	public String totalSizeText;
	public String downloadedSizeText;
	/**
	 * Percent from 0 to 100. A value of 100, together with matching size texts, is what
	 * updateState treats as complete.
	 */
	public int progress;

	private String mimeType;

	public long sizeBytes;

	private int statusCode = -1;

	/**
	 * Default 1. canStart treats 1 or less as normal priority. Above 1, a task may preempt an
	 * active task of equal or lower priority.
	 */
	private int priority = 1;

	/**
	 * Set by the DownloadTask constructor. getDownloadedSizeText reads the file size and progress
	 * from it.
	 */
	public FileDownloader downloadTask;

	/**
	 * Receives the start and pause calls. When it is null, getStateCode reports 6.
	 */
	private DownloadState currentState;

	private DownloadState idleState;
	private DownloadState waitingState;
	private DownloadState defaultState;
	private DownloadState completedState;
	private DownloadState pausedState;
	private DownloadState failedState;

	public final DownloadState getIdleState()
	{
		return idleState;
	}

	public final DownloadState getWaitingState()
	{
		return waitingState;
	}

	public final DownloadState getDefaultState()
	{
		return defaultState;
	}

	public final DownloadState getCompletedState()
	{
		return completedState;
	}

	/**
	 * A lookup instance that carries only an identification, so equals can match queued tasks by
	 * id.
	 */
	BaseDownloadInfo(String identification)
	{
		this(identification, DownloadFileType.FILE_NONE, null, null, null, null, null);
	}

	/**
	 * @param identification 唯一标识
	 * @param fileType 文件类型
	 * @param downloadUrl 网络路径
	 * @param packageName 文件安装包名
	 * @param directory 存储路径
	 * @param fileName 文件名
	 * @param extra 附加信息
	 */
	public BaseDownloadInfo(String identification, DownloadFileType fileType,
			String downloadUrl, String packageName, String directory,
			String fileName, String extra)
	{
		this.identification = identification;
		this.fileType = fileType;
		this.downloadUrl = downloadUrl;
		this.packageName = packageName;
		// A null directory is stored as empty, while a null fileName is kept as null.
		this.directory = directory == null ? "" : directory;
		this.fileName = fileName;
		this.extra = extra;

		// 初始化下载显示的文字内容（默认值）
		this.totalSizeText = "0.0MB";
		// Builds the state objects with a null Context.
		this.initStates(null);
	}

	/**
	 * 返回下载文件的完整路径，
	 * <p>
	 * 如/storage/sdcard0/Download/aaa.apk
	 */
	public final String getFilePath()
	{
		return new File(this.directory, this.fileName).getAbsolutePath();
	}

	/**
	 * 初始化数据
	 */
	public final void initStates(Context context)
	{
		// Blank size texts become 0.0MB, so updateState always compares non-null strings.
		if (downloadedSizeText == null || downloadedSizeText.equals(""))
		{
			downloadedSizeText = "0.0MB";
		}
		if (totalSizeText == null || totalSizeText.equals(""))
		{
			totalSizeText = "0.0MB";
		}

		// Each call makes new state objects, drops the old ones, and resets currentState to the
		// default state.
		this.idleState = new IdleState(context, this);
		this.waitingState = new WaitingState(context, this);
		this.defaultState = new DefaultState(context, this);
		this.pausedState = new PausedState(context, this);
		this.completedState = new CompletedState(context, this);
		this.failedState = new FailedState(context, this);

		this.currentState = defaultState;
	}

	/**
	 * 更新状态
	 * 
	 * @param downloadState
	 */
	public final void setCurrentState(DownloadState downloadState)
	{
		currentState = downloadState;
	}

	public final void updateState()
	{
		// If any of these is null, the state is left unchanged.
		if (downloadedSizeText == null || totalSizeText == null
				|| fileName == null || directory == null)
		{

		}
		else
		{
			// Completion needs equal size texts (case ignored) and progress 100, for example
			// 12.3MB of 12.3MB at 100. Any other case, even 99 with equal texts, selects the
			// waiting state.
			if (downloadedSizeText.equalsIgnoreCase(totalSizeText)
					&& progress == 100)
			{
				currentState = completedState;
			}
			else
			{
				currentState = waitingState;
			}
		}
	}

	/**
	 * 启动下载
	 * 
	 * @param context
	 */
	public final void startDownload(Context context)
	{
		// Each call creates a new DownloadTask, which links itself into downloadTask, and starts
		// it.
		new DownloadTask(context,this).start();
	}

	/**
	 * 已下载的的文字
	 * 
	 * @param context
	 */
	public final String getDownloadedSizeText(Context context)
	{
		// Returns 0.00MB when there is no task or the task reports size 0. Otherwise it refreshes
		// progress from the task and caches the formatted text in downloadedSizeText.
		String text = "0.00MB";

		if (downloadTask == null)
		{
			return text;
		}

		long size = downloadTask.getFileSize();

		if (size == 0)
		{
			return text;
		}
		progress = downloadTask.getProgress();
		downloadedSizeText = DownloadSizeUtil.formatDownloadedSize(context, size, progress);
		return downloadedSizeText;
	}

	@Override
	public boolean equals(Object object)
	{
		if (!(object instanceof BaseDownloadInfo))
			return false;

		BaseDownloadInfo info = (BaseDownloadInfo) object;

		// Only the identification counts, ignoring case, so two records of one download with
		// different progress are equal.
		return identification.equalsIgnoreCase(info.identification);
	}

	public BaseDownloadInfo(BaseDownloadInfo info)
	{
		this(info.identification, info.fileType, info.downloadUrl,
				info.packageName, info.directory, info.fileName, info.extra);

		this.priority = info.priority;

		// States are rebuilt here. The fields below are copied after this call so the source's
		// values replace the defaults it leaves.
		initStates(null);

		this.downloadedSizeText = info.downloadedSizeText;
		this.downloadTask = info.downloadTask;
		this.description = info.description;
		this.progress = info.progress;

		this.sizeBytes = info.sizeBytes;

		// Codes map as follows: 0 idle, 1 waiting, 3 completed, 4 default, 5 paused, 10000 failed.
		// Any other code, such as 6 for a source without state, keeps the default state set by
		// initStates. The chosen state is always this copy's own object, never the source's.
		switch (info.getStateCode())
		{
			case 0:
				this.currentState = idleState;
				break;
			case 1:
				this.currentState = waitingState;
				break;
			case 3:
				this.currentState = completedState;
				break;
			case 4:
				this.currentState = defaultState;
				break;
			case 5:
				this.currentState = pausedState;
				break;
			case 10000:
				this.currentState = failedState;
				break;
			default:
				break;
		}
		this.totalSizeText = info.totalSizeText;
		this.checksum = info.checksum;
	}

	/**
	 * 启动下载
	 */
	public final void start()
	{
		// With no current state, the call does nothing.
		if (currentState != null)
		{
			currentState.start();
		}
	}

	/**
	 * 停止下载
	 */
	public final void pause()
	{
		if (currentState != null)
		{
			currentState.pause();
		}
	}

	/**
	 * 获取下载状态，无状态时返回6
	 */
	public final int getStateCode()
	{
		return (currentState != null ? currentState.getStateCode()
				: 6);
	}

	public final String getIdentification()
	{
		return identification;
	}

	/**
	 * 获取文件类型
	 */
	public final DownloadFileType getFileType()
	{
		return fileType;
	}
	
	/**
	 * 下载文件安装包名
	 */
	public final String getPackageName()
	{
		return packageName;
	}

	/**
	 * 获取下载路径
	 */
	public final String getDownloadUrl()
	{
		return downloadUrl;
	}

	/**
	 * 获取存储路径
	 */
	public final String getDirectory()
	{
		return directory;
	}

	/**
	 * 获取文件名字
	 */
	public final String getFileName()
	{
		return fileName;
	}

	/**
	 * 附加信息
	 */
	public final String getExtra()
	{
		return extra;
	}

	/**
	 * 获取优先级
	 */
	public final int getPriority()
	{
		return priority;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Fields are read in exactly writeToParcel's order. Changing either side alone misreads every
	 * later field.
	 */
	BaseDownloadInfo(Parcel source)
	{
		this.downloadUrl = source.readString();
		this.identification = source.readString();
		this.packageName = source.readString();
		this.fileName = source.readString();
		this.totalSizeText = source.readString();
		this.directory = source.readString();
		this.mimeType = source.readString();
		this.statusCode = source.readInt();
		this.priority = source.readInt();
		this.sizeBytes = source.readLong();
		this.progress = source.readInt();
		this.downloadedSizeText = source.readString();
		this.extra = source.readString();
		this.description = source.readString();
		this.checksum = source.readString();
		this.fileType = (DownloadFileType) source.readSerializable();
		// initStates is not called here, so the six state fields are still null. A null
		// unparcelled state therefore stays null, and getStateCode returns 6.
		this.currentState = (DownloadState) source.readSerializable();
		if (this.currentState == null)
		{
			this.currentState = defaultState;
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.downloadUrl);
		dest.writeString(this.identification);
		// Null strings are written as empty, so after a round trip they come back empty rather
		// than null. downloadUrl and identification are written as they are.
		dest.writeString(this.packageName == null ? "" : this.packageName);
		dest.writeString(this.fileName == null ? "" : this.fileName);
		dest.writeString(this.totalSizeText == null ? "" : this.totalSizeText);
		dest.writeString(this.directory == null ? "" : this.directory);
		dest.writeString(this.mimeType == null ? "" : this.mimeType);
		dest.writeInt(this.statusCode);
		dest.writeInt(this.priority);
		dest.writeLong(this.sizeBytes);
		dest.writeInt(this.progress);
		dest.writeString(this.downloadedSizeText == null ? ""
				: this.downloadedSizeText);
		dest.writeString(this.extra == null ? "" : this.extra);
		dest.writeString(this.description == null ? "" : this.description);
		dest.writeString(this.checksum == null ? "" : this.checksum);
		// These two go through Java serialization, so a non-null current state must be
		// Serializable.
		dest.writeSerializable(this.fileType);
		dest.writeSerializable(this.currentState);
	}

	/**
	 * Android looks up this factory by the name CREATOR when unparcelling.
	 */
	public static final android.os.Parcelable.Creator CREATOR = new DownloadInfoCreator();
}
