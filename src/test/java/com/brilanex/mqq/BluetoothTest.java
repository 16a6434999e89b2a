/*
 * checks the helper's Bluetooth bridge against Robolectric's adapter, device and socket shadows:
 * listing paired and discovered devices, with a final 0 message, asking to enable an adapter that
 * is off, the case with no adapter, and connecting to a printer. After a connection, text, hex
 * bytes, downloaded files and pictures written through CodingoneActionHelper.mmService are read
 * back from the socket's output sink. The polling helpers wait because connecting and downloading
 * run on other threads
 */
package com.brilanex.mqq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.brilanex.app85661.AppTest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

public class BluetoothTest extends AppTest {
	/**
	 * a shadow device carries just the address and name, the two fields the page's JSON holds
	 */
	static BluetoothDevice device(String address, String name) {
		BluetoothDevice d = ShadowBluetoothDevice.newInstance(address);
		shadowOf(d).setName(name);
		return d;
	}

	@Test
	public void listingTellsPairedThenFoundDevicesThenTheEnd() {
		start();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// the adapter is off and holds one paired device
		shadowOf(adapter).setEnabled(false);
		shadowOf(adapter).setBondedDevices(Collections.singleton(device("00:11:22:33:44:55", "Printer")));
		// with Bluetooth off no discovery runs: the page hears the paired devices, then the end
		helper.listBluetooth("b0");
		assertEquals(Arrays.asList("CodingOne.fireMessage('b0',{\"name\":\"Printer\",\"address\":\"00:11:22:33:44:55\"},1)", "CodingOne.fireMessage('b0',0,1)"),
				scripts(page));
		// with the adapter off, listing also asks to enable it; an OK result shows a toast after
		// idle()
		Intent enable = shadowOf(a).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
		shadowOf(a).receiveResult(enable, Activity.RESULT_OK, null);
		idle();
		assertEquals("蓝牙已打开", ShadowToast.getTextOfLatestToast());
		shadowOf(adapter).setEnabled(true);
		// with the adapter on, only the paired device is sent at first; each ACTION_FOUND
		// broadcast adds one message, and ACTION_DISCOVERY_FINISHED sends the closing 0
		helper.listBluetooth("b");
		assertEquals("CodingOne.fireMessage('b',{\"name\":\"Printer\",\"address\":\"00:11:22:33:44:55\"},1)", js(page));
		a.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device("66:77:88:99:AA:BB", "Scale")));
		assertEquals("CodingOne.fireMessage('b',{\"name\":\"Scale\",\"address\":\"66:77:88:99:AA:BB\"},1)", js(page));
		a.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		assertEquals("CodingOne.fireMessage('b',0,1)", js(page));
	}

	@Test
	public void withoutAnAdapterThePageHearsZero() {
		start();
		// with no adapter the page hears the 0 at once and a toast is shown
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		helper.listBluetooth("n");
		assertEquals("CodingOne.fireMessage('n',0,1)", js(page));
		assertEquals("设备不支持蓝牙", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * polls up to 100 times every 20 ms, 2 s in all, then asserts, so a failure shows the last
	 * script
	 */
	void waitFor(String script) throws Exception {
		for (int i = 0; i < 100 && !script.equals(js(page)); i++) {
			Thread.sleep(20);
		}
		assertEquals(script, js(page));
	}

	/**
	 * InputStream.read may return fewer bytes than asked for, so this loops until exactly n bytes
	 * have arrived
	 */
	static byte[] read(InputStream in, int n) throws Exception {
		byte[] b = new byte[n];
		for (int got = 0; got < n;) {
			got += in.read(b, got, n - got);
		}
		return b;
	}

	@Test
	public void aConnectedPrinterGetsTextBytesFilesAndPictures() throws Exception {
		start();
		BluetoothAdapter.getDefaultAdapter();
		// the connection is made on another thread; after the page hears 3, the bytes written go
		// to the shadow socket's output sink, read here
		helper.connectBluetooth("00:11:22:33:44:55", "c");
		waitFor("CodingOne.fireMessage('c',3,1)");
		InputStream sink = shadowOf(CodingoneActionHelper.mmService.socket).getOutputStreamSink();
		// str text is sent as GBK, where the two Chinese characters take 4 bytes
		helper.sendBluetoothMsg("打印", "str");
		assertArrayEquals("打印".getBytes("GBK"), read(sink, 4));
		// the byte type turns the hex text 1b40 into the two bytes 0x1B and 0x40
		helper.sendBluetoothMsg("1b40", "byte");
		assertArrayEquals(new byte[] { 0x1B, 0x40 }, read(sink, 2));
		backend.put("http://files.example/receipt.bin", new byte[] { 1, 2, 3 });
		// the url type downloads the file and sends its raw bytes
		helper.sendBluetoothMsg("http://files.example/receipt.bin", "url");
		assertArrayEquals(new byte[] { 1, 2, 3 }, read(sink, 3));

		// a 96 by 48 white picture whose left half, 48 by 48, is black
		Bitmap pic = Bitmap.createBitmap(96, 48, Bitmap.Config.ARGB_8888);
		pic.eraseColor(Color.WHITE);
		Paint black = new Paint();
		black.setColor(Color.BLACK);
		new Canvas(pic).drawRect(0, 0, 48, 48, black);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		pic.compress(Bitmap.CompressFormat.PNG, 100, png);
		backend.put("http://files.example/logo.png", png.toByteArray());
		helper.sendBluetoothMsg("http://files.example/logo.png", "img58print");
		// 384 dots a line: 48 bytes by 192 lines, after GS v 0
		byte[] raster = read(sink, 8 + 48 * 192);
		// scaling 96 dots to 384 is a factor of 4, so the 48 rows become 192 and each row takes
		// 384 / 8 = 48 bytes; the first byte of the first row lies in the black half and is 0xFF,
		// byte 47 at its white right end is 0
		assertArrayEquals(new byte[] { 0x1D, 0x76, 0x30, 0, 48, 0, (byte) 192, 0 }, java.util.Arrays.copyOf(raster, 8));
		assertEquals((byte) 0xFF, raster[8]);
		assertEquals(0, raster[8 + 47]);
		// a file that gets a 404 is not sent: its download's thread ends without an error (on Android one would end the app)
		List<Throwable> uncaught = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// collects anything thrown on other threads; the finally block puts the earlier handler
		// back for later tests
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
		try {
			helper.sendBluetoothMsg("http://files.example/none.bin", "url");
			ThreadPoolExecutor pool = (ThreadPoolExecutor) CodingoneMain.getThreadPool();
			// waits until the backend has seen the request and the pool has no active task, then
			// 100 ms more, before checking that nothing was thrown or sent
			for (int i = 0; i < 100 && (!backend.requests.contains("files.example/none.bin") || pool.getActiveCount() > 0); i++) {
				Thread.sleep(20);
			}
			Thread.sleep(100);
			assertEquals(Collections.emptyList(), uncaught);
			assertEquals(0, sink.available());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void aDeviceThatIsNotThereFailsTheConnection() throws Exception {
		start();
		// an address that names no device makes the connection answer -1, and the service does not
		// reach the state 3 that the connected case reported
		helper.connectBluetooth("NoSuchPrinter", "f");
		waitFor("CodingOne.fireMessage('f',-1,1)");
		assertTrue(CodingoneActionHelper.mmService.getState() != 3);
	}
}
