/*
 * Runs one HTTP GET on a background thread through AsyncTask and reports the body to an optional
 * listener. The URL is fixed at construction by joining the base and relative parts, and execute()
 * then reaches GetRequest from doInBackground.
 */
package com.veldatro.plugins.utilities;

import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpGet extends AsyncTask<Void, Void, Void> {

	private  OnHttpGetListener listener;
	private  String url = "";

	public HttpGet(String baseUrl, String relativeUrl) {
		// Plain concatenation with no separator added, so a slash must already end the base or
		// start the relative part.
		this.url = baseUrl.concat(relativeUrl);
	}

	public HttpGet(String baseUrl, String relativeUrl, OnHttpGetListener l) {
		this.listener = l;
		this.url = baseUrl.concat(relativeUrl);
	}

	private void GetRequest() {
		String result = "";
		try{
			HttpClient httpclient = new DefaultHttpClient();
			// Fully qualified because this class's own name shadows the Apache request type.
			org.apache.http.client.methods.HttpGet httpGet = new org.apache.http.client.methods.HttpGet(url);
			RGPluginsLog.d("RG_Analytics: ", "Get Url: " + url);
			{
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				// BasicResponseHandler throws for statuses of 300 and above, which lands in the
				// catch.
				result = httpclient.execute(httpGet, responseHandler);
				if(result != null && listener != null) {
					listener.OnSuccess(result);
					return;
				} else if(result != null) {
					Log.d("RG_PushNotification: ", "Server Response" + result);
					return;
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			Log.e("RG_PushNotification: ", String.valueOf(e.getMessage()));
		}

		// Reached after an exception, with result still empty, or when the handler returned a null
		// body.
		if(listener != null) {
			listener.OnFailure(result);
		}

		return ;
	}


	//Methods for AsyncTask
	@Override
	protected Void doInBackground(Void... params) {
		GetRequest();
		return null;
	}
}
