/*
 * Clickable span that copies its TextView's text, with image markup cut off, to the clipboard and
 * toggles a confirmation toast. onClick stores the view and context that copy and removeSelect
 * use, so neither works before a click. The text is fully selected during the copy, and a delayed
 * task clears the selection.
 */
package com.pz.xingfutao.text.style;

import android.content.Context;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class AccureCopySpan extends  AccureClickSpan {

	Context context;

	private TextView textView;
	private Toast toast;
	private String str;
	private int off = 2;
	private Boolean isToastShow = false;
	public AccureCopySpan(String str) {
		this.str = str;
	}

	@Override
	public void onClick(View widget) {
		textView = (TextView) widget;
		context = widget.getContext();
		removeSelect();
		copy();
	}

	// 复制内容，去掉[img]...[/img]部分
	public void copy() {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		String text = textView.getText().toString();
		Log.d("tempstr", text);
		// Text not starting with [img] keeps what comes before the first [img], so
		// "hi[img]a[/img]" gives "hi"; otherwise only what follows the last [/img] is kept.
		if (!text.startsWith("[img]")) {
			if (text.indexOf("[img]") != -1) {
				text = text.substring(0, text.indexOf("[img]"));
			} else {
				text = text.substring(0, text.length());
			}
		} else {
			if (text.lastIndexOf("[/img]") != -1) {
				text = text.substring(text.lastIndexOf("[/img]")
						+ "[/img]".length(), text.length());
			}
		}
		Selection.selectAll((Spannable) textView.getText());
			clipboard.setText(text);
			toast = Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT);
			// The flag flips on each copy, so the toast is shown on alternate clicks.
			if (isToastShow) {
				toast.cancel();
				isToastShow = false;
			} else {
				toast.show();
				isToastShow = true;
			}
		removeSelect();
	}

	// 延时300毫秒后取消选中
	public void removeSelect() {
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Selection.removeSelection((Spannable) textView.getText());
			}
		}, 300); 

	}

	/**
	 * The empty override draws the span as plain text, with no link colour or underline.
	 */
	@Override
	public void updateDrawState(TextPaint ds) {
	}

}
