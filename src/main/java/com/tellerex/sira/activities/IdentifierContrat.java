/*
 * Lets the user type a number, asks the server whether it can be identified under a contract, and
 * routes them to contract editing or back to the main screen. A tap on the validate button checks
 * the field and the network, shows a blocking progress dialog and sends a GET request whose
 * response goes to identificationHandler. The handler parses the JSON payload into a ContratVo and
 * picks a message or a yes/no dialog from the SIM status and the contract codes. It also writes
 * the numbers and payload into default SharedPreferences and into the simcard field. The dialog
 * buttons read those back before opening ContratEditActivity with a flag extra.
 */
package com.tellerex.sira.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tellerex.sira.R;
import com.tellerex.sira.tools.ConnexionDetector;
import com.tellerex.sira.tools.G;
import com.tellerex.sira.tools.JsonDateDeserializer;
import com.tellerex.sira.tools.ServiceManager;
import com.tellerex.sira.vo.ContratStatut;
import com.tellerex.sira.vo.ContratVo;
import com.tellerex.sira.vo.SimcardStatut;
import com.tellerex.sira.vo.SimcardVo;

import java.util.Date;

import org.json.JSONObject;

public class IdentifierContrat extends AppCompatActivity {

    /**
     * Application context, used for the connection check, preferences and the web-service call;
     * the dialogs are built on the activity itself instead.
     */
    private Context context;
    private Button rechercheValider = null;
    private Button rechercheAnnuler = null;
    private Button rechercheRetour = null;
    private EditText textCherche = null;
    private ProgressBar progressRechercher = null;
    /**
     * Created on each validate tap and dismissed by both handler callbacks, so it is only non-null
     * once a request has been sent.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Default shared preferences, through which the call number, serie number and raw contract
     * JSON reach the next screen.
     */
    private SharedPreferences preferences;
    /**
     * Holds the call and serie numbers of the last card the handler accepted, so the dialog
     * buttons, clicked later, can write them to preferences again.
     */
    private SimcardVo simcard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identifier_contrat);
        // Resets the shared serie number, reconstruction and popup flags in G each time this screen
        // is created, before any new search.
        G.setSerieNumber("vide");
        G.setReconstruction(false);
        G.setPopupCalled(false);

        context = this.getApplicationContext();
        simcard = new SimcardVo();

        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        textCherche = findViewById(R.id.identifyResearch);
        progressRechercher = findViewById(R.id.identifyProgress);
        rechercheValider = findViewById(R.id.identifyValiderButton);
        rechercheAnnuler = findViewById(R.id.identifyAnnulerButton);
        rechercheRetour = findViewById(R.id.identifyRetourButton);

        // simcard was just created, so the field shows whatever a fresh SimcardVo returns as its
        // call number.
        textCherche.setText(simcard.getCallNumber());

        textCherche.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int longue = textCherche.getText().toString().length();
            }

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
        });

        rechercheValider.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ConnexionDetector connexionDetector = new ConnexionDetector(context);
                // A field that is empty once trimmed is rejected here, as the trimmed text is what
                // is put into the URL.
                if (textCherche.getText().toString().trim().isEmpty()) {
                    textCherche.setError("Veuillez remplir ce champ svp!");
                } else {
                    // The request is only sent when a connection is detected; otherwise an alert
                    // is shown and no progress dialog is opened.
                    if (ConnexionDetector.isConnected(context)) {
                        String searchText = textCherche.getText().toString().trim();
                        // The trimmed text is appended after a fixed service path to the
                        // configured base, e.g. " 12345 " gives base +
                        // "contratServices/verifyContrat/12345".
                        String url = ServiceManager.getInstance().getChemin(context).
                                concat("contratServices/verifyContrat/").concat(searchText);

                        // Not cancelable, so the user cannot start a second search until onSuccess
                        // or onFailure dismisses it.
                        progressDialog = new ProgressDialog(IdentifierContrat.this);
                        progressDialog.setMessage("Patientez svp...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        ServiceManager.getInstance().invokeGetWS(getApplicationContext(),
                                null, url, identificationHandler);
                    } else {
                        message("Verifiez votre connexion SVP!!!");
                    }

                }
            }
        });

        rechercheAnnuler.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only clears the field; a request already sent still completes and is handled.
                textCherche.setText("");
            }
        });
        // Finish the Activity and sent back to the AppMainActivity

        rechercheRetour.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Starts the main screen and finishes this one, so returning does not leave this
                // screen on the back stack.
                Intent intent = new Intent(IdentifierContrat.this, AppMainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Same as the return button, so the system back key goes to the main screen instead of the
        // previous activity.
        Intent intent = new Intent(this, AppMainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Receives the verifyContrat response; both callbacks update views, show dialogs and dismiss
     * progressDialog.
     */
    AsyncHttpResponseHandler identificationHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(String resp) {

            // Shown here and hidden again at the end of this same method, around the parsing and
            // branching.
            progressRechercher.setVisibility(View.VISIBLE);

            String errorMsg = "";
            String statut = "";
            JSONObject jObject = null;

            // Each key is read from its own fresh JSONObject in its own try, so a missing "error"
            // or "status" key only logs and leaves that variable empty without stopping the
            // payload read.
            try {
                JSONObject jObj = new JSONObject(resp);
                errorMsg = jObj.getString("error");
            } catch (Exception e) {
                Log.e("Constantes", "Getting error msg de conversion JSON", e);
            }

            try {
                JSONObject jObj = new JSONObject(resp);
                statut = jObj.getString("status");
            } catch (Exception e) {
                Log.e("Constantes", "Getting status error", e);
            }

            // jObject stays null if the body is not JSON or "payload" is missing or not an object,
            // which leads to the not-eligible message below.
            try {
                JSONObject jObj = new JSONObject(resp);
                jObject = jObj.getJSONObject("payload");
            } catch (Exception e) {
                Log.e("Constantes", "Erreur de conversion JSON", e);
            }


            //traitement des données
            if (jObject != null) {

                // Dates in the payload go through JsonDateDeserializer; Gson handles all other
                // fields by their names in ContratVo.
                Gson gson = new GsonBuilder().registerTypeAdapter(Date.class,
                        new JsonDateDeserializer()).create();
                ContratVo contrat = gson.fromJson(jObject.toString(), ContratVo.class);
                Log.e("Constantes", "contrat : " + contrat);

                if (contrat != null) {
                    // This local simcard shadows the field; the field is updated through
                    // IdentifierContrat.this only in the accepted branches.
                    SimcardVo simcard = contrat.getSimcard();
                    Log.e("Constantes", "simcard : " + simcard);
                    Log.e("Identifier", "Identification contrat \t" + (simcard != null ? simcard.getCallNumber() : null));
                    if (simcard != null) {

                        // Identifiable status: the numbers are kept in the field and preferences
                        // along with the whole payload as "nouvContrat", then the user is asked to
                        // continue to the form.
                        if (simcard.getStatus().equals(SimcardStatut.Identifiable)) {

                            //preference
                            IdentifierContrat.this.simcard.setCallNumber(simcard.getCallNumber());
                            IdentifierContrat.this.simcard.setSerieNumber(simcard.getSerieNumber());
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("callNumber", simcard.getCallNumber());
                            editor.putString("numSerie", simcard.getSerieNumber());
                            editor.putString("nouvContrat", jObject.toString());
                            editor.commit();

                            // The text contains HTML tags because this dialog renders it with
                            // Html.fromHtml.
                            messageforIdentification("Le numero " + simcard.getCallNumber() + " est identifiable." +
                                    "<b> Apres saisie du formulaire, confirmez le code sms envoye sur le " +
                                    simcard.getCallNumber() + " pour finaliser l'identification" +
                                    "<br>Voulez-vous continuer ?</b>");
                        } else {
                            // Active card with a Moov Money contract code. With a GSM code as
                            // well, the different-name dialog is shown. Without one, a Resilie
                            // contract status offers to add a GSM contract. Any other case only
                            // reports the number as already identified.
                            if (simcard.getStatus().equals(SimcardStatut.Actif)
                                    && contrat.getCodeContratMobicash() != null) {

                                //preference
                                IdentifierContrat.this.simcard.setCallNumber(simcard.getCallNumber());
                                IdentifierContrat.this.simcard.setSerieNumber(simcard.getSerieNumber());

                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("callNumber", simcard.getCallNumber());
                                editor.commit();

                                // Example: status Actif, Mobicash code set, GSM code null, statut
                                // Resilie, leads to messageforIdentificationNoGsmButMobicashExist.
                                if (contrat.getCodeContratGSM() != null) {

                                    messageforIdentificationGsmMobicashExistWithDifferentName("Le N°Appel: " + simcard.getCallNumber() +
                                            " a des contrats GSM et Moov Money deja identifies mais " +
                                            "avec des Noms differents." +
                                            "<b><br>Voulez-vous confirmer la bonne identite " +
                                            "en enregistrant le contrat a nouveau?<b>");


                                } else if (contrat.getStatut().equals(ContratStatut.Resilie)) {
                                    messageforIdentificationNoGsmButMobicashExist("Le N°Appel: " + simcard.getCallNumber() +
                                            " a un contrat Moov Money deja identifie mais pas de contrat GSM." +
                                            "<b><br>Voulez-vous enregistrer un contrat GSM?<b>");


                                } else {
                                    message("Numero identifie!  \n N°Appel: " + simcard.getCallNumber() + " \n N°SIM: " + simcard.getSerieNumber());
                                }

                            } else if (simcard.getStatus().equals(SimcardStatut.Actif)
                                    && contrat.getCodeContratMobicash() == null) {

                                //preference
                                IdentifierContrat.this.simcard.setCallNumber(simcard.getCallNumber());
                                IdentifierContrat.this.simcard.setSerieNumber(simcard.getSerieNumber());

                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("callNumber", simcard.getCallNumber());
                                editor.commit();

                                messageforIdentificationMobicash("Le N°Appel: " + simcard.getCallNumber() +
                                        " a un contrat GSM deja identifie." +
                                        "<b><br>Voulez-vous enregistrer un contrat Moov Money ?<b>");
                            }

                            // Runs for every status except Identifiable, after whichever Actif
                            // branch ran, including statuses that match neither branch. It blanks
                            // "callNumber", stores the serie number and payload, and copies the
                            // serie number into G.TelNumber. The dialog buttons still work
                            // afterwards because they rewrite callNumber from the simcard field,
                            // not from preferences.
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("callNumber", "");
                            editor.putString("numSerie", simcard.getSerieNumber());
                            G.TelNumber = simcard.getSerieNumber();
                            editor.putString("nouvContrat", jObject.toString());
                            editor.commit();
                            editor.commit();
                        }

                    } else {
                        // A contract without a simcard is reported the same way as no contract at
                        // all.
                        message("Aucune donnee trouvee");
                    }
                } else {
                    Log.w("Constantes", "aucun contrat trouve");
                    message("Aucune donnee trouvee");
                }
            } else {
                // Reached when the response had no readable "payload" object.
                message("Ce numero n\'est pas eligible a l\'identification");
            }
            progressRechercher.setVisibility(View.GONE);
            // Dismissed on every success path, whichever message or dialog was chosen above.
            progressDialog.dismiss();
        }

        @Override
        public void onFailure(int statusCode, Throwable error, String content) {
            // Any HTTP error or network failure ends here; the user sees one generic message and
            // both progress indicators are cleared.
            Log.e("Constantes", "Erreur  cote serveur voir les logs du serveur", error);
            message("Serveur indisponible. Veuillez revoir votre connexion");
            progressRechercher.setVisibility(View.GONE);
            progressDialog.dismiss();
        }
    };

    /**
     * Plain informational alert; the OK button does nothing beyond closing it.
     */
    private void message(String message) {
        new AlertDialog.Builder(this).setMessage(message).setCancelable(true).
                setIcon(android.R.drawable.alert_dark_frame)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                }).show();
    }

    /**
     * Dialog for an identifiable number. OUI rewrites the call and serie numbers from the simcard
     * field into preferences, blanks "editableContrat", and opens ContratEditActivity with
     * "identifiable" set to "vrai" before finishing this screen. NON only blanks "callNumber".
     */
    private void messageforIdentification(String message) {
        new AlertDialog.Builder(this).setMessage(Html.fromHtml(message)).setCancelable(true).
                setIcon(android.R.drawable.alert_dark_frame)
                .setPositiveButton("OUI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Intent intent = new Intent(IdentifierContrat.this, ContratEditActivity.class);

                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("callNumber", IdentifierContrat.this.simcard.getCallNumber());
                        editor.putString("simcode", IdentifierContrat.this.simcard.getSerieNumber());
                        editor.putString("editableContrat", "");
                        editor.commit();

                        intent.putExtra("identifiable", "vrai");
                        startActivity(intent);
                        finish();
                        dialog.cancel();

                    }
                })
                .setNegativeButton("NON", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("callNumber", "");
                        editor.commit();
                    }
                }).show();
    }

    /**
     * Same flow as messageforIdentification, but the extra passed to ContratEditActivity is
     * "identifiablemobicash", for a card with a GSM contract and no Moov Money contract.
     */
    private void messageforIdentificationMobicash(String message) {
        new AlertDialog.Builder(this).setMessage(Html.fromHtml(message)).setCancelable(true).
                setIcon(android.R.drawable.alert_dark_frame)
                .setPositiveButton("OUI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(IdentifierContrat.this, ContratEditActivity.class);

                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("callNumber", IdentifierContrat.this.simcard.getCallNumber());
                        editor.putString("simcode", IdentifierContrat.this.simcard.getSerieNumber());
                        editor.putString("editableContrat", "");
                        editor.commit();

                        intent.putExtra("identifiablemobicash", "vrai");
                        startActivity(intent);
                        finish();
                        dialog.cancel();
                    }
                })
                .setNegativeButton("NON", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("callNumber", "");
                        editor.commit();
                    }
                }).show();
    }

    /**
     * Same flow, with the "identifiablegsmmobicash" extra, used when both GSM and Moov Money
     * contract codes exist.
     */
    private void messageforIdentificationGsmMobicashExistWithDifferentName(String message) {
        new AlertDialog.Builder(this).setMessage(Html.fromHtml(message)).setCancelable(true).
                setIcon(android.R.drawable.alert_dark_frame)
                .setPositiveButton("OUI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(IdentifierContrat.this, ContratEditActivity.class);

                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("callNumber", IdentifierContrat.this.simcard.getCallNumber());
                        editor.putString("simcode", IdentifierContrat.this.simcard.getSerieNumber());
                        editor.putString("editableContrat", "");
                        editor.commit();

                        intent.putExtra("identifiablegsmmobicash", "vrai");
                        startActivity(intent);
                        finish();
                        dialog.cancel();

                    }
                })
                .setNegativeButton("NON", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("callNumber", "");
                        editor.commit();
                    }
                }).show();
    }

    /**
     * Sends the same "identifiablegsmmobicash" extra as the different-name dialog, so
     * ContratEditActivity receives identical extras in both cases; only the message text differs.
     */
    private void messageforIdentificationNoGsmButMobicashExist(String message) {
        new AlertDialog.Builder(this).setMessage(Html.fromHtml(message)).setCancelable(true).
                setIcon(android.R.drawable.alert_dark_frame)
                .setPositiveButton("OUI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(IdentifierContrat.this, ContratEditActivity.class);

                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("callNumber", IdentifierContrat.this.simcard.getCallNumber());
                        editor.putString("simcode", IdentifierContrat.this.simcard.getSerieNumber());
                        editor.putString("editableContrat", "");
                        editor.commit();

                        intent.putExtra("identifiablegsmmobicash", "vrai");
                        startActivity(intent);
                        finish();
                        dialog.cancel();

                    }
                })
                .setNegativeButton("NON", new DialogInterface.OnClickListener() {
                    // Declining clears only "callNumber"; the serie number and payload written by
                    // the handler stay in preferences.
                    public void onClick(DialogInterface dialog, int id) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("callNumber", "");
                        editor.commit();
                    }
                }).show();
    }
}
