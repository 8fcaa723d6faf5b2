/*
 * Shows a forum category's posts in a pull-to-refresh list and adds further pages as the user
 * scrolls to the bottom. retrieveData(false) restarts at cursor 0 and replaces datas. It runs when
 * the enter animation ends and on header refresh. The scroll listener advances cursor by amount
 * and calls retrieveData(true) to append. The flags and cursor are shared by that listener and the
 * response callbacks, and they decide whether another request may start. onResume applies a post
 * passed back under "specific_data".
 */
package com.pz.xingfutao.ui.sub;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.pz.xingfutao.adapter.PostListAdapter;
import com.pz.xingfutao.api.ForumApi;
import com.pz.xingfutao.entities.PostDetailEntity;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.base.BaseTitleFragment;
import com.pz.xingfutao.ui.base.RefreshableListViewFragment;
import com.pz.xingfutao.utils.PLog;
import com.zh.dayifu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子列表的Fragment
 * 
 */
public class PostListFragment extends RefreshableListViewFragment {

	/**
	 * Page size: each request asks for the range cursor to cursor + amount.
	 */
	private static final int amount = 15;
	private PostListAdapter adapter;
	private String categoryId;

	/**
	 * footerLoading blocks new page requests until a response arrives; doneLoading stops paging
	 * once the list is marked fully loaded; countChanged records whether the last append added
	 * posts.
	 */
	private boolean footerLoading;
	private boolean doneLoading;
	private boolean countChanged;
	private int cursor = 0;

	private List<PostDetailEntity> datas;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		footerLoading = false;
		doneLoading = false;
		// Starting true keeps the first append check from marking the list as fully loaded.
		countChanged = true;

		setMode(7);

		this.getLeftButton().setImageResource(R.drawable.selector_title_button_back);
		this.getRightButton().setImageResource(R.drawable.selector_title_button_edit);
		pullRefreshWidget.setFooterPullable(false);

		datas = new ArrayList<PostDetailEntity>();
		adapter = new PostListAdapter(getActivity(), datas);
		list.setAdapter(adapter);
		list.setDivider(getResources().getDrawable(android.R.drawable.divider_horizontal_textfield));
		list.setBackgroundColor(Color.WHITE);
		list.setDividerHeight(1);
		list.setSelector(getResources().getDrawable(R.drawable.selector_global_adapterview));

