/*
 * Handles login and sign-up in one page by swapping its content layout. showLogIn() and
 * showSignUp() inflate a form, look up its fields again and set signingUp. The back button, the
 * back key and setWaiting() all read signingUp. logIn() and signUp() check the form locally, post
 * it, and read the answer with the same parser. A returned user object goes to onLoggedIn(), which
 * stores the profile, closes this page and may open a deferred page. Rejected answers and network
 * errors restore the submit button so the form can be sent again.
 */
package com.pz.xingfutao.ui.sub;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pz.xingfutao.api.LoginApi;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.api.KeyboardInvokeAdjustable;
import com.pz.xingfutao.ui.base.BaseBackButtonFragment;
import com.pz.xingfutao.ui.base.BaseTitleFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.pz.xingfutao.utils.PLog;
import com.pz.xingfutao.widget.XFToast;
import com.zh.dayifu.R;

import org.json.JSONObject;

/**
 * 登录（fragment_login），可切换到注册（fragment_sign_up），注册成功即登录。
 * 登录后保存用户信息并关闭本页；参数中有 "fragment_class" 时（需要登录的页面被转到这里），
 * 再打开那个页面，带上其余参数，标签为 "tag"。
 */
public class LoginFragment extends BaseBackButtonFragment implements KeyboardInvokeAdjustable {

	private boolean signingUp;
	/**
	 * These point at the views of whichever form is showing. The confirm, email and phone fields
	 * are only set once the sign-up form has been shown.
	 */
	private EditText accountInput, passwordInput, passwordConfirmInput, emailInput, phoneInput;
	private TextView submitButton;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setStatus(4);
		showLogIn();

