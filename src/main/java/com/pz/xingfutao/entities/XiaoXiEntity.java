/*
 * Holds one message as seven strings, filled either all at once through the seven-argument
 * constructor or one by one through the setters. Nothing is parsed, so dateline stays text.
 */
package com.pz.xingfutao.entities;

/**模型 :消息模型<br>
 */
public class XiaoXiEntity {
	private String prompt_id;    ////消息模型的id
	/**
	 * type is free text, and the class gives none of its values a meaning.
	 */
	private String type;         ////类型
	private String news;         ////内容
	private String image;        ////图片
	private String prompt_info;  /*节日ID（当前限定为系统消息请注意规避，正常默认为空即可）*/
	private String extraid;      /*跳转链接*/
	private String dateline;     /*时间*/
	

	public XiaoXiEntity() {
		super();
	}
	
	/**
	 * Parameters follow the field order exactly: prompt_id, type, news, image, prompt_info,
	 * extraid, dateline. Because all seven are strings, swapping two of them still compiles
	 * without error.
	 */
	public XiaoXiEntity(String prompt_id, String type, String news,
			String image, String prompt_info, String extraid, String dateline) {
		super();
		this.prompt_id = prompt_id;
		this.type = type;
		this.news = news;
		this.image = image;
		this.prompt_info = prompt_info;
		this.extraid = extraid;
		this.dateline = dateline;
	}

	public String getPrompt_id() {
		return prompt_id;
	}

	public void setPrompt_id(String prompt_id) {
		this.prompt_id = prompt_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNews() {
		return news;
	}

	public void setNews(String news) {
		this.news = news;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getPrompt_info() {
		return prompt_info;
	}

	public void setPrompt_info(String prompt_info) {
		this.prompt_info = prompt_info;
	}

	public String getExtraid() {
		return extraid;
	}

	public void setExtraid(String extraid) {
		this.extraid = extraid;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

}
