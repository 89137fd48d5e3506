/*
 * Shows the locally stored contracts in a list and drives the SMS code step for each one. init
 * reloads the contracts from LiteContrat, and showContent turns each one into a row map whose
 * appheaders keys feed the matching views in appcomponants. When a contract's synchro string holds
 * IDENTIFICATION, it is read as IDENTIFICATION#code#sendTime#smsCode#attemptCount. The elapsed
 * count from the send time decides whether a row is expired, can take a code or can ask for a
 * resend. A resend goes through ServiceManager, and resendCodeSmsHandler writes the new synchro
 * back onto the contract kept in tempContrat.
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
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tellerex.sira.liteData.LiteContrat;
import com.tellerex.sira.tools.Constantes;
import com.tellerex.sira.tools.JacksonMapper;
import com.tellerex.sira.tools.ServiceManager;
import com.tellerex.sira.vo.ContratVo;
import com.tellerex.sira.vo.LocalContrat;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ListeContrat extends AppCompatActivity {

    private ListView liste;
    private SimpleAdapter adapter;
    /**
     * Row being built: showContent makes a new map per contract, and calculateCodeSmsDateDiff
     * writes its Temps key into whichever map is current.
     */
    private HashMap<String,String> contratMap;
    /**
     * Row maps shown by the adapter, one per contract whose payload parsed; the click handler
     * reads them by list position.
     */
    private ArrayList<HashMap<String,String>> listecontents;
    private LiteContrat contratbdd;
    /**
     * Contracts as loaded by init; a click uses the list position to pick the contract, so this
     * list and the rows are read with the same index.
     */
    private List<LocalContrat> listeContrat;
    /**
     * Row keys: SimpleAdapter binds the value under appheaders[i] to the view appcomponants[i], so
     * both arrays must keep the same length and order.
     */
    protected final String[] appheaders = new String[]{"Id","Nom","Numero","Temps","Etat"};
    protected int [] appcomponants;
    private String eta="";

    /**
     * codeContratGsm carries the contract code into the resend URL and keeps its last value when a
     * synchro has no IDENTIFICATION part; codeSMS holds the expected code while smsCodeDialog
     * compares it.
     */
    private String codeContratGsm="", codeSMS="";
    private ProgressDialog progressDialog=null;
    private ProgressBar codeSmsProgress=null;
    /**
     * Written only by calculateCodeSmsDateDiff and read by actions; codeSmsDateDiff returns its
     * own local value of the same name instead.
     */
    long codeSMSDateDiff = 0;
    /**
     * Contract whose resend is in flight: resendCodeSmsHandler has no position of its own, so it
     * updates this contract and then clears it.
     */
    LocalContrat tempContrat=null;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liste_contrat);

        liste = findViewById(R.id.contratlist);
        codeSmsProgress = findViewById(R.id.codeSmsProgress);

        // These and contratbdd must exist before init runs, because showContent builds the adapter
        // from them.
        appcomponants = new int[]{R.id.Txtid,R.id.TxtNom,R.id.TxtNumero,R.id.TxtTemps,R.id.TxtEtat};
        contratbdd = new LiteContrat(getApplicationContext());

        listecontents = new ArrayList<>();
        listeContrat  = new ArrayList<>();

        init();
        liste.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // State text as displayed in the clicked row, passed on to the dialogs.
                String etat=((TextView) view.findViewById(R.id.TxtEtat)).getText().toString();

                // Recomputed on each click, so the decision uses the current time rather than the
                // value shown when the list was built.
                long codeSMSDateDiff_tmp = codeSmsDateDiff(listeContrat.get(position));

                listecontents.get(position).put("Temps",
                        ""+codeSMSDateDiff_tmp);

                String s = listeContrat.get(position).getMsg();
                // Once the elapsed count reaches 5, a contract whose code was neither verified nor
                // awaiting final confirmation is marked expired in the database and in memory, so
                // the branch tests below already see the new message.
                if (codeSMSDateDiff_tmp >= 5 &&
                        !s.equalsIgnoreCase("CODE SMS VERIFIE") &&
                        !s.equalsIgnoreCase("EN ATTENTE DE CONFIRMATION DEFINITIVE")) {

                    contratbdd.UpdateContrat(listeContrat.get(position).getId(),
                            listeContrat.get(position).getSynchro(),getApplicationContext().getResources().getString(R.string.tempsDepasse));
                    listeContrat.get(position).setMsg(getApplicationContext().getResources().getString(R.string.tempsDepasse));

                }
                Log.e("codeSMSDateDiff##### ", ""+codeSMSDateDiff_tmp);
                Log.e("codeSMSDateDiff##### ", listeContrat.get(position).getMsg());

                Log.e("abab ##### ", listeContrat.get(position).getMsg().toLowerCase()
                        +" #### "+getApplicationContext().getResources().getString(R.string.verifCodeSms).toLowerCase());
                Log.e("aaa ##### ", String.valueOf(listeContrat.get(position).getMsg().toLowerCase().
                        contains(getApplicationContext().getResources().getString(R.string.verifCodeSms).toLowerCase())));
                Log.e("bbb ##### ", String.valueOf((codeSMSDateDiff_tmp >= 0 && codeSMSDateDiff_tmp < 5 ||
                        listeContrat.get(position).getMsg().toLowerCase()
                                .equalsIgnoreCase(getApplicationContext().getResources().getString(R.string.saisirCodeSms)))));

                Log.e("ccc ##### ", String.valueOf(listeContrat.get(position).getMsg().toLowerCase().
                        contains(getApplicationContext().getResources().getString(R.string.attente).toLowerCase())));
                Log.e("ddd ##### ", String.valueOf(listeContrat.get(position).getMsg().toLowerCase().
                        contains(getApplicationContext().getResources().getString(R.string.depasse).toLowerCase())));

                // Code entry is offered when the elapsed count is 0 to 4 or the message is exactly
                // the saisirCodeSms text, and only if the message contains none of the attente,
                // verifCodeSms, echec, sim or depasse texts. codeSmsDateDiff returns 0 on any
                // failure, so a contract without an IDENTIFICATION part falls into the first
                // range.
                if ((codeSMSDateDiff_tmp >= 0 && codeSMSDateDiff_tmp < 5 ||
                        listeContrat.get(position).getMsg().toLowerCase()
                        .equalsIgnoreCase(getApplicationContext().getResources().getString(R.string.saisirCodeSms))) &&
                        !listeContrat.get(position).getMsg().toLowerCase().
                                contains(getApplicationContext().getResources().getString(R.string.attente).toLowerCase()) &&

                        !listeContrat.get(position).getMsg().toLowerCase().
                                contains(getApplicationContext().getResources().getString(R.string.verifCodeSms).toLowerCase()) &&

                        !listeContrat.get(position).getMsg().toLowerCase().
                                contains(getApplicationContext().getResources().getString(R.string.echec).toLowerCase()) &&
                        !listeContrat.get(position).getMsg().toLowerCase().
                                contains(getApplicationContext().getResources().getString(R.string.sim).toLowerCase()) &&

                        !listeContrat.get(position).getMsg().toLowerCase().
                                contains(getApplicationContext().getResources().getString(R.string.depasse).toLowerCase())) {
                    Log.i("############ RESEND <5", "");

                    smsCodeDialog(position, etat, ListeContrat.this);
                } else if (codeSMSDateDiff_tmp >=5  && !listeContrat.get(position).getMsg().toLowerCase().
                        contains(getApplicationContext().getResources().getString(R.string.verifCodeSms).toLowerCase())) {
                    // Past the limit and not yet verified, so a new code may be requested, up to
                    // three sends.
                    Log.i("############ RESEND >=5","");

                    // The fifth part of the synchro string holds the number of SMS already sent
                    int sms_attempt_count = 0;
                    // Example: IDENTIFICATION#G1#1000#4321#2 gives a count of 2, so a resend is
                    // allowed. A missing or non-numeric fifth part leaves the count at 0 and also
                    // allows it, while 3 or more shows the limit message instead.
                    if (listeContrat.get(position).getSynchro().contains("IDENTIFICATION")) {
                        String parts[] = listeContrat.get(position).getSynchro().split("#");
                        if (parts.length >= 5) {
                            try {
                                sms_attempt_count = Integer.parseInt(parts[4]);
                            } catch (NumberFormatException nfe) {
                                nfe.printStackTrace();
                            }
                        }
                    }
                    if (sms_attempt_count < 3) {
                        resendSmsCode(position, etat, ListeContrat.this);
                    } else {
                        Toast.makeText(getApplicationContext(), "Nombre maximum de 3 SMS déjà envoyé", Toast.LENGTH_LONG).show();
                    }

                }


            }
        });

        // Returns to AppMainActivity and finishes, so this screen does not stay on the back stack.
        Button retour=findViewById(R.id.btn_retour);
        retour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ListeContrat.this, AppMainActivity.class);
                startActivity(i);
                finish();
            }
        });
        Button vider=findViewById(R.id.btn_vider);
        vider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing removes only contracts whose synchro is exactly "2", together with
                // their two stored files; every other contract stays in the list.
                AlertDialog.Builder builder = new AlertDialog.Builder(ListeContrat.this);
                builder.setTitle("Voulez-vous vraiment assainir la liste des contrats ?");
                builder.setPositiveButton("OUI", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for(LocalContrat myContrat: listeContrat) {
                            if(myContrat.getSynchro().equals("2")) {// !!!if correctly delivered delete
                                // Each contract has its own try, so a failed delete is logged and
                                // the loop moves on to the next contract.
                                try {
                                    contratbdd.deletecontrat(myContrat.getId());
                                    if(myContrat.getFirstPath() != null
                                            && !myContrat.getFirstPath().equalsIgnoreCase("")) {
                                        File f = new File(myContrat.getFirstPath());
                                        if(f.exists()) {
                                            f.delete();
                                        }
                                    }
                                    if(myContrat.getSecondPath() != null
                                            && !myContrat.getSecondPath().equalsIgnoreCase("")) {
                                        File f = new File(myContrat.getSecondPath());
                                        if(f.exists()) {
                                            f.delete();
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e("ListeContrat","Error when deleting contract",e);
                                }
                            }
                        }

                        // The adapter is detached first because init only rebuilds it when
                        // contracts remain; if all of them were removed, the old rows would
                        // otherwise still be shown.
                        liste.setAdapter(null);
                        init();

                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton("NON", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();
            }
        });
    }

    /**
     * Back behaves like the return button: it starts AppMainActivity and finishes this screen.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(ListeContrat.this, AppMainActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Reloads listeContrat from the database; with no contracts the adapter is left as it is.
     */
    private void init(){

        listeContrat=contratbdd.getListContrat();
        if(!listeContrat.isEmpty()){
            showContent();
        }else{
            Log.i("ListContractActivity","No contract founded");
        }
    }

    /**
     * Builds one row per contract. The payload is parsed into ContratVo for the name and number,
     * Temps shows the elapsed count except for new contracts, and Etat shows either the expiry
     * text or the stored message. A payload that fails to parse is logged, and its contract gets
     * no row.
     */
    private void showContent(){
        listecontents  = new ArrayList<HashMap<String,String>>();
        for(LocalContrat lc:listeContrat){

            try {
                long codeSMSDateDiff_tmp = codeSmsDateDiff(lc);
                Log.e("### codeSMSDateDiff### ", ""+codeSMSDateDiff_tmp);

                // Parsed only to check that the payload is JSON; a JSONException skips this
                // contract.
                new JSONObject(lc.getPayload());
                Gson gson = new Gson();
                // Re-decode the stored payload as UTF-8
                String payLoadStr = new String(lc.getPayload().getBytes("ISO-8859-1"), "UTF-8");
                ContratVo contrat = JacksonMapper.INSTANCE.getObjectMapper().readValue(payLoadStr, ContratVo.class);

                // reinitialisation de map!
                contratMap = new HashMap<>();

                contratMap.put("Id", ""+lc.getId());
                contratMap.put("Nom", contrat.getFirstName() + " " + contrat.getLastName());
                contratMap.put("Numero", contrat.getSimcard().getCallNumber());
                // New contracts show an empty Temps column.
                if(!contrat.isNew()) {
                    contratMap.put("Temps", "" + codeSMSDateDiff_tmp);
                }else {
                    contratMap.put("Temps", "");
                }

                String s = lc.getMsg();
                // Same expiry rule as the click handler; here the expiry is also written to the
                // database every time the list is built.
                if (codeSMSDateDiff_tmp >= 5 &&
                        !s.equalsIgnoreCase("CODE SMS VERIFIE") &&
                        !s.equalsIgnoreCase("EN ATTENTE DE CONFIRMATION DEFINITIVE")) {
                    contratMap.put("Etat",
                            getApplicationContext().getResources().getString(R.string.tempsDepasse));

                    contratbdd.UpdateContrat(lc.getId(),
                            lc.getSynchro(),getApplicationContext().getResources().getString(R.string.tempsDepasse));

                } else {
                    contratMap.put("Etat", lc.getMsg());
                }

                listecontents.add(contratMap);
            }catch (JSONException ex){
                Log.e("ListContrat Activity","Error when loading data",ex);
            } catch (IOException e) {
                Log.e("ListContrat Activity","Error when loading data",e);
            }
        }
        // A new adapter replaces the old one, so each call rebuilds the whole list from
        // listecontents.
        adapter = new SimpleAdapter(ListeContrat.this,listecontents,R.layout.lister_contrat_row,appheaders,appcomponants);
        liste.setAdapter(adapter);
    }

    /**
     * Asks for confirmation, then opens ContratEditActivity, unless the displayed state is Envoyer
     * or En attente de transfert (compared ignoring case), in which case only a toast is shown.
     */
    private void editBuilder(final int pos, final String etat){

        AlertDialog.Builder builder = new AlertDialog.Builder(ListeContrat.this);
        builder.setTitle("Voulez-vous modifier le contrat?");
        builder.setPositiveButton("OUI", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (etat.equalsIgnoreCase("Envoyer")){
                    Toast.makeText(getApplicationContext(),"Contrat deja envoye. Impossible de modifier.",Toast.LENGTH_LONG).show();
                }else if(etat.equalsIgnoreCase("En attente de transfert")){
                    Toast.makeText(getApplicationContext(),"Contrat en cours d'envoie. Impossible de modifier.",Toast.LENGTH_LONG).show();
                }else{
                    Intent intent = new Intent(getApplicationContext(), ContratEditActivity.class);
                    // The contract is handed over as Gson JSON under editableContrat in the
                    // default preferences; commit writes synchronously, so the value is stored
                    // before the edit screen starts.
                    String contrat = new Gson().toJson(listeContrat.get(pos));
                    preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor pe = preferences.edit();
                    pe.putString("editableContrat", contrat);
                    pe.commit();
                    startActivity(intent);
                    finish();
                    dialog.dismiss();

                }
            }
        });

        builder.setNegativeButton("NON", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }


    /**
     * Menu offering code entry or editing. Code entry is refused when the codeSMSDateDiff field
     * exceeds 4, and editing is offered only when the state text contains jour.
     */
    private void actions(final int posi, final String etat, final Context c){
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle("Cliquer pour choisir");
        final CharSequence[] criteres = {"Envoyer Code SMS","Modifier le Contrat"};
        builder.setItems(criteres, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch(which) {
                    case 0:
                            if (codeSMSDateDiff > 4) {
                                Toast.makeText(getApplicationContext(),getApplicationContext().getResources().getString(R.string.tempsDepasse),
                                        Toast.LENGTH_LONG).show();
                            } else {
                                smsCodeDialog(posi, etat, c);
                            }

                        break;
                    case 1:
                        if(etat.contains("jour")){
                            editBuilder(posi, etat);
                        }else{
                            Toast.makeText(getApplicationContext(),"Ce contrat ne peut etre mis a jour",Toast.LENGTH_LONG).show();
                        }
                }
            }
        });
        builder.create().show();

    }


    // Asks for the SMS code and checks it against the stored one
    private void smsCodeDialog(final int posi, final String s, final Context context){
        // Input is limited to digits; an empty entry only shows a toast, and the dialog still
        // closes on the button.
        final EditText taskEditText = new EditText(context);
        taskEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("SMS CODE")
                .setMessage("Entrer le Code envoye par SMS au client")
                .setView(taskEditText)
                .setPositiveButton("ENVOYER", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String val = String.valueOf(taskEditText.getText());
                        if(val.isEmpty()){

                            Toast.makeText(getApplicationContext(), "Veuillez remplir le code SMS svp!",
                                    Toast.LENGTH_SHORT).show();
                        }else {
                            // The expected code is the fourth synchro part. For example,
                            // IDENTIFICATION#G1#1000#4321#0 expects 4321, and a trimmed input of "
                            // 4321 " matches.
                            String codeSMSStored = listeContrat.get(posi).getSynchro();
                            // A synchro without the identification part has no code to match.
                            codeSMS = "";
                            if (codeSMSStored.contains("IDENTIFICATION")) {
                                String maSynchro[] = codeSMSStored.split("#");
                                codeSMS = maSynchro[3];
                            }

                            String retourInfo = "";
                            if (val.trim().equals(codeSMS)) {
                                // A match keeps the synchro and sets the message to awaiting final
                                // confirmation, which later exempts the contract from expiry
                                // marking. A mismatch changes nothing, so the code can be tried
                                // again.
                                contratbdd.UpdateContrat(listeContrat.get(posi).getId(),
                                        codeSMSStored, "EN ATTENTE DE CONFIRMATION DEFINITIVE");
                                retourInfo = "Code SMS correct";
                            } else {
                                retourInfo = "Oups!!! code SMS incorrect";
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(ListeContrat.this);
                            builder.setTitle("INFO");
                            builder.setMessage(retourInfo);
                            builder.setCancelable(false);

                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // OK starts AppMainActivity without finishing this screen.
                                    Intent i = new Intent(ListeContrat.this, AppMainActivity.class);
                                    startActivity(i);
                                }
                            });
                            builder.create().show();
                        }
                    }
                })
                .setNegativeButton("ANNULER", null)
                .create();
        dialog.show();
    }



    /**
     * Parses the synchro the same way as codeSmsDateDiff, but stores the count in the
     * codeSMSDateDiff field and writes Temps into the current contratMap. Temps is set empty
     * whenever no count is computed or parsing throws.
     */
    private void calculateCodeSmsDateDiff(LocalContrat localContrat) {
        try {
            if (localContrat.getSynchro().contains("IDENTIFICATION")) {
                String codecontrat = localContrat.getSynchro().split("#")[2];
                if (codecontrat.length() > 0) {
                    Date startDate = new Date(Long.valueOf(codecontrat));
                    Date endDate = new Date();
                    long diference = Constantes.substractDates(startDate, endDate);

                    if (0 == diference) {
                        codeSMSDateDiff = Constantes.diffInMinutes
                                (new Date(Long.valueOf(codecontrat)), new Date());

                        contratMap.put("Temps",
                                ""+codeSMSDateDiff);
                    } else {
                        contratMap.put("Temps", "");
                    }

                } else {
                    contratMap.put("Temps", "");

                }
            } else {
                contratMap.put("Temps", "");
            }
        } catch (Exception ex) {
            contratMap.put("Temps", "");
            ex.printStackTrace();
        }
    }

    /**
     * Returns the Constantes.diffInMinutes count between the send time in the third synchro part
     * and now, but only when Constantes.substractDates returns 0 for that pair; every other case
     * returns 0. Example: IDENTIFICATION#G1# splits into two parts because trailing empties are
     * dropped, so reading part 2 throws, the exception is caught and 0 is returned.
     */
    private long codeSmsDateDiff(LocalContrat localContrat) {
        long codeSMSDateDiff = 0;
        try {
            if (localContrat.getSynchro().contains("IDENTIFICATION")) {
                String codecontrat = localContrat.getSynchro().split("#")[2];
                if (codecontrat.length() > 0) {
                    Log.e("##### pra #####", ""+codecontrat);
                    // The third part is read as epoch milliseconds; a non-numeric value throws
                    // NumberFormatException, which the catch below absorbs.
                    Date startDate = new Date(Long.valueOf(codecontrat));
                    Date endDate = new Date();
                    long diference = Constantes.substractDates(startDate, endDate);

                    if (0 == diference) {
                        codeSMSDateDiff = Constantes.diffInMinutes
                                (new Date(Long.valueOf(codecontrat)), new Date());
                        Log.e("##### pra #####", ""+codeSMSDateDiff);

                    }

                }
            }
        } catch (Exception ex) {

            ex.printStackTrace();
        }
        return codeSMSDateDiff;
    }


    // Invitation to request the validation SMS again

    private void resendSmsCode(final int posi, final String s, final Context c){

        final EditText taskEditText = new EditText(c);
        taskEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // On yes, the contract's GSM code is taken from the second synchro part, and a GET is sent
        // to the resend service while a blocking progress dialog waits for the handler.
        AlertDialog dialog = new AlertDialog.Builder(c)
                .setTitle("SMS CODE")
                .setMessage("Demander le code SMS à nouveau?")
                .setPositiveButton("OUI", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String codeSMSStored = listeContrat.get(posi).getSynchro();
                        // Saved for resendCodeSmsHandler, which runs later and has no position of
                        // its own.
                        tempContrat=listeContrat.get(posi);

                        if (codeSMSStored.contains("IDENTIFICATION")) {
                            String maSynchro[] = codeSMSStored.split("#");
                            codeContratGsm = maSynchro[1];
                        }

                        String cheminMobile = ServiceManager.getInstance().getChemin(c);
                        // Example: a base path ending in a slash and code G1 give that base
                        // followed by contratmobicashServices/resendSmsCode/G1.
                        String url = cheminMobile.concat("contratmobicashServices/resendSmsCode/").concat(codeContratGsm);

                        // Not cancelable, so the user waits until onSuccess or onFailure dismisses
                        // it.
                        progressDialog = new ProgressDialog(ListeContrat.this);
                        progressDialog.setMessage("Patientez svp...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        ServiceManager.getInstance().invokeGetWS(getApplicationContext(),null,url ,resendCodeSmsHandler);

                    }
                })
                .setNegativeButton("ANNULER", null)
                .create();
        dialog.show();
    }

    /**
     * Shared by every resend; it works on the tempContrat and progressDialog set by resendSmsCode,
     * so it must only be invoked after those are assigned.
     */
    AsyncHttpResponseHandler resendCodeSmsHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(String response) {
            codeSmsProgress.setVisibility(View.VISIBLE);
            String msgRemote = null, statusRemote = null, payload = null;
            // error, status and payload are read in separate tries, so a missing key leaves only
            // that one value null.
            try {
                msgRemote = new JSONObject (response).getString("error");
            } catch(Exception ex) {

                Log.e("Constantes", "Getting error msg de conversion JSON", ex);
            }
            try {
                statusRemote = new JSONObject(response).getString("status");
            } catch(Exception ex) {
                Log.e("Constantes", "Getting status error", ex);
            }
            try {
                payload = new JSONObject (response).getString("payload");
            }catch (Exception ex) {
                Log.e("Constantes", "Erreur de conversion JSON", ex);
            }

            if(payload != null && payload != "null") {
                try {
                    JSONObject payloadJson = new JSONObject(payload);
                    // Rebuilds the synchro in the layout the rest of the screen parses:
                    // codeContrat (or else codeContratGSM), then codeSMSDate, codeSMS and
                    // smsAttemptCount, using empty text or 0 when a key is absent. Example:
                    // codeContratGSM G7, codeSMSDate 1000, codeSMS 1234 and smsAttemptCount 2 give
                    // IDENTIFICATION#G7#1000#1234#2.
                    String codeSynchroStatus = "IDENTIFICATION#" +
                            (payloadJson.has("codeContrat") ? payloadJson.getString("codeContrat")
                                    : (payloadJson.has("codeContratGSM") ?
                                    payloadJson.getString("codeContratGSM") : "")
                            ) + "#" +
                            (payloadJson.has("codeSMSDate") ? payloadJson.getString("codeSMSDate") : "") + "#" +
                            (payloadJson.has("codeSMS") ? payloadJson.getString("codeSMS") : "") + "#" +
                            (payloadJson.has("smsAttemptCount") ? payloadJson.getInt("smsAttemptCount") : 0);
                    Log.e("###### sy ", codeSynchroStatus);
                    // The message becomes the saisirCodeSms text, which the click handler accepts
                    // for code entry.
                    contratbdd.UpdateContrat(tempContrat.getId(),
                            codeSynchroStatus, getApplicationContext().getResources().getString(R.string.
                                    saisirCodeSms));
                    tempContrat = null;
                } catch (Exception ex) {
                    Log.e("Constantes", "Erreur de conversion JSON", ex);
                    // A payload that fails here replaces the server message, so the dialog below
                    // reports a generic error.
                    msgRemote = "Une erreur s'est produite. Merci de réessayer";
                }
            }
            // The server error text, or null when the response had none, is shown both as a toast
            // and in the dialog.
            Toast.makeText(getApplicationContext(), msgRemote, Toast.LENGTH_SHORT).show();

            AlertDialog.Builder builder = new AlertDialog.Builder(ListeContrat.this);
            builder.setTitle("INFO");
            builder.setMessage(msgRemote);
            builder.setCancelable(false);

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    Intent i = new Intent(ListeContrat.this, AppMainActivity.class);
                    startActivity(i);
                }
            });
            builder.create().show();

            // Both progress indicators are cleared only after the result dialog is built.
            codeSmsProgress.setVisibility(View.GONE);
            progressDialog.dismiss();
        }

        @Override
        public void onFailure(int statusCode, Throwable error, String content) {
            Log.e("Constantes", "Erreur  cote serveur voir les logs du serveur", error);

            Toast.makeText(getApplicationContext(), "Une erreur s'est produite. Merci de réessayer", Toast.LENGTH_SHORT).show();
            codeSmsProgress.setVisibility(View.GONE);
            progressDialog.dismiss();
        }

    };
}
