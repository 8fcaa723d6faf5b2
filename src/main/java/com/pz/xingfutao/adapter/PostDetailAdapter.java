/*
 * Shows a forum post and its comments in one list, with the post at row 0 and comment n at row
 * n+1. A ViewHolder per row kind caches the views and the html last rendered into the content
 * TextView, so rebinding skips reformatting when nothing changed. A shared touch listener on every
 * content TextView turns a tap on a picture span into a PostDetailImgFragment showing all of that
 * text's pictures. Other actions, deleting the post and writing to a commenter, push fragments on
 * the TabActivity's current fragment, which is why the context must be that activity.
 */
package com.pz.xingfutao.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.entities.CommentEntity;
import com.pz.xingfutao.entities.Gender;
import com.pz.xingfutao.entities.PostDetailEntity;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.base.BaseTitleFragment;
import com.pz.xingfutao.ui.sub.PostDetailFragment;
import com.pz.xingfutao.ui.sub.PostDetailImgFragment;
import com.pz.xingfutao.ui.sub.PrivateMessageFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.pz.xingfutao.utils.LoginUtil;
import com.pz.xingfutao.utils.SystemMeasurementUtil;
import com.pz.xingfutao.utils.TextViewUtil;
import com.pz.xingfutao.utils.TimeUtil;
import com.zh.dayifu.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Post detail list: row 0 is the post (title, author, content with its pictures, delete button
 * for the author), then one row per comment. A tap on a picture opens the pictures full screen.
 */
public class PostDetailAdapter extends BaseAdapter {

	private static final int TYPE_CONTENT = 0;
	private static final int TYPE_COMMENT = 1;

	private Context context;
	private PostDetailEntity postDetailEntity;
	private List<CommentEntity> comments;
	/**
	 * Avatar side in pixels, a tenth of the screen width, e.g. 72 on a 720-pixel-wide screen.
	 */
	private int ONE_TEN_IMAGE_SIZE;

	public PostDetailAdapter(Context context, PostDetailEntity postDetailEntity, List<CommentEntity> comments) {
		this.context = context;
		this.postDetailEntity = postDetailEntity;
		this.comments = comments;
		ONE_TEN_IMAGE_SIZE = SystemMeasurementUtil.getScreenWidth(context) / 10;
	}

	/**
	 * null: nothing is shown.
	 */
	public void setPostDetailEntity(PostDetailEntity postDetailEntity) {
		// This does not call notifyDataSetChanged, so the list changes only when the caller does.
		this.postDetailEntity = postDetailEntity;
	}

	@Override
	public int getCount() {
		// Without a post the list is empty even if comments are held; a post with 5 comments gives
		// 6 rows.
		return postDetailEntity == null ? 0 : 1 + comments.size();
	}

