/*
 * Signs a user in, first against the account LiteUser returns from the device and otherwise
 * against the server, then opens AppMainActivity. A click on the validate button checks both
 * fields and either accepts the stored account or posts a Credential whose reply reaches
 * authenticationHandler. That handler stores the account locally and in default SharedPreferences,
 * then fires two GET requests whose handlers write privileges and signature status to the same
 * preferences after this screen has finished. The user field and preferences are shared between
 * the click path and these callbacks.
 */
package com.tellerex.sira.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tellerex.sira.liteData.LiteUser;
import com.tellerex.sira.tools.ConnexionDetector;
import com.tellerex.sira.tools.Constantes;
import com.tellerex.sira.tools.JsonDateDeserializer;
import com.tellerex.sira.tools.ServiceManager;
import com.tellerex.sira.vo.Credential;
import com.tellerex.sira.vo.LocalContrat;
import com.tellerex.sira.vo.LocalUser;
import com.tellerex.sira.vo.UtilisateurVo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppLoginActivity extends Activity {

    private Button btnValider, btnAnnuler;
    private EditText edLogin, edPasswd;
    /**
     * Request code passed with the batched permission request in checkAndRequestPermissions.
     */
    public final static int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    private ProgressBar progress = null;
    private SharedPreferences preferences;

    private Context ctx;
    /**
     * Account being signed in. It is created empty in onCreate, replaced by the stored match on a
     * local sign-in and cleared on a local mismatch. It gets its login and password before the
     * server call so authenticationHandler can complete and store it.
     */
    private LocalUser user;

    /**
     * Account read back from the saved connected_user JSON in onCreate; it stays null when nothing
     * valid was saved.
     */
    private UtilisateurVo connectedUser;
    private LocalContrat contratlocal;


    /**
     * Handles the reply to auth/authenticateUser/. The body must be a JSON object whose payload
     * object is the full account; without it the user sees the wrong-credentials message.
     */
    AsyncHttpResponseHandler authenticationHandler = new AsyncHttpResponseHandler() {

        public void onSuccess(String content) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Dates in the account JSON go through JsonDateDeserializer instead of Gson's default
            // date parsing.
            gsonBuilder.registerTypeAdapter(Date.class, new JsonDateDeserializer());
            Gson gson = gsonBuilder.create();
            JSONObject payload = null;

            try {
                JSONObject obj = new JSONObject(content);
                // getJSONObject throws when payload is absent or not an object, which leaves
                // payload null and leads to the wrong-credentials branch below.
                payload = obj.getJSONObject("payload");

            } catch (Exception e) {
                Log.e("Constantes", "Erreur de conversion JSON", e);
                payload = null;
            }

            try {
                UtilisateurVo userDetails = null;
                if (payload != null) {
                    userDetails = gson.fromJson(payload.toString(), UtilisateurVo.class);

                    // Finition du traitements
                    userDetails.setCreationDate(null);
                    // The contact must be present; a missing one throws and ends in the
                    // processing-error message in the catch below.
                    userDetails.getContact().setCreationDate(null);

                    //Mis a jour d'un objet utilisateur qui contient toutes ses informations
                    user.setPayload(payload.toString());
                    // The status label kept here is what a later local sign-in compares with
                    // Actif.
                    user.setStatus(userDetails.getStatus().getLabel());
                    user.setCode(userDetails.getUserCode());

                    if (userDetails == null || userDetails.toString().length() == 0) {
                        message("Vos parametres d'authentifications sont incorrects !!!");
                        progress.setVisibility(View.GONE);

                    } else {
                        Log.i("CODE PROFIL"," LE CODE PROFIL EST " +user.getCode());
                        // LiteUser.vider is called before insertUsr. The stored user carries the
                        // login and crypter-form password set in the click handler, so the next
                        // local sign-in compares against these exact values.
                        new LiteUser(getApplicationContext()).vider();
                        new LiteUser(getApplicationContext()).insertUsr(user);

                        //enregistrement des donnees de l'utilisateur connectee
                        Editor edit = preferences.edit();
                        // Saves the raw payload JSON, the same text onCreate parses back into
                        // connectedUser on the next launch.
                        edit.putString("connected_user", user.getPayload());
                        edit.commit();

                        // Privileges are fetched by the profile libelle, and PrivillegeHandler
                        // stores them when the reply arrives, after this activity has finished.
                        String chemin = ServiceManager.getInstance().getChemin(ctx);
                        String baseURL = chemin.concat("permissionServices/findMobilePrivileges/").concat(userDetails.getProfil().getLibelle());
                        ServiceManager.getInstance().invokeGetWS(getApplicationContext(), null, baseURL, PrivillegeHandler);


                        // Signature status is looked up by the user code and stored by
                        // CheckSignatureHandler.
                        String baseURL2 = ServiceManager.getInstance().getChemin(ctx).concat("auth/checkUserSignature/").concat(userDetails.getUserCode());
                        ServiceManager.getInstance().invokeGetWS(getApplicationContext(), null, baseURL2, CheckSignatureHandler);

                        progress.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "Bienvenue! " + userDetails.getFirstName(), Toast.LENGTH_LONG).show();

                        // Both requests run asynchronously, so the main screen opens without
                        // waiting for privileges or signature status.
                        Intent intent = new Intent(AppLoginActivity.this, AppMainActivity.class);
                        intent.putExtra("connected_user", user.toString() + "");
                        startActivity(intent);
                        finish();
                    }
                } else {
                    message("Vos parametres d'authentifications sont incorrects !!!");
                    progress.setVisibility(View.GONE);

                }
            } catch (Exception e) {
                // Any exception while mapping or storing the account lands here, for example a
                // missing status, profile or contact.
                Log.e("AUTH", "Failed convert to Json", e);
                progress.setVisibility(View.GONE);
                message("Probleme lors du traitement de vos donnees d'authentification");
                progress.setVisibility(View.GONE);

            }
        }

        // Called for HTTP error statuses and transport failures. statusCode picks the message, and
        // for 500 the server's body is shown as it is.
        public void onFailure(int statusCode, Throwable error, String content) {
            progress.setVisibility(View.GONE);
            if (statusCode == 404) {
                Log.e("AUTH_ERR", "Requested resource not found : 404");
                message("Vos parametres d'authentifications sont incorrects !!!");
            } else if (statusCode == 500) {
                Log.e("AUTH_ERR", "Something went wrong at server end : 500");
                message(content);
            } else {
                Log.e("AUTH_ERR", "Erreur inconnu Error occcured! [Serveur distant indiponible pour le moment, ou probleme de connection sur votre terminal" + statusCode + "  " + content);
                message("Serveur distant indiponible pour le moment, ou probleme de connection sur votre terminal");
            }
            progress.setVisibility(View.GONE);
        }
    };

    /**
     * Handles the privilege list reply. A payload such as ["A","B"] is flattened by dropping
     * brackets and quotes and turning commas into spaces, giving A B, which is saved under
     * connected_user_privilleges.
     */
    AsyncHttpResponseHandler PrivillegeHandler = new AsyncHttpResponseHandler() {
        public void onSuccess(String content) {

            String error = null;
            try {
                JSONObject obj = new JSONObject(content);
                // The error key is optional; if it is absent, this only logs and leaves error null
                // for the message below.
                error = obj.getString("error");
            } catch (Exception e) {
                Log.e("Constantes", "Getting error msg de conversion JSON", e);
                error = null;
            }
            try {
                JSONObject objstatus = new JSONObject(content);
                // status is read but not used; a missing status only logs.
                objstatus.getString("status");
            } catch (Exception e) {
                Log.e("Constantes", "Getting status error", e);
            }

            String payload = null;
            try {
                JSONObject obj = new JSONObject(content);
                // getString returns the text of payload even when the value is an array. The
                // JSONArray parse only validates it, and a failure there is logged while payload
                // keeps its value.
                payload = obj.getString("payload");
                new JSONArray(payload);

            } catch (Exception e) {
                Log.e("Constantes", "Erreur de conversion JSON", e);
            }

            // payload is null only when the key is missing or the body is not JSON.
            if (payload != null) {
                String privillege = payload.replaceAll("\\[", "").replaceAll("\\]", "").replaceAll("\\\"", "").replaceAll("\\,", " ");
                //Enregistrement des privilleges dans une variable global
                Editor ed = preferences.edit();
                ed.putString("connected_user_privilleges", privillege);
                ed.commit();

            } else {
                // The server's error text, when present, is appended to the no-privilege message.
                if (error != null)
                    message("Information \n Aucune privillege trouve\n " + error);
                else
                    message("Information \n Aucune privillege trouve\n " + " ");

            }

        }

        // A failed request writes nothing, so privileges saved earlier stay in preferences.
        public void onFailure(int statusCode, Throwable error, String content) {
            Log.e("Constantes", "Erreur  cote serveur voir les logs du serveur", error);
            message("Serveur indisponible. Pas de privilleges");
        }
    };

    /**
     * Handles the auth/checkUserSignature/ reply the same way as PrivillegeHandler. The payload is
     * flattened by removing brackets and quotes and turning commas into spaces, then saved under
     * connected_user_signature.
     */
    AsyncHttpResponseHandler CheckSignatureHandler = new AsyncHttpResponseHandler() {
        public void onSuccess(String content) {

            String error = null;
            try {
                JSONObject obj = new JSONObject(content);
                error = obj.getString("error");
            } catch (Exception e) {
                Log.e("Constantes", "Getting error msg de conversion JSON", e);
                error = null;
            }
            try {
                JSONObject objstatus = new JSONObject(content);
                objstatus.getString("status");
            } catch (Exception e) {
                Log.e("Constantes", "Getting status error", e);
            }

            String payload = null;
            try {
                JSONObject obj = new JSONObject(content);
                payload = obj.getString("payload");
                new JSONArray(payload);

            } catch (Exception e) {
                Log.e("Constantes", "Erreur de conversion JSON", e);
            }

            if (payload != null) {
                String userSignatureStatus = payload.replaceAll("\\[", "").replaceAll("\\]", "").replaceAll("\\\"", "").replaceAll("\\,", " ");
                //Enregistrement de la signature dans une variable global
                Editor ed = preferences.edit();
                ed.putString("connected_user_signature", userSignatureStatus);
                ed.commit();

            } else {
                // A missing payload is reported with the same wording as in the privilege handler.
                if (error != null)
                    message("Information \n Aucune privillege trouve\n " + error);
                else
                    message("Information \n Aucune privillege trouve\n " + " ");

            }

        }

        // Failures also use the privilege wording, and nothing is written to preferences.
        public void onFailure(int statusCode, Throwable error, String content) {
            Log.e("Constantes", "Erreur  cote serveur voir les logs du serveur", error);
            message("Serveur indisponible. Pas de privilleges");
        }
    };


    /**
     * Sets up the screen and the click handler, and on every launch tries to refresh privileges
     * for a user saved by an earlier sign-in.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_login);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Lets the window draw past the screen edges; this is applied only from KitKat onward.
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        //Demande des permissions necessaires
        checkAndRequestPermissions();

        // permitAll turns off every StrictMode thread check for this thread, so work such as disk
        // or network access on the main thread is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        ctx = getApplicationContext();
        user = new LocalUser();

        //Initialisation de l'objet prefrence afin d'enregistrer les donnees de l'utilisateur
        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // SERVER_IP is overwritten with this fixed value on each launch, before any request is
        // made.
        Editor ed = preferences.edit();
        ed.putString("SERVER_IP", "app.example");
        ed.commit();

        btnValider = findViewById(R.id.authValiderButton);
        edLogin = findViewById(R.id.appAuthLogin);
        edPasswd = findViewById(R.id.appAuthPasswd);

        progress = findViewById(R.id.progress);



        // Validates both fields, then signs in locally when LiteUser returns an account, and
        // online only when it returns none.
        btnValider.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Editable text_login = edLogin.getText();
                Editable text_passwd = edPasswd.getText();
                boolean isError = false;
                // Each empty field gets its own error, so both are flagged in one click and no
                // request is made.
                if (text_login == null || text_login.toString().isEmpty()) {
                    edLogin.setError("Veuillez remplir ce champ svp!");
                    isError = true;
                    progress.setVisibility(View.GONE);
                }
                if (text_passwd == null || text_passwd.toString().isEmpty()) {
                    edPasswd.setError("Veuillez remplir ce champ svp!");
                    isError = true;
                    progress.setVisibility(View.GONE);

                }
                if (!isError) {
                    progress.setVisibility(View.VISIBLE);

                    //Recherche de l'utilisatuer dans la base de donnees locale
                    LocalUser usrlocal = null;
                    try {
                        // A lookup failure is logged by the catch below and leaves usrlocal null,
                        // which sends the attempt to the server.
                        usrlocal = new LiteUser(AppLoginActivity.this.getApplicationContext()).findUser();
                        if (usrlocal != null) {
                            // The typed password goes through Constantes.crypter before the
                            // comparison, because the stored password is the crypter form set
                            // before the server sign-in.
                            if (text_login.toString().equals(usrlocal.getLogin())
                                    && Constantes.crypter(text_passwd.toString()).equals(usrlocal.getPassword())) {
                                user = usrlocal;
                                // Only the exact status label Actif is accepted; any other label
                                // blocks the local sign-in.
                                if (!user.getStatus().equals("Actif")) {
                                    message("Votre compte utilisateur a ete desactive, Veuillez contacter votre administrateur");
                                    progress.setVisibility(View.GONE);
                                } else {
                                    progress.setVisibility(View.GONE);
                                    Toast.makeText(getApplicationContext(), "Bienvenue!", Toast.LENGTH_LONG).show();
                                    Editor edit = preferences.edit();
                                    // Saves the stored payload so later screens and the next
                                    // onCreate see the same account data as after an online
                                    // sign-in.
                                    edit.putString("connected_user", user.getPayload());
                                    edit.commit();
                                    Intent intent = new Intent(AppLoginActivity.this, AppMainActivity.class);
                                    intent.putExtra("connected_user", user.toString() + "");
                                    startActivity(intent);
                                    finish();

                                }

                            } else {
                                // A stored account with other credentials ends the attempt here;
                                // the server is asked only when no account is stored.
                                Log.e("AUTH_ERR", "Les identifiants ne correspondent pas a ceux de la base de donnees embarquee");
                                message("Erreur, identifiants incorrects !");
                                progress.setVisibility(View.GONE);
                                user = null;

                            }
                        }
                    } catch (Exception e) {
                        Log.e("AppLoginPage", "Authentification error", e);
                    }

                    if (usrlocal == null) {
                        //Verification de la connexion internet
                        if (ConnexionDetector.isConnected(getApplicationContext())) {
                            //Construction des donnees d'authentification de l'utilisateur
                            Credential credential = new Credential();
                            credential.setAppCode("SRA");
                            credential.setLogin(text_login.toString());
                            credential.setPassword(Constantes.crypter(text_passwd.toString()));
                            // The device id is empty when READ_PHONE_STATE is not granted.
                            credential.setMobileImei(getDeviceid());

                            // The login and crypter-form password are kept on user so
                            // authenticationHandler can store them with the account.
                            user.setLogin(credential.getLogin());
                            user.setPassword(credential.getPassword());

                            //Construction du chemin d'accessa au web service
                            String chemin = ServiceManager.getInstance().getChemin(ctx);
                            String baseURL = chemin.concat("auth/authenticateUser/");
                            // The reply is handled asynchronously by authenticationHandler, and
                            // the progress bar stays visible until it arrives.
                            ServiceManager.getInstance().invokePostWS(getApplicationContext(), credential, baseURL, authenticationHandler);

                        } else {
                            message("Veuillez verifier votre connexion SVP!!!");
                            progress.setVisibility(View.GONE);

                        }
                    }
                }


            }
        });

        try {
            // Reads the account saved by a previous sign-in. With nothing saved the string is
            // empty, Gson yields null, and the getProfil call throws into the catch, so no
            // privilege request is made.
            String strUser = preferences.getString("connected_user", "");
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Date.class, new JsonDateDeserializer());
            Gson gson = gsonBuilder.create();
            connectedUser = gson.fromJson(strUser, UtilisateurVo.class);

            String chemin = ServiceManager.getInstance().getChemin(ctx);
            // Refreshes the stored privileges for the saved profile code; PrivillegeHandler writes
            // the reply to preferences.
            String baseURL = chemin.concat("permissionServices/findMobilePrivileges/").concat(connectedUser.getProfil().getCode());
            ServiceManager.getInstance().invokeGetWS(getApplicationContext(), null, baseURL, PrivillegeHandler);

        } catch (Exception e) {
            Log.e("NewContratActivity", "error", e);
        }

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu selections get no handling of their own and fall through to the default behaviour.
        item.getItemId();


        return super.onOptionsItemSelected(item);
    }


    /**
     * Shows a cancelable dialog whose OK button only closes it. Nothing is shown once the screen
     * is finishing, as after a sign-in, when the privilege and signature answers still arrive.
     */
    private void message(String msg) {
        if (isFinishing()) return;
        new AlertDialog.Builder(AppLoginActivity.this)
                .setMessage(msg)
                .setCancelable(true)
                .setIcon(android.R.drawable.ic_lock_idle_alarm)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .show();
    }

    /**
     * Returns the telephony device id only when READ_PHONE_STATE is granted; otherwise the id
     * stays empty.
     */
    private String getDeviceid() {
        final TelephonyManager mTelephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        String id = "";
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            id = mTelephonyManager.getDeviceId();
        }
        return id;
    }



    /**
     * Click target for the reset-password view: opens AppRecoverPasswordActivity and finishes this
     * screen, so it leaves the back stack.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.resetpwd) {
            startActivity(new Intent(this, AppRecoverPasswordActivity.class));
            finish();
        }
    }

    //Ajout des permission
    private  boolean checkAndRequestPermissions() {
        // All five permissions are checked first; those not granted are collected and requested in
        // one call.
        int cameraPermission  = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int phoneStatePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int networkStatePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE);
        int internetPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET);
        int writeExternalPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();
        if (networkStatePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_NETWORK_STATE);
        }
        if (phoneStatePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (internetPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.INTERNET);
        }

        if (writeExternalPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }



        // Returns false when a request was shown and true when every permission was already
        // granted; the user's answer arrives later through the activity's permission callback.
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }

        return true;
    }

}
