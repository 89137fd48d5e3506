/*
 * Bean of app code, login, password and device IMEI; only login and password can be read back
 * here, while the other two have setters alone.
 */
package com.tellerex.sira.vo;

/**
 * Donnees d'authentification envoyees au serveur
 *
 */
public class Credential extends CommonVo {
	private String appCode;
	private String login;
	private String password;
	private String mobileImei;

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}
	public String getLogin() {
		return login;
	}
	public void setLogin(String login) {
		this.login = login;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setMobileImei(String mobileImei) {
		this.mobileImei = mobileImei;
	}
}
