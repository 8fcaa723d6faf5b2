/*
 * Fills the option popup of one goods item as a list. Row 0 is a header with thumbnail, price,
 * close button and a summary of the chosen options. One row follows for each option group in the
 * item's type list, and the last row is a quantity picker. Option clicks write into contentMap,
 * keyed by group name, flip the checked flags of that group's contents, then rewrite the header
 * summary through the saved selectText view. The quantity row keeps detailCount between 1 and 99,
 * and callers read contentMap and detailCount back through the getters.
 */
package com.pz.xingfutao.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pz.xingfutao.entities.ItemDetailEntity;
import com.pz.xingfutao.entities.ItemDetailTypeContentEntity;
import com.pz.xingfutao.entities.ItemDetailTypeEntity;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.utils.SystemMeasurementUtil;
import com.zh.dayifu.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ItemDetailTypeAdapter extends BaseAdapter {

	/**
	 * Size requested for the header thumbnail: a fifth of the screen width and a quarter of the
	 * screen height, set once in the constructor.
	 */
	private int width;
	private int height;
	/**
	 * Summary view of the most recently built header row; option clicks in group rows write to it,
	 * so the header must have been bound before such a click.
	 */
	private TextView selectText;
	private ItemDetailEntity detailEntity;
	private PopupWindow popupWindow;

	/**
	 * Chosen content per option group, keyed by the group's name; a later put for the same name
	 * replaces the earlier choice, so each group holds at most one entry.
	 */
	private Map<String, ItemDetailTypeContentEntity> contentMap = new HashMap<String, ItemDetailTypeContentEntity>();

	public PopupWindow getPopupWindow() {
		return popupWindow;
	}

	public void setPopupWindow(PopupWindow popupWindow) {
		this.popupWindow = popupWindow;
	}

	/**
	 * Two fixed rows, header and quantity, surround the option-group rows; HEAD and TYPE are row
	 * view types, and the quantity row uses type 2.
	 */
	private static final int COUNT = 2;
	private static final int HEAD = 0;
	private static final int TYPE = 1;
	private Context context;
	public ItemDetailTypeAdapter(Context context, ItemDetailEntity detailEntity, PopupWindow popupWindow) {
		super();
		this.context = context;
		this.detailEntity = detailEntity;
		// Option groups come from the item itself; a null list leaves only the header and quantity
		// rows.
		this.types = detailEntity.getTypeEntitys();
		this.popupWindow = popupWindow;

		width = SystemMeasurementUtil.getScreenWidth(context) / 5;
		height = SystemMeasurementUtil.getScreenHeight(context) / 4;
	}

	class TypeHold {
		TextView typename;
		LinearLayout typesLayout;
	}

	private List<ItemDetailTypeEntity> types;
	private List<ItemDetailTypeContentEntity> typeContentList = new ArrayList<ItemDetailTypeContentEntity>();

	public int getDetailCount() {
		return detailCount;
	}

	public void setDetailCount(int detailCount) {
		this.detailCount = detailCount;
	}

	/**
	 * Chosen quantity, starting at 1; the quantity row's buttons update it, and a freshly inflated
	 * quantity row resets it.
	 */
	private int detailCount = 1;

	public Map<String, ItemDetailTypeContentEntity> getContentMap() {
		return contentMap;
	}

	public void setContentMap(Map<String, ItemDetailTypeContentEntity> contentMap) {
		this.contentMap = contentMap;
	}

	public List<ItemDetailTypeEntity> getTypes() {
		return types;
	}

	public void setTypes(List<ItemDetailTypeEntity> types) {
		this.types = types;
	}

	public List<ItemDetailTypeContentEntity> getTypeContentList() {
		return typeContentList;
	}

	public void setTypeContentList(List<ItemDetailTypeContentEntity> typeContentList) {
		this.typeContentList = typeContentList;
	}

	@Override
	public int getCount() {
		// Group count plus the header and quantity rows; with three groups there are five rows, at
		// positions 0 to 4.
		return (types != null ? types.size() : 0) + COUNT;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// getItemViewType only ever returns 0, 1 or 2, also when there are no type rows.
		return COUNT + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 is the header, the last position is the quantity row, and anything between is
		// a group row. With two groups the count is 4, so 0 gives 0, 1 and 2 give 1, and 3 gives
		// 2; with a null list the count is 2 and position 1 gives 2.
		int result = position;
		if (position == HEAD) {
			result = 0;
		} else if (types != null && position < getCount() - 1) {
			result = 1;
		} else if (position == getCount() - 1) {
			result = 2;
		}
		return result;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		final int type = getItemViewType(position);
		switch (type) {
		case 0:
			// The header is inflated anew on every call, ignoring convertView, so selectText
			// always points at the view now shown.
			convertView = inflater.inflate(R.layout.item_detail_window_head,
					null, false);
			ImageView thumb = (ImageView) convertView.findViewById(R.id.thumbimage);
			
			NetworkHandler.getInstance(context).imageRequest(
					detailEntity.getThumb(),
					thumb,
					R.drawable.pre_load_image,
					R.drawable.error_image,
					null,
					width, height);
			TextView price = (TextView) convertView.findViewById(R.id.price);
			price.setText("￥"+detailEntity.getShopPrice());
			ImageView close = (ImageView) convertView.findViewById(R.id.item_detail_window_close);
			close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(popupWindow != null)popupWindow.dismiss();
				}
			});
			selectText = (TextView) convertView.findViewById(R.id.select_text);
			// The summary joins each chosen label followed by a space; HashMap iteration order is
			// not the order of clicking.
			Collection<ItemDetailTypeContentEntity> coll = contentMap.values();
			if(coll != null){
				StringBuffer sb = new StringBuffer();
				Iterator<ItemDetailTypeContentEntity> iterator = coll.iterator();
				while(iterator.hasNext()){
					ItemDetailTypeContentEntity content = iterator.next();
					sb.append(content.getLabel()+" ");
				}
				selectText.setText("已选择："+sb.toString());
			}
			break;
		case 1:

			// Group rows reuse their view and keep their two child views in a TypeHold tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_detail_window_type,
						null, false);
				TypeHold th = new TypeHold();
				th.typename = (TextView) convertView.findViewById(R.id.typename);
				th.typesLayout = (LinearLayout) convertView.findViewById(R.id.typelayout);
				convertView.setTag(th);
			}
			final TypeHold typeHold = (TypeHold) convertView.getTag();

			// Row 1 shows group 0, since the header takes position 0.
			final ItemDetailTypeEntity typeEntity = types.get(position - 1);
			final List<ItemDetailTypeContentEntity> typecontents = typeEntity.getTypeContentEntitys();
			typeHold.typename.setText(typeEntity.getName());

			int typelength = typecontents.size();
			// Buttons are rebuilt on each bind, so the old ones of a recycled row are removed
			// first.
			typeHold.typesLayout.removeAllViews();
			final List<Button> buttons = new ArrayList<Button>();
			for (int i = 0; i < typelength; i++) {
				ItemDetailTypeContentEntity content = typecontents.get(i);
				Button button = new Button(context);
				button.setPadding(5, 0, 5, 0);
				button.setBackgroundResource(R.drawable.selector_type_button);
				// A content already checked gets the second selector, so a rebuilt row still shows
				// the earlier choice.
				if(content.isChecked()){
					button.setBackgroundResource(R.drawable.selector_type_button2);
				}else{
					button.setBackgroundResource(R.drawable.selector_type_button);
				}
				button.setGravity(Gravity.CENTER);
				// Each button is half the screen width less 40 pixels wide and a sixteenth of the
				// screen height tall, with a 30 pixel left margin.
				LayoutParams layoutParams = new LayoutParams(SystemMeasurementUtil.getScreenWidth(context)/2-40, SystemMeasurementUtil.getScreenHeight(context)/16);
				layoutParams.setMargins(30, 0, 0, 0);
				button.setLayoutParams(layoutParams);
				button.setText(content.getLabel());
				buttons.add(button);
			}

			// Buttons are laid out two per row
			LinearLayout layout = null;
			for (int i = 0; i < typelength; i++) {
				final int index = i;
				final Button button = buttons.get(i);
				final ItemDetailTypeContentEntity entity = typecontents.get(i);
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only the clicked content stays checked in this group and becomes the
						// group's entry in contentMap; the header summary is then rewritten from
						// the map.
						for(int i = 0 ; i < typecontents.size(); i++){
							if(i == index){
								contentMap.put(typeEntity.getName(), typecontents.get(i));
								typecontents.get(i).setChecked(true);
							}else{
								typecontents.get(i).setChecked(false);
							}
							Collection<ItemDetailTypeContentEntity> coll = contentMap.values();
							if(coll != null){
								StringBuffer sb = new StringBuffer();
								Iterator<ItemDetailTypeContentEntity> iterator = coll.iterator();
								while(iterator.hasNext()){
									ItemDetailTypeContentEntity content = iterator.next();
									sb.append(content.getLabel()+" ");
								}
								selectText.setText("已选择："+sb.toString());
							}
						}
						// Backgrounds are repainted directly on this bind's buttons, since the
						// adapter is not told to refresh.
						for(int j = 0;j<buttons.size();j++){
							Button buttonItem = buttons.get(j);
							if(j == index){
								buttonItem.setBackgroundResource(R.drawable.selector_type_button2);
							}else{
								buttonItem.setBackgroundResource(R.drawable.selector_type_button);
							}
						}
					}
				});
				// An even index opens a new horizontal row, which is added to the group layout at
				// once; the next odd index joins it. Five contents give rows of 2, 2 and 1.
				if (i % 2 == 0) {
					layout = new LinearLayout(context);
					LayoutParams params = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					params.topMargin = 20;
					layout.setLayoutParams(params);
					layout.setOrientation(LinearLayout.HORIZONTAL);

					layout.addView(button);
				} else {
					if (layout != null) {
						layout.addView(button);
					}
				}
				if (layout != null && i % 2 == 0) {
					typeHold.typesLayout.addView(layout);
				}
			}

			break;
		case 2:

			// A recycled quantity row keeps the chosen quantity. A freshly inflated one, as when
			// the popup opens, starts again at 1 like its count view.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_detail_window_count,
						null, false);
				detailCount = 1;
			}
			final TextView count = (TextView) convertView.findViewById(R.id.count);
			Button reduce = (Button) convertView.findViewById(R.id.decrease);
			reduce.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The count view's text is the source of the value; reducing stops at 1, so
					// pressing it at 1 leaves 1.
					int parsecount = Integer.parseInt(count.getText().toString());
					if(parsecount > 1){
						parsecount--;
					}
					detailCount = parsecount;
					count.setText(detailCount+"");
				}
			});

			Button add = (Button) convertView.findViewById(R.id.increase);
			add.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int parsecount = Integer.parseInt(count.getText().toString());
					if(parsecount >= 0){
						parsecount++;
					}
					// Adding is capped at 99: pressing it at 99 gives 100, which is set back to
					// 99.
					if(parsecount > 99)parsecount = 99;
					detailCount = parsecount;
					count.setText(detailCount+"");
				}
			});

			break;

		}

		return convertView;
	}
}
