/*
 * Image span that keeps an image URL and, when clicked, shows the URL in a long toast and builds a
 * PostDetailImgFragment with the URL under the "url" argument key.
 */
package com.pz.xingfutao.text.style;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.pz.xingfutao.ui.sub.PostDetailImgFragment;
import com.pz.xingfutao.utils.PLog;

public class MyClickableImageSpan extends ClickableImageSpan {

	private String url;

	public MyClickableImageSpan(Drawable b, String url) {
		super(b);
		this.url = url;
	}

	@Override
	public void onClick(View view) {
		PLog.d("my", "my-click");
		Toast.makeText(view.getContext(), url, Toast.LENGTH_LONG).show();
		
		PostDetailImgFragment fragment = new PostDetailImgFragment();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		fragment.setArguments(bundle);
	}
}
