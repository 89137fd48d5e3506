/*
 * Reports whether an active network exists and is connected, with no active network giving false.
 * isConnected is static and takes its own context, so it needs no instance.
 */
package com.tellerex.sira.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Detecteur de connexion reseau
 *
 */
public class ConnexionDetector {

	private Context context;

	public ConnexionDetector(Context context) {
		this.context = context;
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
