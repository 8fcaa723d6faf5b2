/*
 * One scrolling notice at the top of the post page. content is an address only when type equals
 * "link", and this class handles no other type value.
 */
package com.pz.xingfutao.entities;

/**模型 : 帖子页顶部的公告<br>
 */
public class BbsNotice {
	private String type;     ////类型，"link" 为链接
	private String title;    ////滚动显示的文字
	private String content;  ////链接地址

	public BbsNotice() {
		super();
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
