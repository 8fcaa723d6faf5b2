package com.pz.xingfutao.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pz.xingfutao.XFApplication;
import com.pz.xingfutao.ui.api.KeyboardInvoke;
import com.pz.xingfutao.ui.api.RequireLogin;
import com.pz.xingfutao.ui.sub.LoginFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.pz.xingfutao.utils.LoginUtil;
import com.pz.xingfutao.utils.PLog;
import com.pz.xingfutao.widget.ScrollTextView;
import com.umeng.analytics.MobclickAgent;
import com.zh.dayifu.R;

/**
 * Base of every page: a title bar whose views are switched by mode bits, a content area with
 * loading / empty / error states, and the push (startFragmentWithBackEnabled) and pop (dismiss)
 * of pages inside TabActivity.
 * <p>
 * Mode bits: 1 title, 2 left button, 4 right button, 8 search bar, 0x10 left text button, 0x20
 * right text button, 0x40 right red dot, 0x80 right extra button, 0x100 left red dot, 0x200 back
 * to top button. A title button click calls onClick(int) with its bit.
 * <p>
 * Status: 2 loading, 3 network error, 4 loaded (content, or the empty view when isContentEmpty()).
 */
public class BaseTitleFragment extends Fragment implements Response.ErrorListener {

	/**
	 * The bits combine with |. For example, MODE_TITLE | MODE_LEFT_BUTTON = 0x3 shows the title
	 * and the left button, and applyMode hides every view whose bit is clear.
	 */
	public static final int MODE_TITLE = 0x1;
	public static final int MODE_LEFT_BUTTON = 0x2;
	public static final int MODE_RIGHT_BUTTON = 0x4;
	public static final int MODE_SEARCH_BAR = 0x8;
	public static final int MODE_LEFT_TEXT_BUTTON = 0x10;
	public static final int MODE_RIGHT_TEXT_BUTTON = 0x20;
	public static final int MODE_RIGHT_INDICATE = 0x40;
	public static final int MODE_RIGHT_EXTRA_BUTTON = 0x80;
	public static final int MODE_LEFT_INDICATE = 0x100;
	public static final int MODE_SHANG = 0x200;

	private static final int STATUS_LOADING = 2;
	private static final int STATUS_ERROR = 3;
	private static final int STATUS_DONE = 4;

	/**
	 * The view set by setContentView.
	 */
	protected View content;

	private View titleBar;
	private ScrollTextView titleView;
	private EditText searchBar;
	private View searchIcon;
	private ImageView leftButton, rightButton, rightExtraButton;
	private TextView leftTextButton, rightTextButton;
	private View leftIndicate, rightIndicate;
	private View shang;
	private ViewGroup contentContainer, emptyContainer, errorContainer;
	private View loading;

	/**
	 * The default 1 shows only the title until setMode is called.
	 */
	private int mode = MODE_TITLE;
	/**
	 * Pages start out loading. A page that loads nothing must call setStatus(4) itself, as
	 * FeedbackFragment does.
	 */
	private int status = STATUS_LOADING;
	private boolean inContentTrans;

