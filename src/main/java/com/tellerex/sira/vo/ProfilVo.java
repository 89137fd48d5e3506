/*
 * Profile code and libelle are exposed through getters only; no setter here fills them.
 */
package com.tellerex.sira.vo;

/**
 * Profil vo: the user's profile, whose privileges the server lists.
 */
public class ProfilVo extends CommonVo {
	private String code;
	private String libelle;

	public String getCode() {
		return code;
	}
	public String getLibelle() {
		return libelle;
	}
}
