/*
 * Runs the detail and full-screen preview activities under Robolectric against a TestServer that
 * serves three PNG previews. Each test waits for the selected gallery view to switch from the
 * placeholder to the 40-pixel-wide server image, which checks the adapter's background fetch and
 * its main-looper post. The detail test also checks the indicator, that a click opens the
 * full-screen screen with the URL list and position, and that clicking another view starts
 * nothing.
 */
package com.nd.hilauncherdev.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nd.hilauncherdev.R;
import com.nd.hilauncherdev.TestServer;
import com.nd.hilauncherdev.theme.shop.bean.ThemePreviewInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ThemeScreensTest
{
	private final TestServer server;
	private final ArrayList urls = new ArrayList();

	/**
	 * JUnit builds a new instance per test, so each test has its own server and the URLs
	 * preview0.png to preview2.png, which the server answers with 40x30 images.
	 */
	public ThemeScreensTest() throws Exception
	{
		server = new TestServer();
		for (int i = 0; i < 3; i++)
			urls.add(server.url("preview" + i + ".png"));
	}

	@After
	public void tearDown()
	{
		server.close();
	}

	/**
	 * Waits until the gallery's selected view shows the 40x30 image the server sends.
	 */
	private static void awaitLoadedImage(Gallery gallery) throws InterruptedException
	{
		ImageView view = (ImageView) gallery.getSelectedView();
		// A width of 40 tells the server image apart from the placeholder drawable.
		TestServer.await(() -> view.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 40);
	}

	@Test
	public void detailScreenShowsPreviewsAndOpensTheFullScreenOne() throws Exception
	{
		ThemePreviewInfo info = new ThemePreviewInfo();
		info.getPreviewUrls().addAll(urls);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemeShopV6DetailActivity.class)
				.putExtra("themePreviewInfo", info);
		ThemeShopV6DetailActivity activity = Robolectric
				.buildActivity(ThemeShopV6DetailActivity.class, intent).setup().get();
		Gallery gallery = (Gallery) activity.findViewById(R.id.preview_gallery);
		assertEquals(3, gallery.getCount());
		awaitLoadedImage(gallery);

		gallery.setSelection(2);
		// Idling the main looper lets the selection callback run before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, activity.currentPreviewIndex);
		assertEquals("3", activity.previewIndicator.getText().toString());

		// Clicking the selected view at position 2 is expected to start the full-screen activity
		// with every URL and that position.
		gallery.performItemClick(gallery.getSelectedView(), 2, 2);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ScrollPreviewImgActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(urls, started.getStringArrayListExtra("imageUrlList"));
		assertEquals(2, started.getIntExtra("curImagePostion", -1));

		// A view other than the selected one, at position 1, is expected to open nothing.
		gallery.performItemClick(new View(activity), 1, 1);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void fullScreenPreviewStartsAtTheGivenImage() throws Exception
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScrollPreviewImgActivity.class)
				.putStringArrayListExtra("imageUrlList", urls).putExtra("curImagePostion", 1);
		ScrollPreviewImgActivity activity = Robolectric
				.buildActivity(ScrollPreviewImgActivity.class, intent).setup().get();
		Gallery gallery = (Gallery) activity.findViewById(R.id.preview_gallery);
		assertEquals(3, gallery.getCount());
		// The full-screen screen is expected to select the position from the extra, here 1.
		assertEquals(1, gallery.getSelectedItemPosition());
		awaitLoadedImage(gallery);
	}
}
