/*
 * Sorts encyclopedia entries into letter groups. getPinyin swaps each Chinese character of a title
 * for its first toneless uppercase reading and upper-cases all other characters. getFirstChar
 * takes the first letter of that result, or "#". The HashList uses getFirstChar as its key, so
 * adding an entry files it under its letter.
 */
package com.teldario.pinyin;

import com.pz.xingfutao.entities.BaiKeItemEntity;
import com.teldario.map.sort.HashList;
import com.teldario.map.sort.KeySort;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 百科词条按名称拼音首字母（A-Z，其他字符为 #）分组
 */
public class AssortPinyinList {

	private HanyuPinyinOutputFormat format;

	private HashList<String, BaiKeItemEntity> hashList = new HashList<String, BaiKeItemEntity>(
			new KeySort<String, BaiKeItemEntity>() {

				@Override
				public String getKey(BaiKeItemEntity value) {
					// Called only from HashList.add, which runs after the constructor has set
					// format.
					return getFirstChar(value.getTitle());
				}
			});

	public AssortPinyinList() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	public HashList<String, BaiKeItemEntity> getHashList() {
		return hashList;
	}

	/**
	 * 首字的拼音首字母，大写；不是字母或汉字时为 "#"
	 */
	public String getFirstChar(String value) {
		String pinyin = getPinyin(value);
		// An empty result comes from a null or blank title, and it falls through to "#".
		if (pinyin.length() > 0) {
			char c = pinyin.charAt(0);
			// A title starting with a digit or symbol keeps that character, which lies outside
			// A-Z, so the entry is grouped under "#".
			if (c >= 'A' && c <= 'Z') {
				return String.valueOf(c);
			}
		}
		return "#";
	}

	/**
	 * 整个名称的拼音（大写，无声调），汉字以外的字符原样保留
	 */
	public String getPinyin(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// trim drops leading spaces so they do not decide the first letter.
		for (char c : value.trim().toCharArray()) {
			String[] readings = null;
			try {
				readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// 多音字取第一个读音
			if (readings != null && readings.length > 0) {
				sb.append(readings[0]);
			} else {
				// pinyin4j gives no readings for non-Chinese characters, so they are kept
				// upper-cased; for example, "abc" becomes "ABC".
				sb.append(Character.toUpperCase(c));
			}
		}
		return sb.toString();
	}
}
