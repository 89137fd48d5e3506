/*
 * Record of one contract kept locally for offline mode. The contract and SIM data are held as text
 * payloads, next to three file paths, a signature byte array, a sync marker, a message and two
 * date strings. It has no logic beyond accessors and a toString.
 */
package com.tellerex.sira.vo;

/**
 * Contrat local pour le mode offline
 *
 */
public class LocalContrat {
    /**
     * An int that defaults to 0 until set, so a stored 0 cannot be told apart from an id that was
     * never assigned.
     */
    private int id;
    private String codeContrat;
    private String payload;
    private String simpayload;
    /**
     * Sync state kept as free text; this class never reads or checks its value.
     */
    private String synchro;
    private String firstPath;
    private String thirdPath;
    private String secondPath;
    /**
     * Stored by reference: setSignature keeps the caller's array and getSignature returns that
     * same array, so a change made on either side shows on both.
     */
    private byte[] signature;
    private String msg;
    /**
     * creationDate and codeSMSDate are plain strings; this class neither parses them nor checks
     * their format.
     */
    private String creationDate;

    private String codeSMSDate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getSynchro() {
        return synchro;
    }

    public void setSynchro(String synchro) {
        this.synchro = synchro;
    }

    public String getFirstPath() {
        return firstPath;
    }

    public String getThirdPath() {
        return thirdPath;
    }

    public void setFirstPath(String firstPath) {
        this.firstPath = firstPath;
    }

    public void setThirdPath(String thirdPath) {
        this.thirdPath = thirdPath;
    }

    public String getSecondPath() {
        return secondPath;
    }

    public void setSecondPath(String secondPath) {
        this.secondPath = secondPath;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getSimpayload() {
        return simpayload;
    }

    public void setSimpayload(String simpayload) {
        this.simpayload = simpayload;
    }

    public byte[] getSignature() {
        return signature;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public String getCodeContrat() {
        return codeContrat;
    }

    public void setCodeContrat(String codeContrat) {
        this.codeContrat = codeContrat;
    }

    public String getCodeSMSDate() {
        return codeSMSDate;
    }

    public void setCodeSMSDate(String codeSMSDate) {
        this.codeSMSDate = codeSMSDate;
    }

    /**
     * Leaves out simpayload and signature, so no byte array appears in the text. Other fields
     * print unquoted, with null for unset ones and 0 for an unset id.
     */
    @Override
    public String toString() {
        return "{" +
                "id=" + id +
                ",codeContrat=" + codeContrat +
                ", payload=" + payload +
                ", synchro=" + synchro +
                ", firstPath=" + firstPath +
                ", secondPath=" + secondPath +
                ", thirdPath=" + thirdPath +
                ",msg=" + msg +
                ",creationDate=" + creationDate +
                ",codeSMSDate=" + codeSMSDate +
                '}';
    }
}