		list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// Fires when the last visible row reaches the end, e.g. first 10 + visible 5 >=
				// total 15, which moves cursor from 0 to 15 and requests posts 15 to 30; more than
				// one row must be visible.
				if ((firstVisibleItem + visibleItemCount >= totalItemCount) && !footerLoading && !doneLoading && visibleItemCount > 1) {
					PLog.d("start", String.valueOf(cursor));
					PLog.d("end", String.valueOf(cursor + amount));
					footerLoading = true;
					cursor += amount;
					retrieveData(true);
				}
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks on the adapter's last row are ignored; earlier rows index datas by the
				// same position.
				if (position < adapter.getCount() - 1) {
					PostDetailFragment fragment = new PostDetailFragment();
					Bundle args = new Bundle();
					args.putString("post_id", datas.get(position).getPostId());
					args.putInt("list_position", position);
					fragment.setArguments(args);
					startFragmentWithBackEnabled(fragment, getString(R.string.title_post_detail), getActivity());
				}
			}
		});
	}
	
	@Override
	protected void onEnterAnimationEnd() {
		retrieveData(false);
	}

	/**
	 * With isAdded false the list restarts at cursor 0, may load further pages again and replaces
	 * its contents; with true the next page is appended.
	 */
	private void retrieveData(final boolean isAdded) {
		if (!isAdded) {
			cursor = 0;
			doneLoading = false;
			adapter.setAllLoaded(doneLoading);
			// The request is built inside set, where o is cast to the category id, which is also
			// kept for the compose button.
			new BaseTitleFragment.ArgExec(this, "category_id") {

				@Override
				public void set(int type, Object o) {
					categoryId = (String) o;

					NetworkHandler.getInstance(getActivity()).stringRequest(Request.Method.POST, ForumApi.getForumCategoryListUrl(categoryId, "0", cursor, cursor + amount),
							new Response.Listener<String>() {

								@Override
								public void onResponse(String response) {
									PLog.d("response", response);

									// A body of exactly two quote characters leaves the list as it
									// is, but footerLoading is still cleared so scrolling can
									// request again.
									if (response.equals("\"\""))
										;
									else {
										// Clearing first makes a refresh replace the list rather
										// than append to it.
										datas.clear();
										countChanged = datas.addAll(ForumApi.parsePostList(response));
										adapter.notifyDataSetChanged();
										onHeaderRefreshComplete();
									}
									footerLoading = false;
									setStatus(4);
								}
							}, PostListFragment.this);
				}

			};
		} else {
			new BaseTitleFragment.ArgExec(this, "category_id") {

				@Override
				public void set(int type, Object o) {
					categoryId = (String) o;
					NetworkHandler.getInstance(getActivity()).stringRequest(Request.Method.POST, ForumApi.getForumCategoryListUrl(categoryId, "0", cursor, cursor + amount),
							new Response.Listener<String>() {

								@Override
								public void onResponse(String response) {
									PLog.d("response", response);

									if (response.equals("\"\""))
										;
									else {
										countChanged = datas.addAll(ForumApi.parsePostList(response));
										adapter.notifyDataSetChanged();
										onHeaderRefreshComplete();
									}

									footerLoading = false;
									setStatus(4);
								}
							}, PostListFragment.this);
				}
			};
		}

		// This check runs right after the request is sent, so countChanged still holds the result
		// of an earlier response; if that append added nothing, paging stops and cursor moves back
		// by amount + 1, e.g. from 30 to 14.
		if (!countChanged && isAdded) {
			if (adapter != null) {
				doneLoading = true;
				adapter.setAllLoaded(doneLoading);
			}
			cursor -= amount + 1;
		}
	}

	@Override
	protected boolean isContentEmpty() {
		// Counts as empty when the adapter reports a single row.
		return list == null || list.getAdapter() == null || list.getAdapter().getCount()==1;
	}

	@Override
	protected void onHeaderRefresh() {
		retrieveData(false);
	}

	/**
	 * Paging comes from the scroll listener, not from a footer pull.
	 */
	@Override
	protected void onFooterRefresh() {
	}

	@Override
	protected boolean footerPullable() {
		return true;
	}

	@Override
	protected void onClick(int id) {
		switch (id) {
		case MODE_LEFT_BUTTON:
			dismiss();
			break;
		case MODE_RIGHT_BUTTON:
			// categoryId is set only after a load has run, so before that the button does nothing.
			if (categoryId != null) {
				PostFragment fragment = new PostFragment();
				Bundle args = new Bundle();
				args.putString("category_id", categoryId);
				fragment.setArguments(args);
				startFragmentWithBackEnabled(fragment, "", getActivity());
			}
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		new BaseTitleFragment.ArgExec(this, "specific_data") {

			@Override
			protected void set(int type, Object o) {
				if (o instanceof PostDetailEntity && datas != null && adapter != null) {
					PostDetailEntity post = (PostDetailEntity) o;
					// A post whose content, title and gender all equal "delete_post" signals a
					// removal, with its comment count value passed to remove; any other post is
					// inserted at the top.
					if(post.getContent().equals(post.getTitle())&&post.getContent().equals(post.getGender())&&post.getContent().equals("delete_post")){
						datas.remove(post.getCommentCount());
					}else{
						datas.add(0, post);
					}
					adapter.notifyDataSetChanged();
					// Dropping the argument keeps a later onResume from applying the same post
					// again.
					getArguments().remove("specific_data");
				}
			}
		};
	}
}
