/*
 * Saves bitmaps as PNG files in a cache directory on external storage, or under the system root
 * when no card is mounted, then finds them again by URL and deletes them. The cache path is built
 * from getSDPath, appPath and CACHE, and makeCachePath creates it before any write. Lookups turn
 * slashes into underscores, keep the text from the last "maoyule" on and drop the extension.
 * saveLoginHeadIcon writes to a separate directory given by FileUtils.
 */
package com.pz.xingfutao.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveBitmap {

	public static final String CACHE = "css";// 文件夹的名字
	/**
	 * Read once, when the class loads.
	 */
	public static String appPath = FileUtils.getAppPath();

	public static File saveImage(Bitmap b, String imgName) throws Exception {

		String cachePath = makeCachePath();
		// imgName must contain a dot, or subSequence(0, -1) throws; "pic.jpg" is stored as "pic"
		// with no extension.
		String name = imgName.subSequence(0, imgName.lastIndexOf(".")).toString();
		File file = new File(cachePath, name);

		try {
			FileOutputStream fos;
			fos = new FileOutputStream(file);
			if (null != fos) {
				b.compress(Bitmap.CompressFormat.PNG, 50, fos);
				// The bitmap is recycled here, so the caller can't draw it after saving.
				b.recycle();
				fos.flush();
				fos.close();
			}
			return file;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only when opening or writing the file fails.
		return null;
	}

	/**
	 * 取SD缓存路径--<appPath>/css
	 * 
	 * @return
	 */
	public static String getCachePath() {
		// No separator is added between appPath and CACHE, so appPath has to supply its own.
		return new StringBuilder(getSDPath()).append(appPath).append(CACHE).toString();
	}

	/**
	 * 获取SD卡根路径，没有SD卡时返回系统根目录
	 * 
	 * @return
	 */
	public static String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
		} else {
			Log.e("ERROR", "没有内存卡");
			// With no card mounted, the cache path points under the system directory.
			sdDir = Environment.getRootDirectory();
		}
		return sdDir.getAbsolutePath() + File.separator;
	}

	// 创建缓存目录（如不存在）并返回其路径
	private static String makeCachePath() {
		File file = new File(new StringBuilder(getSDPath()).append(appPath).toString());

		if (!file.exists()) {
			// mkdir creates only the last level, so its parent must already exist.
			file.mkdir();
		}
		String cachePath = getCachePath();

		File cacheDir = new File(cachePath);

		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return cachePath;
	}

	/**
	 * 从SD卡获取图片资源
	 */
	public static Bitmap getImageFromSDCard(String url) {
		Bitmap bitmap = null;
		// 在SD卡根据URL生成文件
		url = url.replaceAll("/", "_");
		// Cache file names keep only the part from the last "maoyule" on, after slashes become
		// underscores; a URL without it has no cached file.
		if (url.lastIndexOf("maoyule") < 0) {
			return null;
		}
		url = url.substring(url.lastIndexOf("maoyule"), url.length());
		String name = url.subSequence(0, url.lastIndexOf(".")).toString();
		String path = new StringBuilder(getCachePath()).append("/").append(name).toString();
		File file = new File(path);
		if (file.exists()) {
			bitmap = BitmapFactory.decodeFile(path);
		} else {
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * 判断图片是否存在
	 */

	public static String isExist(String picUrl) {
		// A dot at index 0, or none at all, gives null.
		if (picUrl != null && picUrl.lastIndexOf(".") > 0) {
			String url = picUrl.subSequence(0, picUrl.lastIndexOf(".")).toString();
			url = url.replaceAll("/", "_");
			if (url.lastIndexOf("maoyule") < 0) {
				return null;
			}
			url = url.substring(url.lastIndexOf("maoyule"), url.length());
			String picPath = getCachePath();
			File f = new File(picPath, url);
			if (f != null && f.exists()) {
				return f.getAbsolutePath();
			}
		}
		return null;
	}
	/**
	 * 删除缓存
	 */
	public static void delPic() {
		// makeCachePath creates the directory first, so the checks below always pass.
		String cachePath = makeCachePath();
		File file = new File(cachePath);
		if (file.exists()) {
			if (file != null) {
				// File.delete removes only an empty directory, so the saved images go first.
				for (File image : file.listFiles()) {
					image.delete();
				}
				file.delete();
			}
		}
	}

	/**
	 * 登陆保存的头像
	 */
	public static void saveLoginHeadIcon(Bitmap b, String imgName) {
		File file = new File(FileUtils.getLoginIconPath(), imgName);
		try { 
			FileOutputStream fos;
			fos = new FileOutputStream(file);
			if (null != fos) {
				b.compress(Bitmap.CompressFormat.PNG, 50, fos);
				fos.flush();
				fos.close();
			}
			file.exists();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
