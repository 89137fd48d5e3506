/*
 * Holds the app's shared constants (storage keys, relative paths of the remote REST services, a
 * short date format, an age threshold) together with static helpers used across screens. The
 * helpers do date arithmetic and parsing, SHA-256 hex hashing, alert dialogs, re-encoding of
 * captured images into a shared folder, and contract upload as a multipart POST. Both upload
 * methods take their base URL from ServiceManager.getChemin and append a relative path from this
 * class. They stage the signature bytes as a temporary PNG in the same folder that copyFiles
 * writes to, send the value objects as JSON strings built with JacksonMapper, then delete the PNG
 * and turn the HTTP status into a string array. The static builder field is shared: message and
 * messageQuitter overwrite it on every call.
 */
package com.tellerex.sira.tools;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.tellerex.sira.vo.ContratVo;
import com.tellerex.sira.vo.RefactorSimVo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Every member is static, so an instance carries no state of its own.
 */
public final class Constantes {

    public static final String APP_CODE = "SRA";

    // Default repository name
    public static final String Android_Default_Repo = "Android";

    // Folder name for images
    public static final String appPicturesFolderName = "siraImages";

    // VOs decalration to find user
    public static final String APP_CONNECTED_USER = "connected_user";
    /**
     * These strings are the keys themselves, so changing a spelling changes the key, and values
     * stored or passed under the old spelling would no longer be found.
     */
    public static final String APP_CONNECTED_USER_PRIVILLEGES = "connected_user_privilleges";
    public static final String APP_USER_SIGNATURE = "connected_user_signature";
    public static final String APP_EDITABLE_CONTRAT = "editableContrat";

    // Call number key
    public static final String APP_CALLNUMBER = "callNumber";

    // Server host
    public static final String APP_IPADRESS = "server.example";

    //SIM VALUE SERIE PREFIX
    public static final String APP_SIM_SERIE_PREFIX = "8924101";

    public static final String APP_SIMCODE = "simcode";

    // Signature URIs
    public static final String APP_CHECK_SIGNATURE = "auth/checkUserSignature/";
    public static final String APP_SAVE_SIGNATURE = "auth/saveUserSignature/";

    //Verification d'un code sms renseigné sur le module mobicash
    public static final String VERIFY_SMS_CODE = "contratmobicashServices/checkSmsCode/";
    //Resend sms code 
    public static final String RESEND_SMS_CODE = "contratmobicashServices/resendSmsCode/";

    // Retourne une SIM à partir de son identifiant
    public static final String CONSTRUCT_SIM_CARD = "simcardServices/findSimCard";
    // Modification d'une SIM
    public static final String Edit_SIM_CARD = "simcardServices/editSimCard";

    // Operations sur la SIM
    public static final String Verify_SIM_DATA = "simcardServices/initAcquisition/";
    /**
     * Some service paths end with a slash and some do not; they are concatenated exactly as
     * written, so the trailing slash becomes part of the final URL.
     */
    public static final String Verify_SIM_SERIE = "simcardServices/verifySimCard";

    // Fetch user data URI
    public static final String Verify_USER_DATA = "auth/findUser";

    // Vérification de l'état des privilèges sur place de l'utilisateur
    public static final String PERMISSION_SERVICES_LIVE_PRIVILLES = "permissionServices/liveCheckMobileActionPrivilege/";
    // Recherche des autres informations de permissions
    public static final String PERMISSION_SERVICES_ALL_PRIVILLES = "permissionServices/findMobilePrivileges/";

    // LOGIN URI
    public static final String LOGIN_URI = "auth/authenticateUser/";

    // Base URI of the remote services
    public static final String REMOTE_BASE_URI = "/siraws/rest/";

    /**
     * The upload methods below do not use this prefix; they build their URLs from
     * ServiceManager.getChemin plus a relative path.
     */
    public static final String HEADER = "https://";

    public static final String FIND_CONTRAT_URI = "contratServices/verifyContrat/";

    // Verify if reconstruction is possible
    public static final String FIND_CONTRAT__RECONS_URI = "contratServices/verifyContratReconstruction/";
    // Contrat reconstruction
    public static final String FIND_CONTRAT__RECONS_URI_POST = "contratServices/contratReconstruction/";

    /**
     * sendContratToCreateData posts here when it gets no SIM value object; when it gets one, it
     * posts to the reconstruction path instead.
     */
    public static final String CREATE_CONTRAT_URI = "contratServices/createContrat/";
    /**
     * sendContratToEditData always posts here, whether or not a SIM value object is given.
     */
    public static final String EDIT_CONTRAT_URI = "contratServices/editContratWithFiles/";
    public static final String FIND_STAT_URI = "contratServices/mobileContratReport/";

