/*
 * Orders strings without regard to case, so "Apple" and "apple" compare as 0.
 */
package com.teldario.pingyin;

import java.util.Comparator;

public class LanguageComparator_EN implements Comparator<String> {

	@Override
	public int compare(String lhs, String rhs) {
		//忽略大小写
		return lhs.compareToIgnoreCase(rhs);
	}


	
}
