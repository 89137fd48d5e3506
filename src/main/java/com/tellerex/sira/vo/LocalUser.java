/*
 * Plain mutable bean for one local user row: an int id plus string fields, each with a getter and
 * setter and no other logic. Unlike the vo classes beside it, it does not extend CommonVo. A new
 * instance holds 0 and nulls until its setters run.
 */
package com.tellerex.sira.vo;

/**
 * Utilisateur local (table TBUSER) pour le mode offline
 *
 */
public class LocalUser {
	private int id;
	private String login;
	private String password;
	private String payload;
	private String status;
	private String code;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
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
	public String getPayload() {
		return payload;
	}
	public void setPayload(String payload) {
		this.payload = payload;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
}
