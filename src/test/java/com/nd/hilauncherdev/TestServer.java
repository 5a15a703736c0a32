/*
 * Serves test downloads over HTTP on a free loopback port, with bodies fixed by the path, so a
 * test can rebuild the expected bytes through body(). Requests run on a cached thread pool, so one
 * held at the gate does not block the others. close() opens the gate before stopping, letting held
 * requests finish. await() lets tests wait on work that background threads post to the main
 * looper.
 */
package com.nd.hilauncherdev;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * HTTP server on loopback for the tests. A path holding "slow" waits for the gate, "missing"
 * answers 404, "cut" sends half its body, ".png" a 40x30 image; any other path 1 MiB of bytes.
 */
public final class TestServer implements AutoCloseable
{
	/**
	 * Once counted down, it releases every held request and lets later ones pass at once; each
	 * wait also gives up after ten seconds.
	 */
	public final CountDownLatch gate = new CountDownLatch(1);
	private final HttpServer server;

	public TestServer() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::serve);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public String url(String path)
	{
		return "http://localhost:" + server.getAddress().getPort() + "/" + path;
	}

	public static byte[] body(String path) throws IOException
	{
		if (path.endsWith(".png"))
		{
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
			return png.toByteArray();
		}
		// 1 << 20 is 1048576 bytes of the low byte of the path's hash code, with the first byte
		// set to the path length, such as 3 for "one".
		byte[] body = new byte[1 << 20];
		Arrays.fill(body, (byte) path.hashCode());
		body[0] = (byte) path.length();
		return body;
	}

	private void serve(HttpExchange exchange) throws IOException
	{
		// substring(1) drops the leading slash, so "/slow-low" is matched as "slow-low".
		String path = exchange.getRequestURI().getPath().substring(1);
		try
		{
			if (path.contains("slow"))
			{
				gate.await(10, TimeUnit.SECONDS);
			}
			if (path.contains("missing"))
			{
				// A length of -1 sends the headers with no body.
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			byte[] body = body(path);
			// The full length is declared even when "cut" writes half, so the client expects
			// 1048576 bytes and gets 524288.
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body, 0, path.contains("cut") ? body.length / 2 : body.length);
			out.flush();
		}
		catch (InterruptedException e)
		{
			throw new IOException(e);
		}
		finally
		{
			exchange.close();
		}
	}

	/**
	 * Runs the main looper until the condition holds, for ten seconds at most.
	 */
	public static void await(BooleanSupplier condition) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Runs the tasks queued on the main looper, such as posted image updates and
			// broadcasts, before the condition is checked again.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Override
	public void close()
	{
		gate.countDown();
		server.stop(0);
	}
}
