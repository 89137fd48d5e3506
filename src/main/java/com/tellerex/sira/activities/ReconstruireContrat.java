/*
 * Lets a user look up a contract by a typed value, photograph the serial number printed on a
 * replacement SIM card, read it with on-device text recognition, check it with the server and then
 * open ContratEditActivity to rebuild the contract on the new card. Control runs in a fixed order:
 * the Valider button sends a GET to verifyContratReconstruction, and reconstructionHandler keeps
 * the returned payload in respAncien and the card in simcard. For an active card, a confirmation
 * dialog starts pickCamera, and onActivityResult chains camera, crop and text recognition into an
 * editable dialog that sets numeroSerieSim and sends a GET to verifySimCard. SerieSimHandler then
 * reads respAncien, simcard, numeroSerieSim and textCherche, so it depends on each earlier step
 * having run. Results also pass to the next screen through SharedPreferences keys and Intent
 * extras.
 */
package com.tellerex.sira.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.Text;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tellerex.sira.R;
import com.tellerex.sira.tools.ConnexionDetector;
import com.tellerex.sira.tools.Constantes;
import com.tellerex.sira.tools.G;
import com.tellerex.sira.tools.JsonDateDeserializer;
import com.tellerex.sira.tools.ServiceManager;
import com.tellerex.sira.vo.ContratVo;
import com.tellerex.sira.vo.RefactorSimVo;
import com.tellerex.sira.vo.SimcardStatut;
import com.tellerex.sira.vo.SimcardVo;
import com.tellerex.sira.vo.UtilisateurVo;
import com.theartofdev.edmodo.cropper.CropImage;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class ReconstruireContrat extends AppCompatActivity {

    private Button rechercheValider = null;
    private Button rechercheAnnuler = null;
    /**
     * Its text is read trimmed for the lookup path, and untrimmed for the call number on
     * RefactorSimVo and for the "numero" extra.
     */
    private EditText textCherche = null;
    /**
     * Made visible at the start of reconstructionHandler.onSuccess and hidden at the end of it;
     * the success paths of SerieSimHandler and EditSimHandler also hide it.
     */
    private ProgressBar progressRechercher = null;
    /**
     * Created in the Valider listener before the lookup request is sent; each handler that
     * dismisses it relies on that earlier creation.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Rebuilt from the "connected_user" JSON in preferences each time a distributor code is
     * needed, so it follows whatever that key holds at that moment.
     */
    private UtilisateurVo connectedUser = null;
    /**
     * Filled by SerieSimHandler with the old and new serial numbers.
     */
    private RefactorSimVo simEdited =null ;
    /**
     * Set from the confirmation dialog, with spaces and line breaks removed, before the
     * verifySimCard request is sent. SerieSimHandler reads it when the response arrives.
     */
    private String numeroSerieSim=null;

    /**
     * Shows the cropped photo, and its drawable is also the bitmap passed to text recognition.
     */
    ImageView mPreviewIv;
    private Context context;
    /**
     * Starts as an empty SimcardVo. reconstructionHandler fills it or replaces it, and its serial
     * number later becomes the old serial of the rebuilt contract.
     */
    private SimcardVo simcard;
    /**
     * Content Uri made by pickCamera. The camera writes the photo there and the cropper reads it
     * from there in onActivityResult.
     */
    Uri image_uri;
    private SharedPreferences preferences;
    /**
     * Contract deserialized from the lookup payload. Its name, birth date and ID fields feed the
     * confirmation message.
     */
    ContratVo retContrat;
    /**
     * Request code that lets onActivityResult tell the camera result apart from the crop result.
     */
    private static final int IMAGE_PICK_CAMERA_CODE = 1001;
    private static final int CAMERA_REQUEST_CODE = 200;
    /**
     * Raw payload of the contract lookup, passed unchanged to ContratEditActivity as the
     * "AncienContrat" extra.
     */
    JSONObject respAncien =null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reconstruire_contrat);
        // The application context is used for preferences, connection checks and ServiceManager
        // paths. Dialogs use the activity itself, because an AlertDialog needs an activity window.
        this.context = getApplicationContext();
        this.simcard = new SimcardVo();
       this.simEdited = new RefactorSimVo() ;
        this.retContrat = new ContratVo();

        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);

        textCherche = findViewById(R.id.identifyResearch);
        progressRechercher = findViewById(R.id.identifyProgress);

        rechercheValider = findViewById(R.id.identifyValiderButton);
        rechercheAnnuler = findViewById(R.id.identifyAnnulerButton);
        mPreviewIv = findViewById(R.id.imageIv);

        // The field starts with the call number of the freshly created SimcardVo, before any
        // lookup has run.
        textCherche.setText(simcard.getCallNumber());
        // None of these callbacks changes the text or any state. The length computed in
        // onTextChanged is discarded.
        textCherche.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textCherche.getText().toString().length();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        rechercheValider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnexionDetector cd = new ConnexionDetector(context);
                // The empty check uses the trimmed text, the one that is sent.
                if(textCherche.getText().toString().trim().isEmpty()){
                    textCherche.setError("Veuillez remplir ce champ svp!");
                }else {
                    if (ConnexionDetector.isConnected(context)) {
                        String cherche  = textCherche.getText().toString().trim();
                        // The trimmed text is appended as the last path segment; for example,
                        // typing " 1234 " requests
                        // .../contratServices/verifyContratReconstruction/1234.
                        String chemin = ServiceManager.getInstance().getChemin(context).concat("contratServices/verifyContratReconstruction/").concat(cherche);
                        String chemin1 = ServiceManager.getInstance().getChemin(context).concat("simcardServices/verifySimCard");

                        // The dialog can't be cancelled, so the user waits for the answer. Both
                        // callbacks of reconstructionHandler dismiss it.
                        progressDialog = new ProgressDialog(ReconstruireContrat.this);
                        progressDialog.setMessage("Patientez svp...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        // A GET with no extra parameters; the lookup key travels only in the path.
                        ServiceManager.getInstance().invokeGetWS(getApplicationContext(), null, chemin, reconstructionHandler);

                    } else
                        message("Verifiez votre connexion SVP!!!");
                }
            }
        });


        // Cancel only empties the search field. No request or stored state is touched.
        rechercheAnnuler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textCherche.setText("");
            }
        });

    }



    /**
     * Handles the contract lookup. A payload with an active SIM leads to the photo step, and a
     * payload with an Identifiable SIM only saves its numbers.
     */
    AsyncHttpResponseHandler reconstructionHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(String responseString) {
            progressRechercher.setVisibility(View.VISIBLE);
            JSONObject payLoad = null;
            String errMsg = null;
            String status = null;
            // The three keys are read in separate try blocks, so a missing "error" or "status" key
            // doesn't stop the payload from being read. For example, a response that has only
            // "payload" still reaches the contract branch with errMsg and status null.
            try{
                JSONObject obj = new JSONObject(responseString);
                errMsg = obj.getString("error");
            }catch(Exception e){
                Log.e("Constantes", "Getting error msg de conversion JSON", e);
            }
            try{
                JSONObject obj = new JSONObject(responseString);
                status = obj.getString("status");
            }catch(Exception e){
                Log.e("Constantes", "Getting status error", e);
            }
            try{
                JSONObject obj = new JSONObject(responseString);
                // getJSONObject throws when "payload" is missing or isn't a JSON object, and
                // payLoad then stays null, which leads to the "no SIM found" message.
                payLoad = obj.getJSONObject("payload");
            }catch(Exception e){
                Log.e("Constantes", "Erreur de conversion JSON", e);
            }

            String message = " ";
            if (payLoad != null){
                respAncien = payLoad;
                // The Date adapter is registered so that date fields of ContratVo are parsed by
                // JsonDateDeserializer and not by Gson's default date handling.
                Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDateDeserializer()).create();
                retContrat = gson.fromJson(payLoad.toString(), ContratVo.class);

                if(retContrat != null){
                    SimcardVo currentSimCard = retContrat.getSimcard();
                    if (currentSimCard != null){
                        // For an Identifiable card, the existing simcard object keeps its identity
                        // and only its call and serial numbers are copied. No dialog opens, so the
                        // photo step isn't offered.
                        if(currentSimCard.getStatus().equals(SimcardStatut.Identifiable)){
                            simcard.setCallNumber(currentSimCard.getCallNumber());
                            simcard.setSerieNumber(currentSimCard.getSerieNumber());
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("callNumber",currentSimCard.getCallNumber());
                            editor.putString("numSerie",currentSimCard.getSerieNumber());
                            editor.commit();
                        }else{

                            // For any other status, simcard becomes the server's object. Only the
                            // Actif status opens the reconstruction dialog, but the preference
                            // writes below run for every non-Identifiable status.
                            simcard = currentSimCard;
                            if (currentSimCard.getStatus().equals(SimcardStatut.Actif)){
                                // The message is HTML; messageforReconstruction passes it through
                                // Html.fromHtml, so <b> and <br> render as bold text and line
                                // breaks.
                                messageforReconstruction("N°Appel : <b>"+currentSimCard.getCallNumber()+" </b><br><br>" +
                                        "  N°SIM :<b> "+currentSimCard.getSerieNumber()+"</b><br><br>" +
                                        "Nom & Prenom : <b>"+retContrat.getLastName()+" "+retContrat.getFirstName()+"</b><br><br>" +
                                        "Date de naissance : <b>"+retContrat.getDatenaiss()+"</b><br><br>" +
                                        "Type de piece utilisee : <b>"+retContrat.getPiece()+"</b><br><br>" +
                                        "Numero de piece utilisee : <b>"+retContrat.getNumeroPiece()+"</b><br><br>" +
                                        "<b>Cliquer pour filmer le nouveux numero de serie en vue de sa reconstruction ?</b>");
                            }

                            // The call number is cleared, the old serial is kept as "numSerie",
                            // and the whole payload JSON is stored as "nouvContrat" for later
                            // screens.
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("callNumber","");
                            editor.putString("numSerie",currentSimCard.getSerieNumber());
                            editor.putString("nouvContrat",payLoad.toString());
                            G.TelNumber =currentSimCard.getSerieNumber();
                            editor.commit();
                        }
                    }else {
                        message("Aucune donnee trouvee");
                    }
                }else {
                    Log.w("Constantes", "aucun contrat trouve");
                    message("Aucune donnee trouvee");
                }
            }else{
                // With no "error" key, the message ends with a single space and not with a missing
                // value.
                message = (errMsg !=null)?errMsg: " ";
                message("Information \n Aucune carte SIM trouvee\n "+message);
            }
            // Runs after every branch above, so the spinner and the wait dialog close whether or
            // not a contract was found.
            progressRechercher.setVisibility(View.GONE);
            progressDialog.dismiss();
        }

        @Override
        public void onFailure(int statusCode, Throwable error,
                              String content) {
            // On network or HTTP failure, the user gets a generic message and both progress
            // indicators are closed, just as on success.
            error.printStackTrace();
            Log.e("Constantes", "Erreur  cote serveur voir les logs du serveur", error);
            message("Serveur indisponible. Veuillez revoir votre connexion");
            progressRechercher.setVisibility(View.GONE);
            progressDialog.dismiss();
        }
    };

    @Override
    public void onBackPressed() {
        // Back doesn't return to the previous screen in the stack: it starts AppMainActivity and
        // finishes this one.
        startActivity(new Intent(this, AppMainActivity.class));
        ReconstruireContrat.this.finish();
    }

    /**
     * Plain information dialog. Its OK button does nothing beyond closing it.
     */
    private void message(String msg){
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setCancelable(true)
                .setIcon(android.R.drawable.alert_dark_frame)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) { }
                }).show();
    }

    /**
     * OUI stores the call number, the SIM serial as "simcode" and an empty "editableContrat", then
     * opens ContratEditActivity with the "identifiable" extra and finishes. NON only clears the
     * stored call number.
     */
    private void messageforIdentification(String msg){
        new AlertDialog.Builder(this)
                .setMessage(Html.fromHtml(msg))
                .setCancelable(true)
                .setIcon(android.R.drawable.alert_dark_frame)
                .setPositiveButton("OUI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(ReconstruireContrat.this, ContratEditActivity.class);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("callNumber",simcard.getCallNumber());
                        editor.putString("simcode",simcard.getSerieNumber());
                        editor.putString("editableContrat","");
                        editor.commit();
                        intent.putExtra("identifiable","vrai");
                        startActivity(intent);
                        ReconstruireContrat.this.finish();
                        dialog.cancel();
                    }
                }).setNegativeButton("NON", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("callNumber","");

                editor.commit();
            }
        }).show();
    }

    /**
     * Same as messageforIdentification, except that the extra passed to ContratEditActivity is
     * "identifiablemobicash".
     */
    private void messageforIdentificationMobicash(String msg){
        new AlertDialog.Builder(this)
                .setMessage(Html.fromHtml(msg))
                .setCancelable(true)
                .setIcon(android.R.drawable.alert_dark_frame)
                .setPositiveButton("OUI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(ReconstruireContrat.this, ContratEditActivity.class);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("callNumber",simcard.getCallNumber());
                        editor.putString("simcode",simcard.getSerieNumber());
                        editor.putString("editableContrat","");
                        editor.commit();
                        intent.putExtra("identifiablemobicash","vrai");
                        startActivity(intent);
                        ReconstruireContrat.this.finish();
                        dialog.cancel();
                    }
                }).setNegativeButton("NON", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("callNumber","");

                editor.commit();
            }
        }).show();
    }

    /**
     * OUI goes on to the camera. NON clears the stored call number and leaves the user on the
     * search screen.
     */
    private void messageforReconstruction(String msg){
        new AlertDialog.Builder(this)
                .setMessage(Html.fromHtml(msg))
                .setCancelable(true)
                .setIcon(android.R.drawable.alert_dark_frame)
                .setPositiveButton("OUI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        pickCamera();
                    }
                }).setNegativeButton("NON", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("callNumber","");
                editor.commit();
            }
        }).show();
    }

    /**
     * Handles the verifySimCard answer for the new serial. On "OK" it builds the old-to-new serial
     * record and opens ContratEditActivity with the old contract.
     */
    final AsyncHttpResponseHandler SerieSimHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(String responseString) {
            String payLoad = null;
            String errMsg = null;
            String status = null;
            // The keys are read in one try block in the order payload, status, error, so the first
            // missing key stops the later reads. For example, a response without "error" keeps
            // payLoad and status, but one without "status" leaves both status and errMsg null.
            try{
                JSONObject obj = new JSONObject(responseString);
                payLoad = obj.getString("payload");
                status = obj.getString("status");
                errMsg = obj.getString("error");
            }catch(Exception e){
                Log.e("Constantes", "Erreur de conversion JSON", e);
            }

            if (payLoad != null){
                if(status.equals("OK")){
                    if(ConnexionDetector.isConnected(getApplicationContext())){
                        try{
                            // The signed-in user is read again from the "connected_user"
                            // preference to get the distributor code.
                            String connectedJson= preferences.getString("connected_user", "");
                            Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDateDeserializer()).create();
                            connectedUser = gson.fromJson(connectedJson, UtilisateurVo.class);
                        }catch(Exception e){
                            Log.e("NewContratActivity", "error", e);
                        }
                        String codeDistrib = connectedUser.getDistributeur().getCodeDistributeur();
                        RequestParams serviceParams = new RequestParams();

                        String serie = null;
                        // Because || short-circuits, substring(0, 6) runs only when the serial has
                        // 25 characters or more, so it can't run past the end. A serial from the
                        // confirmation dialog has at most 18 characters, so it takes the first
                        // branch and gets the prefix, which matches the serial sent to
                        // verifySimCard.
                        if((numeroSerieSim.length() <25) || (numeroSerieSim.substring(0, 6).equals(Constantes.APP_SIM_SERIE_PREFIX))) {
                                serie =Constantes.APP_SIM_SERIE_PREFIX.concat(numeroSerieSim);
                        }else{
                                serie = numeroSerieSim;
                        }

                        // The old serial is simcard's, which reconstructionHandler set from the
                        // looked-up contract.
                        simEdited.setNewSerieNumber(serie);
                        simEdited.setOldSerieNumber(simcard.getSerieNumber());

                        // A separate record is built from the same values plus the distributor
                        // code and call number. This one is handed on, both through G and as JSON
                        // in preferences.
                        RefactorSimVo refactorSim = new RefactorSimVo() ;
                        refactorSim.setCodeDistributeur(connectedUser.getDistributeur().getCodeDistributeur());
                        refactorSim.setOldSerieNumber(simcard.getSerieNumber());
                        refactorSim.setNewSerieNumber(serie);
                        // The call number is the search field as typed, without the trim applied
                        // to the lookup path.
                        refactorSim.setCallNumbuer(textCherche.getText().toString());

                        Intent intent = new Intent(ReconstruireContrat.this, ContratEditActivity.class);
                        // respAncien holds the lookup payload. The camera step opens only after a
                        // payload was found, so it is set by the time this runs.
                        intent.putExtra("AncienContrat", respAncien.toString());
                        G.setSerieNumber("vide");
                        G.setReconstruction(true);
                        G.setAncienneSimRecons(refactorSim);
                        G.setPopupCalled(false);
                        // A plain Gson is used here, with no Date adapter registered.
                        String refactorJson = new Gson().toJson(refactorSim);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("SIM_REFACTOR", refactorJson);
                        editor.commit();
                        // The next screen also gets the call number and the final serial (with the
                        // prefix) as extras.
                        intent.putExtra("numero", textCherche.getText().toString());
                        intent.putExtra("numSerie", serie);
                        startActivity(intent);
                        // This screen is closed, so Back from the edit screen doesn't return here.
                        ReconstruireContrat.this.finish();
                    }else
                        message("Veuillez verifier votre connexion SVP!!!");
                }  else{
                    message("Numero de serie non dispo");
                }
            }else{
                // With no payload, a toast and a dialog both appear. The dialog shows the server's
                // error text, or nothing if "error" couldn't be read.
                Toast.makeText(getApplicationContext(), "Parametres de la requête inexactes!", Toast.LENGTH_LONG).show();
                message(errMsg);
            }
            // Runs after every success branch, including the one that has already started
            // ContratEditActivity.
            progressRechercher.setVisibility(View.GONE);
            progressDialog.dismiss();
        }

        @Override
        public void onFailure(int statusCode, Throwable error, String content) {
            // 404 and 500 get their own log lines and messages. Any other code logs the status and
            // response body and shows the generic server message.
            if(statusCode == 404){
                Log.e("AUTH_ERR", "Requested resource not found : 404");
                message("Vos parametres  sont incorrects !!!");
            }else if(statusCode == 500){
                Log.e("AUTH_ERR", "Something went wrong at server end : 500");
                message("Serveur distant indiponible pour le moment, ou probleme de connection sur votre terminal");
            }else{
                Log.e("AUTH_ERR", "Erreur inconnu Error occcured! [Serveur distant indiponible pour le moment, ou probleme de connection sur votre terminal a vous"+statusCode+"  "+content);
                message("Serveur distant indiponible pour le moment, ou probleme de connection sur votre terminal");
            }
        }
    };


    /**
     * Reports the result of a SIM edit request using the same response shape: payload, status and
     * error.
     */
    AsyncHttpResponseHandler EditSimHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(String responseString) {
            String payLoad = null;
            String errMsg = null;
            String status = null;
            try{
                JSONObject obj = new JSONObject(responseString);
                payLoad = obj.getString("payload");
                status = obj.getString("status");
                errMsg = obj.getString("error");
            }catch(Exception e){
                Log.e("Constantes", "Erreur de conversion JSON", e);
            }

            if (payLoad != null){
                // Two dialogs open one after the other when a payload is present; the status
                // message is shown first, and the second dialog appears on top of it.
                message(status+" c'est bon deja");
                if(status.equals("OK")){

                    message("Modification effective");
                }
                else{
                    message("Numero de serie non dispo");
                }
            }else{
                Toast.makeText(getApplicationContext(), "Parametres de la requête inexactes!", Toast.LENGTH_LONG).show();
                message(errMsg);
            }
            progressRechercher.setVisibility(View.GONE);
            progressDialog.dismiss();
        }

        @Override
        public void onFailure(int statusCode, Throwable error, String content) {
            if(statusCode == 404){
                Log.e("AUTH_ERR", "Requested resource not found lors de l'edit : 404");
                message("Vos parametres  sont incorrects !!!");
            }else if(statusCode == 500){
                // For a 500 error, the raw response body is shown to the user in the dialog.
                message(content+" ça se passe dans le 55 de la moodif de la carteSim");
                Log.e("AUTH_ERR", "Something went wrong at server end : 500");
            }else{
                Log.e("AUTH_ERR", "Erreur inconnu Error occcured! [Serveur distant indiponible pour le moment, ou probleme de connection sur votre terminal"+statusCode+"  "+content);
                message("Serveur distant indiponible pour le moment, ou probleme de connection sur votre terminal");
            }
            // Unlike SerieSimHandler.onFailure, this failure path also closes both progress
            // indicators.
            progressRechercher.setVisibility(View.GONE);
            progressDialog.dismiss();
        }
    };


    /**
     * Opens the camera so that it writes the photo to a new media store entry.
     */
    private void pickCamera(){
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "Nouvelle prise");
        values.put(MediaStore.Images.Media.DESCRIPTION, "ImAgE to TEXT");
        // Inserting an empty image row first gives a content Uri that the camera can write the
        // full-size photo to. Each call makes a new row and replaces image_uri.
        image_uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, image_uri);
        // The result returns to onActivityResult with IMAGE_PICK_CAMERA_CODE.
        startActivityForResult(cameraIntent, IMAGE_PICK_CAMERA_CODE);

    }

    /**
     * The two checks run on separate passes: the camera result starts the cropper, and the
     * cropper's own result comes back later with CROP_IMAGE_ACTIVITY_REQUEST_CODE. If the camera
     * is cancelled, nothing happens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (resultCode == RESULT_OK && requestCode == IMAGE_PICK_CAMERA_CODE){
            // The cropped output is limited to 500 by 150 pixels, a wide strip suited to one line
            // of printed serial number.
            CropImage.activity(image_uri).setMaxCropResultSize(500, 150).start(this);
        }

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){

            // The crop result is read before resultCode is checked, because both the success and
            // error branches use it.
            CropImage.ActivityResult result= CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK){
                Uri resultUri = result.getUri();
                mPreviewIv.setImageURI(resultUri);

                //obtenir l'image recadree et traiter le texte a extraire
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) mPreviewIv.getDrawable();
                    // The cast relies on setImageURI having just decoded the cropped file into a
                    // BitmapDrawable.
                    Bitmap bitmap = bitmapDrawable.getBitmap();

                    TextRecognizer textRecognizer = new TextRecognizer.Builder(getApplicationContext()).build();
                    // When the recognizer isn't ready for use, a toast is shown and the user gets
                    // no confirmation dialog.
                    if (!textRecognizer.isOperational()){
                        Toast.makeText(this, "Erreur lors de la generation de contenu", Toast.LENGTH_SHORT).show();
                    }else { //fonctionnal
                        Frame frame = new Frame.Builder().setBitmap(bitmap).build();
                        // Detected blocks come back in a SparseArray, and the loop walks them by
                        // index with valueAt.
                        SparseArray<TextBlock> items = textRecognizer.detect(frame);
                        StringBuilder sb = new StringBuilder();

                        String blocksText = "";
                        String linesText = "";
                        String wordsText= "";
                        // Only blocksText is shown to the user. It holds the raw value of each text
                        // block, followed by a blank line, and is shown without its spaces and line
                        // breaks.
                        for (int i=0; i<items.size(); i++){
                            String input = items.valueAt(i).getValue().toLowerCase();
                            // NFD splits accented letters into a base letter plus a combining
                            // mark, and the regex then turns every character that isn't an ASCII
                            // letter into a space. For example, "é1" becomes "e" followed by two
                            // spaces.
                            String normalizedString = Normalizer.normalize(input, Normalizer.Form.NFD).replaceAll("[^a-zA-Z]", " ");
                            TextBlock item = items.valueAt(i);
                            blocksText = blocksText + item.getValue() + "\n\n";
                            for (Text text : item.getComponents()) {
                                linesText = linesText + text.getValue();
                                for (Text word : text.getComponents()) {
                                    wordsText = wordsText + word.getValue() + ", ";
                                }
                            }
                            sb.append(normalizedString);
                            sb.append("\n");
                        }

                        // The dialog can't be dismissed by Back or by touching outside it, so the
                        // user has to either confirm the serial or photograph the card again.
                        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                        alertDialog.setTitle("Veuillez verifier le numero de serie de la sim");
                        alertDialog.setCancelable(false);
                        final EditText input = new EditText(this);
                        // The number keyboard only limits what is typed. Text set in code, like
                        // the OCR result, can still hold letters.
                        input.setInputType(InputType.TYPE_CLASS_NUMBER);
                        InputFilter[] filterArray = new InputFilter[1];
                        // Setting the text with setText also runs it through this filter, so the
                        // OCR text is set without its spaces and line breaks and then cut to its
                        // first 18 characters. With the 7-character prefix added later, the longest
                        // serial is 25 characters.
                        filterArray[0] = new InputFilter.LengthFilter(18);
                        input.setFilters(filterArray);

                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT);
                        input.setLayoutParams(lp);
                        input.setText(blocksText.replaceAll("\\s", ""));
                        // The cursor is placed after the recognized text, so the user can delete
                        // from the end.
                        input.setSelection(input.getText().length());
                        // The watcher has no effect on the text or on any state.
                        input.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            }

                            @Override
                            public void afterTextChanged(Editable editable) {

                            }
                        });

                        alertDialog.setView(input);
                        // Confirming sends the edited serial to verifySimCard; the answer is
                        // handled by SerieSimHandler.
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"Valider", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // An empty field stops here with a message, and no request is
                                // sent.
                                if(input.getText().toString().equals(""))
                                    message("Vous ne pouvez pas reconstruire le numero a partir d'un numero de serie vide !!");
                                else{
                                    // SERVER_IP is written to the default preferences before the
                                    // request path is built. The preferences field is then
                                    // reassigned to the same default file, opened through the
                                    // activity.
                                    preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("SERVER_IP", "app-server.example");
                                    editor.commit();
                                    preferences = PreferenceManager.getDefaultSharedPreferences(ReconstruireContrat.this);

                                    Intent intent = new Intent(ReconstruireContrat.this, ContratEditActivity.class);
                                    Bundle bundle = new Bundle();
                                    numeroSerieSim = input.getText().toString();
                                    // Removing line feeds, carriage returns and spaces turns
                                    // what the user accepted into one continuous string.
                                    numeroSerieSim = numeroSerieSim.replaceAll("\\n", "");
                                    numeroSerieSim = numeroSerieSim.replaceAll("\\r",  "");
                                    numeroSerieSim = numeroSerieSim.replaceAll(" ", "");
                                    // The connection is checked again here, since time may have
                                    // passed since the lookup.
                                    if(ConnexionDetector.isConnected(getApplicationContext())){
                                        try{
                                            String connectedJson= preferences.getString("connected_user", "");
                                            Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDateDeserializer()).create();
                                            connectedUser = gson.fromJson(connectedJson, UtilisateurVo.class);
                                        }catch(Exception e){
                                            Log.e("NewContratActivity", "error", e);
                                        }
                                        // The distributor code comes from the stored user and is
                                        // sent with the serial.
                                        String distId = connectedUser.getDistributeur().getCodeDistributeur();
                                        RequestParams serviceParams = new RequestParams();
                                        String chemin=null;
                                        // The prefix is always added here. SerieSimHandler
                                        // recomputes the same prefixed serial from numeroSerieSim.
                                        String serie = Constantes.APP_SIM_SERIE_PREFIX + numeroSerieSim;

                                        chemin = ServiceManager.getInstance().getChemin(context).concat("simcardServices/verifySimCard");
                                        // Both values are escaped with Uri.encode, which
                                        // percent-encodes unsafe characters; for example, a space
                                        // becomes %20.
                                        String paramString = chemin +
                                                "?serieNumber=" + Uri.encode(serie)+
                                                "&codeDistributeur=" + Uri.encode(distId);
                                        // No wait dialog is shown for this request. The dismiss in
                                        // SerieSimHandler acts on the dialog left from the earlier
                                        // lookup.
                                        ServiceManager.getInstance().invokeGetWS(getApplicationContext(), null, paramString, SerieSimHandler);

                                    }else
                                        message("Veuillez verifier votre connexion SVP!!!");
                                }
                            }
                        });
                        alertDialog.setIcon(R.drawable.simserie);
                        // Retaking the photo runs the whole camera, crop and recognition chain
                        // again, with a new media store entry.
                        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Filmer la carte sim a nouveau", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                pickCamera();
                            }
                        });
                        alertDialog.show();

                    }
                    // The recognizer is released whether or not it was operational.
                    textRecognizer.release();
                }else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE){
                    //if there is any error show it
                    Exception error = result.getError();
                    // A crop error is shown as its text in a short toast; other crop result codes
                    // are ignored.
                    Toast.makeText(this, ""+error, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Returns today's date as a four-digit year, month and day, each part separated by a dash,
     * formatted with the device's default locale.
     */
    public static String getCurrentDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = new Date();
        return sdf.format(date);
    }
}
