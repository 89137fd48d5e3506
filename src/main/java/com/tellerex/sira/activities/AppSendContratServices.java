/*
 * Runs a background timer that, once the service is created, pushes locally stored contrats to the
 * server right away and then every 60 seconds. Each pass needs a network connection and a local
 * user whose status is "Actif". It walks every record from LiteContrat and does three things in
 * turn: asks the server to check the SMS code for contrats awaiting one, deletes expired records
 * together with their picture files, and sends records waiting for transfer as a creation or an
 * edit. The file fields and the signature bytes are shared by the delete and send steps of one
 * loop iteration and are cleared before each send. updateUserHandler handles the user lookup fired
 * by checkUserInfo.
 */
package com.tellerex.sira.activities;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tellerex.sira.R;
import com.tellerex.sira.liteData.LiteContrat;
import com.tellerex.sira.liteData.LiteUser;
import com.tellerex.sira.tools.ConnexionDetector;
import com.tellerex.sira.tools.Constantes;
import com.tellerex.sira.tools.G;
import com.tellerex.sira.tools.JacksonMapper;
import com.tellerex.sira.tools.JsonDateDeserializer;
import com.tellerex.sira.tools.ServiceManager;
import com.tellerex.sira.vo.ContratVo;
import com.tellerex.sira.vo.LocalContrat;
import com.tellerex.sira.vo.LocalUser;
import com.tellerex.sira.vo.RefactorSimVo;
import com.tellerex.sira.vo.UtilisateurStatut;
import com.tellerex.sira.vo.UtilisateurVo;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

@SuppressWarnings({ "deprecation", "unused" })

/**
 * Service of application which is responsible to send temporal contrat
 * storage to server
 * */
public class AppSendContratServices extends Service {
	// Local contrat store, used for the reads, updates and deletions of every pass.
	private LiteContrat contratbdd;
	private List<LocalContrat> localContratListe;
	private Timer timer;
	private int delay;
	private int period;
	private TimerTask tt;
	private boolean isFirstTime;
	private Context context;
	// Picture files of the contrat currently being handled; each send step resets them so one
	// contrat's files are never attached to the next.
	private File firstFile = null;
	private File secondFile = null;
	private File thirdFile = null;
	// Signature bytes of the current contrat, left null when the stored signature is missing or
	// empty.
	private byte[] stream = null;
	private String reconstructionSim;