		// 注册时返回登录，登录时关闭本页
		getLeftButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (signingUp) {
					showLogIn();
				} else {
					dismiss();
				}
			}
		});
	}

	private void showLogIn() {
		signingUp = false;
		hideSoftInput();
		// Replacing the content means every field below must be looked up again from the new
		// layout.
		setContentView(R.layout.fragment_login);
		getTitleView().setText(getString(R.string.title_login));

		accountInput = (EditText) content.findViewById(R.id.account_input);
		passwordInput = (EditText) content.findViewById(R.id.password_input);
		submitButton = (TextView) content.findViewById(R.id.log_in_button);
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				logIn();
			}
		});
		content.findViewById(R.id.sign_up_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSignUp();
			}
		});
	}

	private void showSignUp() {
		signingUp = true;
		hideSoftInput();
		setContentView(R.layout.fragment_sign_up);
		getTitleView().setText(getString(R.string.title_signup));

		accountInput = (EditText) content.findViewById(R.id.account_input);
		passwordInput = (EditText) content.findViewById(R.id.password_input);
		passwordConfirmInput = (EditText) content.findViewById(R.id.password_confirm_input);
		emailInput = (EditText) content.findViewById(R.id.email_input);
		phoneInput = (EditText) content.findViewById(R.id.phone_input);
		submitButton = (TextView) content.findViewById(R.id.submit);
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				signUp();
			}
		});
	}

	private void logIn() {
		// The account name is trimmed but the password is sent as typed, so leading or trailing
		// spaces are part of the password.
		String userName = accountInput.getText().toString().trim();
		String password = passwordInput.getText().toString();
		// The checks run in order and stop at the first empty field, showing one toast for it.
		if (TextUtils.isEmpty(userName)) {
			XFToast.showTextShort(getString(R.string.fragment_login_quote_user_name_null));
			return;
		}
		if (TextUtils.isEmpty(password)) {
			XFToast.showTextShort(getString(R.string.fragment_login_quote_password_null));
			return;
		}
		hideSoftInput();
		// The button stays disabled until an answer arrives. Success closes the page; a refused
		// login or a network error re-enables the button.
		setWaiting(true);
		NetworkHandler.getInstance(getActivity()).addToStringWithPost(LoginApi.getLoginUrl(), LoginApi.getLoginParams(userName, password), this, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				PLog.d("response", response);
				JSONObject user = LoginApi.parseLogin(response);
				if (user != null) {
					XFToast.showTextShort(getString(R.string.fragment_login_quote_login_success));
					onLoggedIn(user);
				} else {
					XFToast.showTextShort(getString(R.string.fragment_login_quote_login_failure));
					setWaiting(false);
				}
			}
		});
	}

	private void signUp() {
		String userName = accountInput.getText().toString().trim();
		String password = passwordInput.getText().toString();
		String passwordConfirm = passwordConfirmInput.getText().toString();
		String email = emailInput.getText().toString().trim();
		String phone = phoneInput.getText().toString().trim();
		if (TextUtils.isEmpty(userName)) {
			XFToast.showTextShort(getString(R.string.fragment_signup_quote_user_name_null));
			return;
		}
		if (TextUtils.isEmpty(password)) {
			XFToast.showTextShort(getString(R.string.fragment_signup_quote_password_null));
			return;
		}
		if (TextUtils.isEmpty(passwordConfirm)) {
			XFToast.showTextShort(getString(R.string.fragment_signup_quote_confirm_password_null));
			return;
		}
		// The two passwords must match exactly, including spaces; e.g. "abc" and "abc " are
		// refused here.
		if (!password.equals(passwordConfirm)) {
			XFToast.showTextShort(getString(R.string.fragment_signup_quote_password_not_match));
			return;
		}
		if (TextUtils.isEmpty(email)) {
			XFToast.showTextShort(getString(R.string.fragment_signup_quote_email_null));
			return;
		}
		if (TextUtils.isEmpty(phone)) {
			XFToast.showTextShort(getString(R.string.fragment_signup_quote_phone_null));
			return;
		}
		hideSoftInput();
		setWaiting(true);
		NetworkHandler.getInstance(getActivity()).addToStringWithPost(LoginApi.getSignUpUrl(), LoginApi.getSignUpParams(userName, password, email, phone), this, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				PLog.d("response", response);
				// The sign-up answer is read with the login parser, so a successful sign-up yields
				// the same user object and logs the user in directly.
				JSONObject user = LoginApi.parseLogin(response);
				if (user != null) {
					XFToast.showTextShort(getString(R.string.fragment_signup_quote_signup_success));
					onLoggedIn(user);
				} else {
					XFToast.showTextShort("注册失败，换个用户名试试吧");
					setWaiting(false);
				}
			}
		});
	}

	/**
	 * While a request runs the button shows "正在登录"/"正在注册" and takes no clicks.
	 */
	private void setWaiting(boolean waiting) {
		// Which label pair is used depends on signingUp, i.e. on the form currently shown.
		submitButton.setEnabled(!waiting);
		if (signingUp) {
			submitButton.setText(waiting ? R.string.signing : R.string.activity_signup_sign_up);
		} else {
			submitButton.setText(waiting ? R.string.loging : R.string.activity_login_log_in);
		}
	}

	/**
	 * Stores what the profile tab and the forum web views read, then closes this page and opens
	 * the page the login was asked for, if any.
	 */
	private void onLoggedIn(JSONObject user) {
		XFSharedPreference preference = XFSharedPreference.getInstance(getActivity());
		// optInt and optString give 0 and an empty string for keys the answer lacks, so a partial
		// user object still writes every stored field.
		preference.putUserId(user.optInt("user_id"));
		preference.putUserName(user.optString("user_name"));
		preference.putRenderedPwd(user.optString("rendered_pwd"));
		preference.putSession(user.optString("session"));
		preference.putCookieUrl(user.optString("cookie_url"));
		preference.putAvatar(user.optString("avatar"));
		preference.putLevel(user.optString("level"));
		preference.putTitle(user.optString("title"));
		preference.putCredits(user.optString("credits"));
		preference.putNext_gap(user.optString("next_gap"));
		preference.putNext_level(user.optString("next_level"));
		preference.putNext_title(user.optString("next_title"));

		// The activity and the arguments are read before dismiss(), while this page is still
		// attached.
		TabActivity activity = (TabActivity) getActivity();
		Bundle args = getArguments();
		String className = args != null ? args.getString("fragment_class") : null;
		dismiss();

		if (className != null) {
			// The copy keeps the caller's other arguments while the two routing keys are dropped.
			// For example, {fragment_class, tag: "Post", category_id: "3"} leaves {category_id:
			// "3"} for the new page and "Post" as its tag.
			Bundle rest = new Bundle(args);
			String tag = rest.getString("tag");
			rest.remove("fragment_class");
			rest.remove("tag");
			try {
				// The named class needs a public no-argument constructor and must be a
				// BaseTitleFragment. Any failure, such as an unknown name or a failed cast, is
				// only logged and no page opens.
				BaseTitleFragment fragment = (BaseTitleFragment) Class.forName(className).newInstance();
				fragment.setArguments(rest);
				// The page is started from whichever fragment is last in the activity once this
				// one is dismissed.
				activity.getLastFragment().startFragmentWithBackEnabled(fragment, tag, activity);
			} catch (Exception e) {
				PLog.e("login", "cannot open " + className + ": " + e);
			}
		}
	}

	/**
	 * A network error keeps the form, so the user can try again.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		// An answer that arrives after the page has left its activity is ignored, since the button
		// it would reset belongs to a closed page.
		if (!isAttachedToActivity()) {
			return;
		}
		XFToast.showTextShort("网络不给力，稍后再试试吧");
		setWaiting(false);
	}

	/**
	 * The back key leaves sign-up for the login form first.
	 */
	@Override
	public boolean shouldInterceptBackButton() {
		return signingUp;
	}

	@Override
	public void handleBackButtonEvent() {
		showLogIn();
	}
}
