package com.pz.xingfutao.utils;

import android.content.Context;

import com.pz.xingfutao.net.FileUtils;

public class FileUtil {

	/**
	 * The app's data directory: "<sd card>/<package, dots as underscores>_cache/data" when external
	 * storage is mounted, otherwise "<cache dir>/data"; "" for a null context.
	 */
	public static String getExternalPath(Context context) {
		// This only forwards to FileUtils.getExternalPath.
		return FileUtils.getExternalPath(context);
	}
}
