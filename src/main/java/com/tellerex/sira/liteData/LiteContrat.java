/*
 * Stores and reads contract records in TBCONTRAT, the table defined by AppSQliteDB. insertContrat
 * adds a row with empty code fields, UpdateContrat and UpdateContratByCode rewrite a row by its
 * ID, deletecontrat and vider remove one row or all rows, and three readers turn result rows into
 * LocalContrat objects. Every method is synchronized on the instance and opens a writable handle
 * for its work before closing it, so calls on one LiteContrat never overlap.
 * getListContratNotSynchro returns only the rows whose SYNCHRO value is 0.
 */
package com.tellerex.sira.liteData;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;
import android.util.Log;

import com.tellerex.sira.tools.Constantes;
import com.tellerex.sira.vo.LocalContrat;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Class de manipulation de la table des contrat de la base de donnees
 *
 * Each method opens and closes the shared db field, so they are synchronized: the sending
 * service's server answers reach one instance from several threads at once.
 */
public class LiteContrat extends AppSQliteDB {

	Context context;
	/**
	 * Handle shared between the methods that assign it; insertContrat and vider declare a local db
	 * instead and leave this field as it was.
	 */
	SQLiteDatabase db;
	AppSQliteDB mbsqlite= new AppSQliteDB(context);

	public LiteContrat(Context context) {
		super(context);
	}

	public synchronized void insertContrat(String payloads, String isSynchro,
			String firstPath,String secondPath, String thirdpath,
			String msg, byte[] Sign,@Nullable String simpayload) {
		Log.d("Pour reconstruction",simpayload+" cas vide");

		mbsqlite.onCreate(db);

		SQLiteDatabase db = getWritableDatabase();
		// on cree notre objet ContentValues
		ContentValues values = new ContentValues();
		values.put(COL_CTR_PAYLOAD, payloads);
		values.put(COL_CTR_SYNCHRO, isSynchro);
		values.put(COL_CTR_FIRSTPATH, firstPath);
		values.put(COL_CTR_SECONDPATH, secondPath);
		values.put(COL_CTR_THIRDPATH, thirdpath);
		// CREATEDATE gets the current time in Constantes.appShortFormat here, and both update
		// methods overwrite it with the time of the update, so it holds the time of the last
		// write.
		values.put(COL_CTR_CREATE, Constantes.appShortFormat.format(new Date()));
		values.put(COL_CTR_MSG, msg);
		// CODE_CONTRAT and CODE_SMS_DATE start as empty strings; UpdateContratByCode is the shown
		// method that fills them from a LocalContrat.
		values.put(COL_CTR_CODE_CONTRAT, "");
		values.put(COL_CTR_CODE_SMS_DATE, "");
		values.put(COL_CTR_SIGNATURE, Sign);
		// simpayload may be null, in which case ContentValues stores SQL NULL in
		// SIGNATURE_RECONS_SIM.
		values.put(COL_CTR_SIGNATURE_RECONS_SIM,simpayload);
		db.insert(TABLE_CONTRAT, null, values);
		db.close();
		mbsqlite.close();
	}

	/**
	 * Suppression du contrat
	 * 
	 * @param idLocal
	 * @return
	 * @throws Exception
	 */
	public synchronized int deletecontrat(int idLocal) throws Exception {
		try {

			mbsqlite.onCreate(db);

			db = getWritableDatabase();
			// The id is quoted as text, for example ID = '12'; because ID has integer affinity,
			// SQLite converts '12' to 12 and removes that row. The method returns 1 whether or not
			// a row matched, and any failure is logged and rethrown wrapped in a new Exception.
			db.delete(TABLE_CONTRAT, COL_CTR_ID + " = '" + idLocal + "'",
					null);
			db.close();
			db.close();
			mbsqlite.close();
			return 1;
		} catch (Exception e) {
			Log.e("Contrat remove log", " error ", e);
			throw new Exception("Contrat remove error ", e);

		}

	}

	/**
	 * Modification contrat
	 *
	 * @param synchro
	 * @param msg
	 */
	public synchronized void UpdateContrat(int id, String synchro, String msg) {

		try {

			mbsqlite.onCreate(db);

			db = this.getWritableDatabase();
			ContentValues values = new ContentValues();

			// Only SYNCHRO, MSG and CREATEDATE change; the other columns keep their stored values.
			// Errors are logged and not rethrown.
			values.put(COL_CTR_SYNCHRO,synchro);
			values.put(COL_CTR_CREATE, Constantes.appShortFormat.format(new Date()));
			values.put(COL_CTR_MSG, msg);

			// As in deletecontrat, a quoted id such as '7' is compared as the integer 7.
			db.update(TABLE_CONTRAT, values, COL_CTR_ID + "=" + "'" + id + "'",
					null);
			db.close();
			mbsqlite.close();
		} catch (Exception e) {
			Log.e("Error", "Erreur modification", e);

		}

	}


