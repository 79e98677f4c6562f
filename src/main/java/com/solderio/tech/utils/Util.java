/*
 * Decompresses a gzip byte array fully in memory and decodes the result as UTF-8 text.
 */
package com.solderio.tech.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class Util {

	/**
	 * 解压gzip数据，按UTF-8返回文本
	 */
	public static String unCompressByGzip(byte[] data) throws IOException {
		// The GZIPInputStream constructor reads the gzip header, so input that is not gzip throws
		// an IOException here.
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		// All output is collected before decoding, so multi-byte characters split across 4096-byte
		// reads still decode correctly.
		return out.toString("UTF-8");
	}
}
