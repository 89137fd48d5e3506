package com.tellerex.sira.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.gms.vision.text.Text;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tellerex.sira.R;
import com.tellerex.sira.liteData.LiteContrat;
import com.tellerex.sira.mrz.innovatics.MrzParseException;
import com.tellerex.sira.mrz.innovatics.MrzParser;
import com.tellerex.sira.mrz.innovatics.MrzRange;
import com.tellerex.sira.mrz.innovatics.MrzRecord;
import com.tellerex.sira.mrz.reader.CaptureActivity;
import com.tellerex.sira.tools.ConnexionDetector;
import com.tellerex.sira.tools.Constantes;
import com.tellerex.sira.tools.DateDialog;
import com.tellerex.sira.tools.G;
import com.tellerex.sira.tools.JacksonMapper;
import com.tellerex.sira.tools.JsonDateDeserializer;
import com.tellerex.sira.tools.OCRValueExtractor;
import com.tellerex.sira.tools.ServiceManager;
import com.tellerex.sira.vo.ContratNationalite;
import com.tellerex.sira.vo.ContratNature;
import com.tellerex.sira.vo.ContratPiece;
import com.tellerex.sira.vo.ContratStatut;
import com.tellerex.sira.vo.ContratType;
import com.tellerex.sira.vo.ContratVo;
import com.tellerex.sira.vo.DistributeurVo;
import com.tellerex.sira.vo.LocalContrat;
import com.tellerex.sira.vo.RefactorSimVo;
import com.tellerex.sira.vo.Sexe;
import com.tellerex.sira.vo.SimcardVo;
import com.tellerex.sira.vo.UtilisateurVo;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

public class ContratEditActivity extends AppCompatActivity {

    private static final String SAVED_INSTANCE_BITMAP = "bitmap";
    private static final String SAVED_INSTANCE_RESULT = "result";
    /**
     * Profile-photo camera request code, sent by pickCamera and matched in onActivityResult.
     */
    private static final int IMAGE_PICK_CAMERA_CODE = 1001;
    private static final int STORAGE_CODE = 3000;
    private static final String SAVED_INSTANCE_URI = "uri";
    /**
     * MediaStore entries created just before each camera launch and passed as the camera's output:
     * image_uri for the face photo in pickCamera, image_uriFirst for the recto and image_uriSecond
     * for the verso. onActivityResult later hands the same Uri to the cropper, so each one must
     * stay untouched between the camera result and the start of the crop.
     */
    Uri image_uri, image_uriFirst, image_uriSecond;
    private TextView lblTitre;
    private Spinner spPiece;
    private Spinner spPieceMobi;
    private Spinner spNationalite;
    private TextView lblTypePiece;
    private TextView lblTypePieceMobi;
    private EditText edLastName;
    private EditText edFirstName;
    private EditText edCallNumber;
    private EditText edPieceNumber;
    private EditText edNomprenomMobi;
    private EditText edNumPieceMobi;
    private EditText edTelephoneMobi;
    private EditText edDateNaissance;
    private EditText edNumserie;
    private ImageView firstImage;
    private ImageView secondImage;
    private ImageView thirdImage;
    private ImageView signature;
    private RadioButton radioMasculin;
    private RadioButton radioM;
    private RadioButton radioMobicash;
    private RadioButton radioGsmMobicash;
    private RadioButton radioGsm;
    /**
     * Backing list of the piece adapter, replaced by every initSpinner method together with
     * adapterPiece. The save code turns a spinner position into a piece with pieces.get(position),
     * so the list and the adapter on spPiece and spPieceMobi must always be swapped together.
     */
    private List<ContratPiece> pieces;
    private List<ContratNationalite> nationalites;
    /**
     * Holder's sex as "M" or "F"; the save code maps "M" in any case to Sexe.M and anything else
     * to Sexe.F.
     */
    private String genre;
    /**
     * Contact person's title, "Mr" or "Mme"; on save only "Mr" maps to Sexe.M, every other value
     * to Sexe.F.
     */
    private String genreMobi;
    /**
     * Contract nature as "GSM", "GSM_MOBICASH" or "MOBICASH". On save, any value other than the
     * first two is stored as ContratNature.MOBICASH. The current value is also handed to
     * DateDialog each time the birth date picker opens.
     */
    private String natureContract;
    private Button btnValider;
    private Button btn_signature;
    private Button btnClose;
    private Button btnBack;
    private Button btnFirstPicture;
    private Button btnSecondPicture;
    private Button btnThirdPicture;
    private Button photo_profil;
    /**
     * Which picker opened last; at most one of the three is true. takepicturethree is also passed
     * to Constantes.copyFiles as the flag for the face photo.
     */
    private boolean takepictureTwo;
    private boolean takepicturethree;
    private boolean takepicture;
    /**
     * Identification flags, "vrai" or "faux", written to and read back from the saved-instance
     * bundle under the same keys the launching intent uses as extras.
     */
    protected String identValue = "faux";
    protected String identmobicashValue = "faux";
    protected String identgsmmobicashValue = "faux";

    /**
     * Local contract store: insertContrat is called for a new contract and UpdateContratByCode
     * when a contract under edit is saved again.
     */
    private LiteContrat contratsManager;

    /**
     * File path returned by the signature activity in its "uri" extra; the file is read into
     * stream and then deleted.
     */
    String uri;

    private static final int IMAGE_PICK_GALLERY_CODE = 1000;
    /**
     * Second references to the recto, verso and face-photo views: mPreviewIv is the same view as
     * firstImage, mPreviewIvVerso as secondImage, vPhoto_profil as thirdImage. The MRZ branch of
     * onCreate sets their drawables from G.
     */
    ImageView mPreviewIv, mPreviewIvVerso;
    public static final String KEY_SIGN = "signature";
    Bitmap editedBitmap;
    String[] cameraPermission;
    String[] storagePermission;

    private DatePicker picker;
    private Button okDateDialog;
    ImageView vPhoto_profil;
    private SharedPreferences preferences;
    private Context context;

    private LinearLayout mobiLinear;

    private ImageView mImageView;
    /**
     * True only when loadInData rebuilt a stored contract. It enables loadPictures and makes every
     * save path update the stored row instead of inserting a new one.
     */
    private boolean isEditOption;
    /**
     * When true and the device is online, validation posts to the initAcquisition service before
     * storing. loadInData sets it from the stored contract's isNew flag, or to false when a
     * callNumber preference is present, and initComponents sets it to false when G.Reconstruction
     * is true.
     */
    private boolean isAquisition= true;
    /**
     * File handles for the three photo paths, built in loadInData and again on validation;
     * loadPictures shows a picture only when its file exists.
     */
    private File firstFile = null;
    private File secondFile = null;
    private File thirdFile = null;
    private File fourthFile = null;
    /**
     * Contract template: parsed from the "nouvContrat" extra, or the "resp" preference, in
     * initComponents, and reparsed from G.resp or the "nouvContrat" preference on each validation.
     * Its simcard and the object itself are reused as the contract to save, and the offline save
     * takes its call number.
     */
    ContratVo contratVoProvExt;

    /**
     * Signature image bytes from the signature activity, the stored contract or the saved-instance
     * bundle. Validation refuses to save while this is null or empty.
     */
    private byte[] stream;
    private static final int REQUEST_WRITE_PERMISSION = 20;
    private static final int CAMERA_REQUEST_CODE = 200;
    private static final int STORAGE_REQUEST_CODE = 400;
    private static final int SIGN_REQUEST_CODE = 10;
    private static final int REQUEST_CAMERA = 2;
    private static final int SELECT_FILE = 3;


    /**
     * Paths of the recto, verso and face photos. They are saved and restored across recreation,
     * broadcast after each capture, and replaced by the paths Constantes.copyFiles returns just
     * before storing.
     */
    private String firstPath;
    private String secondPath;
    private String thirdPath;
    private String fourthPath;
    private Dialog dialog = null;
    private static final int DATE_DIALOG_ID = 1;
    /**
     * One Intent reused for every DATA_BROADCAST send. Because it is never recreated, extras put
     * by earlier sends stay in it, so after a recto capture a later verso broadcast still carries
     * _takePictOne.
     */
    private Intent dataintent = new Intent();
    private static final int INTERNET_REQUEST_CODE = 124;
    /**
     * Source markers for the recto and verso: 0 for the source used last and -1 for the other.
     * Saving passes _takePictOne > _selectPictOne to copyFiles, so a camera recto gives 0 > -1,
     * true, a gallery recto gives -1 > 0, false, and no recto gives -1 > -1, false. Being static,
     * the values carry over to the next instance of this activity in the same process.
     */
    private static int _takePictOne = -1;
    private static int _takePictTwo = -1;
    private static int _takePictThree = -1;
    private static int _selectPictOne = -1;
    private static int _selectPictTwo = -1;
    /**
     * Contract and SIM card being built; both are replaced at the start of each validation.
     */
    private ContratVo contrat = new ContratVo();
    private SimcardVo simcard = new SimcardVo();
    /**
     * Row loaded for editing, or a blank LocalContrat when a new contract starts; the edit save
     * paths fill it and hand it to UpdateContratByCode.
     */
    private LocalContrat localContrat;
    private SimcardVo storedSimcard;
    private ContratVo storedContrat;
    /**
     * The "Dates" preferences: checkData reads the MINEUR flag from them and confirm resets YEAR,
     * MONTH and DAY to 0.
     */
    SharedPreferences paramsDate;
    /**
     * User parsed from the "connected_user" preference; validation takes the distributor code and
     * the user code from it.
     */
    private UtilisateurVo connectedUser;
    /**
     * Contract JSON built on validation. checkSimcardInfo stores this field when the server
     * replies, so it must not be rebuilt between the post and the reply.
     */
    private String payload = null;
    boolean photo_camera = false,photo_selectionnee;
    private TextRecognizer detector;
    /**
     * Set to false when OCR on the recto filled neither the last name, the first name nor the
     * piece number.
     */
    Boolean OcrFontionne = true;
    /**
     * Old SIM record taken from G.getAncienneSimRecons when G.Reconstruction is true.
     */
    private RefactorSimVo ReconstructionSim = null;
    ImageView image_attente_photo;
    private String imgBase64 ="";
    private ProgressBar progressRechercher = null;

    /**
     * Shown while the face photo is analysed and dismissed on each way out of that analysis.
     */
    private ProgressDialog progressDialog = null;

    private FaceDetector facedetector;
    private boolean isCorrection = false;

    private Boolean DialogueCall = false;
    private Boolean SaisieManuel = false;

    Uri galerie_chemin;
    Boolean IsPhotoProfil =false;
    boolean isPhotoGood =true;
    /**
     * camera and camera2 record whether the recto and verso pickers chose the camera (true) or the
     * gallery (false); onActivityResult uses them to choose between the crop branch and the
     * gallery branch.
     */
    Boolean takepictureCamera, takepictureGallerie,camera = false ,camera2  =false,newContrat=false;
    /**
     * SIM payload string, first from the "SIM_REFACTOR" extra and then, at each validation, from
     * the "SIM_REFACTOR" preference; it is stored alongside the contract.
     */
    private String simpayload;

