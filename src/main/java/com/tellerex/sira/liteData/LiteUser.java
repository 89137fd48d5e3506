/*
 * Stores and reads the user record in TBUSER. Two insert methods write the same five columns,
 * findUser returns the first row the table yields, updateUser changes one row's status, and vider
 * empties the table. Each method opens a writable handle for a single statement and then closes
 * it. Unlike LiteContrat, these methods are not synchronized.
 */
package com.tellerex.sira.liteData;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.tellerex.sira.vo.LocalUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Class de manipulation de la table des utilisateurs de la base de donnees
 *
 */
public class LiteUser extends AppSQliteDB {

	Context context;
	/**
	 * Assigned only by findUser; the other methods work on a local db.
	 */
	SQLiteDatabase db;
	AppSQliteDB mbsqlite= new AppSQliteDB(context);

	public LiteUser(Context context) {
		super(context);
	}

	/**
	 * Overload of the inherited insertUsr that takes its five values from a LocalUser. Errors are
	 * logged, so a failed insert still returns normally.
	 */
	public void insertUsr(LocalUser localUser) {

		mbsqlite.onCreate(db);

		try {
			
			SQLiteDatabase db = getWritableDatabase();
			// on cree notre objet ContentValues
			ContentValues values = new ContentValues();
			values.put(COL_USR_LOGIN, localUser.getLogin());
			values.put(COL_USR_PASSWD, localUser.getPassword());
			values.put(COL_USR_PAYLOAD, localUser.getPayload());
			values.put(COL_USR_STATUS, localUser.getStatus());
			values.put(COL_USR_CODE, localUser.getCode());

			db.insert(TABLE_USER, null, values);
			db.close();
		} catch (Exception e) {
			Log.e("Insert utilisateur log", "error " + e.getMessage());
		}
		mbsqlite.close();
	}

	/**
	 * Writes the same columns as AppSQliteDB.insertUsr from separate strings, with the same rule
	 * that errors are logged and not rethrown.
	 */
	public void initinsertUsr(
			String login, String password,String payload,String status,String code) {

		mbsqlite.onCreate(db);

		try {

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
		mbsqlite.close();
	}

	public LocalUser findUser(){

		mbsqlite.onCreate(db);
		List<LocalUser> users = new ArrayList<LocalUser>();

		db = getWritableDatabase();
		LocalUser user = null;
		try {

			// There is no ORDER BY, so SQLite decides which row comes first. All rows are mapped,
			// but only the first is returned.
			Cursor curs = db.rawQuery("SELECT * FROM "+TABLE_USER+"", null);

			if (curs.moveToFirst()) {
				do {

					LocalUser localUser = new LocalUser();

					localUser.setId(curs.getInt(curs.getColumnIndex(COL_USR_ID)));
					localUser.setLogin(curs.getString(curs.getColumnIndex(COL_USR_LOGIN)));
					localUser.setPassword(curs.getString(curs.getColumnIndex(COL_USR_PASSWD)));

					localUser.setPayload(curs.getString(curs.getColumnIndex(COL_USR_PAYLOAD)));
					localUser.setStatus(curs.getString(curs.getColumnIndex(COL_USR_STATUS)));
					localUser.setCode(curs.getString(curs.getColumnIndex(COL_USR_CODE)));

					users.add(localUser);

				} while (curs.moveToNext());
			}


			curs.close();
			db.close();

			// user stays null when the table is empty or the read fails, so callers must handle
			// null.
			if (!users.isEmpty()) {
				user = users.get(0);
			}

		} catch (Exception ex) {
			Log.e("find utilisateur log", "error " + ex.getMessage());
			ex.printStackTrace();
		}

		mbsqlite.close();

		return user;
	}

	public void updateUser(int id,String status) {
		try{
			SQLiteDatabase db = getWritableDatabase();
			// on cree notre objet ContentValues
			ContentValues values = new ContentValues();

			values.put(COL_USR_STATUS, status);

			// Only STATUS of the row whose ID equals id changes. When no row matches, nothing is
			// updated and no error is raised.
			db.update(TABLE_USER, values, COL_USR_ID + "=" + id, null);
			db.close();

			mbsqlite.close();
		} catch (Exception e) {
			Log.e("Insert utilisateur log", "error " + e.getMessage());
		}
	}

	public void vider() {
		// Removes every user row. Exceptions are not caught here and reach the caller.
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE_USER, null, null);
		db.close();
	}

}
