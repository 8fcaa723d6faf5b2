/*
 * Holds encyclopedia entries grouped by initial: index lists the group letters, and map holds each
 * letter's BaiKeItemEntity list. The getters hand out the stored array and map themselves, not
 * copies.
 */
package com.pz.xingfutao.entities;

import java.util.List;
import java.util.Map;

/**模型 : 百科按首字母分组后的词条<br>
 * index 为各组的字母，map 中每个字母对应该组的词条。
 */
public class BaiKeEntity {
	private String[] index;
	private Map<String, List<BaiKeItemEntity>> map;

	public BaiKeEntity() {
		super();
	}

	public String[] getIndex() {
		return index;
	}

	public void setIndex(String[] index) {
		this.index = index;
	}

	public Map<String, List<BaiKeItemEntity>> getMap() {
		return map;
	}

	public void setMap(Map<String, List<BaiKeItemEntity>> map) {
		this.map = map;
	}
}
