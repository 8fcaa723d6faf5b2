/*
 * Builds one shared map from each group name in the emoji_names string array to that group's
 * emotion drawables, each paired with its text pattern. The first getInstance call creates the
 * instance, and its constructor reads the names and runs generate. Later calls return the same
 * instance and ignore their context. getEmotionMap hands out that map.
 */
package com.pz.xingfutao.widget.emotion;

import android.content.Context;

import com.zh.dayifu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmotionGenerator {
	private static EmotionGenerator instance;
	private Context context;
	private String[] emotionNames;
	private Map<String, List<Map<Integer, String>>> emotionMap;

	public static EmotionGenerator getInstance(Context context) {
		if (instance == null) {
			instance = new EmotionGenerator(context);
		}
		return instance;
	}

	private EmotionGenerator(Context context) {
		this.context = context;
		this.emotionNames = context.getResources().getStringArray(R.array.emoji_names);
		generate();
	}

	public Map<String, List<Map<Integer, String>>> getEmotionMap() {
		return emotionMap;
	}

	public void generate() {
		emotionMap = new HashMap<String, List<Map<Integer, String>>>();
		Map<Integer, String> emotion;
		String name;
		String key;
		List<Map<Integer, String>> ids;
		// Group numbers are 1-based and follow the array order, so name i-1 maps to drawables
		// emo_i_*.
		for (int i = 1; i <= emotionNames.length; i++) {
			name = emotionNames[i - 1];
			ids = new ArrayList<Map<Integer, String>>();
			// Collect drawables emo_<group>_<nn> until the first missing index
			for (int j = 1, id;; j++) {
				// Indexes below 10 get a leading zero, so group 2 index 7 gives "2_07" and index
				// 12 gives "2_12".
				key = i + "_" + ((j < 10) ? ("0" + j) : j);
				// getIdentifier returns 0 when no drawable has that name, which ends the group.
				id = context.getResources().getIdentifier(context.getPackageName() + ":drawable/emo_" + key, null, null);
				if(id != 0) {
					emotion = new HashMap<Integer, String>();
					// Each entry holds one id paired with its pattern, e.g. "{:2_07:}".
					emotion.put(id, "{:"+key+":}");
					ids.add(emotion);
				} else {
					break;
				}
			}
			emotionMap.put(name, ids);
		}
		System.gc();
	}
}
