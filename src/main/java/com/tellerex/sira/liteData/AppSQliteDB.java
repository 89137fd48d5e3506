/*
 * Defines the SIRADB schema, a contract table and a user table, and exposes the table and column
 * names that LiteContrat and LiteUser, which extend this helper, use in their queries.
 * SQLiteOpenHelper runs onCreate when the file is first opened and onUpgrade when the stored
 * version is below VERSION_BDD; both end with the same CREATE TABLE IF NOT EXISTS statements.
 * Callers open a handle, run one statement and close it, so no handle stays open between calls.
 */
package com.tellerex.sira.liteData;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Class pour les tables de la base de donnees
 *
 */
public class AppSQliteDB extends SQLiteOpenHelper {

	private static final String NOM_BDD = "SIRADB";
	/**
	 * Raising this number makes onUpgrade run on installed copies, which drops both tables, so
	 * every stored contract and user is lost.
	 */
	private static final int VERSION_BDD = 4;
	public static final String TABLE_AdressIp = "TBIPADDRESS";
	public static final String TABLE_CONTRAT = "TBCONTRAT";
	public static final String COL_CTR_ID = "ID";
	public static final String COL_CTR_PAYLOAD = "PAYLOAD";
	public static final String COL_CTR_SYNCHRO = "SYNCHRO";
	public static final String COL_CTR_FIRSTPATH = "FIRSTPATH";
    public static final String COL_CTR_SECONDPATH = "SECONDPATH";
	public static final String COL_CTR_THIRDPATH= "THIRDPATH";
	public static final String COL_CTR_CODE_CONTRAT = "CODE_CONTRAT";
	public static final String COL_CTR_CODE_SMS_DATE = "CODE_SMS_DATE";
	public static final String COL_CTR_CREATE = "CREATEDATE";
	public static final String COL_CTR_MSG = "MSG";
	public static final String COL_CTR_SIGNATURE = "SIGNATURE";
	public static final String COL_CTR_SIGNATURE_RECONS_SIM = "SIGNATURE_RECONS_SIM";
	/**
	 * The column order here differs from the constant order, but rows are always read by name
	 * through getColumnIndex. SIGNATURE is the only BLOB column and holds the raw byte array given
	 * at insert.
	 */
	private static final String CREATION_CONTRAT = "CREATE TABLE IF NOT EXISTS " + TABLE_CONTRAT + " ("
			+ COL_CTR_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COL_CTR_PAYLOAD +" TEXT, "
			+ COL_CTR_SYNCHRO +" TEXT, "
			+ COL_CTR_FIRSTPATH + " TEXT, "
			+ COL_CTR_MSG + " TEXT, "
			+ COL_CTR_CODE_CONTRAT +" TEXT, "
			+ COL_CTR_CODE_SMS_DATE +" TEXT, "
			+ COL_CTR_SECONDPATH + " TEXT,"
			+ COL_CTR_THIRDPATH + " TEXT,"
			+ COL_CTR_SIGNATURE + " BLOB,"
			+ COL_CTR_SIGNATURE_RECONS_SIM + " TEXT,"
			+ COL_CTR_CREATE + " TEXT );";

	public static final String TABLE_USER = "TBUSER";
	public static final String COL_USR_ID = "ID";
	public static final String COL_USR_LOGIN = "LOGIN";
	public static final String COL_USR_PASSWD = "PASSWORD";
	public static final String COL_USR_PAYLOAD = "PAYLOAD";
	public static final String COL_USR_STATUS = "STATUS";
	public static final String COL_USR_CODE = "CODE";

	private static final String creation_usr = "CREATE TABLE IF NOT EXISTS " + TABLE_USER + " ("
			+ COL_USR_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COL_USR_LOGIN + "  TEXT, "
			+ COL_USR_PASSWD + " text, "
			+ COL_USR_PAYLOAD + " text, "
			+ COL_USR_STATUS + " text,"
			+ COL_USR_CODE + " text );";


	public AppSQliteDB(Context context) {
		super(context, NOM_BDD, null, VERSION_BDD);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// On cree les tables a partir des requetes CREATION_CONTRAT et creation_usr
		try {
			// IF NOT EXISTS makes these statements do nothing for tables already present, so
			// existing rows are kept. Any exception is caught and ignored, so the caller is not
			// told, and if the first statement fails the second does not run.
			db.execSQL(CREATION_CONTRAT);
			db.execSQL(creation_usr);


		} catch (Exception ex) {

		}
	}

	/**
	 * Closes the handle it is given and ignores any exception from the close.
	 */
	public void onClose(SQLiteDatabase db) {
		try {
			db.close();


		} catch (Exception ex) {

		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Comme ca lors d'une mise a jour la table est supprimee et recreee complètemente
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTRAT + ";");
		// Both tables are dropped before onCreate rebuilds them, so going from version 3 to 4, for
		// example, keeps the schema but none of the data.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER + ";");

		onCreate(db);
	}

	public void closeDB(){
		// getReadableDatabase opens the file, creating or upgrading it first if needed, and the
		// handle is then closed at once; the null and isOpen checks skip the close when no open
		// handle comes back.
		SQLiteDatabase db = getReadableDatabase();
		if(db != null && db.isOpen())
		{
			db.close();
		}
	}

	public void insertUsr(
			String login,
			String password,String payload,String status,String code) {

		try {

			// The handle is closed right after the insert. An exception from opening or inserting
			// is only logged, so the caller gets no sign of whether the row was written.
			SQLiteDatabase db = getWritableDatabase();
			// on cree notre objet ContentValues
			ContentValues values = new ContentValues();
			values.put(COL_USR_LOGIN, login);
			values.put(COL_USR_PASSWD, password);
			values.put(COL_USR_PAYLOAD, payload);
			values.put(COL_USR_STATUS, status);
			values.put(COL_USR_CODE, code);

			db.insert(TABLE_USER, null, values);
			db.close();
		} catch (Exception e) {
			Log.e("Insert utilisateur log", "error " + e.getMessage());
		}
	}

}
