package com.tellerex.sira.tools;

import android.app.Application;
import android.graphics.drawable.Drawable;

import com.tellerex.sira.vo.RefactorSimVo;

/**
 * Process-wide state held in static fields. Values last only as long as the app process.
 */
public class G extends Application {
	public static String firstP;
	public static String secondP;
	public static String resp = "";
	public static Drawable imageDrawableProfil;
	public static Drawable imageDrawableRecto;
	public static Drawable imageDrawableVerso;
	public static Boolean PopupCalled = false;
	public static RefactorSimVo AncienneSimRecons;
	
	/**
	 * @return the reconstruction
	 */
	public static Boolean getReconstruction() {
		return Reconstruction;
	}

	/**
	 * @param reconstruction the reconstruction to set
	 */
	public static void setReconstruction(Boolean reconstruction) {
		Reconstruction = reconstruction;
	}

	/**
	 * @return the ancienneSimRecons
	 */
	public static RefactorSimVo getAncienneSimRecons() {
		return AncienneSimRecons;
	}

	/**
	 * @param ancienneSimRecons the ancienneSimRecons to set
	 */
	public static void setAncienneSimRecons(RefactorSimVo ancienneSimRecons) {
		AncienneSimRecons = ancienneSimRecons;
	}

	/**
	 * Declared after its accessors. Nothing above reads it during static initialization, so the
	 * order does not matter.
	 */
	public static Boolean Reconstruction = false;

	/**
	 * @param popupCalled the popupCalled to set
	 */
	public static void setPopupCalled(Boolean popupCalled) {
		PopupCalled = popupCalled;
	}

	/**
	 * @return the telNumber
	 */
	public static String getTelNumber() {
		return TelNumber;
	}

	/**
	 * @param telNumber the telNumber to set
	 */
	public static void setTelNumber(String telNumber) {
		TelNumber = telNumber;
	}

	/**
	 * TelNumber starts empty and SerieNumber starts as "0", so their getters return null only
	 * after a setter stores null.
	 */
	public static String TelNumber = "";
	public static String SerieNumber = "0";
	

	/**
	 * @return the serieNumber
	 */
	public static String getSerieNumber() {
		return SerieNumber;
	}

	/**
	 * @param serieNumber the serieNumber to set
	 */
	public static void setSerieNumber(String serieNumber) {
		SerieNumber = serieNumber;
	}

}