	// Reads the "payload" object of the answer with Gson, using JsonDateDeserializer for Date
	// fields. If the server reports the user as Inactif, the stored local user gets the status
	// "Inactif", so later passes of sendContrat stop at the "Actif" check.
	AsyncHttpResponseHandler updateUserHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String string) {
			JSONObject jsonParam = null;
			try {
				jsonParam = (new JSONObject(string))
						.getJSONObject("payload");

			} catch (Exception ex) {
				Log.e("Constantes", "Erreur de conversion JSON", ex);
			}
			if (jsonParam != null) {
				Gson gson = new GsonBuilder()
						.registerTypeAdapter(Date.class,
								new JsonDateDeserializer()).create();
				UtilisateurVo payload = gson.fromJson(
						jsonParam.toString(), UtilisateurVo.class);
				if (payload != null) {
					if (payload.getStatus()
							.equals(UtilisateurStatut.Inactif)) {
						LiteUser liteUser = new LiteUser(
								getApplicationContext());
						LocalUser user = liteUser.findUser();
						if (user != null) {
							new LiteUser(getApplicationContext()).updateUser(user.getId(), "Inactif");

						}
					}

				}
			} else {
				Log.e("AppSendContrat",
						"Aucune reponse lors de la mise a jour des infos de l utilisateur");
			}

		}

		@Override
		public void onFailure(int statusCode, Throwable error, String content) {
			Log.e("AppSendContratServices",
					"Erreur lors de la recherche : " + error.getMessage());
		}
	};

	// Schedules the periodic sending of the stored contrats
	@Override
	public void onCreate() {
		context = getApplicationContext();
		contratbdd = new LiteContrat(getApplicationContext());
		localContratListe = new ArrayList<LocalContrat>();
		delay = 0;
		// With delay 0 the first pass runs immediately, then every 60000 ms; scheduleAtFixedRate
		// lets late runs follow in quick succession to catch up.
		period = 60000;
		isFirstTime = true;
		timer = new Timer();

		// Runs on the Timer's own thread, so the blocking send calls in sendContrat stay off the
		// main thread; both branches send, the first one only clears the flag.
		tt = new TimerTask() {
			@Override
			public void run() {
				if (isFirstTime) {
					isFirstTime = false;
					sendContrat();
				} else {
					sendContrat();
				}
			}
		};

		timer.scheduleAtFixedRate(tt, delay, period);
	}

	// Final treatment before destroy service
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops future passes; a pass already running still completes.
		tt.cancel();
		timer.cancel();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}

	// Method that call contrat web services and send temporal data
	private void sendContrat() {

		// Check if internet connection is available
		if (ConnexionDetector.isConnected(getApplicationContext())) {

			// findUser user
			LocalUser user = new LiteUser(getApplicationContext()).findUser();
			
			// The status is compared with the literal "Actif", so any other value skips the whole
			// pass.
			if (user != null && user.getStatus().equals("Actif")) {

				localContratListe = contratbdd.getListContrat();

				if (!localContratListe.isEmpty()) {
					for (LocalContrat uc : localContratListe) {

						// Stays 0 unless the stored SMS time passes the substractDates check, in
						// which case it holds the minutes elapsed since that time; 30 or more
						// deletes the record below.
						long diff1 = 0;
						try {
							
							
							// checking if CONTRAT CODE Exists in SMS DEFINITION
							 
								if( uc.getSynchro().contains("IDENTIFICATION")){
									
									
									// The record has the form written further down,
									// "IDENTIFICATION#code#time#sms". For example
									// "IDENTIFICATION#A1#5000#77" gives code A1, time 5000 ms and
									// SMS code 77. An empty time, as in "IDENTIFICATION#A1##77",
									// leaves TIMECONTRAT empty and skips the time check.
									String [] syncarray = uc.getSynchro().split("#");
									
									if(syncarray.length > 2){
										
										String CODECONTRAT = syncarray[1];
										String TIMECONTRAT = syncarray[2];
										String CODESMS = syncarray[3];
										
										//Vérification sur le temps 
								
										if(TIMECONTRAT.length()  > 0){
											// Enregistrement plus de 30mn
											//check dates
											
											 if( 0 == Constantes.substractDates(new Date(Long.valueOf(TIMECONTRAT)), new Date()))								
												 diff1 = Constantes.diffInMinutes(new Date(Long.valueOf(TIMECONTRAT)), new Date());
										}
								
										// Only records whose message contains DEFINITIVE ask the
										// server to check the SMS code; the answer arrives later
										// through checkSms, after this loop has moved on.
										if(uc.getMsg().contains("DEFINITIVE")){
											// invoke contrat to check the code sent to the client 
											AsyncHttpResponseHandler checkSms =  new AsyncHttpResponseHandler() {
												
												@Override
												public void onSuccess(String string) {
													
													// Each field is read in its own try block, so a
													// missing "error" or "payload" does not stop the
													// status from being read; only the status is acted
													// on.
													JSONObject jsonParam = null;
													String requestStatus = null, msgError = null, payload = null;
													

								
													// Extracting the message error form JSON
													try {
														 jsonParam = new JSONObject(string);
														 msgError = jsonParam.getString("error");
													} catch (Exception e) {
														 Log.e("Constantes", "Getting error msg de conversion JSON", e);
													}
													
													// Extracting the JSON status
													try {
														//creating a json object base on response information
														jsonParam = new JSONObject(string);
														requestStatus = jsonParam.getString("status");
													} catch (Exception e) {
														Log.e("Constantes","Getting status error", e);
													}
													 // Extracting the payload value
						
													try {
														payload = new JSONObject(string).getString("payload");
														
													} catch (Exception e) {
														Log.e("Constantes", "Erreur de conversion JSON",e);
													
													}
													
													
													// No information available
													if (requestStatus != null) {
														// An "OK" status keeps the synchro record and sets
														// the message to "CODE SMS VERIFIE".
														if (requestStatus.equals("OK")) {
															contratbdd.UpdateContrat(uc.getId(), uc.getSynchro(), "CODE SMS VERIFIE");
														}
													}
													
													
												}
												
												
												@Override
												public void onFailure(int statusCode, Throwable error, String content) {
													
													Log.e("Constantes", "Erreur  cote serveur voir les logs du serveur", error);
													
													// The answer arrives on the request's thread, which has no
													// Looper, so the Toast is shown from the main thread.
													new Handler(Looper.getMainLooper()).post(new Runnable() {
														@Override
														public void run() {
															Toast.makeText(getApplicationContext(),
																	"Serveur indisponible. Veuillez revoir votre connexion",
																	Toast.LENGTH_SHORT).show();
														}
													});
												

												}
											}; // end client response
											
											// setting the url path
											String api_Url = ServiceManager.getInstance().getChemin(this).concat("contratmobicashServices/checkSmsCode/")
													.concat( CODECONTRAT +"/"+ CODESMS);
											
											ServiceManager.getInstance().invokeGetWS(getApplicationContext(), null,
													api_Url, checkSms);
											
										}
										
										
									}
									
								}
						

							// Compares the creation date, parsed with appShortFormat, with now. A
							// positive result or an SMS wait of 30 minutes or more removes the
							// contrat. A parse failure jumps to the catch below and skips the
							// deletion.
							long s1 = Constantes.substractDates(
									Constantes.appShortFormat.parse(uc
											.getCreationDate()), new Date());

							if (diff1 >= 30 || s1 > 0) {

								contratbdd.deletecontrat(uc.getId());
								// The files deleted are this contrat's own, not those left in the
								// fields by the contrat sent before it. One still waiting for
								// transfer keeps them for the send below.
								boolean envoi = uc.getMsg().equals("En attente de transfert");
								firstFile = envoi || uc.getFirstPath() == null ? null : new File(uc.getFirstPath());
								secondFile = envoi || uc.getSecondPath() == null ? null : new File(uc.getSecondPath());
								thirdFile = envoi || uc.getThirdPath() == null ? null : new File(uc.getThirdPath());
								if (firstFile != null && firstFile.exists())
									firstFile.delete();
								if (secondFile != null && secondFile.exists())
									secondFile.delete();
								if (thirdFile != null && thirdFile.exists())
									thirdFile.delete();
							} 
							
							 
						} catch (Exception e) {
							// Errors are only logged, and the loop still goes on to the send step
							// for this contrat.
							Log.e("" , e.toString());
							
						}
						if (uc.getMsg().equals("En attente de transfert")) {

							// Cleared so a missing picture or signature on this contrat cannot
							// pick up the previous contrat's values.
							firstFile = null;
							secondFile = null;
							thirdFile = null;
							stream = null;
							reconstructionSim = null;
							// If neither send call below runs, for example because the contrat
							// already has a code, string_array[0] stays null. The equals check
							// then throws into the generic catch, and the record is left
							// unchanged.
							String[] string_array = new String[2];
							try {

								String firstPath = "";
								String secondPath = "";
								String thirdPath = "";
								RefactorSimVo refactorSimVo = null;
								ContratVo contratVo;

								// Check if picture has been taking in previous
								// contrat
								if (uc.getFirstPath() != null) {
									firstPath = uc.getFirstPath();
									firstFile = new File(firstPath);
								}

								if (uc.getSecondPath() != null) {
									secondPath = uc.getSecondPath();

									secondFile = new File(secondPath);
								}

								if (uc.getThirdPath() != null) {
									thirdPath = uc.getThirdPath();

									thirdFile = new File(thirdPath);
								}

								if (uc.getSignature() != null
										&& uc.getSignature().length > 0) {
									stream = uc.getSignature();
								}

								// Fails with an exception, caught below, when the stored payload
								// is not valid JSON, so malformed records are never sent.
								JSONObject jsonParam = new JSONObject(uc.getPayload());

								// re-decode the stored payload as UTF-8
								String payload = new String(
										uc.getPayload().getBytes("ISO-8859-1"),
										"UTF-8");

								// The string read here has gone back through its ISO-8859-1 bytes
								// and been decoded as UTF-8, so a stored "Ã©" becomes "é".
								contratVo = JacksonMapper.INSTANCE
										.getObjectMapper().readValue(payload,
												ContratVo.class);

								// When the global reconstruction flag is set, the stored SIM
								// payload is decoded the same way and sent along, and the contrat
								// is flagged as a SIM reconstruction.
								if (G.getReconstruction()) {
									// we have the object database to convert
									// into refactored JSON to be send on the
									// server

									String simPayload = new String(
											uc.getSimpayload()
													.getBytes("ISO-8859-1"),
											"UTF-8");
									refactorSimVo = JacksonMapper.INSTANCE
											.getObjectMapper().readValue(simPayload,
													RefactorSimVo.class);
									contratVo.setReconstructionSim(true);

								}
								

								// Only contrats without a server code, either null or the text
								// "null", are sent. Synchro "0" means creation; synchro "1" means
								// edit unless SIM data is present.
								if (uc.getCodeContrat() == null
										|| "null".equals(uc.getCodeContrat())) {
									if (uc.getSynchro().equals("0"))
										string_array = Constantes
												.sendContratToCreateData(
														context, contratVo,
														firstFile, secondFile,
														stream, thirdFile,
														refactorSimVo);

									else if (uc.getSynchro().equals("1")) {
										if (refactorSimVo != null) {
											// SIM reconstruction is always
											// sent as a creation
											string_array = Constantes
													.sendContratToCreateData(
															context, contratVo,
															firstFile,
															secondFile, stream,
															thirdFile,
															refactorSimVo);
										} else {
											string_array = Constantes
													.sendContratToEditData(
															context, contratVo,
															firstFile,
															secondFile, stream,
															thirdFile,
															refactorSimVo);

										} // End else
									} // end else if
								} // end if

								boolean isNew = false;

								// Check if status has been ok

								if (string_array[0].equals("OK")) {

									// The third element carries the server's JSON answer with the
									// contrat code and the SMS data.
									if (string_array[2] != null
											&& "null" != string_array[2]) {
										JSONObject json = new JSONObject(string_array[2]);
										String codeContrat = "";
										String sms_date = "";
										String sms_code = "";

										// codeContrat wins over codeContratGSM; if neither is
										// present, the code is left empty.
										if (json.has("codeContrat"))
											codeContrat = json.getString("codeContrat");
										else if (json.has("codeContratGSM"))
											codeContrat = json.getString("codeContratGSM");

										if (json.has("codeSMSDate"))
											sms_date = json
													.getString("codeSMSDate");

										if (json.has("codeSMS"))
											sms_code = json.getString("codeSMS");

										if (json.has("new"))
											isNew = json.getBoolean("new");

										// store the SMS identification data
										// for the later code check

										String cod = "IDENTIFICATION#" + codeContrat + "#"
												+ sms_date + "#" + sms_code;
										// This record is the one parsed at the top of the loop on
										// later passes, and the message becomes the saisirCodeSms
										// resource text.
										Log.e("###### sy ", cod);
										contratbdd.UpdateContrat(
												uc.getId(),
												cod,
												getApplicationContext().getResources()
														.getString(
																R.string.saisirCodeSms));

									}

									// a contrat flagged as new by the server
									// is removed locally
									try {
										// Deletes the files of this contrat, set just above from
										// its own paths.
										if (isNew) {
											contratbdd.deletecontrat(uc.getId());
											if (firstFile != null
													&& firstFile.exists())
												firstFile.delete();
											if (secondFile != null
													&& secondFile.exists())
												secondFile.delete();
											if (thirdFile != null
													&& thirdFile.exists())
												thirdFile.delete();
										}
									} catch (Exception e) {
										Log.e("AppSendContrat",
												"Erreur lors de la suppression du contrat local", e);
									}

								} else {
									// a FILE answer keeps synchro "1", any
									// other answer sets it to "2"
									String synchro = string_array[0].equals("FILE") ? "1" : "2";
									// An expired contrat is removed rather than retried. Otherwise
									// synchro "2" matches neither "0" nor "1", so later passes do
									// not send it again, while "1" is retried. The message becomes
									// the server's second element.
									long s1 = Constantes.substractDates(
											Constantes.appShortFormat
													.parse(uc.getCreationDate()),
											new Date());
									if (s1 > 0) {
										contratbdd.deletecontrat(uc.getId());
										if (firstFile != null
												&& firstFile.exists())
											firstFile.delete();
										if (secondFile != null
												&& secondFile.exists())
											secondFile.delete();
										if (thirdFile != null
												&& thirdFile.exists())
											thirdFile.delete();
									} else
										contratbdd.UpdateContrat(uc.getId(),
												synchro, string_array[1]);
								}

							} catch (ParseException pe) {

								// Raised by the creation date parse in the failure branch.
								Log.e("AppSenderService", "Erreur de parsing ", pe);

							} catch (Exception e) {
								Log.e("Sending contrat error", "Error", e);
							}
						}
					}
				}
			} else {
				Log.e("AppSendContrat", "Impossible d'envoyer les contrats");
			}
		} else {
			Log.e("Sending contrat ", "Error no internet connection available");
		}
	}

	// method that add AsyncHttpResponseHandler to check if datas is uptodate
	private int checkUserInfo() {

		if (ConnexionDetector.isConnected(getApplicationContext())) {
			
			LocalUser user = new LiteUser(getApplicationContext()).findUser();
			 
			// user was found
			if (user != null) {
				
				String api_Url = ServiceManager.getInstance().getChemin(context)
						.concat("auth/findUser").concat("/")
						.concat(user.getCode());
				ServiceManager.getInstance().invokeGetWS(getApplicationContext(),
						null, api_Url, updateUserHandler);
			}
			

		}

		return 0;
	}

}
