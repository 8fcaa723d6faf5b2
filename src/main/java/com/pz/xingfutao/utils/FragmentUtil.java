package com.pz.xingfutao.utils;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import com.pz.xingfutao.XFApplication;
import com.pz.xingfutao.entities.ImageMap;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.base.BaseTitleFragment;
import com.pz.xingfutao.ui.sub.BbsPostFragment;
import com.pz.xingfutao.ui.sub.ItemDetailFragment;
import com.pz.xingfutao.ui.sub.ItemListFragment;
import com.pz.xingfutao.ui.sub.WebviewItemForumFragment;
import com.pz.xingfutao.ui.tab.TabActivity;

public class FragmentUtil {

	/**
	 * Loads the image at imageUrl into imageView (application context, so a closed page does not
	 * hold the request).
	 */
	public static void setImage(ImageView imageView, String imageUrl) {
		NetworkHandler.getInstance(XFApplication.getInstance()).imageRequest(imageUrl, imageView);
	}

	/**
	 * Opens the page an image map points to, over the top page of the TabActivity context:
	 * "item" goods detail by id, "list" goods list by search key, "post" forum post by tid,
	 * "url" web page. Other types open nothing.
	 */
	public static void startImageMappingFragment(Context context, ImageMap map) {
		// A null map or a null type opens nothing.
		if (map == null || map.getType() == null) {
			return;
		}
		BaseTitleFragment fragment;
		// Url and post pages are opened with an empty title tag.
		String tag = "";
		Bundle args = new Bundle();
		if (ImageMap.TYPE_ITEM.equals(map.getType())) {
			fragment = new ItemDetailFragment();
			args.putString("url", map.getValue());
			tag = map.getTitle();
		} else if (ImageMap.TYPE_LIST.equals(map.getType())) {
			fragment = new ItemListFragment();
			args.putString("search_key", map.getValue());
			tag = map.getTitle();
		} else if (ImageMap.TYPE_POST.equals(map.getType())) {
			// For post pages the title and post id go to the constructor, not to args.
			fragment = new BbsPostFragment(map.getTitle(), map.getValue());
			// its title and post id are in its own arguments
			args = fragment.getArguments();
		} else if (ImageMap.TYPE_URL.equals(map.getType())) {
			fragment = new WebviewItemForumFragment();
			args.putString("url", map.getValue());
		} else {
			PLog.d("image_map", "unknown type " + map.getType());
			return;
		}
		// For a post, args is the page's own bundle, so it is set back unchanged. The context must
		// be a TabActivity, or the cast below throws.
		fragment.setArguments(args);
		((TabActivity) context).getLastFragment().startFragmentWithBackEnabled(fragment, tag, context);
	}
}
