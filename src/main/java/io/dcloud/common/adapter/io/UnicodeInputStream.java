/*
 * Wraps a stream, drops a leading UTF-8 byte order mark and reads single bytes through a pushback
 * buffer.
 */
package io.dcloud.common.adapter.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Reads a text stream without its UTF-8 byte order mark.
 */
public class UnicodeInputStream extends InputStream {
	private final PushbackInputStream in;

	public UnicodeInputStream(InputStream in, String defaultEnc) throws IOException {
		this.in = new PushbackInputStream(in, 3);
		byte[] bom = new byte[3];
		int n = this.in.read(bom, 0, 3);
		// Any bytes other than exactly EF BB BF go back; for example "ab" gives n = 2 and both are
		// unread, while an empty stream gives -1 and nothing to unread.
		if (n > 0 && !(n == 3 && bom[0] == (byte) 0xEF && bom[1] == (byte) 0xBB && bom[2] == (byte) 0xBF)) {
			this.in.unread(bom, 0, n);
		}
	}

	@Override
	public int read() throws IOException {
		return in.read();
	}

	@Override
	public void close() throws IOException {
		in.close();
	}
}
