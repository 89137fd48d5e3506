/*
 * Main screen after login: a navigation drawer opens the other contract screens, a welcome
 * fragment fills the content area, and a background service is started on every creation. onCreate
 * reads the logged-in user from preferences as JSON, may start a signature capture, and hides
 * drawer entries whose privilege keywords are missing from a stored string. A new contract runs
 * through several steps: recuperationSimSerie, then pickCamera, the camera result, the cropper,
 * text recognition, and an editable serial-number dialog. The serial is then checked by the server
 * in SerieSimHandler before ContratEditActivity opens. Results flow through shared fields:
 * image_uri links pickCamera to the camera result, numeroSerieSim links the dialog to the server
 * answer, and userCode links onCreate to the signature upload.
 */
package com.tellerex.sira.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import com.tellerex.sira.tools.ConnexionDetector;
import com.tellerex.sira.tools.Constantes;
import com.tellerex.sira.tools.G;
import com.tellerex.sira.tools.JsonDateDeserializer;
import com.tellerex.sira.tools.ServiceManager;
import com.tellerex.sira.vo.ContratVo;
import com.tellerex.sira.vo.LocalContrat;
import com.tellerex.sira.vo.LocalUser;
import com.tellerex.sira.vo.PrivilegeVo;
import com.tellerex.sira.vo.SimcardVo;
import com.tellerex.sira.vo.UtilisateurSignatureVo;
import com.tellerex.sira.vo.UtilisateurVo;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.text.Normalizer;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

/**
 * Registers itself as the drawer's item listener in onCreate. Most drawer items clear two stored
 * phone and SIM preferences, start another activity and finish this one.
 */
