/*
 * Drives downloads end to end against TestServer under Robolectric, with BaseDownloadInfo and
 * DownloadQueueManager starting, queueing, preempting, pausing and resuming tasks while a receiver
 * records each state broadcast. The tests read those broadcasts per identification through
 * states() and indexOf(), compare the written files with TestServer.body(), and check
 * DownloadDbHelper records, DownloadServerService's map and parcelling.
 */
package com.nd.hilauncherdev.webconnect.downloadmanage.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcel;

import com.nd.hilauncherdev.TestServer;
import com.nd.hilauncherdev.util.FileSizeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest
{
	/**
	 * A fresh folder per test holds the downloaded files in its files subfolder.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();
	private final List<Intent> broadcasts = new CopyOnWriteArrayList<>();
	private TestServer server;

	@Before
	public void setUp() throws Exception
	{
		server = new TestServer();
		// Catches every download state broadcast in arrival order; each one carries the
		// identification and state extras read below.
		context.registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				broadcasts.add(intent);
			}
		}, new IntentFilter("com.nd.android.pandahome2_APK_DOWNLOAD_STATE"), Context.RECEIVER_NOT_EXPORTED);
	}

	@After
	public void tearDown() throws Exception
	{
		// Opening the gate lets held downloads finish. The queue is reached through static methods
		// and outlives the test, so teardown waits until nothing is active or waiting before the
		// next test.
		server.gate.countDown();
		TestServer.await(() -> DownloadQueueManager.hasNoActiveTasks()
				&& DownloadQueueManager.getWaitingTasks().isEmpty());
		server.close();
	}

	/**
	 * Builds a theme download of the server path into folder/files/identification.bin, with
	 * package name com.example. plus the identification, and sets up its states before any start.
	 */
	private BaseDownloadInfo info(String identification, String path)
	{
		BaseDownloadInfo info = new BaseDownloadInfo(identification, DownloadFileType.FILE_THEME,
				server.url(path), "com.example." + identification, folder.getRoot() + "/files",
				identification + ".bin", null);
		info.initStates(context);
		return info;
	}

	/**
	 * State codes broadcast for one identification, in arrival order; -1 stands for a broadcast
	 * with no state extra.
	 */
	private List<Integer> states(String identification)
	{
		List<Integer> states = new ArrayList<>();
		for (Intent intent : broadcasts)
		{
			if (identification.equals(intent.getStringExtra("identification")))
				states.add(intent.getIntExtra("state", -1));
		}
		return states;
	}

	/**
	 * Index in broadcasts of the first one with this identification and state, or -1 when none
	 * matches.
	 */
	private int indexOf(String identification, int state)
	{
		for (int i = 0; i < broadcasts.size(); i++)
		{
			Intent intent = broadcasts.get(i);
			if (identification.equals(intent.getStringExtra("identification"))
					&& intent.getIntExtra("state", -1) == state)
				return i;
		}
		return -1;
	}

	private void assertDownloaded(BaseDownloadInfo info, String path) throws Exception
	{
		assertArrayEquals(TestServer.body(path), Files.readAllBytes(new File(info.getFilePath()).toPath()));
	}

	@Test
	public void downloadsFileRecordsItAndCompletes() throws Exception
	{
		BaseDownloadInfo info = info("one", "one");
		info.startDownload(context);
		// The first broadcast is expected to be 0 and the last 3, with the record stored and the
		// info at code 3.
		TestServer.await(() -> states("one").contains(3));
		List<Integer> states = states("one");
		assertEquals(0, (int) states.get(0));
		assertEquals(3, (int) states.get(states.size() - 1));
		assertDownloaded(info, "one");
		assertTrue(DownloadDbHelper.hasRecord(context, info));
		assertEquals(3, info.getStateCode());

		BaseDownloadInfo untyped = new BaseDownloadInfo("untyped", null, server.url("untyped"), null,
				folder.getRoot() + "/files", "untyped.bin", null);
		untyped.initStates(context);
		// Calling the completion callback directly, with no transfer, must still reach code 3 for
		// an info with no file type.
		new DownloadTask(context, untyped).onDownloadCompleted("untyped", 0);
		assertEquals(3, untyped.getStateCode());
	}

	@Test
	public void secondDownloadWaitsForTheFirst() throws Exception
	{
		BaseDownloadInfo first = info("first", "slow-first");
		BaseDownloadInfo second = info("second", "second");
		// While first is held at the gate, second is expected at the head of the waiting list.
		first.start();
		second.start();
		assertEquals(second, DownloadQueueManager.getWaitingTasks().get(0));
		// Opening the gate lets first finish, after which second runs and completes.
		server.gate.countDown();
		TestServer.await(() -> states("second").contains(3));
		assertDownloaded(second, "second");
	}

	@Test
	public void higherPriorityPreemptsAndPreemptedResumes() throws Exception
	{
		BaseDownloadInfo low = info("low", "slow-low");
		BaseDownloadInfo high = info("high", "high");
		// priority is private, so reflection sets high's to 2 while low keeps its default.
		Field priority = BaseDownloadInfo.class.getDeclaredField("priority");
		priority.setAccessible(true);
		priority.setInt(high, 2);
		low.start();
		// high starts while low is held at the gate; it takes the active place and sends low to
		// the waiting list.
		high.start();
		assertEquals(low, DownloadQueueManager.getWaitingTasks().get(0));
		assertSame(high, DownloadQueueManager.getActiveTasks().get(0));
		TestServer.await(() -> states("high").contains(3));
		// Once high completes, low has broadcast state 7 and is active again; its slow request
		// still needs the gate to finish.
		assertTrue(states("low").contains(7));
		assertSame(low, DownloadQueueManager.getActiveTasks().get(0));
		server.gate.countDown();
		TestServer.await(() -> states("low").contains(3));
		assertDownloaded(low, "slow-low");
	}

	@Test
	public void pausedDownloadResumesFromItsRecord() throws Exception
	{
		BaseDownloadInfo info = info("paused", "slow-paused");
		info.start();
		// Pausing a running task is expected to broadcast state 7 and leave no active task.
		DownloadQueueManager.pauseTask("paused");
		TestServer.await(() -> states("paused").contains(7));
		assertTrue(DownloadQueueManager.hasNoActiveTasks());
		// The gate opens before resuming, so the resumed request is not held.
		server.gate.countDown();
		// startOrResume finds the stored record, starts it and returns true.
		assertTrue(DownloadQueueManager.startOrResume(context, "paused"));
		TestServer.await(() -> states("paused").contains(3));
		assertDownloaded(info, "slow-paused");
	}

	@Test
	public void resumeStartsOnlyUnfinishedRecords()
	{
		// With no record, startOrResume returns false.
		assertFalse(DownloadQueueManager.startOrResume(context, "unknown"));
		BaseDownloadInfo done = info("done", "done");
		// progress 100 makes the stored record load as code 3, so it is not resumed and nothing
		// becomes active.
		done.progress = 100;
		DownloadDbHelper.insertRecord(context, done);
		assertFalse(DownloadQueueManager.startOrResume(context, "done"));
		assertTrue(DownloadQueueManager.hasNoActiveTasks());
	}

	@Test
	public void failuresReportAndMoveOn() throws Exception
	{
		// The missing download waits at the gate, then gets a 404 and is expected to broadcast
		// state 2 first, a failure before the transfer starts; next runs after it.
		info("missing", "slow-missing").start();
		BaseDownloadInfo next = info("next", "next");
		next.start();
		server.gate.countDown();
		TestServer.await(() -> states("next").contains(3));
		assertEquals(2, (int) states("missing").get(0));

		BaseDownloadInfo cut = info("cut", "cut");
		cut.start();
		// cut gets half of its declared length, so it fails with state 1 after the transfer has
		// started.
		TestServer.await(() -> states("cut").contains(1));
		Intent failed = broadcasts.get(indexOf("cut", 1));
		// The failure reports 524288 of 1048576 bytes, formatted as 0.5MB and 1.0MB, and the
		// record stays in the database.
		assertEquals(FileSizeUtil.formatSize(1 << 19), failed.getStringExtra("download_size"));
		assertEquals(FileSizeUtil.formatSize(1 << 20), failed.getStringExtra("total_size"));
		assertTrue(DownloadDbHelper.hasRecord(context, cut));

		// A direct failure callback, with no transfer behind it, must still broadcast state 1.
		new DownloadTask(context, info("gone", "gone")).onDownloadFailed("gone", 1, 1 << 20, 1 << 19);
		TestServer.await(() -> states("gone").contains(1));
	}

	@Test
	public void recordsComeBackWithTheirStates()
	{
		BaseDownloadInfo done = info("done", "done");
		// The saved progress decides the loaded state: 100 comes back as code 3 and 50 as code 1.
		done.progress = 100;
		done.description = "finished";
		BaseDownloadInfo half = info("half", "half");
		half.progress = 50;
		DownloadDbHelper.insertRecord(context, done);
		DownloadDbHelper.insertRecord(context, half);
		ArrayList records = DownloadDbHelper.loadAll(context);
		assertEquals(2, records.size());
		// ArrayList.indexOf matches by equals, so the loaded copies are found through the
		// originals.
		BaseDownloadInfo loadedDone = (BaseDownloadInfo) records.get(records.indexOf(done));
		BaseDownloadInfo loadedHalf = (BaseDownloadInfo) records.get(records.indexOf(half));
		assertEquals(done.getDownloadUrl(), loadedDone.getDownloadUrl());
		assertEquals(DownloadFileType.FILE_THEME, loadedDone.getFileType());
		assertEquals("finished", loadedDone.description);
		assertEquals(3, loadedDone.getStateCode());
		assertEquals(50, loadedHalf.progress);
		assertEquals(1, loadedHalf.getStateCode());
	}

	@Test
	public void serviceHoldsQueuedAndStoredDownloads()
	{
		BaseDownloadInfo active = info("active", "slow-active");
		BaseDownloadInfo waiting = info("waiting", "slow-waiting");
		active.start();
		waiting.start();
		// stored exists only as a database row, while active and waiting are in the queue.
		DownloadDbHelper.insertRecord(context, info("stored", "stored"));
		ServiceController<DownloadServerService> controller = Robolectric
				.buildService(DownloadServerService.class).create().bind();
		// The service's map is keyed by identification. The queued infos are the same objects, and
		// the stored one is a copy loaded from the database at code 1.
		Map downloads = controller.get().downloads;
		assertEquals(3, downloads.size());
		assertSame(active, downloads.get("active"));
		assertSame(waiting, downloads.get("waiting"));
		assertEquals(1, ((BaseDownloadInfo) downloads.get("stored")).getStateCode());
		assertTrue(controller.get().onBind(new Intent()) instanceof DownloadServiceBinder);
		// Destroying the service empties the map it held and then sets the field to null.
		controller.destroy();
		assertTrue(downloads.isEmpty());
		assertNull(controller.get().downloads);
	}

	@Test
	public void parcelKeepsFieldsAndState()
	{
		BaseDownloadInfo info = info("parcel", "parcel");
		new DownloadTask(context, info);
		// progress 100 with updateState moves the info to code 3 before it is written.
		info.progress = 100;
		info.updateState();
		Parcel parcel = Parcel.obtain();
		info.writeToParcel(parcel, 0);
		// Reading starts back at position 0, where writeToParcel began.
		parcel.setDataPosition(0);
		BaseDownloadInfo copy = (BaseDownloadInfo) BaseDownloadInfo.CREATOR.createFromParcel(parcel);
		assertEquals(info.getDownloadUrl(), copy.getDownloadUrl());
		assertEquals(info.getFilePath(), copy.getFilePath());
		assertEquals(info.getPackageName(), copy.getPackageName());
		assertEquals(DownloadFileType.FILE_THEME, copy.getFileType());
		assertEquals(100, copy.progress);
		// The state code survives the round trip along with the fields.
		assertEquals(3, copy.getStateCode());
	}
}
