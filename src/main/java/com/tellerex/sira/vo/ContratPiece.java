/*
 * Identity document types a contract can cite, each with the label shown for it. Constant names
 * are Java identifiers built from the words of the label, while most labels keep their spaces and
 * apostrophes.
 */
package com.tellerex.sira.vo;

import java.io.Serializable;

/**
 * Contrat Piece
 *
 */
public enum ContratPiece implements Serializable {
    /**
     * Choisir is the first constant, so it has ordinal 0 and is the first entry of values().
     */
    Choisir("Choisir"),
    Acte_de_naissance("Acte de naissance"),
    Carte_consulaire("Carte consulaire"),
    Carte_d_assure("Carte d' assure"),
    Carte_d_etudiant("Carte d' etudiant"),
    Carte_d_identite_scolaire("Carte d' identite scolaire + Attestation de scolarite"),
    Carte_de_refugie("Carte de refugie"),
    Carte_nationale_d_identite("Carte Nationale d identite"),
    Carte_professionnelle("Carte professionnelle"),
    /**
     * Unlike its neighbours, this label repeats the constant name with its underscores. The ç is a
     * legal letter in a Java identifier.
     */
    Reçu_demande_carte_d_identite("Reçu_demande_carte_d_identite"),
    Carte_sejour("Carte sejour"),
    Passeport("Passeport"),
    Permis_de_conduire("Permis de conduire"),
    Registre_de_commerce("Registre de commerce"),
    Recepisse_carte_nationale_d_identite_avec_photo("Recepisse carte nationale d'identite avec photo"),
    Permis_de_conduire_gabonais("Permis de conduire gabonais"),
    Recepisse_Carte_d_assurance_maladie_avec_photo("Recepisse Carte d'assurance maladie avec photo"),
    Recepisse_Carte_CNSS_avec_photo("Recepisse Carte CNSS avec photo"),
    Recepisse_Carte_sejour_avec_photo("Recepisse Carte sejour avec photo"),
    Recepisse_Carte_de_refugie_avec_photo("Recepisse Carte de refugie avec photo"),
    Carte_professionnelle_de_defense("Carte professionnelle de defense"),
    Acte_creation_association_plus_piece_id("Acte de creation association_+_piece_id"),
    Carte_CNAMGS("Carte CNAMGS"),
    Carte_d_assurance_maladie("Carte d'assurance maladie"),
    Carte_CNSS("Carte CNSS"),
    Carte_scolaire_eleve_majeur("Carte scolaire eleve majeur");
    private String label;

    /**
     * Each constant passes its label once when the enum is loaded; after that, only setLabel can
     * change it.
     */
    ContratPiece(String label) {
        this.setLabel(label);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

}
