/*
 * Mutable value object for one subscriber contract, covering personal details, identity document
 * data, SIM and distributor references, audit and lifecycle flags, an emergency contact and a
 * guardian. It is annotated for JSON mapping by both Gson and Jackson 1, and Jackson skips unknown
 * properties instead of failing. The boolean flags carry Gson key names, and where a getter name
 * would give Jackson a different key it is pinned too, so both libraries use the same keys.
 * Accessors only store and return fields, and toString dumps every field declared here.
 */
package com.tellerex.sira.vo;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonGetter;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonSetter;

/**
 * Contrat vo
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContratVo extends CommonObject {
    //infos personelles

    private String firstName;
    private String lastName;
    /**
     * The Gson key equals the field name, so a later rename of the field still keeps the JSON key
     * datenaiss.
     */
    @SerializedName("datenaiss")
    private Date datenaiss;
    private Sexe sexe;
    /**
     * serieNumber and numeroSerie are two distinct fields with their own accessors; setting one
     * leaves the other unchanged.
     */
    private String serieNumber;
    private String profession;
    private String email;
    private String adresse;

    // infos piece
    private String autoriteEmettrice;
    /**
     * Dates are java.util.Date objects, and their JSON form depends on how the calling Gson or
     * Jackson instance is configured, not on this class.
     */
    private Date contratDate;
    /**
     * Validity window of the identity document, held as two dates set through separate setters.
     */
    private Date debutValidePiece;
    private Date finValidePiece;
    private String numeroPiece;
    private String numeroSerie;

    private String numeroAuxiliaire;
    /**
     * Primitive boolean, so it is false when a JSON payload omits it and can never be null.
     */
    private boolean reconstructionSim;
    /**
     * Holds one of the nested ContratProvider constants, or null while unset.
     */
    private ContratProvider contratProvider;

    /**
     * Kept as a String, so any text is accepted, not only ContratNationalite constants.
     */
    private String nationalite;
    /**
     * Free text as received; this class applies no format to it.
     */
    private String apkVersion;

    /**
     * Gson writes enum fields such as statut under the constant name, for example Resilie, not
     * under getLabel().
     */
    private ContratStatut statut;
    private ContratType typeContrat;

    /**
     * Gson uses the key valide, and Jackson reaches the same key because the getter isValide()
     * maps to the property valide.
     */
    @SerializedName("valide")
    private boolean isValide;

    @SerializedName("audited")
    private boolean isAudited;

    /**
     * Gson key is activated; the accessor pair further down is annotated so that Jackson uses the
     * same key.
     */
    @SerializedName("activated")
    private boolean isActivated;

    /**
     * Gson writes this as new, and Jackson maps isNew() and setNew() to the same new property.
     */
    @SerializedName("new")
    private boolean isNew;

    /**
     * Null until an audit result is stored; then it holds Accepted, Acceptable or Refused.
     */
    private ContratAuditValue auditValue;

    @SerializedName("archived")
    private boolean isArchived;

    /**
     * Document type of the subscriber; piecePap and pieceTuteur draw on the same ContratPiece
     * list.
     */
    private ContratPiece piece;

    /**
     * Same kind of code as DistributeurVo.codeDistributeur, held as text rather than as a
     * reference to a DistributeurVo.
     */
    private String codeDistributeur;

    private ContratCategorie categorie;

    private String codeContrat;

    /**
     * Public as well as reachable through getSimcard and setSimcard, so code can replace it
     * directly without the setter.
     */
    public SimcardVo simcard;
    /**
     * Each audit field has its own setter; this class does not tie auditDate or auditorCode to
     * isAudited or auditValue.
     */
    private Date auditDate;
    private String auditorCode;

    /**
     * GSM, MOBICASH or both; ContratNature.Convert turns a constant name back into this value.
     */
    private ContratNature contratNature;

    private String lieunaiss;
    private String callNumber;
    private String numerAppel;

    private String localite;

    /**
     * This block and the tuteur block below each pair a name string with a ContratPiece, a
     * document number and a phone string.
     */
    private String personneaprevenir;
    private String relationPap;
    private Sexe sexePap;
    private ContratPiece piecePap;
    private String numeroPiecePap;
    private String telephonePap;

    private String nomprenomtuteur;
    private ContratPiece pieceTuteur;
    private String numeroPieceTuteur;
    private String telephoneTuteur;

    /**
     * Separate codes for the Mobicash and GSM parts, kept alongside the general codeContrat, each
     * set through its own setter.
     */
    private String codeContratMobicash;
    private String codeContratGSM;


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

    public void setContratProvider(ContratProvider contratProvider) {
        this.contratProvider = contratProvider;
    }

    public ContratProvider getContratProvider() {
        return contratProvider;
    }

    public String getApkVersion() {
        return apkVersion;
    }

    public void setApkVersion(String apkVersion) {
        this.apkVersion = apkVersion;
    }

    public Date getDatenaiss() {
        return datenaiss;
    }

    public void setDatenaiss(Date datenaiss) {
        this.datenaiss = datenaiss;
    }

    public Sexe getSexe() {
        return sexe;
    }

    public void setSexe(Sexe sexe) {
        this.sexe = sexe;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSerieNumber() {
        return serieNumber;
    }

    public void setSerieNumber(String serieNumber) {
        this.serieNumber = serieNumber;
    }

    public String getAdresse() {
        return adresse;
    }

    public void setAdresse(String adresse) {
        this.adresse = adresse;
    }

    public String getAutoriteEmettrice() {
        return autoriteEmettrice;
    }

    public void setAutoriteEmettrice(String autoriteEmettrice) {
        this.autoriteEmettrice = autoriteEmettrice;
    }

    public Date getContratDate() {
        return contratDate;
    }

    public void setContratDate(Date contratDate) {
        this.contratDate = contratDate;
    }

    public Date getDebutValidePiece() {
        return debutValidePiece;
    }

    public void setDebutValidePiece(Date debutValidePiece) {
        this.debutValidePiece = debutValidePiece;
    }

    public Date getFinValidePiece() {
        return finValidePiece;
    }

    public void setFinValidePiece(Date finValidePiece) {
        this.finValidePiece = finValidePiece;
    }


    public String getNumeroAuxiliaire() {
        return numeroAuxiliaire;
    }

    public void setNumeroAuxiliaire(String numeroAuxiliaire) {
        this.numeroAuxiliaire = numeroAuxiliaire;
    }

    public ContratStatut getStatut() {
        return statut;
    }

    public void setStatut(ContratStatut statut) {
        this.statut = statut;
    }

    public ContratType getTypeContrat() {
        return typeContrat;
    }

    public void setTypeContrat(ContratType typeContrat) {
        this.typeContrat = typeContrat;
    }

    public boolean isValide() {
        return isValide;
    }

    public void setValide(boolean valide) {
        isValide = valide;
    }

    public boolean isAudited() {
        return isAudited;
    }

    public void setAudited(boolean audited) {
        isAudited = audited;
    }

    /**
     * The getter name isIsActivated would give the Jackson property isActivated; the annotation
     * renames it to activated so it matches Gson.
     */
    @JsonGetter("activated")
    public boolean isIsActivated() {
        return isActivated;
    }

    /**
     * Mirrors the getter so Jackson reads activated from incoming JSON; without it, the setter
     * name would bind isActivated.
     */
    @JsonSetter("activated")
    public void setIsActivated(boolean activated) {
        isActivated = activated;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public ContratAuditValue getAuditValue() {
        return auditValue;
    }

    public void setAuditValue(ContratAuditValue auditValue) {
        this.auditValue = auditValue;
    }

    public boolean isArchived() {
        return isArchived;
    }

    public void setArchived(boolean archived) {
        isArchived = archived;
    }

    public ContratPiece getPiece() {
        return piece;
    }

    public void setPiece(ContratPiece piece) {
        this.piece = piece;
    }

    public String getCodeDistributeur() {
        return codeDistributeur;
    }

    public void setCodeDistributeur(String codeDistributeur) {
        this.codeDistributeur = codeDistributeur;
    }

    public ContratCategorie getCategorie() {
        return categorie;
    }

    public void setCategorie(ContratCategorie categorie) {
        this.categorie = categorie;
    }

    public SimcardVo getSimcard() {
        return simcard;
    }

    public void setSimcard(SimcardVo simcard) {
        this.simcard = simcard;
    }

    public String getCodeContrat() {
        return codeContrat;
    }

    public void setCodeContrat(String codeContrat) {
        this.codeContrat = codeContrat;
    }

    public String getNumeroPiece() {
        return numeroPiece;
    }

    public String getNumeroSerie() {
        return numeroSerie;
    }

    public void setNumeroPiece(String numeroPiece) {
        this.numeroPiece = numeroPiece;
    }

    public void setNumeroSerie(String numeroSerie) {
        this.numeroSerie = numeroSerie;
    }

    public Date getAuditDate() {
        return auditDate;
    }

    public void setAuditDate(Date auditDate) {
        this.auditDate = auditDate;
    }

    public String getAuditorCode() {
        return auditorCode;
    }

    public void setAuditorCode(String auditorCode) {
        this.auditorCode = auditorCode;
    }

    public boolean isReconstructionSim() {
        return reconstructionSim;
    }

    public void setReconstructionSim(boolean reconstructionSim) {
        this.reconstructionSim = reconstructionSim;
    }

    /**
     * Concatenates every field declared in this class. Strings are wrapped in single quotes and a
     * null one prints as 'null'; dates use Date.toString and enums their constant name. Fields
     * inherited from CommonObject are left out. Example: firstName X and a null lastName start the
     * text as ContratVo{firstName='X', lastName='null', and the rest follows in declaration order.
     */
    @Override
    public String toString() {
        return "ContratVo{" +
                "firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", datenaiss=" + datenaiss +
                ", sexe=" + sexe +
                ", serieNumber='" + serieNumber + '\'' +
                ", profession='" + profession + '\'' +
                ", email='" + email + '\'' +
                ", adresse='" + adresse + '\'' +
                ", autoriteEmettrice='" + autoriteEmettrice + '\'' +
                ", contratDate=" + contratDate +
                ", debutValidePiece=" + debutValidePiece +
                ", finValidePiece=" + finValidePiece +
                ", numeroPiece='" + numeroPiece + '\'' +
                ", numeroSerie='" + numeroSerie + '\'' +
                ", numeroAuxiliaire='" + numeroAuxiliaire + '\'' +
                ", reconstructionSim=" + reconstructionSim +
                ", contratProvider=" + contratProvider +
                ", nationalite='" + nationalite + '\'' +
                ", apkVersion='" + apkVersion + '\'' +
                ", statut=" + statut +
                ", typeContrat=" + typeContrat +
                ", isValide=" + isValide +
                ", isAudited=" + isAudited +
                ", isActivated=" + isActivated +
                ", isNew=" + isNew +
                ", auditValue=" + auditValue +
                ", isArchived=" + isArchived +
                ", piece=" + piece +
                ", codeDistributeur='" + codeDistributeur + '\'' +
                ", categorie=" + categorie +
                ", codeContrat='" + codeContrat + '\'' +
                ", simcard=" + simcard +
                ", auditDate=" + auditDate +
                ", auditorCode='" + auditorCode + '\'' +
                ", contratNature=" + contratNature +
                ", lieunaiss='" + lieunaiss + '\'' +
                ", callNumber='" + callNumber + '\'' +
                ", numerAppel='" + numerAppel + '\'' +
                ", localite='" + localite + '\'' +
                ", personneaprevenir='" + personneaprevenir + '\'' +
                ", relationPap='" + relationPap + '\'' +
                ", sexePap=" + sexePap +
                ", piecePap=" + piecePap +
                ", numeroPiecePap='" + numeroPiecePap + '\'' +
                ", telephonePap='" + telephonePap + '\'' +
                ", nomprenomtuteur='" + nomprenomtuteur + '\'' +
                ", pieceTuteur=" + pieceTuteur +
                ", numeroPieceTuteur='" + numeroPieceTuteur + '\'' +
                ", telephoneTuteur='" + telephoneTuteur + '\'' +
                ", codeContratMobicash='" + codeContratMobicash + '\'' +
                ", codeContratGSM='" + codeContratGSM + '\'' +
                '}';
    }

    public String getLieunaiss() {
        return lieunaiss;
    }

    public void setLieunaiss(String lieunaiss) {
        this.lieunaiss = lieunaiss;
    }

    /**
     * callNumber and numerAppel are separate fields with their own accessors; writing one never
     * updates the other.
     */
    public String getCallNumber() {
        return callNumber;
    }

    public String getNumerAppel() {
        return numerAppel;
    }

    public void setNumerAppel(String numerAppel) {
        this.numerAppel = numerAppel;
    }

    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }

    public String getLocalite() {
        return localite;
    }

    public void setLocalite(String localite) {
        this.localite = localite;
    }

    public String getNationalite() {
        return nationalite;
    }

    public void setNationalite(String nationalite) {
        this.nationalite = nationalite;
    }

    public String getPersonneaprevenir() {
        return personneaprevenir;
    }

    public void setPersonneaprevenir(String personneaprevenir) {
        this.personneaprevenir = personneaprevenir;
    }

    public String getRelationPap() {
        return relationPap;
    }

    public void setRelationPap(String relationPap) {
        this.relationPap = relationPap;
    }

    public ContratPiece getPiecePap() {
        return piecePap;
    }

    public void setPiecePap(ContratPiece piecePap) {
        this.piecePap = piecePap;
    }

    public String getNumeroPiecePap() {
        return numeroPiecePap;
    }

    public void setNumeroPiecePap(String numeroPiecePap) {
        this.numeroPiecePap = numeroPiecePap;
    }

    public String getTelephonePap() {
        return telephonePap;
    }

    public void setTelephonePap(String telephonePap) {
        this.telephonePap = telephonePap;
    }

    public String getNomprenomtuteur() {
        return nomprenomtuteur;
    }

    public void setNomprenomtuteur(String nomprenomtuteur) {
        this.nomprenomtuteur = nomprenomtuteur;
    }

    public ContratPiece getPieceTuteur() {
        return pieceTuteur;
    }

    public void setPieceTuteur(ContratPiece pieceTuteur) {
        this.pieceTuteur = pieceTuteur;
    }

    public String getNumeroPieceTuteur() {
        return numeroPieceTuteur;
    }

    public void setNumeroPieceTuteur(String numeroPieceTuteur) {
        this.numeroPieceTuteur = numeroPieceTuteur;
    }

    public String getTelephoneTuteur() {
        return telephoneTuteur;
    }

    public void setTelephoneTuteur(String telephoneTuteur) {
        this.telephoneTuteur = telephoneTuteur;
    }

    public String getCodeContratMobicash() {
        return codeContratMobicash;
    }

    public void setCodeContratMobicash(String codeContratMobicash) {
        this.codeContratMobicash = codeContratMobicash;
    }

    public String getCodeContratGSM() {
        return codeContratGSM;
    }

    public void setCodeContratGSM(String codeContratGSM) {
        this.codeContratGSM = codeContratGSM;
    }

    public ContratNature getContratNature() {
        return contratNature;
    }

    public void setContratNature(ContratNature contratNature) {
        this.contratNature = contratNature;
    }

    public Sexe getSexePap() {
        return sexePap;
    }

    public void setSexePap(Sexe sexePap) {
        this.sexePap = sexePap;
    }

    /**
     * Provider choice for contratProvider; it has no label, so the constant name is its only text
     * form.
     */
    public enum ContratProvider {
        GT,
        Moov
    }
}
