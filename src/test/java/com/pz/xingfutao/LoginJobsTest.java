/*
 * Drives the login and sign-up forms from the profile tab, then checks the user card and the user
 * id stored in XFSharedPreference. type() fills one EditText, and logIn() fills both fields of the
 * form on top and taps log in, so it must run while the login fragment is on top. The stub server
 * starts once for the class, so an account created by the sign-up test remains in its UserRoutes
 * state for the tests that follow it.
 */
package com.pz.xingfutao;

import static com.pz.xingfutao.AppDriver.profile;
import static com.pz.xingfutao.AppDriver.tabs;
import static com.pz.xingfutao.AppDriver.tap;
import static com.pz.xingfutao.AppDriver.text;
import static com.pz.xingfutao.AppDriver.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.ui.sub.LoginFragment;
import com.pz.xingfutao.ui.sub.MyPrivateListFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.zh.dayifu.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.UserRoutes;

/** Sign-up and login from the profile tab, the user card, and pages that need a login. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends AppDriver {
	private static StubServer server;

	@BeforeClass
	public static void server() {
		server = TestServer.start();
	}

	private static void type(View root, int id, String value) {
		((EditText) root.findViewById(id)).setText(value);
	}

	/**
	 * Reads the form from the top fragment each call, so repeated calls after a refusal reuse the
	 * same login page.
	 */
	private static void logIn(TabActivity tabs, String name, String password) {
		View form = top(tabs).getView();
		type(form, R.id.account_input, name);
		type(form, R.id.password_input, password);
		tap(form.findViewById(R.id.log_in_button));
	}

	@Test
	public void signUpThenLogInShowsTheUserCard() {
		TabActivity tabs = profile();
		// The login entry opens the login fragment, and its sign-up button opens the registration
		// form.
		tap(tabs.findViewById(R.id.click_to_login));
		assertTrue(top(tabs) instanceof LoginFragment);
		tap(top(tabs).getView().findViewById(R.id.sign_up_button));
		View form = top(tabs).getView();
		type(form, R.id.account_input, "xinren");
		type(form, R.id.password_input, "abc123");
		type(form, R.id.password_confirm_input, "abc123");
		type(form, R.id.email_input, "xinren@mail.example");
		type(form, R.id.phone_input, "13700000007");
		tap(form.findViewById(R.id.submit));
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// Success is also checked on the server, where the new name can be looked up.
		assertNotNull(server.getState().area(UserRoutes.class).userByName("xinren"));

		// logged out again, the new account logs in and the card shows it
		XFSharedPreference.getInstance(RuntimeEnvironment.getApplication()).putUserId(0);
		// With the stored user id set to 0, a fresh profile tab shows the login entry again.
		tabs = profile();
		tap(tabs.findViewById(R.id.click_to_login));
		logIn(tabs, "xinren", "abc123");
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		View card = top(tabs).getView();
		assertEquals(View.VISIBLE, card.findViewById(R.id.login_info).getVisibility());
		assertEquals("xinren", text(card, R.id.myName));
		// A new account starts at level 1 and its title, with two spaces between level and title.
		assertEquals("LV1  初来乍到", text(card, R.id.myLevel));
	}

	@Test
	public void userCardShowsLevelTitlePointsAndAvatar() {
		TabActivity tabs = profile();
		// The placeholder drawable is kept before login so that the loaded avatar can be shown to
		// replace it.
		ImageView avatar = (ImageView) top(tabs).getView().findViewById(R.id.myImage);
		Drawable placeholder = avatar.getDrawable();
		tap(tabs.findViewById(R.id.click_to_login));
		logIn(tabs, "xiaotao", "123456");
		View card = top(tabs).getView();
		assertEquals("xiaotao", text(card, R.id.myName));
		assertEquals("LV2  桃花朵朵", text(card, R.id.myLevel));
		// 120 points, with level 3 reached at 200, leaves 80 to go.
		assertEquals("当前积分120,距LV.3还差80分", text(card, R.id.nowJifen));
		assertEquals("下一级：获得新头衔[桃花童子]", text(card, R.id.nextLevel));
		// the fourth line shows whole, not cut by the card
		View next = card.findViewById(R.id.nextLevel);
		Rect shown = new Rect();
		// getLocalVisibleRect returns true and a rectangle as tall as the view only when no parent
		// clips it.
		assertTrue(next.getLocalVisibleRect(shown));
		assertEquals(next.getHeight(), shown.height());
		// the avatar loaded from the server took the placeholder's place
		assertNotSame(placeholder, avatar.getDrawable());
		assertTrue(avatar.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void emptyFieldsAndAWrongPasswordAreRefused() {
		TabActivity tabs = profile();
		tap(tabs.findViewById(R.id.click_to_login));
		// Checks run in order: empty name, empty password, then the server's rejection. Every
		// refusal keeps the login form, and no user id is stored.
		logIn(tabs, "", "123456");
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		logIn(tabs, "xiaotao", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		logIn(tabs, "xiaotao", "wrong");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(top(tabs) instanceof LoginFragment);
		assertEquals(0, XFSharedPreference.getInstance(tabs).getUserId());
	}

	@Test
	public void aPageThatNeedsALoginOpensAfterIt() {
		TabActivity tabs = profile();
		// My messages needs a login, so the login page opens first. After logging in, the app goes
		// on to the requested page rather than back to the profile.
		tap(tabs.findViewById(R.id.mMyMessage));
		assertTrue(top(tabs) instanceof LoginFragment);
		logIn(tabs, "dayifu", "654321");
		assertTrue(top(tabs) instanceof MyPrivateListFragment);
		assertEquals(2, XFSharedPreference.getInstance(tabs).getUserId());
	}
}
