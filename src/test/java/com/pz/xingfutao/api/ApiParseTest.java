/*
 * Fetches answers from the server through the app's NetworkHandler and passes them to the API
 * classes' parse methods. It checks the sizes, fallback values and empty results those methods
 * give, and separately feeds them empty and malformed text. fetch waits by idling the main looper
 * until a callback fills the reference.
 */
package com.pz.xingfutao.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;
import com.pz.xingfutao.TestServer;
import com.pz.xingfutao.entities.BbsFindEntity;
import com.pz.xingfutao.entities.BbsInfoEntity;
import com.pz.xingfutao.entities.TabBbsEntity;
import com.pz.xingfutao.net.NetworkHandler;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The parse rules of the API classes, on the replacement server's answers. */
@RunWith(RobolectricTestRunner.class)
public class ApiParseTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	static String fetch(String url) {
		final AtomicReference<String> body = new AtomicReference<String>();
		NetworkHandler.getInstance(RuntimeEnvironment.getApplication()).stringRequest(Request.Method.POST, url,
				body::set, error -> body.set("error " + error));
		TestServer.idleUntil(() -> body.get() != null);
		return body.get();
	}

	@Test
	public void errorCodeAndRtnInfoForm() {
		TabBbsEntity index = BbsApi.getBbsInfo(fetch(BbsApi.get_bbs_index(1)));
		assertFalse(index.getBanner().isEmpty());
		boolean boardFound = false;
		for (BbsInfoEntity board : index.getInfo()) {
			// The |= keeps the flag set once any board matches, whatever boards follow.
			boardFound |= "秀私照".equals(board.getCategory_name()) && !board.getCategory_content().isEmpty();
		}
		assertTrue(boardFound);
		// rows start..end, cumulative: the board 秀私照 holds 12 posts
		assertEquals(10, BbsApi.getBbs_list(fetch(BbsApi.get_bbs_list(2, 1, 10, 0)), 0).size());
		assertEquals(2, BbsApi.getBbs_list(fetch(BbsApi.get_bbs_list(2, 11, 20, 0)), 0).size());
	}

	@Test
	public void resultAndInfoForm() {
		assertEquals(5, UserApi.parseMyOrder(fetch(UserApi.getMyOrderUrl(1))).size());
		assertFalse(ContentApi.parseStoreContent(fetch(ContentApi.getStoreContentUrl())).isEmpty());
	}

	@Test
	public void failureCodesGiveTheFallbacks() {
		// an unknown post: handleError gives null; only an unconfirmed order can be cancelled
		assertNull(BbsApi.getBbsPostInfo(fetch(BbsApi.get_bbs_post(99999))));
		// The two order ids are cancelled on the server with different outcomes. Only the code
		// strings are compared.
		assertEquals("0x002", UserApi.checkDelOrderSuccess(fetch(UserApi.getOrderCancelUrl("1004"))));
		assertEquals("0x000", UserApi.checkDelOrderSuccess(fetch(UserApi.getOrderCancelUrl("1001"))));
	}

	@Test
	public void emptyOrMalformedBodies() {
		assertTrue(BbsApi.getBbs_list("", 1).isEmpty());
		assertTrue(ForumApi.parsePostList("<html>").isEmpty());
		assertNull(ForumApi.parsePostDetail("{not json"));
		BbsFindEntity find = BbsApi.bbs_find("");
		assertTrue(find.getBaike().isEmpty() && find.getWenzhang().isEmpty() && find.getChanpin().isEmpty());
		// A null body gives an empty string rather than an exception.
		assertEquals("", UserApi.checkDelOrderSuccess(null));
	}
}
