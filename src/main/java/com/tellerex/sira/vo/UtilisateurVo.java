/*
 * Describes one application user: a user code, first and last names, a login, a role and status,
 * the terminal model and IMEI, plus linked Contact, DistributeurVo and ProfilVo objects. Every
 * field is a plain property with a getter and setter and no validation, so each may be null until
 * set. Setters keep the caller's references, so later changes to a passed Contact, distributeur or
 * profil are seen through this object.
 */
package com.tellerex.sira.vo;

public class UtilisateurVo extends CommonObject{
    private String userCode;
	private String firstName;
    private String lastName;
    private String login;
    private UtilisateurRole role;
    /**
     * Text can be mapped with UtilisateurStatut.convert, which returns null for unknown input, so
     * code reading this should expect null.
     */
    private UtilisateurStatut status;
    private String modelTerminal;
    /**
     * Held as a String, so leading zeros and the exact text given are kept as supplied.
     */
    private String imei;
    private Contact contact;
    private DistributeurVo distributeur;
    private ProfilVo profil;
    
    public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	public String getLogin() {
		return login;
	}
	public void setLogin(String login) {
		this.login = login;
	}
	public UtilisateurStatut getStatus() {
		return status;
	}
	public ProfilVo getProfil() {
		return profil;
	}
	public void setProfil(ProfilVo profil) {
		this.profil = profil;
	}
	public void setStatus(UtilisateurStatut status) {
		this.status = status;
	}
	public UtilisateurRole getRole() {
		return role;
	}
	public void setRole(UtilisateurRole role) {
		this.role = role;
	}
	public String getModelTerminal() {
		return modelTerminal;
	}
	public void setModelTerminal(String modelTerminal) {
		this.modelTerminal = modelTerminal;
	}
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public Contact getContact() {
		return contact;
	}
	public void setContact(Contact contact) {
		this.contact = contact;
	}
	public DistributeurVo getDistributeur() {
		return distributeur;
	}
	public void setDistributeur(DistributeurVo distributeur) {
		this.distributeur = distributeur;
	}
	public String getUserCode() {
		return userCode;
	}
	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}
}
