/*
 * Write-only wrapper that gathers writes in a fixed heap buffer and sends them to the inner
 * NativeStream when the buffer is full, on seek and on close; read throws. count tracks what the
 * inner stream took, so size adds the buffered bytes to it.
 */
package com.dorvador.ofd.nativ.io.impl;

import com.dorvador.ofd.nativ.io.NativeStream;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 有缓存段的可写NativeStream句柄
 */
public class BufferedWriteNativeStream implements NativeStream {
	private NativeStream ns;
	private ByteBuffer buf;
	private long pos;
	private long count;
	
	public BufferedWriteNativeStream(NativeStream ns, int size) {
		this.ns = ns;
		buf = ByteBuffer.allocate(size);
	}

	public BufferedWriteNativeStream(NativeStream ns) {
		this(ns, 8192);
	}


	@Override
	public long size() throws IOException {
		return buf.position()+count;
	}

	@Override
	public long position() throws IOException {
		return pos;
	}

	@Override
	public long seek(Long position) throws IOException {
		// Pending bytes go out before the inner stream moves.
		flushBuffered();
		count = pos = ns.seek(position);
		return position();
	}

	@Override
	public long read(ByteBuffer bb) throws IOException {
		throw new IOException("Write only");
	}

	private void flushBuffered() throws IOException {
		buf.flip();
		count += ns.write(buf);
		buf.clear();		
	}

	@Override
	public long write(ByteBuffer bb) throws IOException {
		long l = bb.remaining();
		// E.g. 10000 bytes into an 8192 buffer: pending bytes are flushed first to keep order,
		// then the data goes straight through.
		if(bb.remaining()>buf.capacity()) {
			flushBuffered();
			count += ns.write(bb);
		}
		else {
		    while(bb.hasRemaining()) {
		    	int n = Math.min(bb.remaining(), buf.remaining());
		    	for(int i=0; i<n; i++) {
		    		buf.put(bb.get());
		    	}
		    	// Flushing a full buffer keeps room for the next chunk.
		    	if(!buf.hasRemaining()) {
		    		flushBuffered();
		    	}
		    }        
		}
        pos += l;
        return l;
	}	

	@Override
	public void flush() throws IOException {
		// 缓存数据在seek与close时写出
	}

	@Override
	public void close() throws IOException {
		// Nulling buf makes a second close only close the inner stream.
		if(buf!=null) {
			flushBuffered();
			buf = null;
		}
		ns.close();
	}

}
