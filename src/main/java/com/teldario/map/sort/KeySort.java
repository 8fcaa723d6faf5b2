package com.teldario.map.sort;

/**
 * ClassName KeySort
 * 用于自动排序，获得排序的依据
 *
 * @param <K> the type of key returned
 * @param <V> the type of value 
 */
public interface KeySort<K,V> {
	
	
	/**
	 * 实现该方法，返回具体的排序依据
	 * @param value 持有的类
	 * @return
	 */
	public K getKey(V value);

}