    /**
     * Builds the form, loads any contract under edit, then decides how customer data will be
     * captured. The call order matters: initComponents binds the views and reads the intent,
     * initSpinnerNationalite gives the nationality spinner its adapter, and only then can
     * loadInData fill the fields and select a nationality with getIndex.
     */
    @Override
    @SuppressLint("WrongViewCast")
    @RequiresApi(api = Build.VERSION_CODES.N)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contrat_edit);

        context = getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Starts as the full enum list; each initSpinner method later replaces it along with the
        // adapter.
        pieces = Arrays.asList(ContratPiece.values());
        nationalites = Arrays.asList(ContratNationalite.values());
        contratsManager = new LiteContrat(getApplicationContext());
        Intent i = getIntent();
        initComponents();
        initSpinnerNationalite();
        loadInData();

        cameraPermission = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        storagePermission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // Text recognizer for OCR on the recto; the result code checks isOperational before each
        // use and skips recognition when it is false.
        detector = new TextRecognizer.Builder(getApplicationContext()).build();

        // Same view id as btnThirdPicture in initComponents, so this listener replaces the one set
        // there; both open pickCamera.
        photo_profil = findViewById(R.id.btn_photo_contrat);

            photo_profil.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                pickCamera();
            }
            });

        /**
         * Contrat Edit au moment d'un scan par MRZ
         */
        String json = i.getStringExtra("MRZ_RESULT");
        // A non-null MRZ_RESULT means this instance was opened by the MRZ reader. Setting
        // G.PopupCalled keeps the capture-mode dialog below from showing, and the photo drawables
        // and the recto and verso paths come from G rather than from this activity's pickers.
        if(json != null){
            G.PopupCalled = true;
            // The MRZ piece list must be loaded before loadMrzInfo, because getIndex searches the
            // current adapter and returns 0, the placeholder, for a name it cannot find.
            initSpinnerMRZ();
            loadMrzInfo(json);
            vPhoto_profil.setImageDrawable(G.imageDrawableProfil);
            mPreviewIv.setImageDrawable(G.imageDrawableRecto);
            mPreviewIvVerso.setImageDrawable(G.imageDrawableVerso);
            firstPath = G.firstP;
            secondPath = G.secondP;
        }
        /**
         * Recuperation des donnees au cas où l utilisateur tourne le telephone
         */

        if(savedInstanceState != null){
            // Runs after the MRZ branch, so after recreation the saved paths replace those taken
            // from G. Spinner entries were saved as positions, and they are applied to whatever
            // adapter is loaded at this point.
            firstPath = savedInstanceState.getString("FIRSTPATH");
            secondPath = savedInstanceState.getString("SECONDPATH");
            thirdPath = savedInstanceState.getString("THIRDPATH");
            int ind = savedInstanceState.getInt("PIECEITEM");
            // Both piece spinners share one adapter, so the single saved position is applied to
            // each.
            spPiece.setSelection(ind);
            spPieceMobi.setSelection(ind);
            int ind_nationalite = savedInstanceState.getInt("NATIONALITE");
            spNationalite.setSelection(ind_nationalite);
            _takePictOne = savedInstanceState.getInt("_takePictOne");
            _takePictTwo = savedInstanceState.getInt("_takePictTwo");
            _takePictThree = savedInstanceState.getInt("_takePictThree");
            _selectPictOne = savedInstanceState.getInt("_selectPictOne");
            _selectPictTwo = savedInstanceState.getInt("_selectPictTwo");
            identValue = savedInstanceState.getString("identifiable");
            identmobicashValue = savedInstanceState.getString("identifiablemobicash");
            identgsmmobicashValue = savedInstanceState.getString("identifiablegsmmobicash");
            // The signature bytes come back here; onRestoreInstanceState decodes them again for
            // display.
            stream = savedInstanceState.getByteArray("SIGNATURE");
        }


        // The mode dialog is skipped when G.PopupCalled is already true. manuel, both OCR choices
        // and the MRZ branch set it and reset clears it, so the instance that manuel starts opens
        // straight onto the form.
        if(!G.PopupCalled){
            AlertDialog alertDialog = new AlertDialog.Builder(ContratEditActivity.this).create();
            alertDialog.setTitle("CAPTURE DES INFOS DU CLIENT");
            alertDialog.setMessage("Veuillez choisir le mode de recuperation");
            // Not cancellable: the three mode buttons are the only ways out.
            alertDialog.setCancelable(false);

            // Manual entry: manuel starts a fresh instance of this activity carrying the same
            // identification flags.
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, Html.fromHtml("<b>Manuel</b>"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    manuel();
                }
            });

            // MRZ mode: clears the stored call and SIM numbers, forwards each identification extra
            // equal to "vrai" to CaptureActivity, with G.TelNumber and G.SerieNumber under nmber
            // and nmberSerie for the two GSM flags, then finishes this screen.
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,  Html.fromHtml("<b>MRZ</b> <i>(Carte de sejour, Passeport)</i>"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    preferences = PreferenceManager.getDefaultSharedPreferences(ContratEditActivity.this);
                    SharedPreferences.Editor storeMobiNumber = preferences.edit();
                    storeMobiNumber.putString("PREF_NUMAPPEL", "");
                    storeMobiNumber.putString("PREF_NUMSIM", "");
                    storeMobiNumber.commit();

                    Intent j = getIntent();
                    String mobicashValue = j.getStringExtra("identifiablemobicash");
                    String gsmValue = j.getStringExtra("identifiable");
                    String gsmmobicashValue = j.getStringExtra("identifiablegsmmobicash");

                    Intent i =  new Intent(ContratEditActivity.this, CaptureActivity.class);
                    // A missing extra is null, so equals throws; the empty catch then just leaves
                    // that flag out of the forwarded intent.
                    try {
                        if(mobicashValue .equals("vrai")){
                            i.putExtra("identifiablemobicash", "vrai");
                        }
                    }catch (Exception e){

                    }
                    try {
                        if(gsmValue .equals("vrai")){
                            i.putExtra("identifiable", "vrai");
                            i.putExtra("nmber", G.TelNumber);
                            i.putExtra("nmberSerie", G.SerieNumber);
                        }
                    }catch (Exception e){

                    }
                    try {
                        if(gsmmobicashValue .equals("vrai")){
                            i.putExtra("identifiablegsmmobicash", "vrai");
                            i.putExtra("nmber", G.TelNumber);
                            i.putExtra("nmberSerie", G.SerieNumber);
                        }
                    }catch (Exception e){

                    }

                    // Finishing here means the MRZ reader, when it reopens this screen with
                    // MRZ_RESULT, creates a new instance.
                    ContratEditActivity.this.startActivity(i);
                    ContratEditActivity.this.finish();
                }
            });


            // OCR mode: loads the three-entry OCR piece list so the OCR results can select a
            // national identity card or its receipt, then opens the recto picker, which sets
            // takepicture for the result routing.
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,  Html.fromHtml("<b>OCR</b> <i> (CNI, Recepisse)</i>"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    G.PopupCalled = true;
                    initSpinnerOCR();
                    selectFirstImage();
                }
            });
            alertDialog.setIcon(R.drawable.ic_menu_liste);
            alertDialog.show();

            // Must follow show(): the dialog's buttons exist only once it has been shown, and
            // setButtonSize reads all three.
            setButtonSize(alertDialog);
        }


        // Positions follow initSpinnerNationalite: 1, Gabonaise, loads the Gabonese piece list and
        // 2, Autre, the foreign one. 0, the placeholder, leaves the piece adapter as it is.
        // Swapping the adapter also replaces pieces and drops the current piece choice, so in MRZ
        // mode (json set) the MRZ piece list is kept and no listener is set.
        if(json == null)
        spNationalite.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position == 1)
                    initSpinnerGabonais();
                else if(position == 2)
                    initSpinnerEtranger();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Starts a new instance of this activity, copying each identification extra whose value is
     * "vrai", after setting G.PopupCalled so that instance skips the mode dialog. This instance is
     * not finished and stays below the new one.
     */
    public void manuel(){
        G.PopupCalled = true;

        Intent j = getIntent();
        String mobicashValue = j.getStringExtra("identifiablemobicash");
        String gsmmobicashValue = j.getStringExtra("identifiablegsmmobicash");
        String gsmValue = j.getStringExtra("identifiable");
        // A local lookup that shadows the field; setSelection(0) puts the cursor at the start of
        // the last-name field.
        EditText edLastName = findViewById(R.id.tv_nom);
        edLastName.setSelection(0);
        Intent i =  new Intent(ContratEditActivity.this, ContratEditActivity.class);
        // Each flag is tested in its own try, so a null extra, which makes equals throw, drops
        // only that flag.
        try {
            if(mobicashValue .equals("vrai")){
                i.putExtra("identifiablemobicash", "vrai");
            }
        }catch (Exception e){

        }

        try {
            if(gsmmobicashValue .equals("vrai")){
                i.putExtra("identifiablegsmmobicash", "vrai");
            }
        }catch (Exception e){

        }
        try {
            if(gsmValue .equals("vrai")){
                i.putExtra("identifiable", "vrai");
            }
        }catch (Exception e){

        }
        startActivity(i);

    }
    /**
     * Clears the preference keys holding the call number, SIM code, contract under edit and choice
     * id, so the next opening of this screen starts a new contract, then returns to
     * AppMainActivity and finishes. onDestroy clears the same keys.
     */
    @Override
    public void onBackPressed() {
        SharedPreferences.Editor storeMobiNumber = this.preferences.edit();
        storeMobiNumber.putString("callNumber", "");
        storeMobiNumber.putString("simcode", "");
        storeMobiNumber.putString("editableContrat", "");
        storeMobiNumber.putString("PREF_NUMAPPEL", "");
        storeMobiNumber.putString("PREF_NUMSIM", "");
        storeMobiNumber.putInt("ID_CHOIX", 0);
        storeMobiNumber.commit();
        Intent i = new Intent(ContratEditActivity.this, AppMainActivity.class);
        startActivity(i);
        this.finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Cette methode permet d enregistrer les donnees de l activite en cas de changement d etat
     * @param outState
     */

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys written here are read back both in onCreate and in onRestoreInstanceState.
        // Spinner entries are saved as positions, so they mean the same piece and nationality only
        // if the same lists are loaded when they are restored.
        super.onSaveInstanceState(outState);
        outState.putString("FIRSTPATH", firstPath);
        outState.putString("SECONDPATH", secondPath);
        outState.putString("THIRDPATH", thirdPath);
        outState.putByteArray("SIGNATURE", stream);
        outState.putInt("PIECEITEM", spPiece.getSelectedItemPosition());
        outState.putInt("NATIONALITE", spNationalite.getSelectedItemPosition());
        outState.putInt("_takePictOne", _takePictOne);
        outState.putInt("_takePictTwo", _takePictTwo);
        outState.putInt("_selectPictOne", _selectPictOne);
        outState.putInt("_selectPictTwo", _selectPictTwo);
        outState.putString("identifiable", identValue);
        outState.putString("identifiablemobicash", identmobicashValue);
        outState.putString("identifiablegsmmobicash", identgsmmobicashValue);
    }

    /**
     * Cette methode permet de charger les donnees du broacast
     */

    public void LoadPicture(){

        // While this receiver is registered, each DATA_BROADCAST sent by onActivityResult copies
        // the three photo paths and the signature bytes back into the fields; an extra absent from
        // the broadcast sets its field to null.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                firstPath = intent.getStringExtra("FIRSTPATH");
                secondPath = intent.getStringExtra("SECONDPATH");
                thirdPath = intent.getStringExtra("THIRDPATH");
                stream = intent.getByteArrayExtra("SIGNATURE");
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tellerex.sira.activities.DATA_BROADCAST");
        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app reach
        // the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    /**
     * Called after onStart with the bundle onCreate already read. It restores spinners, counters
     * and signature again and redraws the three photos from the saved paths; the paths go into
     * locals, since onCreate already put them in the fields.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.w("dedans", "On y est");
        super.onRestoreInstanceState(savedInstanceState);
        String firstpath = savedInstanceState.getString("FIRSTPATH");
        String secondpath = savedInstanceState.getString("SECONDPATH");
        String thirdpath = savedInstanceState.getString("THIRDPATH");
        stream = savedInstanceState.getByteArray("SIGNATURE");
        int ind = savedInstanceState.getInt("PIECEITEM");
        spPiece.setSelection(ind);
        spPieceMobi.setSelection(ind);
        int ind_nationalite = savedInstanceState.getInt("NATIONALITE");
        spNationalite.setSelection(ind_nationalite);
        _takePictOne = savedInstanceState.getInt("_takePictOne");
        _takePictTwo = savedInstanceState.getInt("_takePictTwo");
        _selectPictOne = savedInstanceState.getInt("_selectPictOne");
        _selectPictTwo = savedInstanceState.getInt("_selectPictTwo");
        Bitmap decoded = null;
        if (firstpath != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            decoded = BitmapFactory.decodeFile(firstpath, options);
            // Each photo is stretched to a fixed 550 by 350 preview whatever its aspect ratio; the
            // file on disk is not changed.
            Bitmap bm = Bitmap.createScaledBitmap(decoded, 550, 350, true);
            firstImage.setImageBitmap(bm);
        }
        if (secondpath != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            decoded = BitmapFactory.decodeFile(secondpath, options);
            Bitmap bm = Bitmap.createScaledBitmap(decoded, 550, 350, true);
            secondImage.setImageBitmap(bm);
        }
        if (thirdpath != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            decoded = BitmapFactory.decodeFile(thirdpath, options);
            Bitmap bm = Bitmap.createScaledBitmap(decoded, 550, 350, true);
            thirdImage.setImageBitmap(bm);
        }

        // An empty or absent signature leaves the view blank; a decode error is only logged.
        if(stream != null && stream.length > 0) {
            try {
                Bitmap bmp = BitmapFactory.decodeByteArray(stream, 0, stream.length);
                signature.setImageBitmap(bmp);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Cette methode permet de vider les sharedPreferences en cas de destruction de l'activite
     */

    protected void onDestroy() {
        // Skipped on recreation after rotation, so the recreated instance reads these keys again
        // and an edited contract stays in edit mode.
        super.onDestroy();
        if (isChangingConfigurations()) return;
        // Same keys as onBackPressed. Clearing editableContrat sends the next opening of this
        // screen down the new-contract branch of loadInData.
        SharedPreferences.Editor storeMobiNumber = this.preferences.edit();
        storeMobiNumber.putString("callNumber", "");
        storeMobiNumber.putString("simcode", "");
        storeMobiNumber.putString("editableContrat", "");
        storeMobiNumber.putString("PREF_NUMAPPEL", "");
        storeMobiNumber.putString("PREF_NUMSIM", "");
        storeMobiNumber.putInt("ID_CHOIX", 0);
        storeMobiNumber.commit();
    }

    /**
     *  Cette methode permet de recuperer les donnees 
     * @param requestCode
     * @param resultCode
     * @param data
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Routing depends on which picker was opened last: selectFirstImage, selectSecondImage and
        // pickCamera each set exactly one of takepicture, takepictureTwo and takepicturethree. A
        // camera capture passes through here twice. The REQUEST_CAMERA or IMAGE_PICK_CAMERA_CODE
        // result starts the cropper, and the cropper's CROP_IMAGE_ACTIVITY_REQUEST_CODE result is
        // handled on the second pass, so these flags must not change in between.
        super.onActivityResult(requestCode, resultCode, data);

        // Extractor for the OCR branches below; it is given the recognized text joined line by
        // line.
        OCRValueExtractor ocrVE = new OCRValueExtractor();

        /**Signature**/
        if (requestCode == 5) {

            // Request code 5 comes from the signature button. The signature activity returns a
            // temporary file path in its uri extra; the bytes become stream, the file is deleted,
            // the image is shown and the bytes are broadcast. A result without data throws inside
            // the try and leaves stream as it was.
            try {

                Bundle signatureBundle = data.getExtras();
                String status = signatureBundle.getString("status");
                uri = signatureBundle.getString("uri");
                Log.e("TAG", "status : " + status);
                Log.e("TAG", "uri : " + uri);
                if (uri != null) {
                    File tempFile = new File(uri);
                    stream = FileUtils.readFileToByteArray(tempFile);
                    if (tempFile.exists()) tempFile.delete();
                    Bitmap bmp = BitmapFactory.decodeByteArray(stream, 0, stream.length);
                    signature.setImageBitmap(bmp);
                    dataintent.setAction("com.tellerex.sira.activities.DATA_BROADCAST");
                    dataintent.putExtra("SIGNATURE", stream);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(dataintent);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The camera's own result data is not read: the cropper opens image_uriFirst, where the
        // camera wrote the picture.
        if (takepicture) {
            if (requestCode == REQUEST_CAMERA) {
                    CropImage.activity(image_uriFirst).start(this);
                }
                // camera is true when the recto picker chose the camera and false when it chose
                // the gallery.
                if(camera){
                    if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                        final CropImage.ActivityResult result = CropImage.getActivityResult(data);

                        if (resultCode == Activity.RESULT_OK) {
                            Uri resultUri = result.getUri();
                            // The crop is shown first and its bitmap is then taken back from the
                            // view's drawable, cast to BitmapDrawable; that one bitmap is both
                            // read by OCR and written out as the JPEG copy.
                            firstImage.setImageURI(resultUri);
                            BitmapDrawable drawable = (BitmapDrawable) firstImage.getDrawable();
                            Bitmap bitmap = drawable.getBitmap();


                            // Searches the external Android folder for the temporary capture file.
                            // When found, folder is repointed at that file so the delete below
                            // removes it; otherwise folder stays the directory itself.
                            File folder = new File(Environment.getExternalStorageDirectory().toString()+File.separator + "Android");
                            for(File temp : folder.listFiles()) {

                            if(temp.getName().equals("temp1.jpg")){
                                folder = temp;
                            }
                        }
                            try{

                                // With a recognizer that is not operational or no bitmap, OCR is
                                // skipped and only the file is saved.
                                if (!detector.isOperational() || bitmap ==null) {
                                } else {
                                    // Builds three texts from the recognized blocks: whole blocks
                                    // separated by blank lines, each line followed by a newline,
                                    // and each word followed by ", ". Only the line text is given
                                    // to the extractor; for two lines "A" and "B" it is "A\nB\n".
                                    Frame frame = new Frame.Builder().setBitmap(bitmap).build();
                                    SparseArray<TextBlock> items = detector.detect(frame);
                                    StringBuilder strBuilder = new StringBuilder();
                                    StringBuilder stringBuilderLigne = new StringBuilder();
                                    StringBuilder stringBuilderLigneSplit = new StringBuilder();
                                    for (int i = 0; i < items.size(); ++i) {
                                        TextBlock item = items.valueAt(i);
                                        strBuilder.append(item.getValue()).append("\n\n");
                                        for (Text line : item.getComponents()) {
                                            stringBuilderLigne.append(line.getValue()).append("\n");
                                            for (Text element : line.getComponents()) {
                                                stringBuilderLigneSplit.append(element.getValue()).append(", ");
                                            }
                                        }
                                    }

                                    // Order matters here. This test on the raw text selects
                                    // Carte_sejour, then the later isCNI test on the same text and
                                    // the isCNIRecu test select again and overwrite it.
                                    if(ocrVE.isCNI(stringBuilderLigne.toString())){
                                        spPiece.setSelection(getIndex(spPiece, "Carte_sejour"));
                                        spPieceMobi.setSelection(getIndex(spPiece, "Carte_sejour"));
                                    }

                                    // lname is kept so the contact-person field can show last name
                                    // then first name. Every extractor except isCNI receives the
                                    // lower-cased line text, and each is called once for the test
                                    // and once more for the value.
                                    String lname="",fname="";
                                    if(ocrVE.CNINameExtract(stringBuilderLigne.toString().toLowerCase())!=""){
                                        lname = ocrVE.CNINameExtract(stringBuilderLigne.toString().toLowerCase());
                                        edLastName.setText(lname);

                                    }

                                    // convertStringDate turns the extracted dd/MM/yy date into
                                    // yyyy-MM-dd, the form DATE_FORMAT parses on validation; a
                                    // date it cannot parse leaves an empty field. Unlike the
                                    // gallery branch, no age check is made here.
                                    if(ocrVE.CNIDateBirthExtract(stringBuilderLigne.toString().toLowerCase())!=""){
                                        String Dnaissance = ocrVE.CNIDateBirthExtract(stringBuilderLigne.toString().toLowerCase());
                                        edDateNaissance.setText(convertStringDate(Dnaissance));
                                    }

                                    if(ocrVE.CNIFirstNameExtract(stringBuilderLigne.toString().toLowerCase())!=""){
                                        fname = ocrVE.CNIFirstNameExtract(stringBuilderLigne.toString().toLowerCase());
                                        edFirstName.setText(fname);
                                        edNomprenomMobi.setText(lname+" "+fname);
                                    }

                                    if(ocrVE.CNINumExtract(stringBuilderLigne.toString().toLowerCase())!=""){
                                        String piecenum = ocrVE.CNINumExtract(stringBuilderLigne.toString().toLowerCase());
                                        edPieceNumber.setText(piecenum);
                                        edNumPieceMobi.setText(piecenum);

                                    }

                                    // An extracted "F" sets the holder to female and the contact
                                    // title to Mme; any other non-empty result sets male and Mr.
                                    // Both radio groups are updated to match.
                                    if(ocrVE.CNIGenderExtract(stringBuilderLigne.toString().toLowerCase())!=""){
                                        if(ocrVE.CNIGenderExtract(stringBuilderLigne.toString().toLowerCase()).equals("F")){
                                            genre = "F";
                                            genreMobi = "Mme";
                                            ((RadioButton) findViewById(R.id.radio_female)).setChecked(true);
                                            ((RadioButton) findViewById(R.id.radio_mme)).setChecked(true);

                                        }else{
                                            genre = "M";
                                            genreMobi = "Mr";

                                            ((RadioButton) findViewById(R.id.radio_male)).setChecked(true);
                                            ((RadioButton) findViewById(R.id.radio_mr)).setChecked(true);

                                        }
                                    }

                                    if(ocrVE.isCNI(stringBuilderLigne.toString())){
                                        spPiece.setSelection(getIndex(spPiece, "Carte_nationale_d_identite"));
                                        spPieceMobi.setSelection(getIndex(spPiece, "Carte_nationale_d_identite"));
                                    }else if(ocrVE.isCNIRecu(stringBuilderLigne.toString().toLowerCase())){
                                        spPiece.setSelection(getIndex(spPiece, "Reçu_demande_carte_d_identite"));
                                        spPieceMobi.setSelection(getIndex(spPiece, "Reçu_demande_carte_d_identite"));
                                    }

                                    // All three key fields empty means OCR read nothing usable: a
                                    // toast is shown, the stored call and SIM numbers are cleared
                                    // and the MRZ reader replaces this screen. A recto where only
                                    // a date was read also ends here.
                                    if(edLastName.getText().toString().equals("") && edFirstName.getText().toString().equals("") && edPieceNumber.getText().toString().equals("")){
                                        OcrFontionne = false;
                                        Toast.makeText(getApplicationContext(), lname+"Souci avec le lecteur OCR",
                                                Toast.LENGTH_LONG).show();
                                        SharedPreferences.Editor storeMobiNumber = this.preferences.edit();
                                            storeMobiNumber.putString("PREF_NUMAPPEL", "");
                                            storeMobiNumber.putString("PREF_NUMSIM", "");
                                            storeMobiNumber.commit();
                                            Intent j = new Intent(ContratEditActivity.this, CaptureActivity.class);
                                            startActivity(j);
                                            this.finish();
                                    }

                                }


                                // this is the bitmap to save
                                String root = Environment.getExternalStorageDirectory() + File.separator + "siraImages";
                                // Removes the temporary capture file, then prepares an empty JPEG
                                // under siraImages named after the current time in milliseconds,
                                // creating the directory when it does not exist.
                                folder.delete();
                                File newfile = new File(root, String.valueOf(System.currentTimeMillis()) + ".jpg");
                                File dirs = new File(root);
                                if (!dirs.exists()) {
                                    dirs.mkdir();
                                }
                                newfile.createNewFile();

                                // firstPath takes the cropper's output file, while the verso and
                                // face-photo branches take the copy written under siraImages.
                                firstPath = resultUri.getPath();
                                // Marks the recto as camera-sourced, so the copyFiles flag
                                // evaluates 0 > -1, true.
                                _takePictOne = 0;
                                _selectPictOne = -1;
                                // Broadcasts the current paths and spinner positions; every
                                // capture branch sends this same set after updating its own path.
                                dataintent.setAction("com.tellerex.sira.activities.DATA_BROADCAST");
                                dataintent.putExtra("_takePictOne", _takePictOne);
                                dataintent.putExtra("_selectPictOne", _selectPictOne);
                                dataintent.putExtra("FIRSTPATH", firstPath);
                                dataintent.putExtra("SECONDPATH", secondPath);
                                dataintent.putExtra("THIRDPATH", thirdPath);
                                dataintent.putExtra("PIECEITEM", spPiece.getSelectedItemPosition());
                                dataintent.putExtra("PIECEMITEM", spPieceMobi.getSelectedItemPosition());
                                dataintent.putExtra("NATIONALITE", spNationalite.getSelectedItemPosition());
                                LocalBroadcastManager.getInstance(this).sendBroadcast(dataintent);

                                // Writes the bitmap as JPEG at quality 85 into the new file. Any
                                // error in this block is only logged, leaving the preview and
                                // firstPath already set.
                                OutputStream fOut = null;
                                fOut = new FileOutputStream(newfile);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                                fOut.flush();
                                fOut.close();
                            }catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }catch(IOException io){
                                io.printStackTrace();
                            }catch (Exception exc){
                                exc.printStackTrace();
                            }

                        }
                    }
                }else if(camera == false && resultCode == RESULT_OK) {

                    //withGallery
                        Uri uri = data.getData();
                        // Gallery recto: this branch tests only camera and the result code, not
                        // the request code. The image's file path comes from MediaStore, the
                        // markers flip to gallery (copyFiles flag -1 > 0, false) and the paths are
                        // broadcast.
                        try {
                            firstPath = getPath(uri, this);
                            _takePictOne = -1;
                            _selectPictOne = 0;
                            dataintent.setAction("com.tellerex.sira.activities.DATA_BROADCAST");
                            dataintent.putExtra("_takePictOne", _takePictOne);
                            dataintent.putExtra("_selectPictOne", _selectPictOne);
                            dataintent.putExtra("FIRSTPATH", firstPath);
                            dataintent.putExtra("SECONDPATH", secondPath);
                            dataintent.putExtra("THIRDPATH", thirdPath);
                            dataintent.putExtra("PIECEITEM", spPiece.getSelectedItemPosition());
                            dataintent.putExtra("PIECEMITEM", spPieceMobi.getSelectedItemPosition());
                            dataintent.putExtra("NATIONALITE", spNationalite.getSelectedItemPosition());
                            LocalBroadcastManager.getInstance(this).sendBroadcast(dataintent);

                            // The gallery image is scaled to 550 by 350 before display, and OCR
                            // runs on that scaled bitmap rather than on the file.
                            Bitmap bitmap = null;
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            bitmap = BitmapFactory.decodeFile(firstPath,
                                    options);
                            bitmap = Bitmap.createScaledBitmap(bitmap, 550, 350, true);
                            firstImage.setImageBitmap(bitmap);

                            if(!detector.isOperational() || bitmap == null){
                            }else {
                                Frame frame = new Frame.Builder().setBitmap(bitmap).build();
                                SparseArray<TextBlock> items = detector.detect(frame);

                                StringBuilder strBuilder = new StringBuilder();
                                StringBuilder stringBuilderLigne = new StringBuilder();
                                StringBuilder stringBuilderLigneSplit = new StringBuilder();

                                for (int i = 0; i < items.size(); ++i) {
                                    TextBlock item = items.valueAt(i);
                                    strBuilder.append(item.getValue()).append("\n\n");

                                    for(Text line : item.getComponents()) {
                                        stringBuilderLigne.append(line.getValue()).append("\n");

                                        for(Text element : line.getComponents()) {
                                            stringBuilderLigneSplit.append(element.getValue()).append(", ");
                                        }
                                    }
                                }

                                // Same selection order as the camera branch: this choice can be
                                // replaced by the card or receipt test further down.
                                if(ocrVE.isCNI(stringBuilderLigne.toString())){
                                    spPiece.setSelection(getIndex(spPiece, "Carte_sejour"));
                                    spPieceMobi.setSelection(getIndex(spPiece, "Carte_sejour"));
                                }

                                String lname="",fname="";
                                if(ocrVE.CNINameExtract(stringBuilderLigne.toString().toLowerCase())!=""){
                                    lname = ocrVE.CNINameExtract(stringBuilderLigne.toString().toLowerCase());
                                    edLastName.setText(lname);

                                }

                                if(ocrVE.CNIDateBirthExtract(stringBuilderLigne.toString().toLowerCase())!=""){
                                    String Dnaissance = ocrVE.CNIDateBirthExtract(stringBuilderLigne.toString().toLowerCase());

                                    // The converted date is split into year, month and day to
                                    // compute the age. Below Constantes.majeur the field is left
                                    // as it was and marked with an error; otherwise it is filled.
                                    // An empty conversion fails Integer.valueOf and the catch
                                    // leaves the field untouched.
                                    try {
                                        // convertStringDate renvoie une date au format yyyy-MM-dd
                                        String[] split = convertStringDate(Dnaissance).split("-");
                                        Integer Year = Integer.valueOf(split[0]);
                                        Integer month = Integer.valueOf(split[1]);
                                        Integer day = Integer.valueOf(split[2]);
                                        int age = getAge(Year,month,day);
                                        if(age < Constantes.majeur){
                                            edDateNaissance.setError("Mineur, verifiez la date de naissance SVP");
                                        } else {
                                            edDateNaissance.setText(convertStringDate(Dnaissance));
                                        }
                                    } catch (Exception e) {

                                    }
                                }

                                if(ocrVE.CNIFirstNameExtract(stringBuilderLigne.toString().toLowerCase())!=""){
                                    fname = ocrVE.CNIFirstNameExtract(stringBuilderLigne.toString().toLowerCase());
                                    edFirstName.setText(fname);
                                    edNomprenomMobi.setText(lname+" "+fname);
                                }

                                if(ocrVE.CNINumExtract(stringBuilderLigne.toString().toLowerCase())!=""){
                                    String piecenum = ocrVE.CNINumExtract(stringBuilderLigne.toString().toLowerCase());
                                    edPieceNumber.setText(piecenum);
                                    edNumPieceMobi.setText(piecenum);
                                }

                                if(ocrVE.CNIGenderExtract(stringBuilderLigne.toString().toLowerCase())!=""){
                                    if(ocrVE.CNIGenderExtract(stringBuilderLigne.toString().toLowerCase()).equals("F")){
                                        genre = "F";
                                        genreMobi = "Mme";
                                        ((RadioButton) findViewById(R.id.radio_female)).setChecked(true);
                                        ((RadioButton) findViewById(R.id.radio_mme)).setChecked(true);

                                    }else{
                                        genre = "M";
                                        genreMobi = "Mr";

                                        ((RadioButton) findViewById(R.id.radio_male)).setChecked(true);
                                        ((RadioButton) findViewById(R.id.radio_mr)).setChecked(true);

                                    }
                                }

                                if(ocrVE.isCNI(stringBuilderLigne.toString())){
                                    spPiece.setSelection(getIndex(spPiece, "Carte_nationale_d_identite"));
                                    spPieceMobi.setSelection(getIndex(spPiece, "Carte_nationale_d_identite"));
                                }else if(ocrVE.isCNIRecu(stringBuilderLigne.toString().toLowerCase())){
                                    spPiece.setSelection(getIndex(spPiece, "Reçu_demande_carte_d_identite"));
                                    spPieceMobi.setSelection(getIndex(spPiece, "Reçu_demande_carte_d_identite"));
                                }

                                // Same test as the camera branch: nothing read means a switch to
                                // the MRZ reader, here without a toast.
                                if(edLastName.getText().toString().equals("") && edFirstName.getText().toString().equals("") && edPieceNumber.getText().toString().equals("")){
                                    OcrFontionne = false;
                                    SharedPreferences.Editor storeMobiNumber = this.preferences.edit();
                                    storeMobiNumber.putString("PREF_NUMAPPEL", "");
                                    storeMobiNumber.putString("PREF_NUMSIM", "");
                                    storeMobiNumber.commit();
                                    Intent j = new Intent(ContratEditActivity.this, CaptureActivity.class);
                                    startActivity(j);
                                    this.finish();
                                }

                            }
                        } catch (Exception e) {
                        }

                    }
                }

        else if (takepictureTwo) {
            // The verso follows the same two-pass camera and crop flow as the recto, with
            // image_uriSecond and camera2, but runs no OCR.
            if (requestCode == REQUEST_CAMERA) {
                CropImage.activity(image_uriSecond).start(this);
            }
            if(camera2){
                if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                    final CropImage.ActivityResult result = CropImage.getActivityResult(data);
                    if (resultCode == RESULT_OK) {
                        Uri resultUri = result.getUri();

                        secondImage.setImageURI(resultUri);
                        BitmapDrawable drawable = (BitmapDrawable) secondImage.getDrawable();
                        Bitmap bitmap = drawable.getBitmap();
                        // Looks for a temp2.jpg capture file to delete, the same way the recto
                        // branch looks for temp1.jpg.
                        File folder = new File(Environment.getExternalStorageDirectory().toString()+File.separator + "Android");
                        for(File temp : folder.listFiles()) {

                            if(temp.getName().equals("temp2.jpg")){
                                folder = temp;
                            }
                        }
                        try{

                            // this is the bitmap to save
                            String root = Environment.getExternalStorageDirectory() + File.separator + "siraImages";
                            folder.delete();
                            File newfile = new File(root, String.valueOf(System.currentTimeMillis()) + ".jpg");
                            File dirs = new File(root);
                            if (!dirs.exists()) {
                                dirs.mkdir();
                            }
                            newfile.createNewFile();

                            // secondPath points at the siraImages copy, written after the
                            // broadcast; the markers make the copyFiles flag 0 > -1, true.
                            secondPath = newfile.getAbsolutePath();
                            _takePictTwo = 0;
                            _selectPictTwo = -1;
                            dataintent.setAction("com.tellerex.sira.activities.DATA_BROADCAST");
                            dataintent.putExtra("_takePictTwo", _takePictTwo);
                            dataintent.putExtra("_selectPictTwo", _selectPictTwo);
                            dataintent.putExtra("FIRSTPATH", firstPath);
                            dataintent.putExtra("SECONDPATH", secondPath);
                            dataintent.putExtra("THIRDPATH", thirdPath);
                            dataintent.putExtra("PIECEITEM", spPiece.getSelectedItemPosition());
                            dataintent.putExtra("NATIONALITE", spNationalite.getSelectedItemPosition());
                            dataintent.putExtra("PIECEMITEM", spPieceMobi.getSelectedItemPosition());
                            LocalBroadcastManager.getInstance(this).sendBroadcast(dataintent);

                            OutputStream fOut = null;
                            fOut = new FileOutputStream(newfile);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                            fOut.flush();
                            fOut.close();
                        }catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }catch(IOException io){
                            io.printStackTrace();
                        }catch (Exception exc){
                            exc.printStackTrace();
                        }

                    }
                }
            }else if (requestCode == SELECT_FILE && resultCode == RESULT_OK) {
                // Gallery verso: unlike the recto, this branch does require SELECT_FILE. The path
                // comes from MediaStore, the markers flip to gallery and the image is shown at 550
                // by 350.
                secondPath = getPath(data.getData(), this);
                _takePictTwo = -1;
                _selectPictTwo = 0;
                dataintent.setAction("com.tellerex.sira.activities.DATA_BROADCAST");
                dataintent.putExtra("_takePictTwo", _takePictTwo);
                dataintent.putExtra("_selectPictTwo", _selectPictTwo);
                dataintent.setAction("com.tellerex.sira.activities.DATA_BROADCAST");
                dataintent.putExtra("FIRSTPATH", firstPath);
                dataintent.putExtra("SECONDPATH", secondPath);
                dataintent.putExtra("THIRDPATH", thirdPath);
                dataintent.putExtra("PIECEITEM", spPiece.getSelectedItemPosition());
                dataintent.putExtra("PIECEMITEM", spPieceMobi.getSelectedItemPosition());
                dataintent.putExtra("NATIONALITE", spNationalite.getSelectedItemPosition());
                LocalBroadcastManager.getInstance(this).sendBroadcast(dataintent);
                Bitmap decoded = null;
                BitmapFactory.Options options = new BitmapFactory.Options();
                decoded = BitmapFactory.decodeFile(secondPath, options);
                Bitmap bm = Bitmap.createScaledBitmap(decoded, 550, 350, true);
                secondImage.setImageBitmap(bm);


            }

        }
        else if (takepicturethree) {
            // The face photo has no gallery option and handles only OK results, so a cancelled
            // camera or crop leaves thirdPath unchanged.
            if (resultCode == RESULT_OK) {
                if (requestCode == IMAGE_PICK_CAMERA_CODE) {
                    CropImage.activity(image_uri).start(this);
                }
                // The crop result is kept only when at least one face is found in it.
                if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

                    // Not cancellable, so the user waits while detection runs; each return below
                    // dismisses it first.
                    progressDialog = new ProgressDialog(ContratEditActivity.this);
                    progressDialog.setMessage("Analyse de la photo encours...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    final CropImage.ActivityResult result = CropImage.getActivityResult(data);

                    if (resultCode == RESULT_OK) {
                        Uri resultUri = result.getUri();

                        thirdImage.setImageURI(resultUri);
                        BitmapDrawable drawable = (BitmapDrawable) thirdImage.getDrawable();
                        Bitmap bitmap = drawable.getBitmap();

                        TextRecognizer textRecognizer = new TextRecognizer.Builder(getApplicationContext()).build();

                        File folder = new File(Environment.getExternalStorageDirectory().toString()+File.separator + "Android");
                        for(File temp : folder.listFiles()) {

                            if(temp.getName().equals("temp3.jpg")){
                                folder = temp;
                            }
                        }

                        try{
                            // myBitmap is the same bitmap as above; it is copied onto an RGB_565
                            // canvas where boxes are drawn around faces, so the bitmap saved below
                            // carries no boxes.
                            Bitmap myBitmap = drawable.getBitmap();
                            Paint myRectPaint = new Paint();
                            myRectPaint.setStrokeWidth(5);
                            myRectPaint.setStyle(Paint.Style.STROKE);
                            Bitmap tempBitmap = Bitmap.createBitmap(myBitmap.getWidth(), myBitmap.getHeight(),
                                    Bitmap.Config.RGB_565);
                            Canvas tempCanvas = new Canvas(tempBitmap);
                            tempCanvas.drawBitmap(myBitmap, 0, 0, null);

                            // Fast mode with all landmarks and no tracking, for one still image;
                            // the detector is released right after detect, and the text recognizer
                            // built above is released at the same points.
                            FaceDetector faceDetector1 = new
                                    FaceDetector.Builder(getApplicationContext()).setTrackingEnabled(false)
                                    .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                                    .setMode(FaceDetector.FAST_MODE).build();
                                    // When face detection is not available the photo is neither
                                    // checked nor saved.
                                    if(!faceDetector1.isOperational()){
                                        progressDialog.dismiss();
                                        faceDetector1.release();
                                        textRecognizer.release();
                                        return;
                                    }else {
                                        Frame frame = new Frame.Builder().setBitmap(myBitmap).build();
                                        SparseArray<Face> sparseArray = faceDetector1.detect(frame);
                                        faceDetector1.release();
                                        textRecognizer.release();
                                        // Each detected face gets a rounded box on the temporary
                                        // canvas, and a toast shows the face's top coordinate.
                                        for (int i = 0; i < sparseArray.size(); i++) {
                                            Face face = sparseArray.valueAt(i);
                                            float x1 = face.getPosition().x;
                                            float y1 = face.getPosition().y;
                                            float x2 = x1 + face.getWidth();
                                            float y2 = y1 + face.getHeight();
                                            RectF rectF = new RectF(x1, y1, x2, y2);
                                            tempCanvas.drawRoundRect(rectF, 2, 2, myRectPaint);
                                            Toast.makeText(getApplicationContext(), "largeur face ="+y1, Toast.LENGTH_LONG).show();
                                        }

                                        // No face clears the preview and shows a warning, and
                                        // the photo is not saved, so thirdPath keeps its old value.
                                        if(sparseArray.size() == 0){
                                            progressDialog.dismiss();
                                            thirdImage.setImageURI(null);
                                            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                                            alertDialog.setTitle("ATTENTION");
                                            alertDialog.setMessage("La photo est incorrecte, veuillez filmer l'acheteur de la carte sim SVP");
                                            alertDialog.setCancelable(false);
                                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            });
                                            alertDialog.setIcon(R.drawable.ic_warning_black_24dp);
                                            alertDialog.show();
                                            return;
                                        }else{
                                            // At least one face: the photo is kept and saved
                                            // below.
                                            progressDialog.dismiss();
                                        }
                                    }

                            // this is the bitmap to save
                            String root = Environment.getExternalStorageDirectory() + File.separator + "siraImages";
                            folder.delete();
                            File newfile = new File(root, String.valueOf(System.currentTimeMillis()) + ".jpg");
                            File dirs = new File(root);
                            if (!dirs.exists()) {
                                dirs.mkdir();
                            }
                            newfile.createNewFile();

                            // thirdPath points at the siraImages copy; _takePictThree is set to 0
                            // and broadcast with the paths.
                            thirdPath = newfile.getAbsolutePath();
                            _takePictThree = 0;
                            dataintent.setAction("com.tellerex.sira.activities.DATA_BROADCAST");
                            dataintent.putExtra("_takePictThree", _takePictThree);
                            dataintent.putExtra("FIRSTPATH", firstPath);
                            dataintent.putExtra("SECONDPATH", secondPath);
                            dataintent.putExtra("THIRDPATH", thirdPath);
                            dataintent.putExtra("PIECEITEM", spPiece.getSelectedItemPosition());
                            dataintent.putExtra("PIECEMITEM", spPieceMobi.getSelectedItemPosition());
                            dataintent.putExtra("NATIONALITE", spNationalite.getSelectedItemPosition());
                        LocalBroadcastManager.getInstance(this).sendBroadcast(dataintent);

                            OutputStream fOut = null;
                            fOut = new FileOutputStream(newfile);
                            // The JPEG is written from the crop bitmap at quality 85.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                            fOut.flush();
                            fOut.close();
                        }catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }catch(IOException io){
                            io.printStackTrace();
                        }catch (Exception exc){
                            exc.printStackTrace();
                        }

                    }
                }
            }
        }

    }

    /**
     * Returns the first position whose item's toString() equals the text ignoring case, and 0, the
     * placeholder, when none matches. In the MRZ list (Choisir, Passeport, Carte_sejour),
     * "passeport" gives 1 when the item text is the constant name. Callers reuse spPiece's
     * position for spPieceMobi, which holds because both share one adapter.
     */
    private int getIndex(Spinner spinner, String myString) {
        int index = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Resolves a MediaStore content Uri to a file path by reading the DATA column of the first
     * row; getColumnIndexOrThrow throws for a provider without that column.
     */
    public String getPath(Uri uri, Activity activity) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = activity
                .managedQuery(uri, projection, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Checks the form and returns true only when every mandatory field is filled. All checks run,
     * so several fields can show errors at once.
     */
    public boolean checkData() {
        boolean dataOk = true;

        Date today = new Date();
        if (edLastName.getText().toString().isEmpty()) {
            edLastName.setError("Veuillez obligatoirement renseigner ce champ");
            dataOk = false;
        }
        if (edFirstName.getText().toString().isEmpty()) {
            edFirstName.setError("Veuillez obligatoirement renseigner ce champ");
            dataOk = false;

        }
        if (edCallNumber.getText().toString().isEmpty()) {
            edCallNumber.setError("Veuillez obligatoirement renseigner ce champ");
            dataOk = false;

        }
        if (edDateNaissance.getText().toString().isEmpty()) {
            edDateNaissance.setError("Veuillez obligatoirement renseigner ce champ");
            dataOk = false;

            Toast.makeText(getApplicationContext(), "Date de naissance obligatoire", Toast.LENGTH_SHORT).show();

        }
        // ArrayAdapter ids equal positions, so an id of 0 or less means the placeholder or no
        // selection. This check only colours the spinner row and shows a toast; it does not by
        // itself make the result false.
        if (spNationalite.getSelectedItemId() <= 0) {
            Toast.makeText(getApplicationContext(), "Selectionner la nationalite",
                    Toast.LENGTH_SHORT).show();
            TextView errorText = (TextView) spNationalite.getSelectedView();
            errorText.setError("");
            errorText.setTextColor(Color.RED);
            errorText.setText("Selectionner nationalite");

        }
        // For the piece, the label gets a hint here; the final test near the end of the method is
        // what makes a placeholder piece fail.
        if (spPiece.getSelectedItemId() <= 0) {
            Toast.makeText(getApplicationContext(), "Selectionner le type de pieces",
                    Toast.LENGTH_SHORT).show();
            // The contains test chooses between appending the red hint and resetting the label to
            // a short form, so once the label holds "Selectionner" repeated failures stop
            // lengthening it.
            String oldText = lblTypePiece.getText().toString();
            String newText = "";
            if(!oldText.contains("Selectionner")) {
                newText = oldText + "\n" + "<font color=#ff0000>" + getResources().getString(R.string.selectTypePiece) + "</font>";


            } else {
                newText = "Type piece"+ "<font color=#ff0000>(*)</font>";

            }
            lblTypePiece.setText(Html.fromHtml(newText));
        }
        // An empty piece number is the one check here that shows both a toast and a field error.
        if (edPieceNumber.getText().toString().isEmpty()) {
            Toast.makeText(getApplicationContext(), "Renseigner le numero de piece", Toast.LENGTH_SHORT).show();
            edPieceNumber.setError("Veuillez obligatoirement renseigner ce champ");
            dataOk = false;

        }

        //récuperer infos mineur
        boolean mineur = false;
        // Contact-person fields become mandatory only when the MINEUR flag in the Dates
        // preferences is true and the contact block is visible; false is the default when the flag
        // is absent.
        if(paramsDate.getBoolean("MINEUR", mineur)){
            if(mobiLinear.getVisibility() == View.VISIBLE){
                Log.i("Mineur info","Mineur :::::"+ paramsDate.getBoolean("MINEUR", mineur));
                if (edNomprenomMobi.getText().toString().isEmpty()) {
                    edNomprenomMobi.setError("Veuillez obligatoirement renseigner ce champ");
                    dataOk = false;

                }
                if (edNumPieceMobi.getText().toString().isEmpty()) {
                    edNumPieceMobi.setError("Veuillez obligatoirement renseigner ce champ");
                    dataOk = false;

                }
                if (edTelephoneMobi.getText().toString().isEmpty()) {
                    edTelephoneMobi.setError("Veuillez obligatoirement renseigner ce champ");
                    dataOk = false;

                }
                if (spPieceMobi.getSelectedItemId() <= 0) {
                    Log.e("####### mobi #########", String.valueOf(spPieceMobi.getSelectedItemId()));
                    Toast.makeText(getApplicationContext(), "Selectionner le type de pieces pour la personne a prevenir en cas de besoin.",
                            Toast.LENGTH_SHORT).show();
                    String oldText = lblTypePieceMobi.getText().toString();
                    String newText = "";
                    if(!oldText.contains("Selectionner")) {
                        newText = oldText + "\n" + "<font color=#ff0000>" + getResources().getString(R.string.selectTypePieceMobi) + "</font>";

                    } else {
                        newText = "Type piece"+ "<font color=#ff0000>(*)</font>";

                    }
                    lblTypePieceMobi.setText(Html.fromHtml(newText));
                }
            }

        }

        // Reads the birth date as yyyy-MM-dd, the form DATE_FORMAT and convertStringDate use; any
        // other form throws and skips the school-card rule. If getAge throws, age stays 0 and
        // counts as below Constantes.majeur.
        try{

            String[] parts = edDateNaissance.getText().toString().split("-");
            Integer year = Integer.valueOf(parts[0]);
            Integer month = Integer.valueOf(parts[1]);
            Integer day = Integer.valueOf(parts[2]);
            int age = 0;
            try {
                age =  getAge(year,month, day);


            } catch (Exception ex) {
            }

            if ( spPiece.getSelectedItem().toString() == "Carte_scolaire_eleve_majeur") {
                if (age < Constantes.majeur) {
                    try{
                        edDateNaissance.setError("Un mineur ne peut fournir une carte scolaire");
                        message("Un mineur ne peut fournir une carte scolaire");
                    } catch (Exception ex) {
                    }
                    dataOk = false;
                }
            }
        }catch (Exception ex){
        }

        // Final verdict, repeating the empty-field tests and adding the placeholder piece (id 0).
        // With every text field filled but the piece still on Choisir, the result is false.
        if(edDateNaissance.getText().toString().isEmpty() || edFirstName.getText().toString().isEmpty() || edLastName.getText().toString().isEmpty() || edCallNumber.getText().toString().isEmpty() || edPieceNumber.getText().toString().isEmpty() || spPiece.getSelectedItemId() == 0L){
            dataOk = false;
        } else if(paramsDate.getBoolean("MINEUR", mineur)) {
            if ((mobiLinear.getVisibility() == View.VISIBLE) && (edNomprenomMobi.getText().toString().isEmpty() || edNumPieceMobi.getText().toString().isEmpty() || edTelephoneMobi.getText().toString().isEmpty() || spPieceMobi.getSelectedItemId() == 0L)) {
                Log.i("Mineur info","Mineur :::::"+ paramsDate.getBoolean("MINEUR", mineur));
                dataOk = false;
            }
        }

        return dataOk;
    }

    /**
     * Parses a dd-MM-yyyy date in the French locale to epoch milliseconds and returns 0 when
     * parsing fails.
     */
    private long pareDateLong(String str) {
        DateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.FRENCH);
        long longDate = 0;
        try {
            Date date = sdf.parse(str);
            longDate = date.getTime();
        } catch (Exception e) {
            Log.e("New Contrat error", " " + e.getMessage());
        }
        return longDate;
    }

    /**
     * Shows the saved-for-transfer notice. Closing it resets the Dates YEAR, MONTH and DAY to 0,
     * clears callNumber and editableContrat so the next opening starts a new contract, opens
     * AppMainActivity and finishes this screen.
     */
    public void confirm() {
        G.setSerieNumber("");
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Information");
        alertDialog.setMessage("Contrat enregistre pour transfert vers le serveur!!!!");
        alertDialog.setCancelable(false);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Fermer", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences prefe = getSharedPreferences("Dates", MODE_PRIVATE);
                SharedPreferences.Editor edit = prefe.edit();
                edit.putInt("YEAR", 0);
                edit.putInt("MONTH", 0);
                edit.putInt("DAY", 0);
                preferences = PreferenceManager.getDefaultSharedPreferences(ContratEditActivity.this.context);
                SharedPreferences.Editor storeMobiNumber = preferences.edit();
                storeMobiNumber.putString("callNumber", "");
                storeMobiNumber.putString("editableContrat", "");
                storeMobiNumber.commit();
                edit.commit();
                Intent i = new Intent(ContratEditActivity.this, AppMainActivity.class);
                ContratEditActivity.this.startActivity(i);
                ContratEditActivity.this.finish();
            }
        });
        alertDialog.setIcon(R.drawable.success);
        alertDialog.show();
    }

    /**
     * Methode qui alimente les donnes du contrat si nous sommes sur l'edition d'un contrat.
     */
    private void loadInData() {
        // The title defaults to a new contract and is changed below for an edited contract or an
        // identification.
        String userJson = "";
        lblTitre.setText("INFORMATIONS CLIENT  NOUVEAU CONTRAT");

        try {
            // The connected user is stored as JSON; a parse failure is logged and leaves
            // connectedUser null.
            userJson = preferences.getString("connected_user", "");
            Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDateDeserializer()).create();
            connectedUser = gson.fromJson(userJson, UtilisateurVo.class);
        } catch (Exception e) {
            Log.e("NewContratActivity", "error", e);
        }

        try {
            // editableContrat holds a LocalContrat as JSON. An empty string parses to null in
            // Gson, which leads to the new-contract branch.
            String contrat = preferences.getString("editableContrat", "");
            Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDateDeserializer()).create();
            localContrat = gson.fromJson(contrat, LocalContrat.class);
            if (localContrat != null) {
                // The row's payload is the contract JSON; its simcard object is parsed separately
                // and set back on the contract.
                storedContrat = gson.fromJson(localContrat.getPayload(), ContratVo.class);
                storedSimcard = gson.fromJson(new JSONObject(localContrat.getPayload()).getJSONObject("simcard").toString(), SimcardVo.class);
                storedContrat.setSimcard(storedSimcard);
                if (storedContrat != null) {
                    isEditOption = true;
                    // isNew decides whether saving goes through the acquisition service and
                    // whether the title reads IDENTIFICATION or NOUVEAU CONTRAT.
                    isAquisition = storedContrat.isNew();
                    String nouv = (!isAquisition?" IDENTIFICATION" : " NOUVEAU CONTRAT");
                    lblTitre.setText("INFORMATIONS CLIENT "+nouv);
                    edCallNumber.setText(storedContrat.getSimcard().getCallNumber());
                    edLastName.setText(storedContrat.getLastName());
                    edFirstName.setText(storedContrat.getFirstName());
                    edPieceNumber.setText(storedContrat.getNumeroPiece());
                    edNomprenomMobi.setText(storedContrat.getPersonneaprevenir());
                    edNumPieceMobi.setText(storedContrat.getNumeroPiecePap());
                    edTelephoneMobi.setText(storedContrat.getTelephonePap());
                    // GSM_MOBICASH is the default and changes no radio; MOBICASH checks its radio
                    // and hides the two GSM ones, GSM checks its radio and hides the MOBICASH one.
                    natureContract="GSM_MOBICASH";
                    if(!storedContrat.getContratNature().equals(ContratNature.GSM_MOBICASH)) {
                        RadioButton gsm = findViewById(R.id.radio_gsm);
                        RadioButton mobicash = findViewById(R.id.radio_mobicash);
                        if(storedContrat.getContratNature().equals(ContratNature.MOBICASH)) {
                            natureContract="MOBICASH";
                            mobicash.setChecked(true);
                            radioGsmMobicash.setVisibility(View.GONE);
                            radioGsm.setVisibility(View.GONE);
                        } else {
                            natureContract="GSM";
                            gsm.setChecked(true);
                            mobicash.setVisibility(View.GONE);
                        }
                    }
                    // The contact title follows the stored contact sex; the holder is switched to
                    // female only when stored as F, otherwise the male defaults from
                    // initComponents stay.
                    if (storedContrat.getSexePap().equals(Sexe.F)) {
                        genreMobi = "Mme";
                        ((RadioButton) findViewById(R.id.radio_mme)).setChecked(true);
                    } else {
                        ((RadioButton) findViewById(R.id.radio_mr)).setChecked(true);
                    }
                    if (Sexe.F.equals(storedContrat.getSexe())) {
                        genre = "F";
                        ((RadioButton) findViewById(R.id.radio_female)).setChecked(true);
                    }
                    // initSpinnerGSM loads the full enum list, so the position is the constant's
                    // index in ContratPiece.values(). Selecting without animation lays the spinners
                    // out at once, so the nationality listener set later in onCreate does not
                    // rebuild the piece list over this choice.
                    initSpinnerGSM();
                    spPiece.setSelection(pieces.indexOf(storedContrat.getPiece()), false);
                    spPieceMobi.setSelection(pieces.indexOf(storedContrat.getPiecePap()), false);
                    spNationalite.setSelection(getIndex(spNationalite, storedContrat.getNationalite()), false);
                    // Paths and signature come from the stored row, then loadPictures shows
                    // whichever files still exist.
                    firstPath = localContrat.getFirstPath();
                    secondPath = localContrat.getSecondPath();
                    thirdPath = localContrat.getThirdPath();
                    stream = localContrat.getSignature();

                    firstFile = firstPath != null ? new File(firstPath) : null;
                    secondFile = secondPath != null ? new File(secondPath) : null;
                    thirdFile = thirdPath != null ? new File(thirdPath) : null;
                    loadPictures();
                }
            } else {
                // No contract under edit: a blank LocalContrat is kept for the save code.
                localContrat = new LocalContrat();
                // A callNumber preference means an existing line is being identified: its call and
                // serie numbers go to G and to the fields, and isAquisition becomes false so
                // saving skips the acquisition service.
                String callNumber = preferences.getString("callNumber", "");
                String numSerie = preferences.getString("numSerie", "");

                if(callNumber !=null && !callNumber.isEmpty()) {
                    G.TelNumber = callNumber;
                    G.SerieNumber = numSerie;
                    edCallNumber.setText(callNumber);
                    edNumserie.setText(numSerie);
                    edTelephoneMobi.setText(callNumber);
                    edCallNumber.setText(callNumber);
                    isAquisition = false;
                    isEditOption = false;
                    String nouv = (!isAquisition?" IDENTIFICATION" : " NOUVEAU CONTRAT");
                    lblTitre.setText("INFORMATIONS CLIENT "+nouv);
                }
            }
        } catch (Exception e) {
            Log.e("NewContratActivity", "error", e);
        }
    }

    /**
     * Methode de chargement des images
     */
    private void loadPictures() {
        // Acts only in edit mode. Each photo is shown at 550 by 350 when its file exists and the
        // signature when its bytes are present; decode errors leave that view blank.
        if (isEditOption) {
            if (firstFile != null && firstFile.exists()) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    Bitmap decoded = BitmapFactory.decodeFile(firstPath, options);
                    Bitmap bm = Bitmap.createScaledBitmap(decoded, 550, 350, true);
                    firstImage.setImageBitmap(bm);
                }catch (Exception ex){
                }
            }
            if(secondFile != null && secondFile.exists()) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    Bitmap decoded = BitmapFactory.decodeFile(secondPath, options);
                    Bitmap bm = Bitmap.createScaledBitmap(decoded, 550, 350, true);
                    secondImage.setImageBitmap(bm);
                }catch (Exception ex){
                }
            }
            if(thirdFile != null && thirdFile.exists()) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    Bitmap decoded = BitmapFactory.decodeFile(thirdPath, options);
                    Bitmap bm = Bitmap.createScaledBitmap(decoded, 550, 350, true);
                    thirdImage.setImageBitmap(bm);
                }catch (Exception ex){
                }
            }
            if(stream != null && stream.length > 0) {
                try {
                    Bitmap bmp = BitmapFactory.decodeByteArray(stream, 0, stream.length);
                    signature.setImageBitmap(bmp);
                } catch(Exception ex) {
                }
            }
        }
    }


    /**
     * Methode d'initialisation et de chargement des donnees
     */
    private void initComponents() {
        // DATE_FORMAT must be set here, before the validate button can parse the birth date with
        // it.
        DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // These extras are read further down only when G.SerieNumber equals "vide".
        Bundle extras = this.getIntent().getExtras();

        paramsDate = getSharedPreferences("Dates", MODE_PRIVATE);
        edLastName = findViewById(R.id.tv_nom);
        edFirstName = findViewById(R.id.tv_prenom);
        lblTitre =  findViewById(R.id.lblTitre);
        edCallNumber = findViewById(R.id.tv_numdappel);
        edPieceNumber = findViewById(R.id.tv_numpiece);
        spPiece = findViewById(R.id.listePieces);
        spPieceMobi = findViewById(R.id.listePiecesMobi);
        spNationalite = findViewById(R.id.listeTypeNationalite);
        lblTypePiece= findViewById(R.id.lblTypePiece);
        lblTypePieceMobi= findViewById(R.id.lblTypePieceMobi);
        firstImage = findViewById(R.id.recto);
        secondImage = findViewById(R.id.verso);
        thirdImage = findViewById(R.id.imageView2);
        radioGsmMobicash = findViewById(R.id.radio_gmsMobicash);
        radioMobicash = findViewById(R.id.radio_mobicash);
        radioGsm = findViewById(R.id.radio_gsm);
        radioM = findViewById(R.id.radio_mr);
        mobiLinear =findViewById(R.id.mobish);
        edNomprenomMobi = findViewById(R.id.tv_nomprenomMobi);
        edNumPieceMobi = findViewById(R.id.tv_numPieceMobi);
        edTelephoneMobi = findViewById(R.id.tv_telephoneMobi);
        radioMasculin = findViewById(R.id.radio_male);
        edDateNaissance =   findViewById(R.id.tv_datenaissance);
        edNumserie = findViewById(R.id.tv_numdserie);

        mPreviewIv = findViewById(R.id.recto);
        mPreviewIvVerso = findViewById(R.id.verso);
        vPhoto_profil = findViewById(R.id.imageView2);
        image_attente_photo = findViewById(R.id.test_photo_profil);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        mImageView =  findViewById(R.id.imageView);
        progressRechercher = findViewById(R.id.identifyProgress);

        // Focus and click both open DateDialog, passing the contact block and the nature current
        // at that moment.
        edDateNaissance.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    DateDialog datePicker = new DateDialog(v, mobiLinear, natureContract);
                    datePicker.show(getFragmentManager().beginTransaction(), "DatePicker");
                }
            }
        });
        edDateNaissance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateDialog datePicker = new DateDialog(v, mobiLinear , natureContract);
                datePicker.show(getFragmentManager().beginTransaction(), "DatePicker");
            }
        });

        signature = findViewById(R.id.signature);
        edCallNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = edCallNumber.getText().toString().length();


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // When G.Reconstruction is true, the old SIM record is taken and the contract is saved
        // without the acquisition service.
        if(G.Reconstruction){
            ReconstructionSim = G.getAncienneSimRecons();
            isAquisition = false;
        }
        // When G.SerieNumber is not "vide", G's numbers fill the serie, call and contact phone
        // fields; otherwise the numbers come from the intent extras and are written into G.
        if (!G.SerieNumber.equals("vide")) {
            edNumserie.setText(G.SerieNumber);
            edCallNumber.setText(G.TelNumber);
            edTelephoneMobi.setText(G.TelNumber);
        } else if (extras != null) {
            String numSerie = extras.getString("numSerie");
            String numCallApi = extras.getString("numero");
            G.SerieNumber = numSerie;
            G.TelNumber = numCallApi;
            edNumserie.setText(numSerie);
            // nouvContrat is the contract template as JSON; it is kept in G.resp for validation,
            // and when it does not parse to an object the "resp" preference is tried instead.
            String nouvContrat = extras.getString("nouvContrat");
            simpayload = extras.getString("SIM_REFACTOR");
            Log.e("payload", "SIMPAYLOAD :::==>"+simpayload);

            G.resp = nouvContrat;
            Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDateDeserializer()).create();
            contratVoProvExt = gson.fromJson(nouvContrat, ContratVo.class);
            if (contratVoProvExt != null) {
                edCallNumber.setText(contratVoProvExt.getCallNumber());
                edTelephoneMobi.setText(contratVoProvExt.getCallNumber());
            } else {
                contratVoProvExt = gson.fromJson(preferences.getString("resp", ""), ContratVo.class);
            }
        }

        // Validation: checkData, then a ContratVo is built from a template and the form,
        // serialized, and stored at once or, for an online acquisition, after the server confirms.
        btnValider = findViewById(R.id.btn_valider);
        btnValider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (checkData()) {
                    if (firstPath != null)
                        firstFile = new File(firstPath);
                    if (secondPath != null)
                        secondFile = new File(secondPath);
                    if (thirdPath != null)
                        thirdFile = new File(thirdPath);
                    String nouvContrat;
                    try {
                        contrat = new ContratVo();
                        simcard = new SimcardVo();
                        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDateDeserializer()).create();
                        // The template is reparsed on every click. From G.resp, its simcard and
                        // the object itself are reused as they are; otherwise the "nouvContrat"
                        // preference is used, and for a reconstruction a fresh contract gets G's
                        // numbers and is marked new.
                        contratVoProvExt = gson.fromJson(G.resp, ContratVo.class);
                        simpayload = preferences.getString("SIM_REFACTOR", "");
                        Log.e("payload", "SIMPAYLOAD jj :::==>"+simpayload);
                        if (contratVoProvExt != null) {
                            simcard = contratVoProvExt.getSimcard();
                            contrat = contratVoProvExt;
                            Log.e("#############", "################################# 111 ##############################");
                        } else {
                            nouvContrat = preferences.getString("nouvContrat", "");
                            gson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDateDeserializer()).create();
                            contratVoProvExt = gson.fromJson(nouvContrat, ContratVo.class);
                            if (!G.getReconstruction()) {
                                simcard = contratVoProvExt.getSimcard();
                                contrat = contratVoProvExt;
                                contrat.setNew(isAquisition);
                                Log.e("#############", "################################# 222 ##############################");
                            } else {
                                simcard.setCallNumber(G.getTelNumber());
                                simcard.setSerieNumber(G.getSerieNumber());
                                contratVoProvExt = new ContratVo();
                                contratVoProvExt.setCallNumber(G.getTelNumber());
                                contratVoProvExt.setSerieNumber(G.getSerieNumber());
                                contrat.setNew(true);
                                Log.e("#############", "################################# 333 ##############################");
                            }
                            // In both fallback cases the contract's serie and call numbers are
                            // copied from the simcard.
                            contrat.setSerieNumber(simcard.getSerieNumber());
                            contrat.setNumeroSerie(simcard.getSerieNumber());
                            contrat.setNumerAppel(simcard.getCallNumber());
                        }

                        // At least one piece photo and a signature are required; each missing item
                        // shows a message and nothing is saved.
                        if (firstPath == null && secondPath == null) {
                            Constantes.message(ContratEditActivity.this, "Veuillez effectuer une prise de photo de votre piece SVP!");
                        } else {
                            if (stream == null || stream.length < 1) {
                                Constantes.message(ContratEditActivity.this, "Veuillez effectuer une signature SVP!");
                            } else {
                                simcard.setCallNumber(edCallNumber.getText().toString());
                                contrat.setFirstName(edFirstName.getText().toString());
                                // The last name is stored upper case in the French locale.
                                contrat.setLastName(edLastName.getText().toString().toUpperCase(Locale.FRENCH));
                                // The position indexes pieces, the list behind the current
                                // adapter; a position of -1 would throw and end in the outer catch
                                // with the creation error message.
                                int ind = spPiece.getSelectedItemPosition();
                                contrat.setPiece(pieces.get(ind));
                                ind = spNationalite.getSelectedItemPosition();
                                // The nationality is stored as the selected item's text.
                                contrat.setNationalite(spNationalite.getSelectedItem().toString());
                                contrat.setTypeContrat(ContratType.Prepaid);
                                contrat.setNumeroPiece(edPieceNumber.getText().toString());
                                contrat.setCodeDistributeur(connectedUser.getDistributeur().getCodeDistributeur());
                                contrat.setContratDate(new Date());
                                contrat.setCreationDate(new Date());
                                contrat.setCreatorCode(connectedUser.getUserCode());
                                contrat.setSimcard(simcard);
                                contrat.setStatut(ContratStatut.Actif);
                                contrat.setProfession(" ");
                                contrat.setAdresse(" ");
                                contrat.setEmail(" ");
                                contrat.setCallNumber(edCallNumber.getText().toString());
                                Date date;
                                try {
                                    // The birth date must be yyyy-MM-dd. A parse failure clears
                                    // the field and abandons the save without a message.
                                    date = DATE_FORMAT.parse(edDateNaissance.getText().toString());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    edDateNaissance.setText("");
                                    return;
                                }
                                contrat.setDatenaiss(date);

                                /**
                                 * Definition de la nature du contrat afin de verifier si pour un mineur ses infos sont fournis
                                 */
                                contrat.setPiecePap(null);
                                Log.e("###### nature 1 #####", contrat.toString());
                                // Only a new contract takes its nature from the GSM radios; an
                                // edited or identification contract keeps natureContract as loaded
                                // or clicked. GSM stores no contact piece, the other two store the
                                // one chosen in spPieceMobi, and MOBICASH is also marked not
                                // audited.
                                if(contrat.isNew()){
                                    if (radioGsm.isChecked()) {
                                        natureContract="GSM";
                                    } else if (radioGsmMobicash.isChecked()) {
                                        natureContract="GSM_MOBICASH";
                                    }
                                }
                                if (natureContract.equals("GSM")) {
                                    contrat.setContratNature(ContratNature.GSM);
                                } else if (natureContract.equals("GSM_MOBICASH")) {
                                    contrat.setContratNature(ContratNature.GSM_MOBICASH);
                                    int ind1 = spPieceMobi.getSelectedItemPosition();
                                    contrat.setPiecePap(pieces.get(ind1));
                                } else {
                                    contrat.setContratNature(ContratNature.MOBICASH);
                                    int ind1 = spPieceMobi.getSelectedItemPosition();
                                    contrat.setPiecePap(pieces.get(ind1));
                                    contrat.setAudited(false);
                                }

                                // A placeholder contact piece, id 0 or less, is stored as null.
                                if(spPieceMobi.getSelectedItemId() <= 0){
                                    contrat.setPiecePap(null);
                                }

                                // Sexes are mapped from the radio strings; an error while setting
                                // the contact-person fields is ignored.
                                contrat.setSexe(genre.equalsIgnoreCase("M") ? Sexe.M : Sexe.F);
                                try {
                                    if(genreMobi.equals("Mr")){
                                        contrat.setSexePap(Sexe.M);
                                    }else{
                                        contrat.setSexePap(Sexe.F);
                                    }
                                    contrat.setPersonneaprevenir(edNomprenomMobi.getText().toString());
                                    contrat.setNumeroPiecePap(edNumPieceMobi.getText().toString());
                                    contrat.setTelephonePap(edTelephoneMobi.getText().toString());
                                } catch (Exception ex) {
                                }

                                // The payload is the JSON of the finished contract, written with
                                // the JacksonMapper object mapper; the acquisition reply handler
                                // stores this same field.
                                payload = JacksonMapper.INSTANCE.getObjectMapper().writeValueAsString(contrat);

                                Log.e("ContratEdit", "Verification avant internet -------> "+isAquisition);

                                // Offline, the contract is stored at once whatever isAquisition
                                // is. copyFiles gets the template's call number, the three paths
                                // and the camera flags, and its returned paths replace the fields
                                // before storing.
                                if (!ConnexionDetector.isConnected(getApplicationContext())) {
                                    String[] files = Constantes.copyFiles(contratVoProvExt.getCallNumber(), firstPath, secondPath,
                                            thirdPath, (_takePictOne > _selectPictOne), (_takePictTwo > _selectPictTwo),
                                            takepicturethree);
                                    firstPath = files[0];
                                    secondPath = files[1];
                                    thirdPath = files[2];

                                    // An edited contract updates its row with synchro "0" and the
                                    // waiting-for-transfer message; a new one is inserted with the
                                    // same values.
                                    if (isEditOption) {
                                        localContrat.setPayload(payload);
                                        localContrat.setSynchro("0");
                                        localContrat.setFirstPath(firstPath);
                                        localContrat.setSecondPath(secondPath);
                                        localContrat.setThirdPath(thirdPath);
                                        localContrat.setMsg("En attente de transfert");
                                        localContrat.setCreationDate(Constantes.appShortFormat.format(new Date()));
                                        localContrat.setSignature(stream);
                                        localContrat.setSimpayload(simpayload);
                                        contratsManager.UpdateContratByCode(localContrat);
                                    } else {
                                        Log.i("SIMPAY", "SIMPAYLOAD ==>"+simpayload);
                                        contratsManager.insertContrat(payload, "0", firstPath, secondPath, thirdPath, "En attente de transfert", stream, simpayload);
                                    }

                                    confirm();

                                } else {
                                    // Online acquisition: posts a SimcardVo with the typed call
                                    // and serie numbers and the user's distributor, not marked as
                                    // an agency, with traffic set for MOBICASH. Storing is left to
                                    // checkSimcardInfo, which reads payload, paths and simcard
                                    // from the fields.
                                    if (isAquisition) {
                                        String serviceUrl = ServiceManager.getInstance().getChemin(context).concat("simcardServices/initAcquisition/");
                                        SimcardVo simcardVo = new SimcardVo();
                                        simcardVo.setCallNumber(simcard.getCallNumber());
                                        simcardVo.setSerieNumber(edNumserie.getText().toString());
                                        DistributeurVo distributeurVo = new DistributeurVo();
                                        distributeurVo.setCodeDistributeur(connectedUser.getDistributeur().getCodeDistributeur());
                                        distributeurVo.setAgence(false);
                                        simcardVo.setDistributeur(distributeurVo);
                                        if(natureContract.equals("MOBICASH")){
                                            simcardVo.setTraffic(true);
                                        }
                                        ServiceManager.getInstance().invokePostWS(ContratEditActivity.this.getApplicationContext(), simcardVo, serviceUrl, checkSimcardInfo);
                                    } else {

                                        // Online without acquisition, the contract is stored at
                                        // once like the offline path, but copyFiles takes the call
                                        // number from the simcard.
                                        String[] files = Constantes.copyFiles(simcard.getCallNumber(), firstPath, secondPath,
                                                thirdPath, (_takePictOne > _selectPictOne), (_takePictTwo > _selectPictTwo),
                                                takepicturethree);
                                        firstPath = files[0];
                                        secondPath = files[1];
                                        thirdPath = files[2];

                                        if (isEditOption) {
                                            localContrat.setPayload(payload);
                                            localContrat.setSynchro("0");
                                            localContrat.setFirstPath(firstPath);
                                            localContrat.setSecondPath(secondPath);
                                            localContrat.setThirdPath(thirdPath);
                                            localContrat.setMsg("En attente de transfert");
                                            localContrat.setSignature(stream);
                                            localContrat.setCreationDate(Constantes.appShortFormat.format(new Date()));
                                            contratsManager.UpdateContratByCode(localContrat);
                                        } else {
                                            Log.e("ROE", "INSERTIOND DEES DONNES ===>"+simpayload);
                                            contratsManager.insertContrat(payload, "0", firstPath, secondPath, thirdPath, "En attente de transfert", stream, simpayload);
                                        }

                                        confirm();
                                    }
                                }

                                Log.e("payload", payload);
                                Log.e("localContrat", localContrat.toString());
                                Log.e("contrat", contrat.toString());
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while building or storing lands here with a generic
                        // creation error message.
                        Log.e("NewContratActivity", "Erreur lors de l'enregistrement", e);
                        Constantes.message(ContratEditActivity.this, "Erreur lors de la creation du contrat");
                    }
                }
            }
        });


        // Cancel clears the form and opens AppMainActivity; this screen is not finished.
        btnClose = findViewById(R.id.btn_annuler);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reset();
                Intent i = new Intent(ContratEditActivity.this, AppMainActivity.class);
                startActivity(i);

            }
        });

        btnFirstPicture = findViewById(R.id.btn_capture1);
        btnSecondPicture = findViewById(R.id.btn_capture2);
        // Same view as photo_profil in onCreate, whose listener replaces this one.
        btnThirdPicture = findViewById(R.id.btn_photo_contrat);
        btnFirstPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectFirstImage();
            }
        });

        btnSecondPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectSecondImage();
            }
        });

        btnThirdPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickCamera();
            }
        });

        btnBack = findViewById(R.id.btn_retour);
        btnBack.setOnClickListener(new View.OnClickListener(){
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onClick(View v) {


                // The back button offers the capture modes again, with the buttons placed
                // differently from onCreate: Manuel positive, MRZ neutral, OCR negative.
                AlertDialog alertDialog = new AlertDialog.Builder(ContratEditActivity.this).create();
                alertDialog.setTitle("CAPTURE DES INFOS DU CLIENT");
                alertDialog.setMessage("Veuillez choisir le mode de recuperation");
                alertDialog.setCancelable(false);

                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, Html.fromHtml("<b>Manuel</b>"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        manuel();
                    }
                });

                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,  Html.fromHtml("<b>MRZ</b>  <i>(Carte de sejour, Passeport)</i>"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Intent j = getIntent();
                        String mobicashValue = j.getStringExtra("identifiablemobicash");
                        String gsmmobicashValue = j.getStringExtra("identifiablegsmmobicash");
                        String gsmValue = j.getStringExtra("identifiable");

                        preferences = PreferenceManager.getDefaultSharedPreferences(ContratEditActivity.this);
                        SharedPreferences.Editor storeMobiNumber = preferences.edit();
                        storeMobiNumber.putString("PREF_NUMAPPEL", "");
                        storeMobiNumber.putString("PREF_NUMSIM", "");
                        storeMobiNumber.commit();

                        Intent i =  new Intent(ContratEditActivity.this, CaptureActivity.class);
                        try {
                            if(mobicashValue .equals("vrai")){
                                i.putExtra("identifiablemobicash", "vrai");
                            }
                        }catch (Exception e){

                        }
                        try {
                            if(gsmValue .equals("vrai")){
                                i.putExtra("identifiable", "vrai");
                                i.putExtra("nmber", G.TelNumber);
                                i.putExtra("nmberSerie", G.SerieNumber);
                            }
                        }catch (Exception e){

                        }
                        try {
                            if(gsmmobicashValue .equals("vrai")){
                                i.putExtra("identifiablegsmmobicash", "vrai");
                                i.putExtra("nmber", G.TelNumber);
                                i.putExtra("nmberSerie", G.SerieNumber);
                            }
                        }catch (Exception e){

                        }

                        ContratEditActivity.this.startActivity(i);
                        ContratEditActivity.this.finish();
                    }
                });


                // Unlike the OCR choice in onCreate, this one keeps the piece list already loaded.
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, Html.fromHtml("<b>OCR</b> <i> (CNI, Recepisse) </i>"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        G.PopupCalled = true;
                        selectFirstImage();
                    }
                });
                alertDialog.setIcon(R.drawable.ic_menu_liste);
                alertDialog.show();

                setButtonSize(alertDialog);
            }

        });

        btn_signature = findViewById(R.id.btn_signature);
        btn_signature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ContratEditActivity.this, CaptureSignature.class);
                // Request code 5 is the one onActivityResult matches for the signature.
                startActivityForResult(i, 5);
            }
        });

        // The stored call and SIM numbers are cleared every time the views are set up.
        SharedPreferences.Editor storeMobiNumber = this.preferences.edit();
        storeMobiNumber.putString("PREF_NUMAPPEL", "");
        storeMobiNumber.putString("PREF_NUMSIM", "");
        storeMobiNumber.commit();
        /*
         * recuperer les infos passees dans l'intent
         * */
        Intent j = getIntent();
        // The first identification flag equal to "vrai", tested in the order mobicash,
        // gsmmobicash, identifiable, fixes the nature and leaves only its radio visible; the plain
        // identifiable flag also gives GSM_MOBICASH. With none, natureContract stays null until a
        // radio is clicked or loadInData sets it.
        String mobicashValue = j.getStringExtra("identifiablemobicash");
        String gsmmobicashValue = j.getStringExtra("identifiablegsmmobicash");
        String gsmValue = j.getStringExtra("identifiable");

        if(mobicashValue != null && mobicashValue.equalsIgnoreCase("vrai")){
            radioMobicash.setChecked(true);
            radioMobicash.setVisibility(View.VISIBLE);
            radioGsmMobicash.setVisibility(View.GONE);
            radioGsm.setVisibility(View.GONE);
            natureContract = "MOBICASH";
        }else if(gsmmobicashValue != null && gsmmobicashValue.equalsIgnoreCase("vrai")){
            natureContract = "GSM_MOBICASH";
            radioGsmMobicash.setChecked(true);
            radioGsmMobicash.setVisibility(View.VISIBLE);
            radioMobicash.setVisibility(View.GONE);
            radioGsm.setVisibility(View.GONE);
        }else if(gsmValue != null && gsmValue.equalsIgnoreCase("vrai")){
            natureContract = "GSM_MOBICASH";
            radioGsmMobicash.setChecked(true);
            radioGsmMobicash.setVisibility(View.VISIBLE);
            radioMobicash.setVisibility(View.GONE);
            radioGsm.setVisibility(View.GONE);
        }
        // These defaults run before loadInData, which may override the holder's sex and the contact
        // person's title for a stored contract.
        radioM.setChecked(true);
        // The contact block starts visible; choosing GSM hides it.
        mobiLinear.setVisibility(View.VISIBLE);
        genre="M";
        genreMobi="Mr";
        radioMasculin.setChecked(true);
        if(radioGsm.isChecked()){
        }
    }


    /**
     * Builds the date dialog for DATE_DIALOG_ID; any other id returns whichever dialog was last
     * built, or null.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                dialog = new Dialog(this);
                dialog.setCancelable(true);
                dialog.setTitle("Choisir la date");
                dialog.setContentView(R.layout.dialog_layout_date);
                initDateDialog();
                break;
        }
        return dialog;
    }

    /**
     * Initialisation de la boite de dialogue pour la date
     */
    private void initDateDialog() {
        // The OK button turns the picker date into dd-MM-yyyy with zero padding, adding 1 because
        // DatePicker months start at 0; day 5 of the third month gives "05-03-" followed by the
        // year. A date not before now shows a message and makes validate unclickable; an earlier
        // one closes the dialog.
        picker = dialog.findViewById(R.id.datePicker);

        okDateDialog = dialog.findViewById(R.id.okDateButton);
        okDateDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int year = picker.getYear();

                int month = picker.getMonth() +1 ;
                String monthText = String.valueOf(month);
                if (monthText.length() == 1) {
                    monthText = "0" + month;
                } else {
                    monthText = String.valueOf(month);
                }
                int day = picker.getDayOfMonth();
                String dayText = String.valueOf(day);
                if (dayText.length() == 1) {
                    dayText = "0" + day;
                } else {
                    dayText = String.valueOf(day);
                }
                String dat = dayText + "-" + monthText  + "-" + year;
                long cal = Constantes.pareDateLong(dat);

                if (cal >= new Date().getTime()) {
                    Constantes.message(ContratEditActivity.this, "Personne mineur");
                    btnValider.setClickable(false);
                } else {
                    dialog.cancel();
                }
            }
        });
    }

    /**
     * Methode de reinitialisation des donnees.
     */
    public void reset() {
        // Clears the typed fields, title, photos and signature, and sets G.PopupCalled back to
        // false so the next opening shows the capture-mode dialog.
        edLastName.setText("");
        edFirstName.setText("");
        edCallNumber.setText("");
        edPieceNumber.setText("");
        spPiece.setSelection(-1);
        lblTitre.setText("INFORMATIONS CLIENT");
        edTelephoneMobi.setText("");
        edNumserie.setText("");
        edDateNaissance.setText("");
        edCallNumber.setText("");
        G.PopupCalled = false;

        resetPictures();
    }

    public void resetPictures() {
        // Only previews, paths and signature bytes are cleared; files already on disk are left.
        firstImage.setImageBitmap(null);
        secondImage.setImageBitmap(null);
        thirdImage.setImageBitmap(null);
        firstPath = null;
        secondPath = null;
        thirdPath = null;
        signature.setImageBitmap(null);
        stream = null;
    }

    /**
     * Receives the clicked radio button and updates genre, genreMobi or natureContract only when
     * it is checked. GSM hides the contact block, while GSM_MOBICASH and MOBICASH show it.
     */
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.radio_female:
                if (checked)
                    genre="F";
                break;
            case R.id.radio_gmsMobicash:
                if (checked) {
                    natureContract="GSM_MOBICASH";
                    mobiLinear.setVisibility(View.VISIBLE);
                }
                    break;
            case R.id.radio_gsm:
                if (checked) {
                    natureContract="GSM";
                    mobiLinear.setVisibility(View.GONE);
                }
                    break;
            case R.id.radio_male:
                if (checked)
                    genre="M";
                break;
            case R.id.radio_mme:
                if (checked)
                    genreMobi="Mme";
                break;
            case R.id.radio_mobicash:
                if (checked) {
                    natureContract="MOBICASH";
                    mobiLinear.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.radio_mr:
                if (checked)
                    genreMobi="Mr";
                break;
        }
    }

    /**
     * MRZ piece list: Choisir, Passeport and Carte_sejour, the two documents loadMrzInfo can
     * select. The adapter greys the placeholder and disables it in the dropdown so it cannot be
     * picked again, and the same adapter on both piece spinners keeps their positions in step with
     * pieces.
     */
    private void initSpinnerMRZ() {
        pieces = new ArrayList<>();
        pieces.add(ContratPiece.Choisir);
        pieces.add(ContratPiece.Passeport);
        pieces.add(ContratPiece.Carte_sejour);
        adapterPiece = new ArrayAdapter<ContratPiece>(this,
                android.R.layout.simple_spinner_item, pieces) {
            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if(position == 0) {
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
            @Override
            public boolean isEnabled(int position) {
                return position == 0 ? false : true;
            }
        };

        adapterPiece.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spPiece.setAdapter(adapterPiece);
        spPieceMobi.setAdapter(adapterPiece);
    }

    /**
     * Methode d'initialisation du spinner des pieces en cas d'usage de l'OCR
     */
    private void initSpinnerOCR() {
        // OCR piece list: Choisir and the two pieces the OCR branches select. Carte_sejour is not
        // in it, so the OCR branches' first getIndex call for it returns 0.
        pieces = new ArrayList<>();
        pieces.add(ContratPiece.Choisir);
        pieces.add(ContratPiece.Carte_nationale_d_identite);
        pieces.add(ContratPiece.Reçu_demande_carte_d_identite);

        adapterPiece = new ArrayAdapter<ContratPiece>(this,
                android.R.layout.simple_spinner_item, pieces) {
            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if(position == 0) {
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
            @Override
            public boolean isEnabled(int position) {
                return position == 0 ? false : true;
            }


        };



        adapterPiece.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spPiece.setAdapter(adapterPiece);
        spPieceMobi.setAdapter(adapterPiece);
    }

    /**
     * Initalisation du spinner qui va contenir toutes les nationalites
     */
    private void initSpinnerNationalite() {
        // Positions are fixed: 0 Choisir, 1 Gabonaise, 2 Autre, and checkData treats position 0 as
        // no nationality.
        nationalites = new ArrayList<>();
        nationalites.add(ContratNationalite.Choisir);
        nationalites.add(ContratNationalite.Gabonaise);
        nationalites.add(ContratNationalite.Autre);

        adapterNationalite = new ArrayAdapter<ContratNationalite>(this,
                android.R.layout.simple_spinner_item, nationalites) {
            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if(position == 0) {
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
            @Override
            public boolean isEnabled(int position) {
                return position == 0 ? false : true;
            }
        };

        adapterNationalite.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spNationalite.setAdapter(adapterNationalite);
    }

    /**
     * Choisir followed by nine pieces, set on both piece spinners.
     */
    private void initSpinnerMobicash() {
        pieces = new ArrayList<>();
        pieces.add(ContratPiece.Choisir);
        pieces.add(ContratPiece.Passeport);
        pieces.add(ContratPiece.Carte_nationale_d_identite);
        pieces.add(ContratPiece.Carte_sejour);
        pieces.add(ContratPiece.Carte_d_identite_scolaire);
        pieces.add(ContratPiece.Carte_d_assure);
        pieces.add(ContratPiece.Carte_de_refugie);
        pieces.add(ContratPiece.Permis_de_conduire);
        pieces.add(ContratPiece.Carte_professionnelle);
        pieces.add(ContratPiece.Reçu_demande_carte_d_identite);

        adapterPiece = new ArrayAdapter<ContratPiece>(this,
                android.R.layout.simple_spinner_item, pieces) {
            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if(position == 0) {
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
            @Override
            public boolean isEnabled(int position) {
                return position == 0 ? false : true;
            }
        };

        adapterPiece.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spPiece.setAdapter(adapterPiece);
        spPieceMobi.setAdapter(adapterPiece);
    }

    /**
     * Full list in enum order, so pieces.indexOf(piece) equals the constant's ordinal and the
     * first constant plays the placeholder.
     */
    private void initSpinnerGSM() {
        pieces = new ArrayList<>();
        pieces = Arrays.asList(ContratPiece.values());

        adapterPiece = new ArrayAdapter<ContratPiece>(this,
                android.R.layout.simple_spinner_item, pieces) {
            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if(position == 0) {
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
            @Override
            public boolean isEnabled(int position) {
                return position == 0 ? false : true;
            }
        };

        adapterPiece.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spPiece.setAdapter(adapterPiece);
        spPieceMobi.setAdapter(adapterPiece);
    }

    /**
     * Methode d'initialisation du spinner des pieces. Cette variable d'initialisation contient
     * uniquement les etrangers.
     */
    private void initSpinnerEtranger() {
        // Choisir followed by seven pieces, loaded when nationality Autre is chosen.
        pieces = new ArrayList<>();
        pieces.add(ContratPiece.Choisir);
        pieces.add(ContratPiece.Carte_consulaire);
        pieces.add(ContratPiece.Carte_de_refugie);
        pieces.add(ContratPiece.Carte_sejour);
        pieces.add(ContratPiece.Passeport);
        pieces.add(ContratPiece.Permis_de_conduire_gabonais);
        pieces.add(ContratPiece.Recepisse_Carte_sejour_avec_photo);
        pieces.add(ContratPiece.Recepisse_Carte_de_refugie_avec_photo);

        adapterPiece = new ArrayAdapter<ContratPiece>(this,
                android.R.layout.simple_spinner_item, pieces) {
            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if(position == 0) {
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
            @Override
            public boolean isEnabled(int position) {
                return (position == 0) ? false : true;
            }
        };

        adapterPiece.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spPiece.setAdapter(adapterPiece);
        spPieceMobi.setAdapter(adapterPiece);
    }

    /**
     * Methode d'initialisation du spinner des pieces. Cette methode contient uniquement
     * les Gabonais.
     */
    private void initSpinnerGabonais() {
        // Choisir followed by eleven pieces, loaded when nationality Gabonaise is chosen.
        pieces = new ArrayList<>();
        pieces.add(ContratPiece.Choisir);
        pieces.add(ContratPiece.Carte_nationale_d_identite);
        pieces.add(ContratPiece.Carte_CNSS);
        pieces.add(ContratPiece.Carte_d_assurance_maladie);
        pieces.add(ContratPiece.Passeport);
        pieces.add(ContratPiece.Carte_d_etudiant);
        pieces.add(ContratPiece.Carte_scolaire_eleve_majeur);
        pieces.add(ContratPiece.Carte_professionnelle_de_defense);
        pieces.add(ContratPiece.Permis_de_conduire_gabonais);
        pieces.add(ContratPiece.Recepisse_carte_nationale_d_identite_avec_photo);
        pieces.add(ContratPiece.Recepisse_Carte_d_assurance_maladie_avec_photo);
        pieces.add(ContratPiece.Recepisse_Carte_CNSS_avec_photo);

        adapterPiece = new ArrayAdapter<ContratPiece>(this,
                android.R.layout.simple_spinner_item, pieces) {
            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if(position == 0) {
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
            @Override
            public boolean isEnabled(int position) {
                return position == 0 ? false : true;
            }
        };

        adapterPiece.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spPiece.setAdapter(adapterPiece);
        spPieceMobi.setAdapter(adapterPiece);
    }

    /**
     * Fills the form from the MRZ text passed by the reader. The contact-person name is given
     * names then surname, the reverse of the OCR branches. Any failure, including a parse error,
     * shows one toast and keeps the fields set so far.
     */
    private void loadMrzInfo(String json) {

        try {
            MrzRecord result = MrzParser.parse(json);
            edLastName.setText(result.surname);
            edNomprenomMobi.setText(result.givenNames+" "+result.surname);
            edFirstName.setText(result.givenNames);
            edPieceNumber.setText(result.documentNumber);
            edNumPieceMobi.setText(result.documentNumber);

            // Document code TypeI selects Carte_sejour and nationality Autre; Passport in any case
            // selects Passeport and leaves nationality alone; any other code selects nothing.
            if (result.code.name().equals("TypeI")) {
                spPiece.setSelection(getIndex(spPiece, "Carte_sejour"));
                spPieceMobi.setSelection(getIndex(spPiece, "Carte_sejour"));
                spNationalite.setSelection(getIndex(spNationalite, "Autre"));

            }else if(result.code.name().equalsIgnoreCase("Passport")){
                spPiece.setSelection(getIndex(spPiece, "Passeport"));
                spPieceMobi.setSelection(getIndex(spPiece, "Passeport"));
            }

            // Only a sex whose text is "female" in any case gives F and Mme; every other value
            // gives M and Mr.
            if(result.sex.toString().equalsIgnoreCase("female")){
                genre="F";
                genreMobi="Mme";
                ((RadioButton) findViewById(R.id.radio_female)).setChecked(true);
                ((RadioButton) findViewById(R.id.radio_mme)).setChecked(true);

            }else{
                genre="M";
                genreMobi="Mr";
                ((RadioButton) findViewById(R.id.radio_male)).setChecked(true);
                ((RadioButton) findViewById(R.id.radio_mr)).setChecked(true);


            }

            // The date's text with braces removed goes to convertStringDate, which expects
            // dd/MM/yy; any other form leaves the birth date empty.
            String dateNaiss = result.dateOfBirth.toString().replace("{", "").replace("}", "");
            String dateFin = result.expirationDate.toString().replace("{", "").replace("}", "");

            edDateNaissance.setText(convertStringDate(dateNaiss));

        } catch(Exception e) {
            if (e instanceof MrzParseException) {
                MrzRange r = ((MrzParseException) e).range;
            }

            Toast.makeText(this, "Erreur lors de la lecture de la carte. Reessayer SVP....", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Counts whole years: the year difference, minus one when today's month and day come before
     * the birth date's.
     */
    private int getAge(int year, int month, int day) {
        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();

        // Calendar months start at 0, hence month - 1. With a birthday on the 15th of month 6,
        // checking on the 14th of month 6 gives the year difference minus one, and checking on the
        // 15th gives the full difference.
        dob.set(year, month - 1, day);

        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

        if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH) || (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))){
            age--;
        }

        return age;
    }

    /**
     * Same whole-year rule as getAge, starting from a Date: a birthday not yet reached this year
     * takes one year off.
     */
    public static Integer calculateAge(Date birthDate) {
        int years = 0;
        int months = 0;
        int days = 0;
        Calendar dob, current;
        dob = Calendar.getInstance();
        current = Calendar.getInstance();
        dob.setTime(birthDate);
        years = current.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
        if ((current.get(Calendar.MONTH) < dob.get(Calendar.MONTH))
                || ((current.get(Calendar.MONTH) == dob.get(Calendar.MONTH)) && (current.get(Calendar.DATE) < dob.get(Calendar.DATE)))) {
            years--;
        }
       return years;
    }

    /**
     * True for null, for text that is "null" after trimming, and for blank text; " null " and "
     * " both count as empty.
     */
    public static boolean isEmptyString(String text) {
        return (text == null || text.trim().equals("null") || text.trim().length() <= 0);
    }

    /**
     * Offers camera or gallery for the recto. The routing flags are set right after show(), before
     * any choice, so they are in place when the result returns.
     */
    private void selectFirstImage(){
        final CharSequence[] items = {"Prendre Photo", "Choisir dans la gallerie", "Annuler"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Ajout Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                takepictureCamera = true;
                takepictureGallerie =false;
                if (items[item].equals("Prendre Photo")) {
                    // Camera: a new MediaStore row receives the photo. EXTRA_OUTPUT is put twice
                    // under the same key and the second put replaces the file Uri, so the camera
                    // writes into image_uriFirst, which the crop step then opens.
                    camera = true;
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, "Nouvelle prise");
                    values.put(MediaStore.Images.Media.DESCRIPTION, "ImAgE to TEXT");
                    File f = new File(Environment.getExternalStorageDirectory()+File.separator + "Android","temp1.jpg");
                    image_uriFirst = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, image_uriFirst);
                    startActivityForResult(cameraIntent, REQUEST_CAMERA);
                } else if (items[item].equals("Choisir dans la gallerie")) {
                    camera = false;
                    takepictureCamera = false;
                    takepictureGallerie = true;

                    // Gallery: an image picker under SELECT_FILE; camera = false sends its result
                    // to the gallery branch.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
                } else if (items[item].equals("Annuler")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
        takepicture = true;
        takepictureTwo = false;
        takepicturethree = false;
    }

    /**
     * Verso picker, the same as the recto one but with camera2 and image_uriSecond, setting
     * takepictureTwo for the result routing.
     */
    private void selectSecondImage(){
        final CharSequence[] items = {"Prendre Photo", "Choisir dans la gallerie", "Annuler"};
       AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Ajout Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                if (items[item].equals("Prendre Photo")) {
                    camera2 = true;
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, "Nouvelle prise");
                    values.put(MediaStore.Images.Media.DESCRIPTION, "ImAgE to TEXT");
                    File f = new File(Environment.getExternalStorageDirectory()+File.separator + "Android","temp1.jpg");
                    image_uriSecond = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, image_uriSecond);
                    startActivityForResult(cameraIntent, REQUEST_CAMERA);
                } else if (items[item].equals("Choisir dans la gallerie")) {
                    camera2 = false;
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
                } else if (items[item].equals("Annuler")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
        takepicture = false;
        takepictureTwo = true;
        takepicturethree = false;
    }

    /**
     * Face photo: camera only, written into a new MediaStore row under IMAGE_PICK_CAMERA_CODE;
     * takepicturethree routes both the camera and the crop results to the face check.
     */
    private void pickCamera(){
          IsPhotoProfil=true;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "Nouvelle prise");
        values.put(MediaStore.Images.Media.DESCRIPTION, "ImAgE to TEXT");
        image_uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, image_uri);
        startActivityForResult(cameraIntent, IMAGE_PICK_CAMERA_CODE);
        takepicture = false;
        takepictureTwo = false;
        takepicturethree = true;
    }

    /**
     * Gives the three dialog buttons the width from alertdialog_button_width; it must run after
     * the dialog is shown, when getButton returns the buttons.
     */
    private void setButtonSize(AlertDialog dialog) {
        Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button btnNeutral = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);

        int height = getResources().getDimensionPixelSize(R.dimen.alertdialog_button_height);
        int width = getResources().getDimensionPixelSize(R.dimen.alertdialog_button_width);

        // Centre horizontalement le texte du bouton positif
        btnPositive.setGravity(Gravity.CENTER_HORIZONTAL);

        btnPositive.setWidth(width);
        btnNegative.setWidth(width);
        btnNeutral.setWidth(width);
    }

    /**
     * Cancellable message dialog whose OK button only closes it.
     */
    private void message(String message) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(true)
                .setIcon(android.R.drawable.ic_lock_idle_alarm)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * Converts dd/MM/yy to yyyy-MM-dd, the form the rest of the screen parses. SimpleDateFormat
     * places a two-digit year within 80 years before and 20 after now and, being lenient by
     * default, rolls an out-of-range day into the next month. A string that fails to parse returns
     * an empty string after logging.
     */
    private String convertStringDate(String dateNaiss){
        DateFormat formatInput = new SimpleDateFormat("dd/MM/yy");
        DateFormat formatOutput = new SimpleDateFormat("yyyy-MM-dd");

        String dateOutput ="";
        Date date = null;
        try {
            date = formatInput.parse(dateNaiss);
            dateOutput = formatOutput.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e("Date", "Erreur lors du parsing de la date ==>"+ dateNaiss+" en format dd/mm/yyyy");
        }

        return dateOutput;
    }

    /**
     * Set in initComponents and used to parse the birth date on validation.
     */
    SimpleDateFormat DATE_FORMAT;
    ArrayAdapter<ContratNationalite> adapterNationalite;
    /**
     * Replaced by each initSpinner method and shared by spPiece and spPieceMobi.
     */
    ArrayAdapter<ContratPiece> adapterPiece;

    /**
     * Marks a spinner's selected row in red with the message, focuses the spinner and opens its
     * list; nothing happens when that row is not a TextView.
     */
    private void setSpinnerError(Spinner spinner, String error) {
        View selectedView = spinner.getSelectedView();
        if (selectedView != null && selectedView instanceof TextView) {
            spinner.requestFocus();
            TextView selectedTextView = (TextView) selectedView;
            selectedTextView.setError("error"); // any name of the error will do
            selectedTextView.setTextColor(Color.RED); //text color in which you want your error message to be displayed
            selectedTextView.setText(error); // actual error message
            spinner.performClick(); // to open the spinner list if error is found.

        }
    }

    /**
     * Reponse du service d'initialisation de l'acquisition : enregistre le contrat en local.
     */
    AsyncHttpResponseHandler checkSimcardInfo = new AsyncHttpResponseHandler(){
        // On an OK status, stores the contract with the same steps as the other save paths, using
        // the payload, simcard and paths held in the fields, then shows confirm().
        @Override
        public void onSuccess(String response) {
            String error = "";

            // error and status are read in separate tries, so a body that is not JSON or lacks a
            // key leaves that value empty; an empty status is not OK, so such a reply shows an
            // empty error message.
            try {
                JSONObject jObj = new JSONObject(response);
                error = jObj.getString("error");
            } catch (Exception e) {
                Log.e("ContratEditActivity", "Getting error msg de conversion JSON", e);
            }
            String status = "";
            try {
                JSONObject jObj = new JSONObject(response);
                status = jObj.getString("status");
            } catch (Exception e) {
                Log.e("ContratEditActivity", "Getting status error", e);
            }
            // A reply whose status is not OK stores nothing and shows the server's error.
            if (!status.equals("OK")) {
                Constantes.message(ContratEditActivity.this, error);
                return;
            }

            // The call number comes from simcard, set during validation, and the returned paths
            // replace the fields before storing.
            String[] files = Constantes.copyFiles(simcard.getCallNumber(), firstPath, secondPath, thirdPath , (_takePictOne > _selectPictOne), (_takePictTwo > _selectPictTwo),takepicturethree);
            firstPath = files[0];
            secondPath = files[1];
            thirdPath = files[2];

            if (isEditOption) {
                localContrat.setPayload(payload);
                localContrat.setSimpayload(simpayload);
                localContrat.setSynchro("0");
                localContrat.setFirstPath(firstPath);
                localContrat.setSecondPath(secondPath);
                localContrat.setThirdPath(thirdPath);
                localContrat.setMsg("En attente de transfert");
                localContrat.setCreationDate(Constantes.appShortFormat.format(new Date()));
                localContrat.setSignature(stream);
                contratsManager.UpdateContratByCode(localContrat);
            } else {
                contratsManager.insertContrat(payload, "0", firstPath, secondPath, thirdPath, "En attente de transfert", stream,simpayload);
            }

            confirm();
        }

        @Override
        public void onFailure(int statusCode, Throwable error, String content) {
            Log.e("ContratEditActivity", "Echec des operations de verifications", error);
            Constantes.message(ContratEditActivity.this,"Serveur indisponible. Veuillez revoir votre connexion");
            error.printStackTrace();
            String message = content + " ça se passe ici";
            message(message);
        }
    };

}