    // Short date format
    public static final DateFormat appShortFormat = new SimpleDateFormat(
            "dd-MM-yyyy", Locale.FRANCE);
    /**
     * Boxed Integer, so it is unboxed whenever it is compared with an int.
     */
    public static final Integer majeur = 18;

    /**
     * message and messageQuitter replace this on each call, so it holds the Activity passed to the
     * most recent of them until the next call.
     */
    public static AlertDialog.Builder builder;

    // Version in use
    public static final String apkVersion = "3.5.2";

    /**
     * There are no fields to set up, because all members are static.
     */
    public Constantes() {

    }

    /**
     * Takes the absolute gap in milliseconds, so argument order does not matter, then drops any
     * partial day. For example, 00:00 on one day to 23:00 the next day is 47 hours, which gives 1.
     * A null date throws NullPointerException.
     */
    public static long substractDates(Date dateDebut, Date dateFin) {

        long difference = Math.abs(dateFin.getTime() - dateDebut.getTime());
        // 24 * 60 * 60 * 1000 is 86,400,000 and fits in an int; dividing the long difference by it
        // truncates toward zero, so 172,800,000 ms gives 2.
        long differenceDates = difference / (24 * 60 * 60 * 1000);
        return differenceDates;

    }

    /**
     * Absolute gap turned into whole minutes, with seconds truncated: 90,500 ms gives 1 and 59,999
     * ms gives 0.
     */
    public static long diffInMinutes(Date dateDebut, Date dateFin) {

        long minutes = 0;
        long difference = Math.abs(dateFin.getTime() - dateDebut.getTime());
        long differenceSecondes = TimeUnit.MILLISECONDS.toSeconds(difference);
        minutes = TimeUnit.MILLISECONDS.toMinutes(difference);

        return minutes;

    }

    public static final String EN_ATTENTE_DE_TRANSFERT = "En attente de transfert";

    /**
     * Used both as the multipart charset and to decode the server's response body in the upload
     * methods.
     */
    private static final String ENCODING = "UTF-8";

    /**
     * Returns the SHA-256 digest of the password as lowercase hex. The bytes come from the
     * platform default charset, so equal passwords hash alike only where that charset matches.
     */
    public static String crypter(String password) {
        StringBuilder hexString = new StringBuilder();
        try {
            // If getInstance or getBytes throws (a null password throws NullPointerException), the
            // catch below swallows it and the method returns the empty string.
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(password.getBytes());

            byte byteData[] = md.digest();

            // Convertit le digest en hexadécimal
            for (int i = 0; i < byteData.length; i++) {
                // Masking with 0xff stops sign extension: byte -1 would otherwise become
                // "ffffffff" rather than "ff".
                String hex = Integer.toHexString(0xff & byteData[i]);
                // Single-digit values get a leading zero, so 0x0a becomes "0a" and the 32-byte
                // digest always gives 64 hex characters.
                if (hex.length() == 1)
                    hexString.append('0');
                hexString.append(hex);
            }

        } catch (Exception e) {
        }
        return hexString.toString();
    }

    // Alert messages
    public static void message(final Activity activity, String message) {

        // A new builder is created each time, so settings from an earlier dialog never carry over.
        builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setCancelable(true);
        // The listener can stay empty because AlertDialog dismisses itself after any of its
        // buttons is clicked.
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        // show() both creates and displays the dialog; like any dialog operation, it has to run on
        // the UI thread.
        builder.show();
    }

