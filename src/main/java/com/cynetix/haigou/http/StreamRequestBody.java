/*
 * A request body that streams an InputStream into OkHttp's sink and is marked as
 * application/octet-stream. HttpManager's upload uses it for the image part. No length is
 * declared, so OkHttp's default of -1 leaves the size unknown.
 */
package com.cynetix.haigou.http;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.internal.Util;

import java.io.IOException;
import java.io.InputStream;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

class StreamRequestBody extends RequestBody {
	final InputStream stream;
	final HttpManager httpManager;

	StreamRequestBody(HttpManager httpManager, InputStream stream) {
		this.httpManager = httpManager;
		this.stream = stream;
	}

	@Override
	public MediaType contentType() {
		return HttpManager.binaryType;
	}

	@Override
	public void writeTo(BufferedSink sink) throws IOException {
		Source source = null;
		try {
			source = Okio.source(stream);
			// writeAll copies until the stream ends. The finally block then closes the source and
			// with it the stream, so one instance can be written only once.
			sink.writeAll(source);
		} finally {
			Util.closeQuietly(source);
		}
	}
}