public class AppMainActivity
        extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Deserialized in onCreate from the "connected_user" preference. It supplies the options-menu
     * title, the distributor code and the creator code sent with a SIM check.
     */
    private UtilisateurVo connectedUser;
    private LocalUser user;
    private LocalContrat contrallocal;
    private ProgressBar progress = null;
    /**
     * Counts back presses made while the drawer is closed. Only onCreate resets it, so after the
     * first press the next one finishes the screen, however much later it comes.
     */
    private static int clickNumber;
    private Menu menuBob;
    private SharedPreferences preferences;
    private PrivilegeVo privilegeVo;
    /**
     * Read only by the drawer handler. The privilege checks in onCreate read the stored preference
     * instead.
     */
    private static String liste_priviellege = "Aucun";
    private SimcardVo simcardVo;
    private Context ctx;
    /**
     * Request code pickCamera passes to the camera. onActivityResult matches it to send the photo
     * to the cropper.
     */
    private static final int IMAGE_PICK_CAMERA_CODE = 1001;
    private static final int IMAGE_PICK_GALLERY_CODE = 1000;
    private static final int CAMERA_REQUEST_CODE = 200;
    private static final int STORAGE_REQUEST_CODE = 400;

    /**
     * Static, but onCreate builds new instances each time the activity is created.
     */
    private static Accueil accueilFragment;
    private static Apropos aproposFragment;

    /**
     * Each tag serves both as the fragment tag and as the back-stack entry name in the replace
     * transactions.
     */
    private static String tag_accueil = "ACCUEIL";
    private static String tag_apropos = "APROPOS";

    /**
     * Cleaned serial from the verification dialog. It must be set before the request is sent,
     * because SerieSimHandler reads it when the answer arrives.
     */
    private String numeroSerieSim= null;
    // constants
    private static final int STORAGE_CODE = 3000;

    String cameraPermission[];
    String storagePermission[];
    /**
     * Content URI created by pickCamera. The camera writes the photo there, and the camera result
     * hands the same URI to the cropper.
     */
    Uri image_uri;
    /**
     * Shows the cropped image. The cropped bitmap is then read back from this view to feed the
     * text recognizer.
     */
    ImageView mPreviewIv;
    ImageView btn_ajout_ctr;

    /**
     * Path string of the signature file returned by CaptureSignature. stream holds that file's
     * bytes for the upload.
     */
    String uri;
    private byte[] stream;

    ImageView imageview;

    ImageView img1;
    /**
     * The user's own code, copied from connectedUser in onCreate and sent with the signature
     * upload.
     */
    String userCode;

    /**
     * Starts as "AucunChoix" on each creation. The OK button of recuperationSimSerie overwrites
     * it.
     */
    String choixMaison;

    /**
     * Builds the screen in order: layout, preferences, toolbar, fragments, service, drawer and
     * welcome page. It then loads the user and applies the stored signature status and privileges.
     * It is marked for API level 26 and above.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.O)
    @RequiresApi(api = Build.VERSION_CODES.O)
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_main);

        // The default preferences hold the user JSON, the signature status and the privilege list
        // read below, and they are shared with the other screens.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        progress = findViewById(R.id.progress);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The counter is static and outlives a previous instance, so it is reset here.
        clickNumber = 0;
        accueilFragment = new Accueil();
        aproposFragment = new Apropos();

        choixMaison ="AucunChoix";

        // Runs on every creation. Starting a service that is already running delivers another
        // start command to it rather than creating a second instance.
        startService(new Intent(getApplicationContext(), AppSendContratServices.class));

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's drawer icon to the drawer, and syncState sets the icon to
        // match the current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The fragment was just constructed and is not attached yet, so getView returns null at
        // this point.
        onCreateView(accueilFragment.getView());

        // The replace transaction is committed asynchronously, so the fragment's view exists only
        // after this method returns.
        startWelcomPage();

        mPreviewIv = findViewById(R.id.imageIv);

        ctx = getApplicationContext();

        simcardVo = new SimcardVo();

        try {
            // A registered Date adapter lets date fields in the stored JSON parse. SerieSimHandler
            // builds the same Gson setup for server payloads.
            Gson gsonObject = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDateDeserializer()).create();
            String userjson = preferences.getString("connected_user", "");
            connectedUser = gsonObject.fromJson(userjson, UtilisateurVo.class);
        } catch (Exception e) {
            Log.e("NewContratActivity", "error", e);
        }

        // Kept apart from connectedUser so the signature upload in onActivityResult can use it.
        userCode = connectedUser.getUserCode();

        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View accueilView = inflater.inflate(R.layout.fragment_accueil, null);
        LinearLayout block_add_contrat = accueilView.findViewById(R.id.block_add_contrat);
        block_add_contrat.setVisibility(View.GONE);
        try {
            // When the status contains "false", CaptureSignature starts with request code 5, which
            // onActivityResult uploads. An absent preference reads as an empty string, which does
            // not contain "false", so no capture starts.
            String userSignatureStatus = preferences.getString("connected_user_signature", "");
            if( userSignatureStatus.contains("false")){
                Intent record_intent = new Intent(this, CaptureSignature.class);
                startActivityForResult(record_intent,5);
            }
            //Recuperation de la liste des privileges Utilisateur
            String listePrivileges = preferences.getString("connected_user_privilleges", "");

            boolean identifier_contrat = listePrivileges.toLowerCase().contains("btn_identif_contrat");
            boolean ajout_nouveauContrat = listePrivileges.toLowerCase().contains("btn_new_contrat");
            boolean reconstruire_simSerie = listePrivileges.toLowerCase().contains("btn_change_sim");

            Menu navMenu = ((NavigationView) findViewById(R.id.nav_view)).getMenu();

            if(!identifier_contrat){
                navMenu.findItem(R.id.nav_identification).setVisible(false);
            }
            if(!ajout_nouveauContrat){
                navMenu.findItem(R.id.nav_newContrat).setVisible(false);
            }
            if(!reconstruire_simSerie){
                navMenu.findItem(R.id.nav_reconstruction).setVisible(false);
            }
            // The list and statistics entries stay visible as long as at least one of the three
            // privileges is present.
            if(!ajout_nouveauContrat && !identifier_contrat && !reconstruire_simSerie){
                navMenu.findItem(R.id.nav_listeContrat).setVisible(false);
                navMenu.findItem(R.id.nav_stat).setVisible(false);
            }

        } catch (Exception e) {
            // Any exception here, such as a missing menu item, skips the remaining hides and is
            // only logged.
            Log.e("NewContratActivity", "error", e);
        }

    }

    /**
     * The second settings item shows the user's first and last name, so connectedUser must already
     * be loaded by onCreate.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        menu.findItem(R.id.menu_main_setting2).setTitle(connectedUser.getFirstName()+" "+connectedUser.getLastName());
        return true;
    }

    /**
     * An open drawer takes the first back press. Otherwise one press shows a toast and the second
     * finishes the activity. The superclass is never called, so fragment back-stack entries are
     * not popped by the back key.
     */
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            clickNumber++;
            if (clickNumber == 1) {
                Toast.makeText(this, "Cliquer encore pour fermer l'application", Toast.LENGTH_SHORT).show();
            } else if (clickNumber == 2) {
                finish();
            }
        }
    }

    /**
     * The four items that open an activity first clear PREF_NUMAPPEL and PREF_NUMSIM, then finish
     * this screen, so back does not return here. A new contract stays on this screen and starts
     * the SIM capture.
     */
    public boolean onNavigationItemSelected(MenuItem item)
    {
        FragmentManager manager = getFragmentManager();

        int itemId = item.getItemId();
        if (itemId == R.id.nav_newContrat)
        {
            boolean ajout_nouveauContrat = liste_priviellege.toLowerCase().contains("btn_new_contrat");
            // Opens the carrier dialog, whose OK button launches the camera.
            recuperationSimSerie();
        }
        else if(itemId == R.id.nav_identification)
        {
            boolean verifier_contrat = liste_priviellege.toLowerCase().contains("btn_identif_contrat");
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("PREF_NUMAPPEL", "");
            editor.putString("PREF_NUMSIM", "");
            // commit writes synchronously, so the cleared values are stored before the next screen
            // starts and reads them.
            editor.commit();
            startActivity(new Intent(this, IdentifierContrat.class));
            finish();
        }
        else if (itemId == R.id.nav_reconstruction)
        {
            boolean reconstruction_contrat = liste_priviellege.toLowerCase().contains("btn_change_sim");
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("PREF_NUMAPPEL", "");
            editor.putString("PREF_NUMSIM", "");
            editor.commit();
            startActivity(new Intent(this, ReconstruireContrat.class));
            finish();
        }
        else if (itemId == R.id.nav_listeContrat)
        {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("PREF_NUMAPPEL", "");
            editor.putString("PREF_NUMSIM", "");
            editor.commit();
            startActivity(new Intent(this, ListeContrat.class));
            finish();
        }
        else if (itemId == R.id.nav_stat)
        {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("PREF_NUMAPPEL", "");
            editor.putString("PREF_NUMSIM", "");
            editor.commit();
            startActivity(new Intent(this, StatistiqueActivity.class));
            finish();
        }
        else if (itemId == R.id.nav_help)
        {
            // Swaps the about fragment into the same container as the welcome page.
            manager.beginTransaction().replace(R.id.appMainContent, aproposFragment, tag_apropos).addToBackStack(tag_apropos).commit();
        }else if (item.getItemId() == R.id.nav_leave)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Voulez-vous fermer l'application ?");
            builder.setCancelable(true);
            builder.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.cancel();
                    finish();
                    // After finish, exit(0) ends the whole app process at once.
                    System.exit(0);
                }
            });
            builder.setNegativeButton("Non", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.cancel();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }else if (item.getItemId() == R.id.nav_disconnect)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Se deconnecter ?");
            builder.setMessage("Risque de supprimer toutes vos donnees!");
            builder.setCancelable(true);
            builder.setPositiveButton("Continuer", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.cancel();
                    // The login screen is started before the data is wiped. clearApplicationData
                    // then removes the stored user, signature status and privileges along with the
                    // rest of the app directory.
                    Intent intent = new Intent(AppMainActivity.this, AppLoginActivity.class);
                    startActivity(intent);
                    clearApplicationData();
                    finish();
                }
            });
            builder.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.cancel();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        return true;
    }

    private void onCreateView(View view)
    {
    }

    /**
     * Replaces whatever is in appMainContent with the welcome fragment and records the step on the
     * back stack under tag_accueil.
     */
    private void startWelcomPage()
    {
        getFragmentManager().beginTransaction().replace(R.id.appMainContent, accueilFragment, tag_accueil).addToBackStack(tag_accueil).commit();
    }

    /**
     * The parent of the cache directory is the app's data directory. Each entry there except "lib"
     * is passed to deleteFile, so preferences, databases and files are all emptied.
     */
    public void clearApplicationData() {
        File cache = getCacheDir();
        File appDir = new File(cache.getParent());
        if(appDir.exists()){
            String[] children = appDir.list();
            for(String s : children){
                if(!s.equals("lib")){
                    deleteFile(new File(appDir, s));
                }
            }
        }
    }

    /**
     * Recurses into directories and deletes only the files they contain; the directories
     * themselves remain. The result is true only if every file was deleted, and a null argument
     * returns true.
     */
    public static boolean deleteFile(File file) {
        boolean deletedAll = true;
        if(file != null) {
            if (file.isDirectory()) {
                String[] children = file.list();
                for (int i = 0; i < children.length; i++) {
                    // The recursive call comes before "&& deletedAll" so a single earlier failure
                    // cannot short-circuit the remaining deletions. For example, if a.txt is
                    // deleted and b.txt is not, the result is false, but both deletions were still
                    // attempted.
                    deletedAll = deleteFile(new File(file, children[i])) && deletedAll;
                }
            } else {
                deletedAll = file.delete();
            }
        }

        return deletedAll;
    }

    /**
     * The serial as sent for verification and handed to the form: it gets the prefix unless it is
     * at least 13 characters long or already begins with it.
     */
    private static String withSimPrefix(String serie) {
        // For example, "12345" becomes the prefix followed by "12345", while a 13-character entry
        // is returned unchanged even without the prefix.
        if (serie.length() >= 13 || serie.startsWith(Constantes.APP_SIM_SERIE_PREFIX)) {
            return serie;
        }
        return Constantes.APP_SIM_SERIE_PREFIX + serie;
    }

    /**
     * Handles three kinds of results: the camera photo, the signature capture (request code 5) and
     * the cropper.
     */
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        // A successful photo goes to the cropper, and the crop result is capped at 500 x 150 pixels.
        if ((resultCode == Activity.RESULT_OK) && (requestCode == IMAGE_PICK_CAMERA_CODE)){
            //use image
            CropImage.activity(image_uri)
                    .setMaxCropResultSize(500,150)
                    .start(this);
        }
        // The result code is not checked. A result with no extras throws inside the try, so the
        // exception is printed and nothing is uploaded.
        if (requestCode == 5) {
            try {
                Bundle bundle = data.getExtras();
                String status = bundle.getString("status");
                uri = bundle.getString("uri");
                Log.e("TAG", "status : " + status);
                Log.e("TAG", "uri : " + uri);
                if (uri != null) {
                    File file = new File(uri);

                    // The bytes are read before the file is deleted on the next step, so only this
                    // in-memory copy is uploaded.
                    stream = FileUtils.readFileToByteArray(file);


                    if (file.exists()) file.delete();

                    UtilisateurSignatureVo userSignature = new UtilisateurSignatureVo();
                    userSignature.setSignature(stream);
                    userSignature.setUserCode(userCode);

                    // The endpoint is appended to the base path from ServiceManager, and the
                    // server's answer goes to saveSignatureHandler.
                    String saveSignatureUrl = ServiceManager.getInstance().getChemin(ctx).concat("auth/saveUserSignature/");
                    ServiceManager.getInstance().invokePostWS(getApplicationContext(), userSignature, saveSignatureUrl, saveSignatureHandler);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The request code the cropper library uses for CropImage.activity(...).start(this). The
        // three request-code checks are separate ifs, not else-ifs, so each one is tested on every
        // result.
        if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
            CropImage.ActivityResult activityResult = CropImage.getActivityResult(data);
            if(resultCode == Activity.RESULT_OK){
                Uri resultUri = activityResult.getUri();

                //set image re cropped to image view
                mPreviewIv.setImageURI(resultUri);

                // Reads the decoded bitmap back from the preview so the recognizer works on the
                // cropped area only.
                Bitmap img = ((BitmapDrawable)mPreviewIv.getDrawable()).getBitmap();

                // A new recognizer is built for each crop and released once the dialog is shown.
                TextRecognizer recognizer = new TextRecognizer.Builder(getApplicationContext()).build();

                // Mobile Vision reports not operational until its on-device dependencies are
                // available. In that case only a toast appears and no dialog opens.
                if(!recognizer.isOperational()){
                    Toast.makeText(this,"Erreur lors de la generation de contenu", Toast.LENGTH_SHORT).show();
                }else {
                    StringBuilder sb = new StringBuilder();
                    Frame frame = new Frame.Builder().setBitmap(img).build();
                    // Blocks are keyed by sparse ids, so the loop walks them by position with
                    // valueAt.
                    SparseArray<TextBlock> items = recognizer.detect(frame);
                    String[] recuper = new String[10];
                    recuper[1] = "";
                    String blocksText = "";
                    String linesText ="";
                    String wordsText ="";
                    for (int i =0 ; i<items.size();i++){
                        String normalizedString = Normalizer.normalize( items.valueAt(i).getValue().toLowerCase(), Normalizer.Form.NFD).replaceAll("[^a-zA-Z]", " ");

                        TextBlock item = items.valueAt(i);
                        // Each block's raw text is followed by two newlines. For example, blocks
                        // "8922" and "5501" give "8922\n\n5501\n\n", and this text prefills the
                        // field.
                        blocksText +=item.getValue()+"\n\n";
                        for(Text line : item.getComponents()){
                            linesText+=line.getValue();

                            List<? extends Text> words = line.getComponents();
                            for(Text word : words){
                                wordsText+=word.getValue()+", ";
                            }
                        }

                        sb.append(normalizedString);
                        sb.append("\n");
                    }


                    // The dialog is not cancelable, so the agent must either validate or retake
                    // the photo.
                    AlertDialog dialog = new AlertDialog.Builder(this).create();
                    dialog.setTitle("Veuillez verifier le numero de serie de la sim");
                    dialog.setCancelable(false);
                    final EditText input = new EditText(this);
                    // The number input type limits what the keyboard offers. The text set
                    // programmatically below can still contain newlines, which the Valider handler
                    // strips.
                    input.setInputType(InputType.TYPE_CLASS_NUMBER);

                    InputFilter[] filters = new InputFilter[1];

                    // TextView filters also apply to setText, so both the prefilled text and any
                    // typing are capped at 25 characters.
                    filters[0] = new InputFilter.LengthFilter(25);

                    input.setFilters(filters);
                    input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    final CharSequence[] items1 = {" HDMI IN "," AV IN"};
                    try {
                        // Prefills the field with the recognised text, putting the prefix in front
                        // when that text is at most 11 characters long and does not begin with
                        // the prefix. Text shorter than the prefix makes substring throw, and the
                        // empty catch leaves the field blank. The length includes the two
                        // newlines added after each block, so one block "1234" counts as 6.
                        if(blocksText.length() <= 11 && !blocksText.substring(0, 7).equals(Constantes.APP_SIM_SERIE_PREFIX)){
                            input.setText(Constantes.APP_SIM_SERIE_PREFIX+blocksText);
                        }else{
                            input.setText(blocksText);
                        }
                    }catch (Exception e){

                    }

                    // Puts the cursor after the prefilled text so the agent can correct the end of
                    // it.
                    input.setSelection(input.getText().length());

                    input.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            try{
                                int taille = input.length();
                            }catch (Exception e){

                            }
                        }
                    });
                    dialog.setView(input);

                    // Clicking a dialog button also dismisses the dialog, so the handler below
                    // runs after it has closed.
                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, Html.fromHtml("<font color='#1080CA'>Valider</font>"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The progress bar is hidden again in the empty branch, in the offline
                            // branch, and in both SerieSimHandler callbacks.
                            progress.setVisibility(View.VISIBLE);
                            // Only an entirely empty field counts as invalid. An entry of spaces
                            // goes to the server check.
                            if(input.getText().toString().isEmpty()){

                                AlertDialog dialog1 = new AlertDialog.Builder(AppMainActivity.this).create();
                                dialog1.setTitle("ATTENTION");
                                dialog1.setMessage("Numero de serie saisie invalide");
                                dialog1.setCancelable(false);
                                dialog1.setButton(AlertDialog.BUTTON_POSITIVE, Html.fromHtml("<font color='#1080CA'>Fermer</font>"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        preferences = PreferenceManager.getDefaultSharedPreferences(AppMainActivity.this);
                                        SharedPreferences.Editor editor = preferences.edit();
                                        editor.putString("callNumber", "");
                                        editor.putString("editableContrat", "");
                                        editor.commit();

                                        Intent intent = new Intent(AppMainActivity.this,ContratEditActivity.class);
                                        String valeur = input.getText().toString().replaceAll("\\n", "");
                                        valeur = valeur.replaceAll("\\r", "");
                                        // With an empty entry the warning still opens the edit
                                        // screen, and numSerie is the bare prefix, because an
                                        // empty string is shorter than 13.
                                        intent.putExtra("numSerie", withSimPrefix(valeur));
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                                dialog1.setIcon(android.R.drawable.ic_dialog_alert);
                                dialog1.show();
                                progress.setVisibility(View.GONE);
                            }
                            else
                            {
                                preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                // Overwrites any stored SERVER_IP value each time a non-empty
                                // serial is validated.
                                editor.putString("SERVER_IP", "api-host.example");
                                editor.commit();


                                preferences = PreferenceManager.getDefaultSharedPreferences(AppMainActivity.this);

                                Intent intent = new Intent(AppMainActivity.this, ContratEditActivity.class);
                                Bundle bundle = new Bundle();

                                // Newlines, carriage returns and spaces are stripped. For example,
                                // "8922 55\n\n" becomes "892255".
                                numeroSerieSim = input.getText().toString();
                                numeroSerieSim = numeroSerieSim.replaceAll("\\n", "");
                                numeroSerieSim = numeroSerieSim.replaceAll("\\r", "");
                                numeroSerieSim = numeroSerieSim.replaceAll(" ", "");

                                // When offline, no request is sent and the agent stays on this
                                // screen with a message.
                                if (ConnexionDetector.isConnected(getApplicationContext())) {
                                    // The code of the user's distributor, while the userCode field
                                    // holds the user's own code, which is what the signature upload
                                    // uses.
                                    String codeDistributeur = connectedUser.getDistributeur().getCodeDistributeur();

                                    RequestParams params = new RequestParams();
                                    // SerieSimHandler applies the same rule, so the next screen
                                    // receives the number the server verified.
                                    String numeroSim = withSimPrefix(numeroSerieSim);
                                    String url = ServiceManager.getInstance().getChemin(ctx).concat("simcardServices/verifySimCard");
                                    // The body describes a new, not yet activated contract, with
                                    // the connected user as creator.
                                    ContratVo contratVo = new ContratVo();
                                    contratVo.setCodeDistributeur(codeDistributeur);
                                    contratVo.setNumeroSerie(numeroSim);
                                    contratVo.setContratProvider(ContratVo.ContratProvider.GT);
                                    contratVo.setIsActivated(false);
                                    contratVo.setNew(true);
                                    contratVo.setCreatorCode(connectedUser.getUserCode());
                                    contratVo.setApkVersion("3.5.2");

                                    // The server's answer arrives asynchronously in
                                    // SerieSimHandler.
                                    ServiceManager.getInstance().invokePostWS(getApplicationContext(), contratVo, url, SerieSimHandler);

                                } else {
                                    message("Veuillez verifier votre connexion SVP!!!");
                                    progress.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                    dialog.setIcon(R.drawable.simbonc);
                    // A retake calls pickCamera again, which creates a fresh image_uri, and the
                    // whole crop and recognition path runs once more.
                    dialog.setButton(AlertDialog.BUTTON_NEGATIVE, Html.fromHtml("<font color='#1080CA'>Filmer la carte sim a nouveau</font>"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            pickCamera();
                        }
                    });
                    dialog.show();
                }
                // show does not block, so the recognizer is freed while the dialog is still open.
                // The dialog needs only the text already extracted.
                recognizer.release();

            }else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE){

                //if error
                Exception error = activityResult.getError();
                // Shows the cropper's exception text. Only crop success and this error code are
                // handled; any other result code does nothing.
                Toast.makeText(this,""+error,Toast.LENGTH_SHORT).show();

            }
        }

    }

    /**
     * The server answer is a JSON envelope with payload, status and error. On a valid contract,
     * the handler opens ContratEditActivity with the verified serial and finishes this screen.
     */
    AsyncHttpResponseHandler SerieSimHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(String content) {
            String payload = null, error = null, status = null;

            try {
                // All three reads share one try block. If "payload" is missing, status and error
                // stay null too. If only "error" is missing, payload keeps its value.
                payload = new JSONObject(content).getString("payload");
                status = new JSONObject(content).getString("status");
                error = new JSONObject(content).getString("error");
            } catch (Exception e) {
                Log.e("Constantes", "Erreur de conversion JSON", e);
            }


            if (payload != null) {
                Gson gson = new GsonBuilder().registerTypeAdapter(Date.class,new JsonDateDeserializer()).create();
                // A payload that Gson parses to no object falls through to showing the server's
                // error text.
                ContratVo contrat = gson.fromJson(payload,
                        ContratVo.class);

                if (contrat != null) {

                    // Resets the shared serial-number, reconstruction and popup state before the
                    // edit screen opens.
                    G.setSerieNumber("vide");
                    G.setReconstruction(false);
                    G.setPopupCalled(false);
                    Intent intent = new Intent(AppMainActivity.this,ContratEditActivity.class);

                    // The same prefix rule as the request, applied to the same numeroSerieSim, so
                    // the edit screen gets the serial the server checked.
                    intent.putExtra("numSerie", withSimPrefix(numeroSerieSim));

                    // The raw payload JSON and the contract's call number go along so the edit
                    // screen can fill in the contract.
                    intent.putExtra("nouvContrat", payload);
                    intent.putExtra("numero", contrat.getCallNumber());

                    startActivity(intent);

                    finish();
                }else {
                    message(error);
                }
            } else {
                message("parametre de la requete inexactes");
            }

            // Runs on every success path, including after finish when a contract was found.
            progress.setVisibility(View.GONE);
        }

        // Statuses 404 and 500 are only logged. Any other status also shows a message with the
        // status code.
        @Override
        public void onFailure(int statusCode, Throwable error,String content) {
            progress.setVisibility(View.GONE);

            if (statusCode == 404)                     {
                Log.e("AUTH_ERR", "Requested resource not found : " + statusCode);
            } else if (statusCode == 500) {
                Log.e("AUTH_ERR", "Something went wrong at server end : " + statusCode);
            } else {
                Log.e("AUTH_ERR", "Erreur inconnu Error occcured! [Serveur distant indiponible pour le moment, ou probleme de connection sur votre terminal" + statusCode + "  " + content);

                message("Serveur distant indiponible et code : " + statusCode);
            }
        }
    };

    /**
     * The "true" payload string means the signature was saved. The result is shown to the agent
     * and the stored signature status is updated.
     */
    AsyncHttpResponseHandler saveSignatureHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(String content) {
            String payload = null, error = null, status = null;

            try {
                // error and status are read in separate try blocks, so a missing key does not stop
                // the other reads.
                error = new JSONObject(content).getString("error");
            } catch (Exception e) {
                Log.e("Constantes", "Getting error msg de conversion JSON", e);
            }
            try {
                status = new JSONObject(content).getString("status");
            } catch (Exception e) {
                Log.e("Constantes", "Getting status error", e);
            }

            try {
                // A missing "payload" leaves it null, which leads to the no-privilege message
                // below.
                payload = new JSONObject(content).getString("payload");
                error = new JSONObject(content).getString("error");
            } catch (Exception e) {
                Log.e("Constantes", "Erreur de conversion JSON", e);
            }


            if (payload != null) {
                if (payload.equals("true")) {
                    message("Votre signature a ete enregistree !");
                } else {
                    message("Signature non enregistree !");
                }

                // A saved signature overwrites the stored status with "vide". That value no longer
                // contains "false", so onCreate stops launching CaptureSignature on later starts;
                // an unsaved one keeps "false", so the signature is asked for again.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("connected_user_signature", payload.equals("true") ? "vide" : "false");
                editor.commit();
            } else {
                if (error == null) {
                    // Replaced with a space so the message does not end with the word "null".
                    error = " ";
                }
                message("Information \n Aucune privillege trouve\n " + error);
            }
        }

        // A 404 is reported as wrong credentials. A 500 shows the raw response body, and any other
        // status shows a generic connection message.
        @Override
        public void onFailure(int statusCode, Throwable error,String content) {
            progress.setVisibility(View.GONE);

            if (statusCode == 404)                     {
                Log.e("AUTH_ERR", "Requested resource not found : " + statusCode);
                message("Vos parametres d'authentifications sont incorrects !!!");
            } else if (statusCode == 500) {
                Log.e("AUTH_ERR", "Something went wrong at server end : " + statusCode);
                message(content);
            } else {
                Log.e("AUTH_ERR", "Erreur inconnu Error occcured! [Serveur distant indiponible pour le moment, ou probleme de connection sur votre terminal" + statusCode + "  " + content);

                message("Serveur distant indiponible pour le moment, ou probleme de connection sur votre terminal");
            }
            progress.setVisibility(View.GONE);
        }
    };

    /**
     * Shows a dismissible dialog whose OK button only closes it. Nothing is shown once the screen
     * is finishing, as when an answer arrives after the agent has left it.
     */
    private void message(String text) {
        if (isFinishing()) return;
        // Uses the support-library dialog, while the other dialogs on this screen use the
        // framework one.
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(text)
                .setCancelable(true)
                .setIcon(android.R.drawable.ic_lock_idle_alarm)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                    }
                })
                .show();
    }

    /**
     * An empty MediaStore entry is inserted first to get a URI. The camera then writes the
     * full-size photo there through EXTRA_OUTPUT, instead of returning a thumbnail. Each call adds
     * a new entry.
     */
    private void pickCamera() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE,"Nouvelle prise");
        values.put(MediaStore.Images.Media.DESCRIPTION,"ImAgE to TEXT");

        image_uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);

        //camera intent
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra(MediaStore.EXTRA_OUTPUT,image_uri);

        // The result comes back in onActivityResult under IMAGE_PICK_CAMERA_CODE.
        startActivityForResult(camera,IMAGE_PICK_CAMERA_CODE);

    }

    /**
     * Handles the three home-screen buttons. Unlike the drawer items, these clear no preferences
     * and do not finish this screen, so back returns here.
     */
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_identi_mob){
            startActivity(new Intent(AppMainActivity.this, IdentifierContrat.class));
        } else if (viewId == R.id.btn_liste_contrat) {

            startActivity(new Intent(AppMainActivity.this, ListeContrat.class));
        } else if (viewId == R.id.btn_nouv_contratd){

            recuperationSimSerie();
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. OK records the choice and opens the
     * camera; Annuler only shows a toast.
     */
    public void recuperationSimSerie() {

        final CharSequence[] items = {"Libertis","Moov"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("RECUPERATION DU NUMERO DE SERIE");
        builder.setIcon(R.drawable.simbonc);
        builder.setCancelable(false);

        //Bouton permettant de valider le choix fait par l'utilisateur
        builder.setPositiveButton(Html.fromHtml("<font color='#1080CA'>OK</font>"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                choixMaison = "Libertis";
                pickCamera();
            }
        });

        builder.setNegativeButton(Html.fromHtml("<font color='#1080CA'>Annuler</font>"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(AppMainActivity.this, "Fail", Toast.LENGTH_SHORT).show();
            }
        });

        // Affichage de la boite de dialogue
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Inflates a new fragment_accueil with no parent and hides btn_nouv_contratd in that inflated
     * copy. The copy is not added to any container.
     */
    public void onCreateView()
    {
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View accueilView = inflater.inflate(R.layout.fragment_accueil, null);

        accueilView.findViewById(R.id.btn_nouv_contratd).setVisibility(View.GONE);
    }


}
