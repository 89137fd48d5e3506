/*
 * Pairs a user code with signature bytes, both set-only here; the array is stored as given,
 * without a copy.
 */
package com.tellerex.sira.vo;

/**
 * Signature d'un utilisateur (image PNG)
 *
 */
public class UtilisateurSignatureVo extends CommonVo {
	private byte[] signature;
	private String userCode;

	public void setSignature(byte[] signature) {
		this.signature = signature;
	}
	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}
}
