/*
 * Stores one saved game in a local SQLite table of text attribute/value rows. SQLiteOpenHelper
 * calls onCreate on first open and onUpgrade when DATABASE_VERSION rises, which drops the table
 * and with it any saved game. Each public method opens the database, does one job and closes it,
 * so no connection is kept between calls.
 */
package com.cyberex.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyberex.model.SituationGameItem;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 1;

	// Database Name
	private static final String DATABASE_NAME = "colorgame_db";

	// Nomi Tabella Situazione partita stato_gioco
	private static final String TABLE_STATO_GIOCO = "stato_gioco";
	private static final String KEY_ATTRIBUTO = "attributo";
	private static final String KEY_VALORE = "valore";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order matters: getSituazioneGame reads attribute as column 0 and valore as column
		// 1.
		String CREATE_STATO_GIOCO = "CREATE TABLE " + TABLE_STATO_GIOCO + "(" + KEY_ATTRIBUTO + " TEXT," + KEY_VALORE + " TEXT)";
		db.execSQL(CREATE_STATO_GIOCO);
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_STATO_GIOCO);
		// Create tables again
		onCreate(db);
	}

	/* GESTIONE situazione_partita */

	// Adding new situazione partita
	public void addSituazioneGame(List<SituationGameItem> items) {
		// Rows are inserted one by one without deleting earlier ones, so a second save with the
		// same attributes adds duplicates.
		SQLiteDatabase db = this.getWritableDatabase();
		for (int i=0; i<items.size(); i++) {
			addItemSituazioneGame(items.get(i), db);
		}
		db.close(); // Closing database connection
	}

	private void addItemSituazioneGame(SituationGameItem item, SQLiteDatabase db) {

		ContentValues values = new ContentValues();
		values.put(KEY_ATTRIBUTO, item.getAttributo());
		values.put(KEY_VALORE, item.getValore());

		// Inserting Row
		db.insert(TABLE_STATO_GIOCO, null, values);
	}

	// Getting situazione partita
	public List<SituationGameItem> getSituazioneGame() {
		List<SituationGameItem> situazione = new ArrayList<SituationGameItem>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_STATO_GIOCO + " ";

		SQLiteDatabase db = this.getWritableDatabase();
		// On an empty table moveToFirst returns false and an empty list is returned; rows come
		// back in whatever order SQLite yields, since the query has no ORDER BY.
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows
		if (cursor.moveToFirst()) {
			do {
				SituationGameItem item = new SituationGameItem();
				item.setAttributo(cursor.getString(0));
				item.setValore(cursor.getString(1));

				situazione.add(item);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return situazione;
	}

	// Delete situazione partita
	public void deleteSituazioneGame() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_STATO_GIOCO, null, null);
		db.close();
	}
	
	// Check if game is saved
	public boolean isPartitaSalvata() {
		SQLiteDatabase db = this.getReadableDatabase();

		String countQuery = "SELECT  * FROM " + TABLE_STATO_GIOCO + " ";
		Cursor cursor = db.rawQuery(countQuery, null);
		// Only the row count is used; any one row, whatever its attribute, counts as a saved game.
		int cnt = cursor.getCount();

		cursor.close();
		db.close();
		return cnt > 0;
	}

}
