/*
 * A multipart HTTP body that reports upload progress. writeTo wraps the destination stream in a
 * CountingOutputStream, which passes every byte through and then calls the listener with the
 * running total written.
 */
package com.velvonia.activity.ui;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class MyMultipartEntity extends MultipartEntity {
	public interface ProgressListener {
		void transferred(long num);
	}

	public static class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener listener;
		private long transferred;

		public CountingOutputStream(OutputStream out, ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
		}

		/**
		 * The reported value is cumulative: writes of 4096 bytes and then 1000 bytes report 4096
		 * and then 5096. The listener runs on the writing thread.
		 */
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			transferred += len;
			listener.transferred(transferred);
		}

		public void write(int b) throws IOException {
			out.write(b);
			transferred++;
			listener.transferred(transferred);
		}
	}

	private final ProgressListener listener;

	public MyMultipartEntity(final ProgressListener listener) {
		super();
		this.listener = listener;
	}

	public MyMultipartEntity(final HttpMultipartMode mode,
			final ProgressListener listener) {
		super(mode);
		this.listener = listener;
	}

	public MyMultipartEntity(HttpMultipartMode mode, final String boundary,
			final Charset charset, final ProgressListener listener) {
		super(mode, boundary, charset);
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// A fresh counter is made on each call, so writing the entity a second time counts again
		// from zero.
		super.writeTo(new CountingOutputStream(outstream, this.listener));
	}

}
