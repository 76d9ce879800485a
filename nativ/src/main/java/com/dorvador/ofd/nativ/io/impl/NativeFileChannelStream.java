/*
 * Adapts a FileChannel to the NativeStream interface, passing size, position, reads and writes
 * straight to the channel. One constructor opens a RandomAccessFile in read or read-write mode and
 * keeps it for closing; the other wraps a channel given by the caller.
 */
package com.dorvador.ofd.nativ.io.impl;

import com.dorvador.ofd.nativ.io.NativeStream;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class NativeFileChannelStream implements NativeStream {
	private RandomAccessFile raf;
	private FileChannel channel;
	
	public NativeFileChannelStream(File file, boolean write) throws IOException {
		raf = new RandomAccessFile(file, write ? "rw" : "r");
		channel = raf.getChannel();
	}
	
	public NativeFileChannelStream(FileChannel channel) throws IOException {
		this.channel = channel;
	}

	@Override
	public long size() throws IOException {
		return channel.size();
	}

	@Override
	public long position() throws IOException {
		return channel.position();
	}

	@Override
	public long seek(Long position) throws IOException {
		// A null position becomes -1, so it takes the out-of-range branch.
		long p = position == null ? -1 : position;
		// An out-of-range target leaves the pointer where it is and returns it unchanged; the end
		// itself is allowed, so a 10-byte stream accepts seek(10).
		if (p < 0 || p > size()) {
			return position();
		}
		channel.position(p);
		return position();
	}

	@Override
	public long read(ByteBuffer buffer) throws IOException {
		return channel.read(buffer);
	}

	@Override
	public long write(ByteBuffer buffer) throws IOException {
		return channel.write(buffer);
	}

	@Override
	public void flush() throws IOException {
		// Passing false writes file content to storage without forcing metadata updates.
		channel.force(false);
	}

	@Override
	public void close() throws IOException {
		channel.close();
		// raf is null when the stream was built from a channel.
		if (raf != null) {
			raf.close();
		}
	}

}
