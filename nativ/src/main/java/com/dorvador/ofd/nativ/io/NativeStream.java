package com.dorvador.ofd.nativ.io;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Seekable byte stream read and written through ByteBuffers; callers release it with close,
 * inherited from Closeable.
 */
public interface NativeStream extends Closeable {
	/**
	 * 获取流的长度
	 * 
	 * @return
	 * @throws IOException
	 */
	long size() throws IOException;

	/**
	 * 获取流的当前指针位置
	 * 
	 * @return
	 * @throws IOException
	 */
	long position() throws IOException;

	/**
	 * 设置流的指针到指定位置
	 * 
	 * @param position
	 * @throws IOException
	 */
	long seek(Long position) throws IOException;

	/**
	 * 从流中读取数据
	 * 
	 * @param buffer
	 * @return
	 * @throws IOException
	 */
	long read(ByteBuffer buffer) throws IOException;

	/**
	 * 向流中写入数据
	 * 
	 * @param buffer
	 * @return
	 * @throws IOException
	 */
	long write(ByteBuffer buffer) throws IOException;

	/**
	 * 清空缓冲区数据
	 * 
	 * @throws IOException
	 */
	void flush() throws IOException;
}
