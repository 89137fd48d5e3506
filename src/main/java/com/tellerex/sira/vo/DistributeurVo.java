/*
 * Mutable data holder for one distributor, carrying the same kind of codeDistributeur value that
 * ContratVo stores. Its plain getters and setters only store and return fields, and toString
 * flattens them into one line, with the contact printed by its own toString.
 */
package com.tellerex.sira.vo;

/**
 * Distributeur vo
 *
 */
public class DistributeurVo extends CommonVo {
    private String label;
    private String comments;
    private String responsableName;
    /**
     * Primitive flag, so it defaults to false and is never null, unlike the object fields of this
     * class.
     */
    private boolean agence;
    private DistributeurStatut status;
    private String codeDistributeur;
    private Contact contact;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getResponsableName() {
        return responsableName;
    }

    public void setResponsableName(String responsableName) {
        this.responsableName = responsableName;
    }

    public boolean isAgence() {
        return agence;
    }

    public void setAgence(boolean agence) {
        this.agence = agence;
    }

    public DistributeurStatut getStatus() {
        return status;
    }

    public void setStatus(DistributeurStatut status) {
        this.status = status;
    }

    public String getCodeDistributeur() {
        return codeDistributeur;
    }

    public void setCodeDistributeur(String codeDistributeur) {
        this.codeDistributeur = codeDistributeur;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    /**
     * Prints values unquoted, and a field that is unset prints as null. The key for
     * responsableName is printed as responsibleName, so text searches must use that spelling.
     * Example: label X with agence false gives {label=X, comments=null, responsibleName=null,
     * agence=false, and the remaining fields.
     */
    @Override
    public String toString() {
        return "{" +
                "label=" + label +
                ", comments=" + comments +
                ", responsibleName=" + responsableName +
                ", agence=" + agence +
                ", status=" + status +
                ", codeDistributeur=" + codeDistributeur +
                ", contact=" + contact +
                "}";
    }
}
