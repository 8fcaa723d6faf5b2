/*
 * Lets the user write a note. The field gets focus with the keyboard shown, any existing text from
 * the "content" argument is filled in, and the confirm button stores the text and closes the
 * screen.
 */
package com.pz.xingfutao.ui.sub;

import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pz.xingfutao.entities.F2FBundle;
import com.pz.xingfutao.ui.api.KeyboardInvokeResizable;
import com.pz.xingfutao.ui.base.BaseBackButtonFragment;
import com.pz.xingfutao.ui.base.BaseTitleFragment;
import com.zh.dayifu.R;

public class PostScriptSettleFragment extends BaseBackButtonFragment implements KeyboardInvokeResizable{

	/**
	 * Static, so the last confirmed text stays readable after this fragment is dismissed; it is
	 * reset to empty each time the screen is created.
	 */
	public static String msg = "";
	EditText input;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setContentView(R.layout.fragment_postscript);

		// Adds the right button to whatever mode bits the base class set.
		setMode(getMode() | MODE_RIGHT_BUTTON);

		getTitleView().setText("留言");

		getRightButton().setImageResource(R.drawable.selector_title_button_confirm);

		msg = "";

		input = (EditText) content.findViewById(R.id.input);

		input.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(input, InputMethodManager.SHOW_FORCED);
		setStatus(4);
	}

	@Override
	public void onEnterAnimationEnd() {

		new BaseTitleFragment.ArgExec(this, "content") {
			@Override
			protected void set(int index, Object o) {

				// Only index 0 carries existing text; it fills the field and puts the cursor at its
				// end.
				switch (index) {
				case 0:
					msg = (String) o;
					input.setText((String) o);
					input.setSelection(input.getText().length(), input.getText().length());
					break;
				}
			}
		};

	}

	@Override
	public void onClick(int id) {
		super.onClick(id);

		switch (id) {
		case MODE_RIGHT_BUTTON:
			// The text goes back through this fragment's own arguments, wrapped in an F2FBundle
			// under "specific_data" with SettleFragment named as the target; without arguments
			// only msg keeps it.
			Bundle args = new Bundle();
			args.putString("specific_class_name", SettleFragment.class.getSimpleName());
			F2FBundle<String> note = new F2FBundle<String>();
			note.put(input.getText().toString());
			args.putSerializable("specific_data", note);
			if (getArguments() != null)
				getArguments().putAll(args);
			msg = input.getText().toString();
			dismiss();
			break;
		}
	}

}
