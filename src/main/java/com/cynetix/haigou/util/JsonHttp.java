/*
 * Posts a JSON string with Apache HttpClient and returns the response body bytes. postJson builds
 * a new client on each call through createClient, which registers plain sockets on port 80 and
 * TlsSocketFactory on 443 in a thread-safe connection manager, falling back to a default client if
 * that setup throws. TlsSocketFactory makes its sockets from an SSLContext initialised with the
 * platform's default managers.
 */
package com.cynetix.haigou.util;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class JsonHttp {

	/**
	 * post json to url and get byte[] response
	 * 
	 * @param url
	 *            address
	 * @param json
	 *            content
	 * @return byte[]
	 */
	public static byte[] postJson(String url, String json) {
		byte[] result = null;

		// Null comes back for a null or empty url, a non-200 status or any exception, so callers
		// cannot tell these cases apart.
		if (url != null && url.length() != 0) {
			HttpClient httpclient = createClient();
			HttpPost httppost = new HttpPost(url);
			try {
				httppost.setEntity(new StringEntity(json, HTTP.UTF_8));
				httppost.setHeader("Accept", "application/json");
				httppost.setHeader("Content-type", "application/json");
				HttpResponse resp = httpclient.execute(httppost);
				// Only exactly 200 reads the body; 201 or 204 also give null.
				if (resp.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toByteArray(resp.getEntity());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	private static HttpClient createClient() {
		HttpClient client;
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with a null stream creates an empty store, which the SSLSocketFactory
			// constructor takes as its argument.
			trustStore.load(null, null);

			SSLSocketFactory sf = new TlsSocketFactory(trustStore);
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

			client = new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			client = new DefaultHttpClient();
		}

		return client;
	}

	static class TlsSocketFactory extends SSLSocketFactory {
		/**
		 * Field initialisers run before the constructor body, so sslContext exists when init is
		 * called; getInstance here is why the constructor declares NoSuchAlgorithmException.
		 */
		javax.net.ssl.SSLContext sslContext = javax.net.ssl.SSLContext.getInstance("TLS");

		public TlsSocketFactory(KeyStore ks) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
			super(ks);

			// use the system's default trust managers
			sslContext.init(null, null, null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
			// Both createSocket overrides use sslContext's factory instead of the superclass's, so
			// the store passed to super is not consulted for these sockets.
			return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		}

		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}
	}
}
