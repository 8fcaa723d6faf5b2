/*
 * Feeds an ExpandableListView with encyclopedia entries grouped by the first pinyin letter of
 * their titles. The constructor adds every entry to an AssortPinyinList. It then sorts the letter
 * keys, and each group's entries by their titles' full pinyin, both with LanguageComparator_EN.
 * After that, group and child positions index straight into the HashList. Tapping an entry row
 * pushes a forum post page for it onto the TabActivity's top fragment.
 */
package com.teldario.pinyin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.pz.xingfutao.entities.BaiKeItemEntity;
import com.pz.xingfutao.ui.sub.BbsPostFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.teldario.pingyin.LanguageComparator_EN;
import com.zh.dayifu.R;

import java.util.Comparator;
import java.util.List;

/**
 * 百科词条列表：按拼音首字母分组（组为字母，子项为词条），点击词条打开它的帖子
 */
public class PinyinAdapter extends BaseExpandableListAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Holds the grouping and also the pinyin function that the entry comparator calls; getAssort
	 * hands it out.
	 */
	private AssortPinyinList assort = new AssortPinyinList();

	/**
	 * list 可以为 null（没有词条）
	 */
	public PinyinAdapter(Context context, List<BaiKeItemEntity> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		if (list != null) {
			for (BaiKeItemEntity entity : list) {
				assort.getHashList().add(entity);
			}
		}
		// 组按字母排序，组内按拼音排序
		final LanguageComparator_EN comparator = new LanguageComparator_EN();
		// Sorting must come after all entries are added, because groups are created in the order
		// entries arrive.
		assort.getHashList().sortKeyComparator(comparator);
		assort.getHashList().sortValueComparator(new Comparator<BaiKeItemEntity>() {

			@Override
			public int compare(BaiKeItemEntity lhs, BaiKeItemEntity rhs) {
				// Each call recomputes the pinyin of both titles, so a group of n entries runs
				// pinyin4j on the order of n log n times.
				return comparator.compare(assort.getPinyin(lhs.getTitle()), assort.getPinyin(rhs.getTitle()));
			}
		});
	}

	public AssortPinyinList getAssort() {
		return assort;
	}

	@Override
	public int getGroupCount() {
		return assort.getHashList().size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return assort.getHashList().getValueListIndex(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return assort.getHashList().getKey(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return assort.getHashList().getValueIndex(groupPosition, childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions; hasStableIds returning false tells the list not to keep them
		// across data changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child id is unique only within its group.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Row views are reused; the text and click listener are set again on every call, so a
			// recycled row shows its new entry.
			convertView = inflater.inflate(R.layout.list_group_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(assort.getHashList().getKey(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.main_item, parent, false);
		}
		final BaiKeItemEntity entity = assort.getHashList().getValueIndex(groupPosition, childPosition);
		((TextView) convertView.findViewById(R.id.name)).setText(entity.getTitle());
		// A new listener per bind captures this row's entity.
		convertView.setOnClickListener(new View.OnClickListener() {

			// The cast requires the adapter's context to be a TabActivity; the post page opens
			// with back navigation over the current top fragment.
			@Override
			public void onClick(View v) {
				// 词条即论坛帖子，tid 为帖子 id
				BbsPostFragment fragment = new BbsPostFragment(entity.getTitle(), entity.getTid());
				((TabActivity) context).getLastFragment().startFragmentWithBackEnabled(fragment, "", context);
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
