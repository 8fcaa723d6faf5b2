/*
 * Copies every byte from the input stream to the output stream in 1024-byte chunks, printing and
 * swallowing any exception, and leaves both streams open.
 */
package com.pz.xingfutao.net.image;

import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtil {
	
	public static void copyStream(InputStream is,OutputStream os,long length){
		try {
			int readBytes = 0;
			byte[] buffer = new byte[1024];
			int currentBytes = readBytes = is.read(buffer);
			os.write(buffer,0,readBytes);
			// The first chunk is written before the loop, so the loop only copies what comes after
			// it.
			while((readBytes = is.read(buffer, 0, 1024)) != -1) {
				os.write(buffer, 0, readBytes);
				currentBytes += readBytes;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
