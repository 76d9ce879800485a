/*
 * Read-only wrapper that fills a fixed heap buffer from the inner NativeStream and copies bytes
 * out of it, so small reads reach the inner stream less often; write and flush throw.
 */
package com.dorvador.ofd.nativ.io.impl;

import com.dorvador.ofd.nativ.io.NativeStream;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 有缓存段的可读NativeStream句柄
 */
public class BufferedReadNativeStream implements NativeStream {
	private NativeStream ns;
	private ByteBuffer buf;
	/**
	 * Offset that seek returned, plus the bytes read since then.
	 */
	private long pos;
	
	public BufferedReadNativeStream(NativeStream ns, int size) {
		this.ns = ns;
		buf = ByteBuffer.allocate(size);
	}

	public BufferedReadNativeStream(NativeStream ns) {
		this(ns, 8192);
	}


	@Override
	public long size() throws IOException {
		return ns.size();
	}

	@Override
	public long position() throws IOException {
		return pos;
	}

	@Override
	public long seek(Long position) throws IOException {
		buf.clear();
		pos = ns.seek(position);
		return position();
	}

	@Override
	public long read(ByteBuffer bb) throws IOException {
        long l = 0;
        while(bb.hasRemaining()) {
        	// Refills when the buffer is new, cleared by seek, or used up; an inner read of zero
        	// or fewer bytes stops the loop, so at end of input the count is short, possibly 0.
        	if(buf.position()==0 || !buf.hasRemaining()) {
        		buf.clear();
        		if(ns.read(buf)>0) {
        			buf.flip();
        		}
        		else {
        			break;
        		}
        	}        	
	    	// E.g. 10 bytes wanted and 100 buffered: copies 10 and keeps 90.
	    	int n = Math.min(bb.remaining(), buf.remaining());
	    	for(int i=0; i<n; i++) {
	    		bb.put(buf.get());
	    	}
    		l += n;	    	
        }        
        pos += l;
        return l;
	}

	@Override
	public long write(ByteBuffer bb) throws IOException {
		throw new IOException("Readonly");
	}	

	@Override
	public void flush() throws IOException {
		throw new IOException("Readonly");
	}

	@Override
	public void close() throws IOException {
		buf.clear();
		ns.close();
	}

}
