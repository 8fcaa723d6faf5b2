/*
 * Builds its list content in onActivityCreated, after the base class has set up its views, so list
 * and pullRefreshWidget stay null until then. Subclasses should start loading only after calling
 * super. On a network error, both spinners are stopped before the base class shows its error view.
 */
package com.pz.xingfutao.ui.base;

import android.os.Bundle;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.pz.xingfutao.widget.RefreshableView;
import com.zh.dayifu.R;

/**
 * A page whose content is one list with pull to refresh: pulling down calls onHeaderRefresh(),
 * pulling up (when footerPullable()) calls onFooterRefresh(); each ends with
 * onHeaderRefreshComplete() / onFooterRefreshComplete().
 */
public abstract class RefreshableListViewFragment extends BaseTitleFragment {

	protected ListView list;
	protected RefreshableView pullRefreshWidget;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// setContentView clears the content area first, so a subclass that calls setContentView
		// again afterwards would drop this list.
		setContentView(R.layout.fragment_base_listview);
		pullRefreshWidget = (RefreshableView) content.findViewById(R.id.pull_refresh);
		list = (ListView) content.findViewById(R.id.list);

		pullRefreshWidget.setOnHeaderRefreshListener(new RefreshableView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(RefreshableView view) {
				RefreshableListViewFragment.this.onHeaderRefresh();
			}
		});
		pullRefreshWidget.setOnFooterRefreshListener(new RefreshableView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(RefreshableView view) {
				RefreshableListViewFragment.this.onFooterRefresh();
			}
		});
		// Both pull directions are read once here, so later changes to what headerPullable() or
		// footerPullable() return are not seen.
		pullRefreshWidget.setHeaderPullable(headerPullable());
		pullRefreshWidget.setFooterPullable(footerPullable());
	}

	protected abstract void onHeaderRefresh();

	protected abstract void onFooterRefresh();

	protected boolean headerPullable() {
		return true;
	}

	protected boolean footerPullable() {
		return false;
	}

	public void onHeaderRefreshComplete() {
		// Null before onActivityCreated, so a request that completes earlier ends here without
		// effect.
		if (pullRefreshWidget != null) {
			pullRefreshWidget.onHeaderRefreshComplete();
		}
	}

	public void onFooterRefreshComplete() {
		if (pullRefreshWidget != null) {
			pullRefreshWidget.onFooterRefreshComplete();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// a failed request must not leave the header or footer spinning
		onHeaderRefreshComplete();
		onFooterRefreshComplete();
		// Both spinners are stopped even on a detached page, because super returns early in that
		// case.
		super.onErrorResponse(error);
	}
}
