/*
 * Shows a feedback form with a live character counter. It posts the trimmed text with the user id
 * through NetworkHandler and closes the page when ContentApi.checkFeedback accepts the reply.
 * Failures come back to this page's own onErrorResponse, which only shows a toast.
 */
package com.pz.xingfutao.ui.sub;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pz.xingfutao.api.ContentApi;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.api.KeyboardInvokeAdjustable;
import com.pz.xingfutao.ui.base.BaseBackButtonFragment;
import com.pz.xingfutao.utils.PLog;
import com.pz.xingfutao.widget.XFToast;
import com.zh.dayifu.R;

/**
 * 意见反馈：输入框下显示已输入字数，标题栏右侧的确认按钮提交。
 */
public class FeedbackFragment extends BaseBackButtonFragment implements KeyboardInvokeAdjustable {

	/**
	 * The longest feedback, also the input's maxLength in fragment_feedback.
	 */
	private static final int MAX_LENGTH = 200;

	private EditText input;
	private TextView count;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Nothing is fetched, so the page is marked loaded at once; otherwise the base would keep
		// the spinner visible and the content invisible.
		setStatus(4);
		setContentView(R.layout.fragment_feedback);
		getTitleView().setText(getString(R.string.title_feedback));
		// OR keeps the title bits already set and only adds the right button.
		setMode(getMode() | MODE_RIGHT_BUTTON);
		getRightButton().setImageResource(R.drawable.selector_title_button_confirm);

		input = (EditText) content.findViewById(R.id.input);
		count = (TextView) content.findViewById(R.id.count);
		// The watcher fires only when the text changes, so the starting value is set here.
		count.setText("0/" + MAX_LENGTH);
		input.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// This counts the untrimmed text, so typing "ab " shows 3/200 even though only
				// "ab" would be sent.
				count.setText(s.length() + "/" + MAX_LENGTH);
			}
		});
	}

	@Override
	protected void onClick(int id) {
		super.onClick(id);
		switch (id) {
		case MODE_RIGHT_BUTTON:
			submit();
			break;
		}
	}

	private void submit() {
		// After trimming, input made only of spaces has length 0 and is refused here.
		String text = input.getText().toString().trim();
		if (text.length() == 0) {
			XFToast.showTextShort("反馈内容不能为空哦");
			return;
		}
		hideSoftInput();
		// Passing this as the error listener sends failures to onErrorResponse below.
		NetworkHandler.getInstance(getActivity()).addToStringWithPost(ContentApi.getFeedbackUrl(),
				ContentApi.getFeedbackParams(XFSharedPreference.getInstance(getActivity()).getUserId(), text), this,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						PLog.d("response", response);
						if (ContentApi.checkFeedback(response)) {
							XFToast.showTextShort("感谢您的反馈，我们会尽快处理");
							// dismiss removes this page and calls onResume on the page below it.
							dismiss();
						} else {
							XFToast.showTextShort("提交失败，稍后再试试吧");
						}
					}
				});
	}

	/**
	 * A network error keeps what was typed.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		// Does not call super, so the base class never sets the error status and the form stays
		// visible for another try.
		if (!isAttachedToActivity()) {
			return;
		}
		XFToast.showTextShort("网络不给力，稍后再试试吧");
	}
}