	/**
	 * Modification du payload et de la date de creation du contrat
	 *
	 */
	public synchronized void UpdateContratByCode(LocalContrat localContrat) {

		mbsqlite.onCreate(db);
		db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		// Every column except ID is overwritten from localContrat, so a getter that returns null
		// writes NULL into that column.
		values.put(COL_CTR_PAYLOAD,localContrat.getPayload());
		values.put(COL_CTR_SYNCHRO, localContrat.getSynchro());
		values.put(COL_CTR_FIRSTPATH, localContrat.getFirstPath());
		values.put(COL_CTR_SECONDPATH, localContrat.getSecondPath());
		values.put(COL_CTR_THIRDPATH, localContrat.getThirdPath());
		values.put(COL_CTR_CREATE, Constantes.appShortFormat.format(new Date()));
		values.put(COL_CTR_MSG, localContrat.getMsg());
		values.put(COL_CTR_CODE_CONTRAT, localContrat.getCodeContrat());
		values.put(COL_CTR_CODE_SMS_DATE, localContrat.getCodeSMSDate());
		values.put(COL_CTR_SIGNATURE, localContrat.getSignature());
		values.put(COL_CTR_SIGNATURE_RECONS_SIM, localContrat.getSimpayload());

		// Rows are matched on ID, not on the contract code. res is the number of rows changed,
		// which is 0 when no row has localContrat.getId(). Exceptions are not caught here and
		// reach the caller.
		int res = db.update(TABLE_CONTRAT, values, COL_CTR_ID + "=" + localContrat.getId(), null);
		Log.e("#####update res#####",String.valueOf(res));
		db.close();
		mbsqlite.close();

	}



	/**
	 * methodes de recuperation des enregistrements de la table Contrat
	 * 
	 * @return
	 */
	public synchronized List<LocalContrat> getListContrat() {

		mbsqlite.onCreate(db);
		List<LocalContrat> contrats = new ArrayList<LocalContrat>();
		db = getWritableDatabase();
		// ORDER BY ID DESC returns the newest rows first, since AUTOINCREMENT ids only grow; ids
		// 1, 2, 3 come back as 3, 2, 1.
		Cursor curs = db
				.rawQuery("SELECT * FROM "+TABLE_CONTRAT+" ORDER BY "+COL_CTR_ID+" DESC", null);

		try {
			if (curs.moveToFirst()) {
				do {

					LocalContrat contrat = new LocalContrat();
					// Columns are looked up by name on each row. CODE_CONTRAT and CODE_SMS_DATE
					// are not copied into the LocalContrat by any of the three readers.
					contrat.setId(curs.getInt(curs.getColumnIndex(COL_CTR_ID)));

					contrat.setPayload(curs.getString(curs.getColumnIndex(COL_CTR_PAYLOAD)));
					contrat.setSynchro(curs.getString(curs.getColumnIndex(COL_CTR_SYNCHRO)));
					contrat.setFirstPath(curs.getString(curs.getColumnIndex(COL_CTR_FIRSTPATH)));
					contrat.setSecondPath(curs.getString(curs.getColumnIndex(COL_CTR_SECONDPATH)));
					contrat.setThirdPath(curs.getString(curs.getColumnIndex(COL_CTR_THIRDPATH)));
					contrat.setCreationDate(curs.getString(curs.getColumnIndex(COL_CTR_CREATE)));
					contrat.setMsg(curs.getString(curs.getColumnIndex(COL_CTR_MSG)));
					contrat.setSignature(curs.getBlob(curs.getColumnIndex(COL_CTR_SIGNATURE)));
					contrat.setSimpayload(curs.getString(curs.getColumnIndex(COL_CTR_SIGNATURE_RECONS_SIM)));
					contrats.add(contrat);

				} while (curs.moveToNext());
			}
			curs.close();
		} catch (Exception ex) {
			// On a read error the contracts mapped so far are still returned, and the handle is
			// closed below.
			Log.e("LiteContrat", "Erreur de lecture ", ex);
		}

		db.close();
		mbsqlite.close();
		return contrats;
	}

	public synchronized void vider() {

		mbsqlite.onCreate(db);


		SQLiteDatabase db = getWritableDatabase();
		// Deleting every row does not reset the AUTOINCREMENT counter, so new contracts keep
		// getting ids above the highest one ever used.
		db.delete(TABLE_CONTRAT, null, null);
		db.close();
		mbsqlite.close();

	}