	private boolean interceptBackButton;
	private boolean swipeGesture;
	/**
	 * This flag allows one post of enterEnd per view creation. onCreateView resets it, so a
	 * re-created view gets the hook again.
	 */
	private boolean enterScheduled;

	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.activity_title_base, container, false);
		enterScheduled = false;

		titleBar = root.findViewById(R.id.title_bar);
		titleView = (ScrollTextView) root.findViewById(R.id.title);
		searchBar = (EditText) root.findViewById(R.id.search_bar);
		searchIcon = root.findViewById(R.id.search_icon);
		leftButton = (ImageView) root.findViewById(R.id.left_button);
		rightButton = (ImageView) root.findViewById(R.id.right_button);
		rightExtraButton = (ImageView) root.findViewById(R.id.right_extra_button);
		leftTextButton = (TextView) root.findViewById(R.id.left_text_button);
		rightTextButton = (TextView) root.findViewById(R.id.right_text_button);
		leftIndicate = root.findViewById(R.id.left_indicate);
		rightIndicate = root.findViewById(R.id.right_indicate);
		shang = root.findViewById(R.id.shang);
		contentContainer = (ViewGroup) root.findViewById(R.id.content);
		emptyContainer = (ViewGroup) root.findViewById(R.id.empty_content);
		errorContainer = (ViewGroup) root.findViewById(R.id.error_content);
		loading = root.findViewById(R.id.loading);

		// default dispatch of the title buttons; subclasses may replace these listeners later
		leftButton.setOnClickListener(new TitleButtonListener(MODE_LEFT_BUTTON));
		rightButton.setOnClickListener(new TitleButtonListener(MODE_RIGHT_BUTTON));
		leftTextButton.setOnClickListener(new TitleButtonListener(MODE_LEFT_TEXT_BUTTON));
		rightTextButton.setOnClickListener(new TitleButtonListener(MODE_RIGHT_TEXT_BUTTON));
		rightExtraButton.setOnClickListener(new TitleButtonListener(MODE_RIGHT_EXTRA_BUTTON));

		// The bar's height is known only after layout, which is why this is posted.
		titleBar.post(new Runnable() {
			@Override
			public void run() {
				XFApplication.getInstance().registerTitleHeight(titleBar.getHeight());
			}
		});

		// A mode or status set before the views existed is applied here.
		applyMode();
		applyStatus();
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// pages that set no title show the tag they were pushed with
		if (!TextUtils.isEmpty(getTag())) {
			titleView.setText(getTag());
		}
		// no enter animation (tabs, pages from a layout): the hook runs once setup is done
		if (!enterScheduled) {
			enterScheduled = true;
			handler.post(enterEnd);
		}
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		if (enter && nextAnim != 0 && !enterScheduled) {
			Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
			enterScheduled = true;
			// timed by the animation's length: a listener never hears the end of an undrawn view
			handler.postDelayed(enterEnd, animation.getStartOffset() + animation.getDuration());
			return animation;
		}
		return super.onCreateAnimation(transit, enter, nextAnim);
	}

	private final Runnable enterEnd = new Runnable() {
		@Override
		public void run() {
			// The post can run after the page was closed. In that case the hook is skipped.
			if (isAttachedToActivity()) {
				onEnterAnimationEnd();
			}
		}
	};

	/**
	 * Called once the page has slid in (or right after creation when it has no animation).
	 */
	protected void onEnterAnimationEnd() {
	}

	/*********************************** Content and status ********************************************/

	public void setContentView(int layoutResId) {
		// Any earlier content is dropped, and content then refers to the new view only.
		contentContainer.removeAllViews();
		// Inflating against the container with attach false keeps the layout params from the XML.
		// The view is added on the next line.
		content = LayoutInflater.from(getActivity()).inflate(layoutResId, contentContainer, false);
		contentContainer.addView(content);
	}

	public void setContentViewWithMode(int layoutResId, int mode) {
		setContentView(layoutResId);
		setMode(mode);
	}

	public void setStatus(int status) {
		this.status = status;
		applyStatus();
	}

	/**
	 * A status other than 2, 3 or 4 changes no view.
	 */
	private void applyStatus() {
		if (loading == null) {
			// before onCreateView: applied once the views exist
			return;
		}
		switch (status) {
		case STATUS_LOADING:
			loading.setVisibility(View.VISIBLE);
			// still measured while loading: ArticleFragment lays its text out on measure
			contentContainer.setVisibility(View.INVISIBLE);
			emptyContainer.setVisibility(View.GONE);
			errorContainer.setVisibility(View.GONE);
			break;
		case STATUS_ERROR:
			loading.setVisibility(View.GONE);
			contentContainer.setVisibility(View.GONE);
			emptyContainer.setVisibility(View.GONE);
			// The error page is built on the first error and reused afterwards.
			if (errorContainer.getChildCount() == 0) {
				errorContainer.addView(inflateCommonPage(R.drawable.icon_no_net, R.string.fragment_common_error));
			}
			errorContainer.setVisibility(View.VISIBLE);
			break;
		case STATUS_DONE:
			// contentTrans may call setStatus(4) again (PostDetailFragment): no second pass
			if (!inContentTrans) {
				inContentTrans = true;
				try {
					contentTrans();
				} finally {
					inContentTrans = false;
				}
			}
			break;
		}
	}

	/**
	 * Shows the content after loading, or the empty view when there is nothing to show.
	 */
	protected void contentTrans() {
		loading.setVisibility(View.GONE);
		errorContainer.setVisibility(View.GONE);
		if (isContentEmpty()) {
			// The empty view is rebuilt on each pass, so an override of getEmptyStateView can
			// return something different each time.
			emptyContainer.removeAllViews();
			View empty = getEmptyStateView();
			// A null empty view leaves a blank area.
			if (empty != null) {
				emptyContainer.addView(empty);
			}
			contentContainer.setVisibility(View.GONE);
			emptyContainer.setVisibility(View.VISIBLE);
		} else {
			emptyContainer.setVisibility(View.GONE);
			contentContainer.setVisibility(View.VISIBLE);
		}
	}

	protected boolean isContentEmpty() {
		return false;
	}

	protected View getEmptyStateView() {
		return inflateCommonPage(R.drawable.icon_no_data, R.string.fragment_common_empty);
	}

	private View inflateCommonPage(int iconRes, int textRes) {
		View v = inflateResource(R.layout.fragment_common_error_page);
		((ImageView) v.findViewById(R.id.icon)).setImageResource(iconRes);
		((TextView) v.findViewById(R.id.quote)).setText(textRes);
		return v;
	}

	protected View inflateResource(int layoutResId) {
		return LayoutInflater.from(getActivity()).inflate(layoutResId, null, false);
	}

	public boolean isAttachedToActivity() {
		return getActivity() != null && isAdded();
	}

	/**
	 * Error sink of the network calls made by this page.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		// An error that arrives after the page left is dropped.
		if (!isAttachedToActivity()) {
			return;
		}
		PLog.e("network_error", getClass().getSimpleName() + " " + error);
		setStatus(STATUS_ERROR);
		onExtraErrorHandle(error);
	}

	protected void onExtraErrorHandle(VolleyError error) {
	}

	/*********************************** Title bar ********************************************/

	public void setMode(int mode) {
		this.mode = mode;
		applyMode();
	}

	public int getMode() {
		return mode;
	}

	private void applyMode() {
		if (titleBar == null) {
			return;
		}
		show(titleView, MODE_TITLE);
		show(leftButton, MODE_LEFT_BUTTON);
		show(rightButton, MODE_RIGHT_BUTTON);
		show(searchBar, MODE_SEARCH_BAR);
		show(searchIcon, MODE_SEARCH_BAR);
		show(leftTextButton, MODE_LEFT_TEXT_BUTTON);
		show(rightTextButton, MODE_RIGHT_TEXT_BUTTON);
		show(rightIndicate, MODE_RIGHT_INDICATE);
		show(rightExtraButton, MODE_RIGHT_EXTRA_BUTTON);
		show(leftIndicate, MODE_LEFT_INDICATE);
		show(shang, MODE_SHANG);
	}

	private void show(View v, int bit) {
		// For example, with mode 0x5 the title and the right button are VISIBLE and every other
		// view is GONE.
		v.setVisibility((mode & bit) != 0 ? View.VISIBLE : View.GONE);
	}

	public void hideTitleBar() {
		// applyMode only touches the views inside the bar, so a later setMode does not show the
		// bar again.
		titleBar.setVisibility(View.GONE);
	}

	public ScrollTextView getTitleView() {
		return titleView;
	}

	public ImageView getLeftButton() {
		return leftButton;
	}

	public ImageView getRightButton() {
		return rightButton;
	}

	public ImageView getRightExtraButton() {
		return rightExtraButton;
	}

	public TextView getLeftTextButton() {
		return leftTextButton;
	}

	public TextView getRightTextButton() {
		return rightTextButton;
	}

	public EditText getSearchBar() {
		return searchBar;
	}

	public View getShang() {
		return shang;
	}

	/**
	 * A title button was clicked; id is its mode bit (2 left, 4 right, 0x10 left text, 0x20
	 * right text, 0x80 right extra).
	 */
	protected void onClick(int id) {
	}

	private class TitleButtonListener implements View.OnClickListener {
		private final int bit;

		TitleButtonListener(int bit) {
			this.bit = bit;
		}

		@Override
		public void onClick(View v) {
			// This calls the page's onClick(int) with the button's bit, not the View listener
			// method.
			BaseTitleFragment.this.onClick(bit);
		}
	}

	/*********************************** Navigation ********************************************/

	/** Fragment跳转打开新的Fragment */
	public void startFragmentWithBackEnabled(BaseTitleFragment fragment, String tag) {
		startFragmentWithBackEnabled(fragment, tag, getActivity());
	}

	/** Fragment跳转打开新的Fragment */
	public void startFragmentWithBackEnabled(BaseTitleFragment fragment, String tag, Context context) {
		// getActivity() is null once the page is detached, and then nothing opens.
		if (context == null) {
			return;
		}
		// The context must be a TabActivity; any other activity throws ClassCastException.
		TabActivity activity = (TabActivity) context;
		BaseTitleFragment f = activity.getLastFragment();

		// The arguments must exist here: the login redirect writes into them, and dismiss only
		// hands data to a page that has them.
		if (fragment.getArguments() == null) {
			fragment.setArguments(new Bundle());
		}

		// When the first page is pushed over a tab root, the analytics event for the tab root
		// ends.
		if (activity.isBackStackEmpty() && f != null) {
			MobclickAgent.onEventEnd(context, f.getClass().getSimpleName());
			PLog.d("fragment_event_end", f.getClass().getSimpleName());
		}

		// the page below is still sliding in or out
		if (f != null && f.getView() != null && f.getView().getAnimation() != null
				&& f.getView().getAnimation().hasStarted() && !f.getView().getAnimation().hasEnded()) {
			// The push is dropped, not queued, so a tap during the animation does nothing.
			return;
		}

		// the keyboard of the page below must not stay over the new page
		if (f instanceof KeyboardInvoke) {
			f.hideSoftInput();
		}

		// The original page is discarded. LoginFragment gets its arguments plus "fragment_class"
		// and, when given, "tag", so it can open the page after login.
		if (fragment instanceof RequireLogin && !LoginUtil.checkLogin()) {
			Bundle bundle = fragment.getArguments();
			bundle.putString("fragment_class", fragment.getClass().getName());
			PLog.d("fragment", fragment.getClass().getName());
			if (tag != null) {
				bundle.putString("tag", tag);
			}
			fragment = new LoginFragment();
			fragment.setArguments(bundle);
		}
		// Every pushed page closes on the back key and on a swipe.
		fragment.interceptBackButton(true);
		fragment.enableSwipeGesture(true);
		activity.getFragmentManagers()
				.beginTransaction()
				.setCustomAnimations(R.anim.fragment_slide_right_enter,
						R.anim.fragment_slide_right_exit,
						R.anim.fragment_slide_left_enter,
						R.anim.fragment_slide_left_exit)
				.add(android.R.id.tabcontent, fragment, tag).commit();
		// The push is tracked by TabActivity's own stack. The transaction is not put on the
		// FragmentManager back stack.
		activity.addFragmentToBackStack(fragment);
	}

	/**
	 * Closes this page. Its "specific_data" argument (with "specific_class_name") goes to the
	 * nearest page below of that class, else to the page right below, which then gets onResume.
	 */
	public void dismiss() {
		if (!(getActivity() instanceof TabActivity)) {
			return;
		}
		TabActivity activity = (TabActivity) getActivity();
		// a tab root is not closed
		if (!activity.removeFragmentFromBackStack(this)) {
			return;
		}
		hideSoftInput();
		activity.getFragmentManagers()
				.beginTransaction()
				.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit)
				.remove(this).commit();

		// After the removal, the last fragment is the page that was right below this one.
		BaseTitleFragment below = activity.getLastFragment();
		if (below == null) {
			return;
		}
		Bundle args = getArguments();
		if (args != null && args.containsKey("specific_data")) {
			String className = args.getString("specific_class_name");
			BaseTitleFragment target = activity.findFragmentBelow(className);
			if (target == null) {
				target = below;
			}
			// A target without arguments receives no data.
			if (target.getArguments() != null) {
				target.getArguments().putString("specific_class_name", className);
				target.getArguments().putSerializable("specific_data", args.getSerializable("specific_data"));
			}
		}
		// pages are pushed with add(), so the page below never paused
		if (below.isAttachedToActivity()) {
			// onResume is called by hand because the page below never left the resumed state.
			below.onResume();
		}
	}

	public void hideSoftInput() {
		if (getActivity() == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getActivity().getCurrentFocus();
		// When nothing has focus, the page's own view supplies the window token.
		View v = focus != null ? focus : getView();
		if (imm != null && v != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * When set, the back key closes this page (set on every pushed page).
	 */
	public void interceptBackButton(boolean intercept) {
		this.interceptBackButton = intercept;
	}

	public boolean isBackButtonIntercepted() {
		return interceptBackButton;
	}

	/**
	 * When set, a swipe to the right closes this page (set on every pushed page).
	 */
	public void enableSwipeGesture(boolean enable) {
		this.swipeGesture = enable;
	}

	public boolean isSwipeGestureEnabled() {
		return swipeGesture;
	}

	/**
	 * True when the page handles the back key itself, in handleBackButtonEvent().
	 */
	public boolean shouldInterceptBackButton() {
		// The default false leaves the back key to the default handling.
		return false;
	}

	public void handleBackButtonEvent() {
	}

	/*********************************** Arguments ********************************************/

	/**
	 * Reads the given argument keys at construction: set(i, value) runs for every keys[i] the
	 * arguments hold.
	 */
	public abstract class ArgExec {

		/**
		 * This form reads the arguments of the enclosing page.
		 */
		public ArgExec(String... keys) {
			this(BaseTitleFragment.this, keys);
		}

		public ArgExec(Fragment fragment, String... keys) {
			Bundle args = fragment.getArguments();
			if (args == null) {
				// Without arguments, set is never called.
				return;
			}
			// The index is the key's position. For example, new ArgExec("id", "name") with only
			// "name" present calls set(1, value) once. This runs in the constructor, before the
			// anonymous subclass's own field initializers.
			for (int i = 0; i < keys.length; i++) {
				if (args.containsKey(keys[i])) {
					set(i, args.get(keys[i]));
				}
			}
		}

		protected abstract void set(int index, Object value);
	}
}
