/*
 * Sends POST requests with Apache HttpClient, either synchronously through the static helpers or
 * once per instance as an AsyncTask whose single parameter is the URL. The static helpers build a
 * client with connection and socket timeouts, set the Accept and Content-type headers, and read
 * the reply through getStringFromPostResponse. Instances choose their body in
 * getDataFromServer(String) and tell the listener whether a non-empty reply arrived.
 */
package com.veldatro.plugins.utilities;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * Timeouts and content types are static. Every constructor call that sets them overwrites them for
 * all instances, including tasks already queued; the body and the listener belong to the instance.
 */
public class HttpPost extends AsyncTask<String, Void, Void> {
	/**
	 * The defaults are 5 * 1000 = 5000 ms for the connection and socket timeouts, used until a
	 * constructor that takes timeouts replaces them.
	 */
	private static int requestTimeOut = 5 * 1000;
	private static int responseTimeOut = 5 * 1000;
	private JSONObject jsonObject = null;
	private OnHttpPostListener listener;
	private static String headerContentType = "text/plain";
	private static String acceptContentType = "text/plain";
	
	/**
	 * When non-empty, this string body is sent instead of jsonObject.
	 */
	private String dataToSend;
	
	public HttpPost(JSONObject object, int requestTimeOut,
			int responseTimeOut, String headerContentType,
			String acceptContentType, OnHttpPostListener listner) {
		jsonObject = object;
		this.listener = listner;
		HttpPost.requestTimeOut = requestTimeOut;
		HttpPost.responseTimeOut = responseTimeOut;
		HttpPost.acceptContentType = acceptContentType;
		HttpPost.headerContentType = headerContentType;
	}
	
	/**
	 * Leaves the static timeouts and content types as the last constructor set them.
	 */
	public HttpPost(JSONObject object, OnHttpPostListener listner) {
		jsonObject = object;
		listener = listner;
	}

	public HttpPost(JSONObject object, String headerContentType,
			String acceptContentType, OnHttpPostListener listner) {
		jsonObject = object;
		listener = listner;
		HttpPost.acceptContentType = acceptContentType;
		HttpPost.headerContentType = headerContentType;
	}
	
	public HttpPost(String data, int requestTimeOut,
			int responseTimeOut, String headerContentType,
			String acceptContentType, OnHttpPostListener listner) {
		dataToSend = data;
		HttpPost.requestTimeOut = requestTimeOut;
		HttpPost.responseTimeOut = responseTimeOut;
		this.listener = listner;
		HttpPost.acceptContentType = acceptContentType;
		HttpPost.headerContentType = headerContentType;
	}

	public HttpPost(String data, OnHttpPostListener listner) {
		dataToSend = data;
		listener = listner;
	}

	/**
	 * Sends the given object under the static content types. Returns null when an IOException occurs.
	 */
	public static String ConnectToServer(JSONObject object, String url) {
		 
		try {
			HttpClient httpClient = new DefaultHttpClient();
			org.apache.http.client.methods.HttpPost httpPost = new org.apache.http.client.methods.HttpPost(url);
			
			// Only IOException is caught here, so a null object or an invalid URL throws out to
			// the caller. ServerUtil rejects a null object before calling this.
			StringEntity se = new StringEntity(object.toString()); 
			httpPost.setEntity(se);
			httpPost.setHeader("Accept", acceptContentType);
			httpPost.setHeader("Content-type", headerContentType);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			 
			String responseString = HttpPost.getStringFromPostResponse(httpResponse);
			RGPluginsLog.d(responseString);
			return responseString;

		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * The timeouts come from the arguments here, but the headers come from the static content
	 * types.
	 */
	public static String getDataFromServer(String url, String data, int timeOutMillis, int socketTimeOutMillis) {
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeOutMillis);
		HttpConnectionParams.setSoTimeout(httpParameters, socketTimeOutMillis);		
		return getDataFromServer(url, data, acceptContentType, headerContentType, httpParameters);
	}
	
	public static String getDataFromServer(String url, String data, String accept, String content_type) {
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, requestTimeOut);
		HttpConnectionParams.setSoTimeout(httpParameters, responseTimeOut);		
		return getDataFromServer(url, data, accept, content_type, httpParameters);
	}
	
	/**
	 * Every exception, including timeouts, ends in null after logging through RGPluginsLog.
	 */
	public static String getDataFromServer(String url, String data, String accept, 
			String content_type, HttpParams httpParameters) {
		try {
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			Log.d("REQUEST", "URL : " + url);
			Log.d("REQUEST", "Request Data : " + data);
			org.apache.http.client.methods.HttpPost httpPost = new org.apache.http.client.methods.HttpPost(url);
			StringEntity se = new StringEntity(data);
			httpPost.setEntity(se);
			httpPost.setHeader("Accept", accept);
			httpPost.setHeader("Content-type", content_type);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			String responseString = getStringFromPostResponse(httpResponse);
			RGPluginsLog.d("RG_Utils: ", "Http Response: "+responseString);
			return responseString;
		} catch ( Exception e) {
			RGPluginsLog.e(e);
		}
		return null;
	}

	public static String getStringFromPostResponse(HttpResponse response) {
		InputStream inputStream = null;
		try {
			if (response.getEntity() != null && (inputStream = response.getEntity().getContent()) != null) {
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(inputStream));
				StringBuffer stringBuffer = new StringBuffer();
				String line = null;
				// readLine strips line endings and nothing puts them back, so a body of "a\nb"
				// comes back as "ab".
				while ((line = bufferedReader.readLine()) != null) {

					stringBuffer.append(line);
				}
				// An empty body gives null rather than "", which the instance path then reports as
				// a failure.
				if ((line = stringBuffer.toString()) != null
						&& !line.isEmpty())
					return stringBuffer.toString();
			}
		} catch (IllegalStateException e) {
			RGPluginsLog.e(e);
		} catch (IOException e) {
			RGPluginsLog.e(e);
		} finally {
			// Runs whether reading succeeded or failed. inputStream is still null when the
			// response had no entity.
			Util.closeStream(inputStream);
		}
		return null;
	}

	// Methods for AsyncTask
	@Override
	protected Void doInBackground(String... params) {
		// Runs on the worker thread, so the listener is called there too, not on the UI thread.
		getDataFromServer(params[0]);
		return null;
	}
	
	public String getDataFromServer(String url) {
		String result;
		// Both branches use the same static timeouts and differ only in which body is sent.
		if(dataToSend != null && !dataToSend.isEmpty()) {
			result = getDataFromServer(url, dataToSend, requestTimeOut,	responseTimeOut);
		} else {
			result = getDataFromServer(url,	jsonObject.toString(), acceptContentType, headerContentType);
		}

		// A null or empty reply counts as a failure, so OnSuccess only ever receives a non-empty
		// string.
		if (listener != null && (result == null || result.isEmpty())) {
			RGPluginsLog.d("Post Response From Server: ");
			listener.OnFailure(result);
		} else if(listener != null) {
			listener.OnSuccess(result);
		}
		return result;
	}

}