	/**
	 * Find contract By ID
	 * 
	 * @param idSch
	 * @return
	 */
	public synchronized List<LocalContrat> getContratByID(int idSch) {

		mbsqlite.onCreate(db);

		List<LocalContrat> contratList = new ArrayList<LocalContrat>();

		db = getWritableDatabase();

		// ID is the primary key, so the list holds at most one contract and is empty when no row
		// has idSch. Unlike getListContrat, a read error here is not caught and reaches the
		// caller.
		String query = "SELECT *"

		+ " FROM " + TABLE_CONTRAT + " WHERE Id = " + idSch;

		Cursor cursorContrat = db.rawQuery(query, null);
		if (cursorContrat.moveToFirst()) {

			do {

				LocalContrat contrat = new LocalContrat();

				contrat.setId(cursorContrat.getInt(cursorContrat.getColumnIndex(COL_CTR_ID)));

				contrat.setPayload(cursorContrat.getString(cursorContrat.getColumnIndex(COL_CTR_PAYLOAD)));
				contrat.setSynchro(cursorContrat.getString(cursorContrat.getColumnIndex(COL_CTR_SYNCHRO)));
				contrat.setFirstPath(cursorContrat.getString(cursorContrat.getColumnIndex(COL_CTR_FIRSTPATH)));
				contrat.setSecondPath(cursorContrat.getString(cursorContrat.getColumnIndex(COL_CTR_SECONDPATH)));
				contrat.setThirdPath(cursorContrat.getString(cursorContrat.getColumnIndex(COL_CTR_THIRDPATH)));
				contrat.setCreationDate(cursorContrat.getString(cursorContrat.getColumnIndex(COL_CTR_CREATE)));
				contrat.setMsg(cursorContrat.getString(cursorContrat.getColumnIndex(COL_CTR_MSG)));
				contrat.setSignature(cursorContrat.getBlob(cursorContrat.getColumnIndex(COL_CTR_SIGNATURE)));
				contrat.setSimpayload(cursorContrat.getString(cursorContrat.getColumnIndex(COL_CTR_SIGNATURE_RECONS_SIM)));

				contratList.add(contrat);

			} while (cursorContrat.moveToNext());
		}
		cursorContrat.close();

		db.close();
		mbsqlite.close();

		return contratList;

	}
	/**
	 * methodes de recuperation des enregistrements de la table Contrat non synchronise
	 * findAll Sync non synchro
	 * @return
	 */
	public synchronized List<LocalContrat> getListContratNotSynchro() {

		mbsqlite.onCreate(db);

		List<LocalContrat> contrats = new ArrayList<LocalContrat>();

		try {

			db = getWritableDatabase();
			// SYNCHRO is a TEXT column, so SQLite gives the literal 0 text affinity and the test
			// matches rows that hold the string '0'. Rows whose SYNCHRO is NULL or any other value
			// are left out.
			Cursor curs = db.rawQuery("SELECT * FROM TBCONTRAT WHERE " + COL_CTR_SYNCHRO + " = "
					+ 0 + " ", null);

			if (curs.moveToFirst()) {
				do {

					LocalContrat contrat = new LocalContrat();

					contrat.setId(curs.getInt(curs.getColumnIndex(COL_CTR_ID)));

					contrat.setPayload(curs.getString(curs.getColumnIndex(COL_CTR_PAYLOAD)));
					contrat.setSynchro(curs.getString(curs.getColumnIndex(COL_CTR_SYNCHRO)));
					contrat.setFirstPath(curs.getString(curs.getColumnIndex(COL_CTR_FIRSTPATH)));
					contrat.setSecondPath(curs.getString(curs.getColumnIndex(COL_CTR_SECONDPATH)));
					contrat.setThirdPath(curs.getString(curs.getColumnIndex(COL_CTR_THIRDPATH)));
					contrat.setCreationDate(curs.getString(curs.getColumnIndex(COL_CTR_CREATE)));
					contrat.setMsg(curs.getString(curs.getColumnIndex(COL_CTR_MSG)));
					contrat.setSignature(curs.getBlob(curs.getColumnIndex(COL_CTR_SIGNATURE)));
					contrat.setSimpayload(curs.getString(curs.getColumnIndex(COL_CTR_SIGNATURE_RECONS_SIM)));

					contrats.add(contrat);

				} while (curs.moveToNext());
			}
			curs.close();

		} catch (Exception ex) {
			Log.e("LiteContrat", "Erreur de lecture ", ex);
		}

		db.close();
		mbsqlite.close();

		return contrats;

	}



}
