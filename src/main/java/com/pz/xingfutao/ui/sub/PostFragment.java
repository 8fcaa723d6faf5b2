/*
 * Lets a logged-in user write a forum post with an optional title, an anonymous switch and an
 * emoji panel that takes the keyboard's place. The title bar's right button calls post(). post()
 * checks the body, turns line breaks into <br/>, and sends it with the stored user id and the
 * board from the arguments. Several things show or hide the panel: the switcher icon, focus on or
 * a tap in the fields, and the back key, which closes the panel before the page.
 */
package com.pz.xingfutao.ui.sub;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pz.xingfutao.api.ForumApi;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.entities.PostDetailEntity;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.api.KeyboardInvokeResizable;
import com.pz.xingfutao.ui.api.RequireLogin;
import com.pz.xingfutao.ui.base.BaseBackButtonFragment;
import com.pz.xingfutao.ui.base.BaseTitleFragment;
import com.pz.xingfutao.utils.PLog;
import com.pz.xingfutao.utils.TextViewUtil;
import com.pz.xingfutao.widget.XFToast;
import com.pz.xingfutao.widget.emotion.EmotionSelector;
import com.zh.dayifu.R;

/**
 * 发表新帖（参数 "category_id" 为版块）。发表成功后把新帖放进自己参数的 "specific_data"
 * 再关闭，PostListFragment 把它加到列表最前面。
 */
public class PostFragment extends BaseBackButtonFragment implements RequireLogin, KeyboardInvokeResizable {

	private EditText postTitle;
	private EditText edit;
	private CheckBox anonymous;
	private ImageView emotionSwitcher;
	private EmotionSelector emotionSelector;
	private String categoryId;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setStatus(4);
		setContentView(R.layout.fragment_post);
		getTitleView().setText(getString(R.string.title_post));
		// The right-button bit is added to the modes already set instead of replacing them.
		setMode(getMode() | MODE_RIGHT_BUTTON);
		getRightButton().setImageResource(R.drawable.selector_title_button_confirm);

		postTitle = (EditText) content.findViewById(R.id.post_title);
		edit = (EditText) content.findViewById(R.id.edit);
		anonymous = (CheckBox) content.findViewById(R.id.anonymous);
		emotionSwitcher = (ImageView) content.findViewById(R.id.emoji_switcher);
		emotionSelector = (EmotionSelector) content.findViewById(R.id.emotion_selector);

		emotionSelector.setOnEmotionEventListener(new EmotionSelector.OnEmotionEventListener() {

			@Override
			public void onEmotionSelected(String pattern, int index) {
			}

			@Override
			public void onBackButtonClicked() {
			}

			// The selector is tied to the body field only, not to the title.
			@Override
			public EditText getEditText() {
				return edit;
			}
		});
		emotionSwitcher.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				// The icon always shows the other input: the keyboard icon while the panel is up,
				// the emoji icon while typing. The keyboard is hidden before the panel appears and
				// shown again once it closes.
				if (emotionSelector.getVisibility() == View.VISIBLE) {
					emotionSwitcher.setImageResource(R.drawable.selector_emotion);
					emotionSelector.setVisibility(View.GONE);
					edit.requestFocus();
					imm.showSoftInput(edit, 0);
				} else {
					emotionSwitcher.setImageResource(R.drawable.selector_keyboard);
					imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
					emotionSelector.setVisibility(View.VISIBLE);
				}
			}
		});
		// typing again hides the emoji panel
		View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					hideEmotionSelector();
				}
			}
		};
		postTitle.setOnFocusChangeListener(focusListener);
		edit.setOnFocusChangeListener(focusListener);
		// A tap on the body, which may already have focus and so get no focus change, also closes
		// the panel.
		edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideEmotionSelector();
			}
		});

		// The board id is only used when post() runs after a tap, so reading it last is enough.
		new BaseTitleFragment.ArgExec(this, "category_id") {

			@Override
			protected void set(int index, Object value) {
				categoryId = (String) value;
			}
		};
	}

	private void hideEmotionSelector() {
		emotionSwitcher.setImageResource(R.drawable.selector_emotion);
		emotionSelector.setVisibility(View.GONE);
	}

	@Override
	protected void onClick(int id) {
		super.onClick(id);
		switch (id) {
		case MODE_RIGHT_BUTTON:
			post();
			break;
		}
	}

	private void post() {
		// Only the body must have text; an empty title is sent as an empty string.
		if (edit.getText().toString().trim().length() == 0) {
			XFToast.showTextShort("帖子内容不能为空哦");
			return;
		}
		hideSoftInput();
		// line breaks are kept as <br/>, as in comments
		String text = TextViewUtil.formPatternLessEmoText(edit.getText().toString().replaceAll("\\n", "<br/>"));
		NetworkHandler.getInstance(getActivity()).addToStringWithPost(ForumApi.getNewPostUrl(),
				ForumApi.getNewPostParams(XFSharedPreference.getInstance(getActivity()).getUserId(), categoryId,
						postTitle.getText().toString().trim(), text, anonymous.isChecked() ? 1 : 0),
				this, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						PLog.d("response", response);
						PostDetailEntity post = ForumApi.parsePostDetail(response);
						// A parsed post without an id counts as failure. The page stays open and
						// the typed text remains for another try.
						if (post != null && post.getPostId() != null) {
							XFToast.showTextShort("发表成功");
							// the board list shows the new post first
							getArguments().putString("specific_class_name", PostListFragment.class.getSimpleName());
							getArguments().putSerializable("specific_data", post);
							dismiss();
						} else {
							XFToast.showTextShort("发表失败，稍后再试试吧，亲");
						}
					}
				});
	}

	/**
	 * A network error keeps what was typed.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		// Nothing is shown once the page has left its activity. Otherwise the form keeps its text
		// and the right button can be tapped again.
		if (!isAttachedToActivity()) {
			return;
		}
		XFToast.showTextShort("网络不给力，稍后再试试吧");
	}

	@Override
	public boolean shouldInterceptBackButton() {
		// the back key closes the emoji panel first
		return emotionSelector != null && emotionSelector.getVisibility() == View.VISIBLE;
	}

	@Override
	public void handleBackButtonEvent() {
		hideEmotionSelector();
	}
}
