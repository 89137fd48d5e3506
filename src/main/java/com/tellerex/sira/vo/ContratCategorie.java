/*
 * Closed list of contract categories, each constant holding a readable label that can differ from
 * its name; for example, Agent_GTL has the label Agent GTL.
 */
package com.tellerex.sira.vo;

import java.io.Serializable;

/**
 * Contrat categorie
 *
 */
public enum ContratCategorie implements Serializable {
    Residentiel("Residentiel"),
    Agent_GTL("Agent GTL"),
    Ambassades("Ambassades et organismes internationaux"),
    Banques("Banques Etablissements Financiers"),
    Collectivites("Collectivites locales Communes"),
    Cybers("Cybers"),
    Entreprises("Entreprises"),
    Grands_Comptes("Grands Comptes"),
    Ligne_service("Ligne de service"),
    Office("Office et Establissment Public"),
    Officiel("Officiel"),
    Postes("Postes d'exploitation"),
    Professionnel("Professionnel"),
    Residentiel_Officiel("Residentiel Officiel"),
    Roaming("Roaming Test (Agence DII)"),
    Teleboutiques("Teleboutiques"),
    VIP("VIP");
   private String label;

    ContratCategorie(String label) {
        this.setLabel(label);
    }

    public String getLabel() {
        return label;
    }

    /**
     * Enum constants are shared for the whole run, so a label set here is seen by every caller of
     * that constant from then on.
     */
    public void setLabel(String label) {
        this.label = label;
    }
}
