package com.pz.xingfutao.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zh.dayifu.R;

import java.io.File;
import java.util.List;

/**
 * Thumbnails of the pictures picked for a new post, each with a delete button.
 */
public class GridViewAdapter extends BaseAdapter {

	/**
	 * The picked files, read by BbsToPostFragment for the upload ("file[]"); set by the last
	 * adapter made, null before any.
	 */
	public static List<File> files;

	private List<Bitmap> bitmaps;
	private Context context;

	public GridViewAdapter(List<File> files, List<Bitmap> bitmaps, Context context) {
		GridViewAdapter.files = files;
		this.bitmaps = bitmaps;
		this.context = context;
	}

	@Override
	public int getCount() {
		// The bitmaps decide the count; files may be shorter, see the delete handler.
		return bitmaps.size();
	}

	@Override
	public Bitmap getItem(int position) {
		return bitmaps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			holder.imageDelete = (ImageView) convertView.findViewById(R.id.imageDelete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.imageView.setImageBitmap(bitmaps.get(position));
		// A new listener is set on every bind, so a recycled view deletes the position it shows
		// now.
		holder.imageDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The bitmap and the file at the same index belong together, so both are removed
				// at that index.
				bitmaps.remove(position);
				// a picture whose path was not found has a bitmap but no file
				if (files != null && position < files.size()) {
					files.remove(position);
				}
				// Rebinds every delete button with its shifted position.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		ImageView imageView;
		ImageView imageDelete;
	}
}
