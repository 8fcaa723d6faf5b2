package com.pz.xingfutao.ui;

import android.content.Context;

import com.zh.dayifu.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The region database (table ecs_region: region_id, parent_id, region_name, region_type with
 * 1 province, 2 city, 3 district) ships as res/raw/xingfutao. openDatabase copies it to
 * DB_PATH/xingfutao.db the first time; callers then open that file themselves.
 */
public class DBManager {

	private static final String DB_NAME = "xingfutao.db";

	/** the app's database directory, no trailing slash; set by the constructor */
	public static String DB_PATH;

	private Context context;

	public DBManager(Context context) {
		this.context = context;
		// DB_PATH is static and set only here, so it stays null until a DBManager has been
		// constructed. Every reader of DB_PATH depends on that.
		DB_PATH = context.getDatabasePath(DB_NAME).getParent();
	}

	/**
	 * Copies the bundled database to DB_PATH/xingfutao.db unless it is there already.
	 */
	public void openDatabase() {
		File file = new File(DB_PATH, DB_NAME);
		// An existing file is never replaced. A changed bundled database reaches only installs
		// that do not have the file yet.
		if (file.exists()) {
			return;
		}
		file.getParentFile().mkdirs();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getResources().openRawResource(R.raw.xingfutao);
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int count;
			// Bytes are copied in 8192-byte chunks until read signals the end of the stream.
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// a half-written copy would be taken for the database next time
			file.delete();
		} finally {
			close(in);
			close(out);
		}
	}

	private static void close(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
