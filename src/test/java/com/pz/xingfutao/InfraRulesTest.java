/*
 * Checks helper classes directly, without screens: the fetch callback in NetDataManager, the
 * picture cache in SaveBitmap, the parsing in PayResult, the formats of TimeUtil and the body that
 * MultipartRequest builds. The stub server starts once for the class because the fetch test calls
 * it over HTTP.
 */
package com.pz.xingfutao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.pz.pay.PayResult;
import com.pz.xingfutao.net.FileUtils;
import com.pz.xingfutao.net.MultipartRequest;
import com.pz.xingfutao.net.SaveBitmap;
import com.pz.xingfutao.utils.TimeUtil;
import com.teldario.utils.NetDataManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import com.alipay.sdk.app.PayTask;

/** The rules of the base classes that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class InfraRulesTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	@Test
	public void netDataManagerHandsOnTheBodyOrNull() {
		// The failing call's holder starts with a non-null marker, so the wait can tell a callback
		// that ran with null from one that has not run yet.
		final AtomicReference<String> ok = new AtomicReference<String>();
		final AtomicReference<String> failed = new AtomicReference<String>("unset");
		NetDataManager.getDataByGet("http://api.remote.example/market/get_market.php",
				Arrays.<NameValuePair>asList(new BasicNameValuePair("channel", "xingfutao")), ok::set);
		// An unknown path fails, and the callback receives null rather than an error body.
		NetDataManager.getDataByGet("http://api.remote.example/market/none.php", null, failed::set);
		TestServer.idleUntil(() -> ok.get() != null && !"unset".equals(failed.get()));
		assertEquals("{\"show\":1}", ok.get());
		assertNull(failed.get());
	}

	@Test
	public void saveBitmapKeepsItsCacheInTheAppFolderAndClearsIt() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context app = RuntimeEnvironment.getApplication();
		new FileUtils().init(app);
		// The expected cache folder is Android/data/ under external storage, then the package
		// name, then SaveBitmap.CACHE. Storage is marked mounted and FileUtils is initialised
		// first.
		File cache = new File(Environment.getExternalStorageDirectory(),
				"Android/data/" + app.getPackageName() + "/" + SaveBitmap.CACHE);
		// Saved as maoyule_1.png, the file's name drops the extension.
		File saved = SaveBitmap.saveImage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "maoyule_1.png");
		assertEquals(new File(cache, "maoyule_1"), saved);
		// isExist joins a URL's last folder and file name, here maoyule and 1, into the same
		// cached name. A URL under goods maps to a file that was never saved.
		assertEquals(saved.getAbsolutePath(), SaveBitmap.isExist("http://img.store.example/maoyule/1.png"));
		// a picture of another folder was never saved here
		assertNull(SaveBitmap.isExist("http://img.store.example/goods/1.png"));
		// delPic removes the whole folder, after which lookups return null again.
		SaveBitmap.delPic();
		assertFalse(cache.exists());
		assertNull(SaveBitmap.isExist("http://img.store.example/maoyule/1.png"));
	}

	@Test
	public void payResultReadsTheStatus() {
		// A PayTask built with a null context and paying a bare order string yields a status
		// string that PayResult parses.
		PayResult unpaid = new PayResult(new PayTask(null).pay("partner=\"x\""));
		assertEquals("6001", unpaid.getResultStatus());
		// The parser takes each value from inside the braces of key={value}.
		PayResult paid = new PayResult("resultStatus={9000};memo={};result={out_trade_no=\"12\"}");
		assertEquals("9000", paid.getResultStatus());
		assertEquals("out_trade_no=\"12\"", paid.getResult());
	}

	@Test
	public void timeUtilFormats() {
		TimeZone zone = TimeZone.getDefault();
		// The default zone is set to GMT+8 while epoch seconds are formatted, then restored in
		// finally so that later tests keep their zone.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
		try {
			assertEquals("2015-06-01 08:53", TimeUtil.getTime("1433120000"));
			// Text that is not a number comes back unchanged.
			assertEquals("abc", TimeUtil.getTime("abc"));
		} finally {
			TimeZone.setDefault(zone);
		}
		// 90061 seconds is 86400 + 3600 + 60 + 1, that is 1 day, 1 hour, 1 minute and 1 second.
		// Under a day, the day part is left out.
		assertEquals("1天01时01分01秒", TimeUtil.toCountdown(90061));
		assertEquals("00时00分59秒", TimeUtil.toCountdown(59));
		long now = System.currentTimeMillis() / 1000;
		// Relative times count back from now in seconds: 10 reads as just now, 150 as 2 minutes
		// with the remainder dropped, and a little over 3 hours as 3 hours.
		assertEquals("刚刚", TimeUtil.humanizationTime(now - 10));
		assertEquals("2分钟前", TimeUtil.humanizationTime(now - 150));
		assertEquals("3小时前", TimeUtil.humanizationTime(now - 3 * 3600 - 5));
	}

	@Test
	public void multipartBodyHasOnePartPerFileAndParam() throws Exception {
		File a = File.createTempFile("pic", ".png");
		Files.write(a.toPath(), new byte[] { 1, 2, 3 });
		Map<String, String> params = new HashMap<String, String>();
		params.put("title", "标题");
		MultipartRequest request = new MultipartRequest("http://bbs.store.example/bbs/post_api.php", null, null,
				"file[]", Arrays.asList(a, a), params);
		String type = request.getBodyContentType();
		assertTrue(type.startsWith("multipart/form-data; boundary="));
		String boundary = type.substring(type.indexOf('=') + 1);
		String body = new String(request.getBody(), StandardCharsets.UTF_8);
		// Splitting on the boundary with limit -1 keeps the empty piece before the first boundary
		// and the tail after the closing one. Four boundaries therefore give five pieces.
		assertEquals(5, body.split("--" + boundary, -1).length);
		assertTrue(body.contains("name=\"title\"\r\n"));
		// A text part is its headers, a blank line, the UTF-8 value and a CRLF, and then the next
		// boundary follows.
		assertTrue(body.contains("\r\n\r\n标题\r\n--" + boundary));
		assertTrue(body.contains("name=\"file[]\"; filename=\"" + a.getName() + "\""));
		assertTrue(body.endsWith("--" + boundary + "--\r\n"));
	}
}