	@Override
	public Object getItem(int position) {
		// Position 0 is the post; position n maps to comment n-1.
		return position == 0 ? postDetailEntity : comments.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? TYPE_CONTENT : TYPE_COMMENT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == TYPE_CONTENT) {
			return getContentView(convertView, parent);
		}
		return getCommentView(position, convertView, parent);
	}

	private View getContentView(View convertView, ViewGroup parent) {
		ContentHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_post_detail_content, parent, false);
			holder = new ContentHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.userName = (TextView) convertView.findViewById(R.id.user_name);
			holder.gender = (ImageView) convertView.findViewById(R.id.gender);
			holder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.deleteButton = convertView.findViewById(R.id.delete_button);
			// The touch and click listeners are set once, when the view is inflated, because the
			// holder is reused with its view.
			holder.content.setOnTouchListener(imageClickListener);
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Deletion is handed to the top fragment; when that is not a
					// PostDetailFragment, the tap does nothing.
					BaseTitleFragment f = ((TabActivity) context).getLastFragment();
					if (f instanceof PostDetailFragment) {
						((PostDetailFragment) f).handleDelete();
					}
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ContentHolder) convertView.getTag();
		}

		PostDetailEntity entity = postDetailEntity;
		holder.title.setText(entity.getTitle());
		holder.userName.setText(entity.getUserName());
		holder.timestamp.setText(TimeUtil.humanizationTime(entity.getTimestamp()));
		setGender(holder.gender, entity.getGender());
		setAvatar(holder.avatar, entity.getAvatar());

		// the pictures follow the text; formatContent keeps their bitmaps in the content view's tag
		// (the share thumbnail), so it runs again only when the post changed
		StringBuilder html = new StringBuilder(entity.getContent() == null ? "" : entity.getContent());
		// Each picture URL becomes an img tag after a line break, e.g. content "hi" with image u
		// gives hi<br/><img src="u"/>.
		if (entity.getImages() != null) {
			for (String url : entity.getImages()) {
				html.append("<br/><img src=\"").append(url).append("\"/>");
			}
		}
		String formatted = html.toString();
		// holder.formatted is null for a new holder, so the first bind always formats; later binds
		// of the same html skip it.
		if (!formatted.equals(holder.formatted)) {
			holder.formatted = formatted;
			TextViewUtil.formatContent(context, formatted, holder.content);
		}

		// only the author may delete the post
		boolean mine = LoginUtil.checkLogin()
				&& String.valueOf(XFSharedPreference.getInstance(context).getUserId()).equals(entity.getUserId());
		// The login check comes first, so a logged-out user never sees the button, whatever id is
		// stored.
		holder.deleteButton.setVisibility(mine ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private View getCommentView(int position, View convertView, ViewGroup parent) {
		CommentHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_post_detail_comment, parent, false);
			holder = new CommentHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.userName = (TextView) convertView.findViewById(R.id.user_name);
			holder.gender = (ImageView) convertView.findViewById(R.id.gender);
			holder.privateMessage = convertView.findViewById(R.id.private_message);
			holder.floor = (TextView) convertView.findViewById(R.id.floor);
			holder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.content.setOnTouchListener(imageClickListener);
			convertView.setTag(holder);
		} else {
			holder = (CommentHolder) convertView.getTag();
		}

		// Row 0 is the post, so comment index is position minus one.
		final CommentEntity comment = comments.get(position - 1);
		holder.userName.setText(comment.getUserName());
		// The floor label uses the list position, so the first comment is 1楼 and the fifth is 5楼.
		holder.floor.setText(position + "楼");
		holder.timestamp.setText(TimeUtil.humanizationTime(comment.getTimestamp()));
		setGender(holder.gender, comment.getGender());
		setAvatar(holder.avatar, comment.getAvatar());
		// This uses the same reuse check as the post content, with the raw comment text as the
		// key.
		if (!comment.getContent().equals(holder.formatted)) {
			holder.formatted = comment.getContent();
			TextViewUtil.formatContent(context, comment.getContent(), holder.content);
		}

		// a private message to the commenter, not to oneself
		boolean mine = String.valueOf(XFSharedPreference.getInstance(context).getUserId()).equals(comment.getUserId());
		// The button is hidden on comments whose user id matches the stored one.
		holder.privateMessage.setVisibility(mine ? View.GONE : View.VISIBLE);
		// The listener is replaced on every bind because it captures this row's comment; a
		// recycled view would otherwise open the previous commenter.
		holder.privateMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PrivateMessageFragment fragment = new PrivateMessageFragment();
				Bundle args = new Bundle();
				// The commenter's id is passed as "from_user_id" and the commenter's name becomes
				// the fragment's tag.
				args.putString("from_user_id", comment.getUserId());
				fragment.setArguments(args);
				((TabActivity) context).getLastFragment().startFragmentWithBackEnabled(fragment, comment.getUserName(), context);
			}
		});
		return convertView;
	}

	private void setAvatar(ImageView avatar, String url) {
		NetworkHandler.getInstance(context).imageRequest(url, avatar, R.drawable.pre_load_image, R.drawable.error_image, null,
				ONE_TEN_IMAGE_SIZE, ONE_TEN_IMAGE_SIZE);
	}

	private void setGender(ImageView view, String gender) {
		// Both values of a sex share its icon; any other value, null included, hides the icon so a
		// recycled row shows none.
		if (Gender.MALE.equals(gender) || Gender.TRANSEXUAL_MALE.equals(gender)) {
			view.setVisibility(View.VISIBLE);
			view.setImageResource(R.drawable.gender_male);
		} else if (Gender.FEMALE.equals(gender) || Gender.TRANSEXUAL_FEMALE.equals(gender)) {
			view.setVisibility(View.VISIBLE);
			view.setImageResource(R.drawable.gender_female);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * A tap on a picture of a content text opens PostDetailImgFragment with all the pictures of
	 * that text, at the one tapped. Touches elsewhere go on to the list.
	 */
	private View.OnTouchListener imageClickListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			TextView tv = (TextView) v;
			if (!(tv.getText() instanceof Spanned) || tv.getLayout() == null) {
				return false;
			}
			final Spanned text = (Spanned) tv.getText();
			Layout layout = tv.getLayout();
			// The touch is moved into layout coordinates by removing padding and adding scroll,
			// e.g. x 60 with 20 left padding and no scroll becomes 40.
			int x = (int) event.getX() - tv.getTotalPaddingLeft() + tv.getScrollX();
			int y = (int) event.getY() - tv.getTotalPaddingTop() + tv.getScrollY();
			int line = layout.getLineForVertical(y);
			// Touches left of the text or past the end of the line hit no character, so they are
			// passed on to the list.
			if (x < 0 || x > layout.getLineRight(line)) {
				return false;
			}
			int offset = layout.getOffsetForHorizontal(line, x);
			ImageSpan touched = null;
			// Spans covering the touched character are checked; among those with a source, the
			// last one returned is taken as tapped.
			for (ImageSpan span : text.getSpans(offset, offset, ImageSpan.class)) {
				// emoji spans have no source
				if (span.getSource() != null) {
					touched = span;
				}
			}
			if (touched == null) {
				return false;
			}
			// Every event on a picture is consumed by returning true, which keeps the gesture here
			// until ACTION_UP; only that event opens the viewer.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				ArrayList<String> imgList = new ArrayList<String>();
				int position = 0;
				ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
				// in text order
				Arrays.sort(spans, new Comparator<ImageSpan>() {

					@Override
					public int compare(ImageSpan lhs, ImageSpan rhs) {
						return text.getSpanStart(lhs) - text.getSpanStart(rhs);
					}
				});
				for (ImageSpan span : spans) {
					if (span.getSource() == null) {
						continue;
					}
					// position counts only sourced spans before the tapped one: with picture A, an
					// emoji, then picture B tapped, imgList is [A, B] and position is 1.
					if (span == touched) {
						position = imgList.size();
					}
					imgList.add(span.getSource());
				}
				PostDetailImgFragment fragment = new PostDetailImgFragment();
				Bundle args = new Bundle();
				args.putInt("position", position);
				args.putStringArrayList("imgList", imgList);
				fragment.setArguments(args);
				((TabActivity) context).getLastFragment().startFragmentWithBackEnabled(fragment, "", context);
			}
			return true;
		}
	};

	private static class ContentHolder {
		TextView title;
		ImageView avatar;
		TextView userName;
		ImageView gender;
		TextView timestamp;
		TextView content;
		View deleteButton;
		/**
		 * The html last passed to formatContent for this view.
		 */
		String formatted;
	}

	private static class CommentHolder {
		ImageView avatar;
		TextView userName;
		ImageView gender;
		View privateMessage;
		TextView floor;
		TextView timestamp;
		TextView content;
		String formatted;
	}
}
