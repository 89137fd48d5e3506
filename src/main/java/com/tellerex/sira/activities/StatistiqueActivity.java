/*
 * Shows one user's contract counts for three periods, fetched from the server and written into a
 * grid of text views. onCreate binds the views, wires two navigation buttons, rewrites one
 * preference, reads the connected user from the default preferences and builds three report URLs
 * that differ only in their last segment (J, S or M). It then shows a progress dialog that cannot
 * be cancelled and sends three GET requests through ServiceManager, each to its own handler field.
 * Each handler parses its response, fills the four views of the matching row family, reports an
 * empty or unreadable payload in a dialog, and dismisses the one shared progress dialog.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tellerex.sira.R;
import com.tellerex.sira.tools.JsonDateDeserializer;
import com.tellerex.sira.tools.ServiceManager;
import com.tellerex.sira.vo.UtilisateurVo;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatistiqueActivity extends AppCompatActivity {

    /**
     * Twenty-four views in three groups, one per period prefix (aujou, semaine, mois), each split
     * into gsm and mobic rows of four counts (nouv, identif, audit, accept); each group is written
     * by exactly one handler.
     */
    private TextView stat_aujou_gsm_nouv,stat_aujou_gsm_identif,stat_aujou_gsm_audit,
            stat_aujou_gsm_accept,stat_aujou_mobic_nouv,stat_aujou_mobic_identif,
            stat_aujou_mobic_audit,stat_aujou_mobic_accept,stat_semaine_gsm_nouv, stat_semaine_gsm_identif,
            stat_semaine_gsm_audit,stat_semaine_gsm_accept,stat_semaine_mobic_nouv,stat_semaine_mobic_identif,
            stat_semaine_mobic_audit,stat_semaine_mobic_accept,stat_mois_gsm_nouv,stat_mois_gsm_identif,
            stat_mois_gsm_audit,stat_mois_gsm_accept,stat_mois_mobic_nouv,stat_mois_mobic_identif,
            stat_mois_mobic_audit,stat_mois_mobic_accept;

    private Button btn_rafraichir;
    private Button btn_revenir;

    private SharedPreferences preferences;
    private UtilisateurVo connectedUser;
    private Context context;
    /**
     * Shared by all three handlers; each handler dismisses it when it finishes, so the first
     * response to arrive, success or failure, removes it.
     */
    private ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistique);

        stat_aujou_gsm_nouv=findViewById(R.id.stat_aujou_gsm_nouv);
        stat_aujou_gsm_identif=findViewById(R.id.stat_aujou_gsm_identif);
        stat_aujou_gsm_audit=findViewById(R.id.stat_aujou_gsm_audit);
        stat_aujou_gsm_accept=findViewById(R.id.stat_aujou_gsm_accept);
        stat_aujou_mobic_nouv=findViewById(R.id.stat_aujou_mobic_nouv);
        stat_aujou_mobic_identif=findViewById(R.id.stat_aujou_mobic_identif);
        stat_aujou_mobic_audit=findViewById(R.id.stat_aujou_mobic_audit);
        stat_aujou_mobic_accept=findViewById(R.id.stat_aujou_mobic_accept);

        stat_semaine_gsm_nouv=findViewById(R.id.stat_semaine_gsm_nouv);
        stat_semaine_gsm_identif=findViewById(R.id.stat_semaine_gsm_identif);
        stat_semaine_gsm_audit=findViewById(R.id.stat_semaine_gsm_audit);
        stat_semaine_gsm_accept=findViewById(R.id.stat_semaine_gsm_accept);
        stat_semaine_mobic_nouv=findViewById(R.id.stat_semaine_mobic_nouv);
        stat_semaine_mobic_identif=findViewById(R.id.stat_semaine_mobic_identif);
        stat_semaine_mobic_audit=findViewById(R.id.stat_semaine_mobic_audit);
        stat_semaine_mobic_accept=findViewById(R.id.stat_semaine_mobic_accept);

        stat_mois_gsm_nouv=findViewById(R.id.stat_mois_gsm_nouv);
        stat_mois_gsm_identif=findViewById(R.id.stat_mois_gsm_identif);
        stat_mois_gsm_audit=findViewById(R.id.stat_mois_gsm_audit);
        stat_mois_gsm_accept=findViewById(R.id.stat_mois_gsm_accept);
        stat_mois_mobic_nouv=findViewById(R.id.stat_mois_mobic_nouv);
        stat_mois_mobic_identif=findViewById(R.id.stat_mois_mobic_identif);
        stat_mois_mobic_audit=findViewById(R.id.stat_mois_mobic_audit);
        stat_mois_mobic_accept=findViewById(R.id.stat_mois_mobic_accept);

        btn_rafraichir = findViewById(R.id.btn_rafraichir);
        // Refreshes by starting a new instance of this same activity, whose onCreate sends all
        // three requests again; this instance is not finished, so it stays beneath the new one.
        btn_rafraichir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(StatistiqueActivity.this, StatistiqueActivity.class);
                startActivity(intent);
            }
        });


        btn_revenir = findViewById(R.id.btn_revenir);
        // Opens the main activity on top of this one rather than finishing this screen.
        btn_revenir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(StatistiqueActivity.this, AppMainActivity.class);
                startActivity(intent);
            }
        });

        /***************************************** PARTIE PREFERENCES ***************************************************/

        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor prefEditor = preferences.edit();
        // Overwrites SERVER_IP on every creation; commit writes synchronously, so the value is
        // stored before the URLs below are built.
        prefEditor.putString("SERVER_IP", "server.example");
        prefEditor.commit();

        // Both getDefaultSharedPreferences calls return the same default preferences file, so this
        // reads the store that was just written.
        preferences = PreferenceManager.getDefaultSharedPreferences(StatistiqueActivity.this);
        try {
            String userJson = preferences.getString("connected_user", "");
            // The stored user is JSON; the Date adapter is registered so that Gson uses
            // JsonDateDeserializer for UtilisateurVo's Date fields. A parse exception is only
            // logged, and connectedUser keeps its previous value.
            connectedUser = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDateDeserializer()).create().fromJson(userJson, UtilisateurVo.class);

        } catch (Exception e) {
            Log.e("NewContratActivity", "error", e);
        }

        String userCode =  connectedUser.getUserCode();

        context = getApplicationContext();
        // The three URLs share base path, service path and user code; for user code U1 this one is
        // the base followed by contratServices/mobileContratReport/U1/J, and the next two end in
        // /S and /M.
        String urlJour = ServiceManager.getInstance().getChemin(context).concat("contratServices/mobileContratReport/").concat(userCode).concat("/J");
        String urlSemaine = ServiceManager.getInstance().getChemin(context).concat("contratServices/mobileContratReport/").concat(userCode).concat("/S");
        String urlMois = ServiceManager.getInstance().getChemin(context).concat("contratServices/mobileContratReport/").concat(userCode).concat("/M");

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Patientez svp...");
        // Not cancellable, so the back key cannot close it; only the dismiss calls in the handlers
        // remove it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The three requests are sent one after another without waiting for each other. The
        // handler fields are initialised with the instance, before onCreate runs, so they already
        // exist when they are passed here.
        ServiceManager.getInstance().invokeGetWS(getApplicationContext(), null, urlJour,statJHandler );
        ServiceManager.getInstance().invokeGetWS(getApplicationContext(), null, urlSemaine,statSemaineHandler );
        ServiceManager.getInstance().invokeGetWS(getApplicationContext(), null, urlMois,statMoisHandler );
    }

    /**************************************************************************************************************/
    /******************************************************* HANDLERS *********************************************/
    /**************************************************************************************************************/

    /******************************************************* Statistique à JOUR *********************************************/
    AsyncHttpResponseHandler statJHandler = new AsyncHttpResponseHandler() {
        // Receives the /J response and fills the aujou views. The root object is parsed three
        // times, once each for error, status and payload, so a missing key in one attempt does not
        // stop the others.
        @Override
        public void onSuccess(String response) {

            String errorMsg = null;

            try {
                JSONObject jsonRootObject = new JSONObject(response);
                // errorMsg stays null when the body is not JSON or has no error key; it is used
                // only in the empty-payload message below.
                errorMsg = jsonRootObject.getString("error");
            } catch (Exception e) {
                Log.e("Constantes", "Getting error msg de conversion JSON", e);
            }

            try {
                JSONObject jsonRootObject = new JSONObject(response);
                jsonRootObject.getString("status");
            } catch (Exception e) {
                Log.e("Constantes", "Getting status error", e);
            }


            /* Traitement du contenu */

            String data = null;
            JSONArray jsonArray = null;
            String intitule = null;

            try {
                JSONObject jsonRootObject = new JSONObject(response);
                // getString returns the payload as text, which is then parsed as an array; if the
                // payload is missing or is not array text, data or jsonArray stays null and the
                // else branch runs.
                data = jsonRootObject.getString("payload");
                jsonArray = new JSONArray(data);
            } catch (Exception e) {
                Log.e("Constantes", "Erreur de conversion JSON", e);
            }

            if (data != null && jsonArray != null) {

                GsonBuilder builder = new GsonBuilder();
                builder.registerTypeAdapter(Date.class, new JsonDateDeserializer());
                builder.create();

                for (int j = 0; j < jsonArray.length(); j++) {

                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                        intitule = jsonObject.getString("intitule");
                        // Routing depends only on intitule: a row with exactly GSM fills the gsm
                        // views, and every other value fills the mobic views. With two non-GSM
                        // rows, the later one overwrites the first.
                        if(intitule.equals("GSM")){

                            // For a row such as intitule GSM, nbreAqui 3, nbreIdentif 2, nbreAudit
                            // 1, nbreAccepter 0, these four views show 3, 2, 1 and 0. If a key is
                            // missing, getString throws; views set before it keep their new text,
                            // and the rest of that row is skipped.
                            stat_aujou_gsm_nouv.setText(jsonObject.getString("nbreAqui"));
                            stat_aujou_gsm_identif.setText(jsonObject.getString("nbreIdentif"));
                            stat_aujou_gsm_audit.setText(jsonObject.getString("nbreAudit"));
                            stat_aujou_gsm_accept.setText(jsonObject.getString("nbreAccepter"));

                        }else {
                            stat_aujou_mobic_nouv.setText(jsonObject.getString("nbreAqui"));
                            stat_aujou_mobic_identif.setText(jsonObject.getString("nbreIdentif"));
                            stat_aujou_mobic_audit.setText(jsonObject.getString("nbreAudit"));
                            stat_aujou_mobic_accept.setText(jsonObject.getString("nbreAccepter"));
                        }

                    } catch (JSONException e) {e.printStackTrace();}
                }

                "GSM".equals(intitule);

            } else {
                if(errorMsg == null){
                    // Replacing null with a space keeps the word null out of the dialog text when
                    // the response had no error field.
                    errorMsg = " ";
                }
                // Reached when the response is not JSON, has no payload, or its payload is not an
                // array; an empty array takes the other branch and changes no view.
                message("Information \n Aucune carte SIM trouvee\n " + errorMsg);
            }

            // Dismisses the dialog shared by all three requests, even if the other two are still
            // running.
            progressDialog.dismiss();
        }

        @Override
        public void onFailure(int i, Throwable throwable, String s) {

            Log.e("Constantes", "Erreur  cote serveur voir les logs du serveur", throwable);
            message("Serveur indisponible. Veuillez revoir votre connexion");

            progressDialog.dismiss();
        }
    };


    /******************************************************* Statistique à SEMAINE *********************************************/
    AsyncHttpResponseHandler statSemaineHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(String response) {

            String errorMsg = null;

            try {
                JSONObject jsonRootObject = new JSONObject(response);
                errorMsg = jsonRootObject.getString("error");
            } catch (Exception e) {
                Log.e("Constantes", "Getting error msg de conversion JSON", e);
            }

            try {
                JSONObject jsonRootObject = new JSONObject(response);
                jsonRootObject.getString("status");
            } catch (Exception e) {
                Log.e("Constantes", "Getting status error", e);
            }


            /* Traitement du contenu */

            String data = null;
            JSONArray jsonArray = null;
            String intitule = null;

            try {
                JSONObject jsonRootObject = new JSONObject(response);
                data = jsonRootObject.getString("payload");
                jsonArray = new JSONArray(data);
            } catch (Exception e) {
                Log.e("Constantes", "Erreur de conversion JSON", e);
            }

            // An empty but valid payload array reaches this branch, and the loop runs zero times,
            // leaving the views as they were.
            if (data != null && jsonArray != null) {

                for (int j = 0; j < jsonArray.length(); j++) {

                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                        intitule = jsonObject.getString("intitule");
                        // As in the /J handler, any intitule other than exactly GSM goes to the
                        // mobic row.
                        if(intitule.equals("GSM")){

                            stat_semaine_gsm_nouv.setText(jsonObject.getString("nbreAqui"));
                            stat_semaine_gsm_identif.setText(jsonObject.getString("nbreIdentif"));
                            stat_semaine_gsm_audit.setText(jsonObject.getString("nbreAudit"));
                            stat_semaine_gsm_accept.setText(jsonObject.getString("nbreAccepter"));

                        }else {
                            stat_semaine_mobic_nouv.setText(jsonObject.getString("nbreAqui"));
                            stat_semaine_mobic_identif.setText(jsonObject.getString("nbreIdentif"));
                            stat_semaine_mobic_audit.setText(jsonObject.getString("nbreAudit"));
                            stat_semaine_mobic_accept.setText(jsonObject.getString("nbreAccepter"));
                        }

                    } catch (JSONException e) {e.printStackTrace();}
                }

                "GSM".equals(intitule);

            } else {
                if(errorMsg == null){
                    errorMsg = " ";
                }
                // errorMsg was set to a space above when the response had no error value.
                message("Stat hebdomadaire vide \n " + errorMsg);
            }

            progressDialog.dismiss();
        }

        @Override
        public void onFailure(int i, Throwable throwable, String s) {

            Log.e("Constantes", "Erreur  cote serveur voir les logs du serveur", throwable);
            message("Serveur indisponible. Veuillez revoir votre connexion");

            progressDialog.dismiss();
        }
    };


    /******************************************************* Statistique à MOIS *********************************************/
    AsyncHttpResponseHandler statMoisHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(String response) {

            String errorMsg = null;

            try {
                JSONObject jsonRootObject = new JSONObject(response);
                errorMsg = jsonRootObject.getString("error");
            } catch (Exception e) {
                Log.e("Constantes", "Getting error msg de conversion JSON", e);
            }

            try {
                JSONObject jsonRootObject = new JSONObject(response);
                jsonRootObject.getString("status");
            } catch (Exception e) {
                Log.e("Constantes", "Getting status error", e);
            }


            /* Traitement du contenu */

            String data = null;
            JSONArray jsonArray = null;
            String intitule = null;

            try {
                JSONObject jsonRootObject = new JSONObject(response);
                data = jsonRootObject.getString("payload");
                jsonArray = new JSONArray(data);
            } catch (Exception e) {
                Log.e("Constantes", "Erreur de conversion JSON", e);
            }

            if (data != null && jsonArray != null) {

                GsonBuilder builder = new GsonBuilder();
                builder.registerTypeAdapter(Date.class, new JsonDateDeserializer());
                builder.create();

                for (int j = 0; j < jsonArray.length(); j++) {

                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                        intitule = jsonObject.getString("intitule");
                        // A row with intitule GSM fills the mois gsm views; every other row fills
                        // the mois mobic views.
                        if(intitule.equals("GSM")){

                            stat_mois_gsm_nouv.setText(jsonObject.getString("nbreAqui"));
                            stat_mois_gsm_identif.setText(jsonObject.getString("nbreIdentif"));
                            stat_mois_gsm_audit.setText(jsonObject.getString("nbreAudit"));
                            stat_mois_gsm_accept.setText(jsonObject.getString("nbreAccepter"));

                        }else {
                            stat_mois_mobic_nouv.setText(jsonObject.getString("nbreAqui"));
                            stat_mois_mobic_identif.setText(jsonObject.getString("nbreIdentif"));
                            stat_mois_mobic_audit.setText(jsonObject.getString("nbreAudit"));
                            stat_mois_mobic_accept.setText(jsonObject.getString("nbreAccepter"));
                        }

                    } catch (JSONException e) {e.printStackTrace();}
                }

                "GSM".equals(intitule);

            } else {
                if(errorMsg == null){
                    errorMsg = " ";
                }
                // Unlike the other two messages, this text has no line break before errorMsg.
                message("Stat mensuel indisponible " + errorMsg);
            }

            // Runs on both branches, so the shared dialog is dismissed whether or not this payload
            // was usable.
            progressDialog.dismiss();
        }

        @Override
        public void onFailure(int i, Throwable throwable, String s) {

            Log.e("Constantes", "Erreur  cote serveur voir les logs du serveur", throwable);
            message("Serveur indisponible. Veuillez revoir votre connexion");

            progressDialog.dismiss();
        }
    };

    /**
     * Shows s in a dialog that the back key can close; the OK listener is empty because clicking
     * an AlertDialog button already dismisses the dialog.
     */
    private void message(String s) {

        new AlertDialog.Builder(this)
                .setMessage(s)
                .setCancelable(true)
                .setIcon(android.R.drawable.alert_dark_frame)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .show();
    }

}
