package com.pz.xingfutao.net.image;

import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtil {
	
	public static void copyStream(InputStream is,OutputStream os,long length){
		try {
			int readBytes_int = 0;
			byte[] buffer_bt = new byte[1024];
			int currentBytes = readBytes_int = is.read(buffer_bt);
			os.write(buffer_bt,0,readBytes_int);
			while((readBytes_int = is.read(buffer_bt, 0, 1024)) != -1) {
				os.write(buffer_bt, 0, readBytes_int);
				currentBytes += readBytes_int;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
