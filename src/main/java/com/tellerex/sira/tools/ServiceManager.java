/*
 * Builds the base REST address from the SERVER_IP preference and sends JSON web service calls. The
 * asynchronous GET and POST each create a new AsyncHttpClient and report to the caller's handler.
 * The blocking get appends a relative path to the cached base address, so getChemin or setPaths
 * must set that address first.
 */
package com.tellerex.sira.tools;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tellerex.sira.vo.CommonVo;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class ServiceManager {

	private static ServiceManager instance;
	private String paths;

	private ServiceManager() {
	}

	/**
	 * Creates the instance lazily on the first call and returns that same object on later calls.
	 */
	public static ServiceManager getInstance() {
		if (instance == null) {
			instance = new ServiceManager();
		}

		return instance;
	}

	public static final String ENCODING = "UTF-8";

	private static final String WS_TAG = "WS-REST";

	public String getChemin(Context context) {

		// The address is built once and cached, so later preference changes take effect only after
		// setPaths clears or replaces it.
		if (paths == null || paths.length() == 0) {
			try {
				
				paths = "https://"+PreferenceManager.getDefaultSharedPreferences(context).getString("SERVER_IP","server.example") + "/siraws/rest/";
			} catch (Exception e) {
				Log.e(WS_TAG, "Probleme lors de la lecture du fichier configurations", e);
			}
		}
		return paths;
	}
	
	public void invokeGetWS(Context context, RequestParams params, String path,
			AsyncHttpResponseHandler asyncHttpResponseHandler) {

		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("Accept", "application/json");
		client.setUserAgent("xLightweb/2.6");

		// The path is passed through unchanged, so callers must supply the full address.
		client.get(context, path, params, asyncHttpResponseHandler);
	}

	public void invokePostWS(Context context, CommonVo vo, String path,
			AsyncHttpResponseHandler asyncHttpResponseHandler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("Accept", "application/json");
		client.setUserAgent("xLightweb/2.6");

		// The value object is serialized with Gson's default settings, which leave out null
		// fields.
		String retour_json = new GsonBuilder().create().toJson(vo);

		try {
			// The StringEntity constructor can throw for the charset, and that error is only
			// logged, so the handler is never called.
			client.post(context, path, new StringEntity(retour_json,
					ENCODING), "application/json", asyncHttpResponseHandler);
		} catch (Exception e) {
			Log.e(WS_TAG, "", e);
		}
	}

	public HttpResponse get(String path) throws Exception {

		DefaultHttpClient httpClient = new DefaultHttpClient();

		HttpGet httpGet;

		httpGet = new HttpGet(this.paths + path);

		httpGet.setHeader("Accept", "application/json");
		// Runs synchronously on the calling thread, and the caller must read and consume the
		// response.
		return httpClient.execute(httpGet);
	}

	public String getPaths() {
		return paths;
	}

	public void setPaths(String paths) {
		this.paths = paths;
	}
}
