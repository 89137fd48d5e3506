/*
 * Carries the data for swapping a SIM card: the old and new serie numbers, a distributor code, a
 * call number and the SimcardVo involved. Every field is set and read through plain accessors with
 * no checks, so any field may be null.
 */
package com.tellerex.sira.vo;

public class RefactorSimVo extends CommonVo {
	private String newSerieNumber;
	private String oldSerieNumber;
	private String codeDistributeur;
	private String callNumbuer;
	private SimcardVo simcard;

	public String getOldSerieNumber() {
		return oldSerieNumber;
	}

	public void setOldSerieNumber(String oldSerieNumber) {
		this.oldSerieNumber = oldSerieNumber;
	}

	public SimcardVo getSimcard() {
		return simcard;
	}

	public void setSimcard(SimcardVo simcard) {
		this.simcard = simcard;
	}

	public String getNewSerieNumber() {
		return newSerieNumber;
	}

	public void setNewSerieNumber(String newSerieNumber) {
		this.newSerieNumber = newSerieNumber;
	}

	public String getCodeDistributeur() {
		return codeDistributeur;
	}

	public void setCodeDistributeur(String codeDistributeur) {
		this.codeDistributeur = codeDistributeur;
	}

	public String getCallNumbuer() {
		return callNumbuer;
	}

	public void setCallNumbuer(String callNumbuer) {
		this.callNumbuer = callNumbuer;
	}

	@Override
	public String toString() {
		// Gives one line of brace-delimited text. A null simcard prints as "null"; otherwise
		// SimcardVo.toString is embedded, which shows only five of the card's fields.
		return "refactorSim:{newSerieNumber:" + newSerieNumber + 
				", oldSerieNumber:" + oldSerieNumber +  ", " +
				"callNumbuer:" + callNumbuer + ", " + 
				"codeDistributeur:" + codeDistributeur +  ", " +
				"simcard:" + (simcard==null?null:simcard) + 
				"}";
	}
}
