/*
 * Loads the current user's profile off the UI thread and opens ProfiloActivity with it.
 * onPreExecute shows a cancelable progress dialog, and doInBackground asks ProfiloController for
 * the InfoUtente of DaGame.id. onPostExecute then either starts the activity with extra "info" or
 * shows a connection error toast.
 */
package com.cyberex.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.Toast;

import com.cyberex.R;
import com.cyberex.activities.ProfiloActivity;
import com.cyberex.controllers.ProfiloController;
import com.cyberex.model.DaGame;
import com.cyberex.model.InfoUtente;

public class AsyncGoProfilo extends AsyncTask<String, String, String> {

	private Context myContext;

	private ProgressDialog pDialog;

	private InfoUtente result;
	
	/**
	 * Set by doInBackground when the fetch throws; it, not the returned string, picks
	 * onPostExecute's branch.
	 */
	private boolean problemi;

	public AsyncGoProfilo(Context context) {
		myContext = context;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pDialog = new ProgressDialog(myContext);
		pDialog.setMessage(Html.fromHtml(myContext.getString(R.string.caricamentoMex)));
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);
		pDialog.show();
		problemi = false;
	}

	@Override
	protected String doInBackground(String... args) {

		ProfiloController cont = new ProfiloController();
		try {
			result = cont.getInfoUtente((int) DaGame.id);
		} catch (Exception e) {
			problemi = true;
		}
		return "OK";
	}

	@Override
	protected void onPostExecute(String result) {
		if (!problemi) {
			Intent intent = new Intent(myContext, ProfiloActivity.class);
			// this.result is needed because the parameter named result shadows the field holding
			// the profile.
			intent.putExtra("info", this.result);
			myContext.startActivity(intent);
			pDialog.dismiss();
		} else {
			// Il Toast va mostrato sul thread UI
			pDialog.dismiss();
			Toast.makeText(myContext, myContext.getString(R.string.connessioneErrore), Toast.LENGTH_LONG).show();
		}
	}

}
