/*
 * Holds one SIM card's state: its attribution date, status, serie number, call number, destination
 * code, traffic and identifiable flags, and the distributeur it belongs to. Plain accessors store
 * and return the references as given, with no validation or copying.
 */
package com.tellerex.sira.vo;

import java.util.Date;

public class SimcardVo extends CommonObject {
	private Date attributionDate;
	private SimcardStatut status;
	private String serieNumber;
	private String callNumber;
	private String destinationCode;
	/**
	 * A Boolean wrapper, so null means unset; unboxing a null value into a boolean throws
	 * NullPointerException.
	 */
	private Boolean traffic;
	/**
	 * Setting this stores the caller's object itself, so later changes to that DistributeurVo show
	 * here.
	 */
	private DistributeurVo distributeur;
	/**
	 * Like traffic, this may be null as well as true or false.
	 */
	private Boolean identifiable;

	public Date getAttributionDate() {
		return attributionDate;
	}

	public void setAttributionDate(Date attributionDate) {
		this.attributionDate = attributionDate;
	}

	public SimcardStatut getStatus() {
		return status;
	}

	public void setStatus(SimcardStatut status) {
		this.status = status;
	}

	public String getSerieNumber() {
		return serieNumber;
	}

	public void setSerieNumber(String serieNumber) {
		this.serieNumber = serieNumber;
	}

	public String getCallNumber() {
		return callNumber;
	}

	public void setCallNumber(String callNumber) {
		this.callNumber = callNumber;
	}

	public String getDestinationCode() {
		return destinationCode;
	}

	public void setDestinationCode(String destinationCode) {
		this.destinationCode = destinationCode;
	}

	public Boolean getTraffic() {
		return traffic;
	}

	public void setTraffic(Boolean traffic) {
		this.traffic = traffic;
	}

	public DistributeurVo getDistributeur() {
		return distributeur;
	}

	public void setDistributeur(DistributeurVo distributeur) {
		this.distributeur = distributeur;
	}

	public Boolean getIdentifiable() {
		return identifiable;
	}

	public void setIdentifiable(Boolean identifiable) {
		this.identifiable = identifiable;
	}

	@Override
	public String toString() {
		// Prints only five fields: traffic, identifiable, distributeur and inherited fields are
		// left out. The date uses Date.toString, and status prints the constant name rather than
		// its label.
		return "{attributionDate:"+attributionDate+", status:"+status+", serieNumber:"+serieNumber+", callNumber:"+callNumber+", destinationCode:"+destinationCode+"}";
	}

}