    // Alert messages
    public static void messageQuitter(final Activity activity, String message) {

        builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        // Not cancelable, so Back and outside taps do nothing and the user must pick Oui or Non.
        builder.setCancelable(false);
        builder.setPositiveButton("Oui", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The order matters: the dialog is closed first, then the Activity is finished,
                // then System.exit ends the whole process, which drops every other Activity and
                // all in-memory state.
                dialogInterface.cancel();
                activity.finish();
                System.exit(0);
            }
        });

        builder.setNegativeButton("Non", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Closes only the dialog; the Activity stays open.
                dialogInterface.cancel();
            }
        });

        builder.show();
    }

    // TRansformer une chaine de caractère en digit
    @SuppressLint("SimpleDateFormat")
    public static long pareDateLong(String dob_var) {


        // Parses with the default time zone, so the result is local midnight of that day. A new
        // SimpleDateFormat is built on each call, which keeps concurrent callers apart. The format
        // is lenient, so out-of-range fields roll over instead of failing.
        DateFormat fmt = new SimpleDateFormat("dd-MM-yyyy");
        long timeInMilliseconds = 0;
        try {

            // For example, "15-03-2021" gives the milliseconds of 15 March 2021 at 00:00 local
            // time. A string that cannot be parsed leaves the result at 0. A null string throws
            // NullPointerException, which neither catch handles.
            timeInMilliseconds = fmt.parse(dob_var).getTime();

        } catch (ParseException e) {

            e.printStackTrace();
        } catch (NumberFormatException e) {

            Log.e("NumberFormatException", " " + e.getMessage());
        }


        return timeInMilliseconds;

    }

    // TRansformer une chaine de caractère en date
    @SuppressLint("SimpleDateFormat")
    public static Date pareStringDate(String dateTime) {

        // Same approach as pareDateLong, but in yyyy-MM-dd order; "2021-03-15" becomes local
        // midnight of that date. Unparseable input returns null instead of 0.
        DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {

            date = fmt.parse(dateTime);

        } catch (ParseException e) {

            e.printStackTrace();
        } catch (NumberFormatException e) {

            Log.e("NumberFormatException", " " + e.getMessage());
        }

        return date;

    }

    /**
     * TargetApi only silences lint about API 19 features such as try-with-resources; it adds no
     * runtime version check. Any failure is rethrown as one Exception that wraps the cause.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String[] sendContratToCreateData(Context context, ContratVo contratVo,
                                                   File recto, File verso, byte[] signature, File photo, RefactorSimVo editSimVo) throws Exception {

        Log.d("Pour reconstruction", " ON EST DANS LE SEND CONTRAT");

        // Slots are status, error and payload. Only a 200 response fills the third slot; otherwise
        // it stays null.
        String[] message = new String[3];
        String url = null;
        File signatureFile = null;

        // Even on the create path, editSimVo is still serialized below, so simPayload then carries
        // the JSON literal null.
        if (editSimVo == null)
            url = ServiceManager.getInstance().getChemin(context).concat(CREATE_CONTRAT_URI);
        else {
            Log.e("ERROR", "RECONSTRUCTION");
            url = ServiceManager.getInstance().getChemin(context).concat(Constantes.FIND_CONTRAT__RECONS_URI_POST);
        }

        // A new client is made for each call and shut down in finally, so no connection outlives
        // the call.
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost postRequest = new HttpPost(url);
        try {

            FileBody rectoFileBody = null;
            FileBody versoFileBody = null;
            FileBody photoFileBody = null;
            FileBody signatureFileBody = null;

            // A file is attached only if it exists on disk; a missing file is left out without any
            // error.
            if (recto != null) {
                if (recto.exists())
                    rectoFileBody = new FileBody(recto);
            }

            if (verso != null) {
                if (verso.exists())
                    versoFileBody = new FileBody(verso);
            }

            if (photo != null) {
                if (photo.exists())
                    photoFileBody = new FileBody(photo);
            }

            if (signature != null) {
                if (signature.length > 0) {
                    // The path is fixed and shared with sendContratToEditData, so only one
                    // signature can be staged at a time, and each write replaces the last.
                    String signatureFileName = Environment.getExternalStorageDirectory() + File.separator
                            + Environment.DIRECTORY_DOWNLOADS
                            + File.separator
                            + appPicturesFolderName + File.separator + "signature" + ".png";
                    // The mkdirs result is ignored; if the folder cannot be created, the failure
                    // shows up as an IOException when the stream is opened.
                    new File(signatureFileName).getParentFile().mkdirs();
                    try (FileOutputStream fos = new FileOutputStream(signatureFileName)) {
                        fos.write(signature);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        // The contract is not sent without its signature: the failure reaches the caller.
                        throw ex;
                    }
                    // The file is assigned only after the write succeeds and the stream has been
                    // closed by try-with-resources, so FileBody reads the complete bytes.
                    signatureFile = new File(signatureFileName);
                    if (signatureFile.exists())
                        signatureFileBody = new FileBody(signatureFile);
                }
            }
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            // UTF-8 is used when writing part headers such as field and file names.
            builder.setCharset(Charset.forName(ENCODING));

            // A serialization failure throws here and ends up wrapped by the outer catch, before
            // any request is sent.
            String payloadString = JacksonMapper.INSTANCE.getObjectMapper().writeValueAsString(contratVo);
            String payloadEditSimString = JacksonMapper.INSTANCE.getObjectMapper().writeValueAsString(editSimVo);

            StringBody payloadStringBody = new StringBody(payloadString,
                    ContentType.MULTIPART_FORM_DATA);

            StringBody payloadEditSimStringBody = new StringBody(payloadEditSimString,
                    ContentType.MULTIPART_FORM_DATA);

            // Add the file parts
            if (recto != null && rectoFileBody != null) {
                // The part names are the form fields the server reads, so renaming one stops that
                // part from being matched.
                builder.addPart("firstFile", rectoFileBody);
            }

            if (verso != null && versoFileBody != null) {
                builder.addPart("secondFile", versoFileBody);
            }

            if (photo != null && photoFileBody != null) {
                builder.addPart("photoFile", photoFileBody);
            }

            if (signatureFile != null && signatureFileBody != null) {
                builder.addPart("signatureFile", signatureFileBody);
            }

            // Add a part for payload JSON
            builder.addPart("payload", payloadStringBody);
            builder.addPart("simPayload", payloadEditSimStringBody);

            // Build the entity
            HttpEntity entity = builder.build();
            postRequest.setEntity(entity);

            // Execute the request and get the response

            HttpResponse httpResponse = httpClient.execute(postRequest);

            // By the time execute returns, the body has been sent, so the staged signature can be
            // deleted before the response is read.
            if (signature != null && signature.length > 0) {
                if (signatureFile != null && signatureFile.exists())
                    signatureFile.delete();
            }

            // Simple exploitation of the response received from server
            HttpEntity responseEntity = httpResponse.getEntity();
            // The whole body is read as UTF-8. A response with no entity throws here, and the
            // outer catch wraps that exception.
            String jsonResponseString = IOUtils.toString(responseEntity.getContent(), ENCODING);
            String errorMessage = null;
            try {
                // Each field is parsed on its own, so a missing key leaves only that value null.
                // For example, a 200 body of {"status":"OK","payload":{"id":5}} gives ["OK", null,
                // "{\"id\":5}"].
                errorMessage = new JSONObject(jsonResponseString).getString("error");
            } catch (Exception e) {
                Log.e("Constantes", "Getting error msg de conversion JSON", e);
            }
            String statusCode = null;
            try {
                statusCode = new JSONObject(jsonResponseString).getString("status");
            } catch (Exception e) {
                Log.e("Constantes", "Getting status error", e);
            }
            String payload = null;
            try {
                new JSONObject(jsonResponseString);
                // The payload must be a JSON object; an array, a string or a missing key makes
                // getJSONObject throw, which leaves payload null.
                JSONObject payloadJSON = new JSONObject(jsonResponseString).getJSONObject("payload");
                payload = payloadJSON.toString();
            } catch (Exception e) {
                Log.e("Constantes", "Getting temporaire error", e);
            }
            // Only the HTTP status decides the branch. The JSON fields are copied over only on
            // 200, and whatever their values are, they are returned as they stand.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {

                message[0] = statusCode;
                message[1] = errorMessage;
                message[2] = payload;

            } else if (httpResponse.getStatusLine().getStatusCode() == 201) {
                // On 201 the body is ignored and the result is ["FILE", "Contrat à mettre à jour",
                // null].
                message[0] = "FILE";
                message[1] = "Contrat à mettre à jour";
            } else {
                // Any other code, for example 500, gives "NOK" with a fixed transfer-failure text.
                message[0] = "NOK";
                message[1] = "Echec de transfert au serveur";
            }

        } catch (Exception e) {

            // The normal delete after execute may not have run, so the staged signature is removed
            // here as well before rethrowing.
            if (signature != null && signature.length > 0) {
                if (signatureFile != null && signatureFile.exists())
                    signatureFile.delete();
            }

            throw new Exception("Erreur lors de l'envoie du contrat", e);
        } finally {
            // Runs after the body has been read on success and also on failure, so connections are
            // released on every path.
            httpClient.getConnectionManager().shutdown();
        }

        return message;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String[] sendContratToEditData(Context context, ContratVo contratVo,
                                                 File recto, File verso, byte[] signature, File photo, RefactorSimVo editContratSimVo) throws Exception {

        // Two slots only: status and error. This variant returns no payload.
        String[] message = new String[2];
        String url = ServiceManager.getInstance().getChemin(context).concat(EDIT_CONTRAT_URI);
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost postRequest = new HttpPost(url);
        File signatureFile = null;
        try {

            FileBody rectoFileBody = null;
            FileBody versoFileBody = null;
            FileBody signatureFileBody = null;
            FileBody photoFileBody = null;

            if (recto != null) {
                if (recto.exists())
                    rectoFileBody = new FileBody(recto);
            }

            if (verso != null) {
                if (verso.exists())
                    versoFileBody = new FileBody(verso);
            }

            if (photo != null) {
                if (photo.exists())
                    photoFileBody = new FileBody(photo);
            }

            // Stages the signature at the same fixed path as sendContratToCreateData, so only one
            // signature can be staged at a time.
            if (signature != null) {
                if (signature.length > 0) {
                    String signatureFileName = Environment.getExternalStorageDirectory() + File.separator
                            + Environment.DIRECTORY_DOWNLOADS
                            + File.separator
                            + appPicturesFolderName + File.separator + "signature" + ".png";

                    new File(signatureFileName).getParentFile().mkdirs();
                    try (FileOutputStream fos = new FileOutputStream(signatureFileName)) {
                        fos.write(signature);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        throw ex;
                    }
                    signatureFile = new File(signatureFileName);
                    if (signatureFile.exists()) {
                        signatureFileBody = new FileBody(signatureFile);
                    }
                }
            }
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            builder.setCharset(Charset.forName(ENCODING));
            //VO -> JSON STRING
            String payloadString = JacksonMapper.INSTANCE.getObjectMapper().writeValueAsString(contratVo);

            StringBody payloadStringBody = new StringBody(payloadString,
                    ContentType.MULTIPART_FORM_DATA);

            //VO -> JSON STRING
            String payloadEditSimString = JacksonMapper.INSTANCE.getObjectMapper().writeValueAsString(editContratSimVo);

            StringBody payloadEditSimStringBody = new StringBody(payloadEditSimString,
                    ContentType.MULTIPART_FORM_DATA);

            Log.e("Constantes", "update contrat ------------> " + payloadStringBody);

            // Add a part for payload JSON

            builder.addPart("payload", payloadStringBody);
            // Here the JSON parts are added before the file parts; the multipart body keeps
            // addPart order, so the part order differs from the create request.
            builder.addPart("simPayload", payloadEditSimStringBody);

            if (recto != null && rectoFileBody != null) {
                builder.addPart("firstFile", rectoFileBody);
            }

            if (verso != null && versoFileBody != null) {
                builder.addPart("secondFile", versoFileBody);
            }

            if (photo != null && photoFileBody != null) {
                builder.addPart("photoFile", photoFileBody);
            }

            if (signatureFile != null && signatureFileBody != null) {
                builder.addPart("signatureFile", signatureFileBody);
            }

            // Build the entity
            HttpEntity entity = builder.build();
            postRequest.setEntity(entity);

            // Execute the request and get the response

            HttpResponse httpResponse = httpClient.execute(postRequest);

            // Deleted as soon as the request has been sent, just as on the create path.
            if (signature != null && signature.length > 0) {
                if (signatureFile != null && signatureFile.exists())
                    signatureFile.delete();
            }

            // Simple exploitation of the response received from server
            HttpEntity responseEntity = httpResponse.getEntity();
            String jsonResponseString = IOUtils.toString(responseEntity.getContent(), ENCODING);
            String errorMessage = null;
            try {
                errorMessage = new JSONObject(jsonResponseString).getString("error");
            } catch (Exception e) {
                Log.e("Constantes", "Getting error msg de conversion JSON", e);
            }
            String statusCode = null;
            try {
                statusCode = new JSONObject(jsonResponseString).getString("status");
            } catch (Exception e) {
                Log.e("Constantes", "Getting status error", e);
            }

            // Same status mapping as the create path, except there is no payload slot and the
            // failure text ends with a period.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                message[0] = statusCode;
                message[1] = errorMessage;

            } else if (httpResponse.getStatusLine().getStatusCode() == 201) {
                message[0] = "FILE";
                message[1] = "Contrat à mettre à jour";
            } else {
                message[0] = "NOK";
                message[1] = "Echec de transfert au serveur.";
            }

        } catch (Exception e) {

            // Cleans up the staged signature when the request or the response handling fails.
            if (signature != null && signature.length > 0) {
                if (signatureFile != null && signatureFile.exists())
                    signatureFile.delete();
            }
            throw new Exception("Erreur lors de l'envoie du contrat", e);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

        return message;
    }

    /**
     * Re-encodes up to three images as 550x350 JPEG at quality 85, named callNumber__1.jpg to
     * callNumber__3.jpg. Only indices 0 to 2 are ever filled, so paths[3] and paths[4] are always
     * null.
     */
    public static String[] copyFiles(String callNumber, String pathOne, String pathTwo, String pathThree, boolean firstResultToDelete,
                                     boolean secondResultToDelete, boolean thirdResultToDelete) {

        // Each slot stays null unless its image is copied; a null source path, a missing file or
        // an earlier exception all leave it null.
        String[] paths = new String[5];

        try {

            // This is the folder where the upload methods stage the signature PNG, so the copies
            // and the signature share a directory.
            String folderPath = Environment.getExternalStorageDirectory() + File.separator
                    + Environment.DIRECTORY_DOWNLOADS
                    + File.separator
                    + appPicturesFolderName;

            // Check folder to copy
            File targetFolder = new File(folderPath);
            // Creates the folder if it is missing; a failed mkdirs surfaces as an exception when
            // the first output stream is opened.
            if (!targetFolder.exists() || !targetFolder.isDirectory())
                targetFolder.mkdirs();

            // A repeated call number overwrites the previous copies in the same folder.
            String fileName1 = callNumber + "__1" + ".jpg";
            String fileName2 = callNumber + "__2" + ".jpg";
            String fileName3 = callNumber + "__3" + ".jpg";

            // Deal with first file
            if (pathOne != null) {
                File firstSourceFile = new File(pathOne);
                if (firstSourceFile.exists()) {
                    // BitmapOptions
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    // decodeFile returns null for data it cannot decode; createScaledBitmap then
                    // throws, and the catch at the end skips the remaining images.
                    Bitmap bitmap = BitmapFactory.decodeFile(pathOne, bmOptions);
                    // Scaling ignores the aspect ratio: a 4000x3000 photo is squeezed into
                    // 550x350.
                    bitmap = Bitmap.createScaledBitmap(bitmap, 550, 350, true);
                    File outputFile = new File(folderPath, fileName1);
                    OutputStream fileOutputStream = new FileOutputStream(outputFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85,
                            fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    // The source is deleted only after its copy has been written and closed, and
                    // only when its flag is set.
                    if (firstResultToDelete)
                        firstSourceFile.delete();

                    paths[0] = outputFile.getAbsolutePath();
                } else
                    paths[0] = null;
            } else
                paths[0] = null;

            // Deal with second file
            if (pathTwo != null) {
                File secondSourceFile = new File(pathTwo);
                if (secondSourceFile.exists()) {
                    // BitmapOptions
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    Bitmap bitmap = BitmapFactory.decodeFile(pathTwo, bmOptions);
                    bitmap = Bitmap.createScaledBitmap(bitmap, 550, 350, true);
                    File outputFile = new File(folderPath, fileName2);
                    OutputStream fileOutputStream = new FileOutputStream(outputFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85,
                            fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    // Applies the same rule to the second image: its source is deleted only after
                    // the copy is written, and only when its flag is set.
                    if (secondResultToDelete)
                        secondSourceFile.delete();

                    paths[1] = outputFile.getAbsolutePath();
                } else
                    paths[1] = null;
            } else
                paths[1] = null;

            // Deal with third file
            if (pathThree != null) {
                File thirdSourceFile = new File(pathThree);
                if (thirdSourceFile.exists()) {
                    // BitmapOptions
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    Bitmap bitmap = BitmapFactory.decodeFile(pathThree, bmOptions);
                    bitmap = Bitmap.createScaledBitmap(bitmap, 550, 350, true);
                    File outputFile = new File(folderPath, fileName3);
                    OutputStream fileOutputStream = new FileOutputStream(outputFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85,
                            fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    // Applies the same rule to the third image: its source is deleted only after
                    // the copy is written, and only when its flag is set.
                    if (thirdResultToDelete)
                        thirdSourceFile.delete();

                    paths[2] = outputFile.getAbsolutePath();
                } else
                    paths[2] = null;
            } else
                paths[2] = null;


        } catch (Exception e) {
            // A failure on one image stops the loop there: images already copied keep their paths,
            // and later slots stay null.
            Log.e("Constantes", "File copy error", e);
        }
        return paths;
    }

    // Message Builder
    public static void messageBuilder(String message, Context context) {
        // Uses a local builder and leaves the static field alone. The dialog has no buttons and is
        // cancelable, so it closes with Back or an outside tap.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("INFO");
        builder.setMessage(message).setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
