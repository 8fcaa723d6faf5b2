/*
 * Groups values under keys that KeySort computes from each value. keyArr keeps the keys in order,
 * and map holds one list per key, so group index i means keyArr.get(i) looked up in map. Sorting
 * the keys reorders the groups without touching the lists.
 */
package com.teldario.map.sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * ClassName HashList
 * 按 KeySort 给出的键分组的列表：键有序，每个键下是该组的值
 *
 * @param <K> the type of key
 * @param <V> the type of value
 */
public class HashList<K, V> {

	private KeySort<K, V> keySort;
	/**
	 * Each key appears once, in the order add first met it, until sortKeyComparator reorders it.
	 */
	private List<K> keyArr = new ArrayList<K>();
	private HashMap<K, List<V>> map = new HashMap<K, List<V>>();

	public HashList(KeySort<K, V> keySort) {
		this.keySort = keySort;
	}

	/**
	 * 第 index 组的键
	 */
	public K getKey(int index) {
		return keyArr.get(index);
	}

	/**
	 * 第 index 组的值
	 */
	public List<V> getValueListIndex(int index) {
		// Looks the key up in keyArr first, then the map; an out-of-range index throws from the
		// list.
		return map.get(getKey(index));
	}

	public V getValueIndex(int keyIndex, int valueIndex) {
		return getValueListIndex(keyIndex).get(valueIndex);
	}

	/**
	 * 组数
	 */
	public int size() {
		return keyArr.size();
	}

	/**
	 * 放入值所属的组，没有该组时在最后新建
	 */
	public boolean add(V value) {
		K key = keySort.getKey(value);
		List<V> list = map.get(key);
		if (list == null) {
			list = new ArrayList<V>();
			keyArr.add(key);
			map.put(key, list);
		}
		return list.add(value);
	}

	/**
	 * 组的位置，没有该键时为 -1
	 */
	public int indexOfKey(K key) {
		return keyArr.indexOf(key);
	}

	/**
	 * Only keyArr moves, so group indexes taken before sorting point elsewhere afterwards.
	 */
	public void sortKeyComparator(Comparator<K> comparator) {
		Collections.sort(keyArr, comparator);
	}

	/**
	 * 每组内的值排序
	 */
	public void sortValueComparator(Comparator<V> comparator) {
		for (List<V> list : map.values()) {
			Collections.sort(list, comparator);
		}
	}
}
