package com.mimeza.gossiphub.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;

/**
 * The shared AsyncHttpClient. Paths start with "/" and are appended to the server base URL, which is
 * the system property "gossiphub.server" (no trailing "/"), by default the backend on this machine.
 */
public class CAsyncHttpClient {

	private static final String BASE_URL_PROPERTY = "gossiphub.server";
	private static final String BASE_URL_DEFAULT = "http://127.0.0.1:8080";

	private static AsyncHttpClient client = new AsyncHttpClient() {
		// The library hands one HttpContext to every request, so parallel requests overwrite each
		// other's connection and request there, and a failed request is judged for a retry by
		// another one's method; each request gets its own context over the shared one.
		@Override
		protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
				Context context) {
			// The per-request context still falls back to the shared one for attributes it lacks,
			// such as cookie settings placed on it.
			return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
					responseHandler, context);
		}
	};

	static {
		// A request cancelled at a screen's destroy skips reading its reply, which would keep its
		// pooled connection leased for good; read each reply here, so the connection goes back to
		// the pool as the request returns.
		((DefaultHttpClient) client.getHttpClient()).addResponseInterceptor(new HttpResponseInterceptor() {
			@Override
			public void process(HttpResponse response, HttpContext context) throws IOException {
				// Replies without a body pass through unchanged. A buffered body is held in memory
				// whole.
				if (response.getEntity() != null)
					response.setEntity(new BufferedHttpEntity(response.getEntity()));
			}
		});
	}

	/**
	 * Requests made on this instance directly need full URLs; the path helpers below add the base.
	 */
	public static AsyncHttpClient getHttpClient() {
		return client;
	}

	public static String getAbsoluteUrl(String relativeUrl) {
		return System.getProperty(BASE_URL_PROPERTY, BASE_URL_DEFAULT) + relativeUrl;
	}

	/**
	 * Adds the stored token as the "Authorization" header of the given client.
	 */
	public static void addHeaderAuthorization(AsyncHttpClient httpClient) {
		// A header added to a client stays on it for every later request, not only the next one.
		httpClient.addHeader("Authorization", AppPreferenceManager.getPrefAuthorization());
	}

	public static void get(Context context, String url, Header[] headers, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.get(context, getAbsoluteUrl(url), headers, params, responseHandler);
	}

	public static void post(Context context, String url, Header[] headers, HttpEntity entity,
			String contentType, AsyncHttpResponseHandler responseHandler) {
		client.post(context, getAbsoluteUrl(url), headers, entity, contentType, responseHandler);
	}

	/**
	 * No per-request headers: Authorization goes out only if it was added to the shared client.
	 */
	public static void post(Context context, String url, HttpEntity entity, String contentType,
			AsyncHttpResponseHandler responseHandler) {
		client.post(context, getAbsoluteUrl(url), entity, contentType, responseHandler);
	}
}
