/*
 * Startup screen that resets the shared colour lists, checks the network, compares the installed
 * version code with the server's, and then routes the user. With no connection or a very slow one,
 * it shows a blocking dialog whose OK button closes the activity. Otherwise CheckVersionCode runs
 * in the background. On a version match it reads the saved credentials and starts
 * AttemptLoginByFbId or AttemptLogin, or it opens LoginActivity directly. The login tasks read the
 * username, password and facebookId fields that CheckVersionCode fills just before starting them,
 * and they end by opening MainActivity or LoginActivity; a version mismatch instead shows a dialog
 * leading to the store page.
 */
package com.cyberex.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberex.R;
import com.cyberex.controllers.LoginController;
import com.cyberex.model.DaGame;
import com.cyberex.model.LoginResultGame;
import com.cyberex.utils.Connectivity;
import com.cyberex.utils.DatiSessione;
import com.cyberex.utils.JSONParser;
import com.cyberex.utils.Utility;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.HashMap;

public class SplashScreenActivity extends Activity{

	/**
	 * Filled from SharedPreferences in CheckVersionCode.onPostExecute and read by the login tasks;
	 * an empty string means nothing was saved.
	 */
	private String username;
	private String facebookId;
	private String password;
	/**
	 * Installed version code; it stays 0 when the package lookup fails.
	 */
	private int versionCode = 0;
	private LoginController controller;
	private ProgressBar pb;

	/**
	 * One controller per activity instance, shared by both login tasks.
	 */
	public SplashScreenActivity() {
		controller = new LoginController();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Check if Activity is the root, should only launch if intent has LAUNCHER category
		if (!isTaskRoot()) {
			final Intent intent = getIntent();
			final String intentAction = intent.getAction();
			// When the launcher starts the app while its task already holds activities, this extra
			// splash finishes at once and leaves the existing activities in place.
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null &&
					intentAction.equals(Intent.ACTION_MAIN)) {
				finish();
				return;
			}
		}
		// Initialised before any LoginManager use in the tasks below.
		FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.activity_splashscreen);

		pb = findViewById(R.id.pb);
		pb.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

		// Names and hex values are appended in the same order, so index i in listaColori and
		// listaColoriEsa refers to the same colour. The lists are static, so a new splash in the
		// same process starts them again.
		DaGame.listaColori.clear();
		DaGame.listaColoriEsa.clear();
		DaGame.listaColori.add(getString(R.string.colore1));
		DaGame.listaColori.add(getString(R.string.colore2));
		DaGame.listaColori.add(getString(R.string.colore3));
		DaGame.listaColori.add(getString(R.string.colore4));

		DaGame.listaColoriEsa.add(getString(R.string.coloreEsa1));
		DaGame.listaColoriEsa.add(getString(R.string.coloreEsa2));
		DaGame.listaColoriEsa.add(getString(R.string.coloreEsa3));
		DaGame.listaColoriEsa.add(getString(R.string.coloreEsa4));

		NetworkInfo connection = Connectivity.getNetworkInfo(this);
		// The connection's type and subtype are read only when isConnected returned true, because
		// || stops at the first true operand. A very slow link is handled the same as no link.
		if(!Connectivity.isConnected(this) || Connectivity.isConnectionVerySlow(connection.getType(), connection.getSubtype())){
			final Dialog errorDialog = new Dialog(this);
			errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			errorDialog.setContentView(R.layout.alert_ok);
			((TextView) errorDialog.findViewById(R.id.titolo)).setText(getString(R.string.alertAttenzione));
			((TextView) errorDialog.findViewById(R.id.messaggio)).setText(getString(R.string.connessioneAssente));
			// Not cancelable, so OK is the only way out, and it also finishes the activity.
			errorDialog.setCancelable(false);
			Button bottoneOk = errorDialog.findViewById(R.id.dialogButtonOK);
			bottoneOk.setText("OK");
			bottoneOk.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					errorDialog.dismiss();
					SplashScreenActivity.this.finish();
				}
			});

			errorDialog.show();
			Utility.setFullScreen(errorDialog, this, 90, 90);
		}else{
			// The timeouts are static, so doubling them affects every later JSONParser request in
			// the process. Each becomes twice its default, however many times the app starts.
			if (!Connectivity.isConnectionFast(connection.getType(), connection.getSubtype())){
				JSONParser.setConnectionTimeout(JSONParser.CONNECTION_TIMEOUT*2);
				JSONParser.setSocketTimeout(JSONParser.SOCKET_TIMEOUT*2);
				Toast.makeText(this, getString(R.string.connessioneLenta), Toast.LENGTH_LONG).show();
			}

			//connessione presente
			versionCode = 0;
			PackageManager pm = this.getPackageManager();
			PackageInfo pInfo;
			try {
				// Flags 0 is enough to get versionCode. On NameNotFoundException versionCode stays
				// 0 and the version check still runs.
				pInfo = pm.getPackageInfo(this.getPackageName(), 0);
				versionCode = pInfo.versionCode;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			CheckVersionCode cvc = new CheckVersionCode();
			// The network work runs off the UI thread; routing continues in onPostExecute.
			cvc.execute();
		}

	}

	/**
	 * Fetches the server parameter list, whose first entry's "valore" holds the current version
	 * code.
	 */
	private class CheckVersionCode extends AsyncTask<String, String, String> {
		private ArrayList<HashMap<String, String>> result;
		/**
		 * Set on the worker thread when the fetch throws, and read in onPostExecute on the UI
		 * thread.
		 */
		private boolean problemi;

		@Override
		protected void onPreExecute() {
			problemi = false;
		}

		@Override
		protected String doInBackground(String... args) {
			LoginController loginController = new LoginController();
			try {
				result = loginController.getListaParametri();
			} catch (Exception e) {
				// the error toast is shown in onPostExecute
				problemi = true;
			}
			// The return value is ignored; onPostExecute decides from problemi and result.
			return "OK";
		}

		protected void onPostExecute(String status) {
			if (!problemi){
				// Example: installed versionCode 12 with valore "12" leads to the login path,
				// while valore "13" shows the update dialog.
				int newVersionCode = Integer.parseInt(result.get(0).get("valore"));
				if (versionCode == newVersionCode){
					SharedPreferences prefs = SplashScreenActivity.this.getSharedPreferences(DatiSessione.PREFS_NAME, Context.MODE_PRIVATE);

					// KEY_ID is stored as a string and defaults to "0", so DaGame.id is 0 when no
					// user was ever saved.
					DaGame.id = Integer.parseInt(prefs.getString(DatiSessione.KEY_ID, "0"));
					username = prefs.getString(DatiSessione.KEY_USERNAME, "");
					password = prefs.getString(DatiSessione.KEY_PASSWORD, "");
					facebookId = prefs.getString(DatiSessione.KEY_FACEBOOKID, "");

					// A saved Facebook id takes priority over a saved username and password.
					if (facebookId!=null && !"".equals(facebookId)){
						AttemptLoginByFbId aLogin = new AttemptLoginByFbId();
						aLogin.execute();
					}else{
						if (username!=null && !"".equals(username) && password!=null && !"".equals(password)){
							AttemptLogin aLogin = new AttemptLogin();
							aLogin.execute();
						}else{
							// With no stored credentials, any Facebook session is logged out
							// before the login screen is shown.
							LoginManager.getInstance().logOut();
							Intent i=new Intent(SplashScreenActivity.this, LoginActivity.class);
							SplashScreenActivity.this.startActivity(i);
							finish();
						}
					}
				}else{
					creaDialogPlaystore(SplashScreenActivity.this, getString(R.string.alertAttenzione), getString(R.string.vaiPlayStore), R.layout.alert_ok);
				}
			}else{
				// On failure the splash stays open with only a toast.
				Toast.makeText(SplashScreenActivity.this, getString(R.string.connessioneErrore), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Logs in with the saved username and password through the shared controller.
	 */
	class AttemptLogin extends AsyncTask<String, String, String> {
		private LoginResultGame result;
		private boolean problemi;

		@Override
		protected void onPreExecute() {
			problemi = false;
		}

		@Override
		protected String doInBackground(String... args) {

			try {
				result = controller.effettuaLogin(username, password);
			} catch (Exception e) {
				// The toast is posted to the UI thread because doInBackground runs on a worker
				// thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SplashScreenActivity.this, getString(R.string.connessioneErrore), Toast.LENGTH_LONG).show();
					}
				});
				problemi = true;
			}
			// Returns the server error code, or null when no result arrived; onPostExecute reads
			// the field this.result rather than this parameter.
			return result != null ? result.getErrorCode() : null;

		}

		protected void onPostExecute(String result) {
			// A null result sends the user to LoginActivity.
			if (this.result!=null){
				if (!problemi){
					// "000" is the success code. Any other code sends the user to LoginActivity to
					// enter credentials again.
					if ("000".equals(this.result.getErrorCode())) {
						FacebookSdk.sdkInitialize(SplashScreenActivity.this.getApplicationContext());
						CallbackManager callbackManager=CallbackManager.Factory.create();

						// Callback registration
						LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
							@Override
							public void onSuccess(LoginResult loginResult) {
							}

							@Override
							public void onCancel() {
							}

							@Override
							public void onError(FacebookException exception) {
							}
						});

						Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
						SplashScreenActivity.this.startActivity(i);
						finish();
					}else{
						Intent i=new Intent(SplashScreenActivity.this, LoginActivity.class);
						SplashScreenActivity.this.startActivity(i);
						finish();
					}
				}
			}else{
				Intent i=new Intent(SplashScreenActivity.this, LoginActivity.class);
				SplashScreenActivity.this.startActivity(i);
				finish();
			}
		}
	}

	/**
	 * Logs in with the saved Facebook id. It succeeds only when the server returns "000" and
	 * DaGame.id, read from preferences by CheckVersionCode, is positive.
	 */
	class AttemptLoginByFbId extends AsyncTask<String, String, String> {
		private LoginResultGame result;
		private boolean problemi;

		@Override
		protected void onPreExecute() {
			problemi = false;
		}

		@Override
		protected String doInBackground(String... args) {

			try {
				result = controller.effettuaLoginByFbId(facebookId);
			} catch (Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SplashScreenActivity.this, getString(R.string.connessioneErrore), Toast.LENGTH_LONG).show();
					}
				});
				problemi = true;
			}
			return result != null ? result.getErrorCode() : null;

		}

		protected void onPostExecute(String result) {
			if (this.result!=null){
				if (!problemi){
					// Example: code "000" with a stored id of 0 still takes the else branch, which
					// logs out of Facebook and opens LoginActivity.
					if ("000".equals(this.result.getErrorCode()) && DaGame.id>0) {
						FacebookSdk.sdkInitialize(SplashScreenActivity.this.getApplicationContext());
						CallbackManager callbackManager=CallbackManager.Factory.create();

						// Callback registration
						LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
							@Override
							public void onSuccess(LoginResult loginResult) {
							}

							@Override
							public void onCancel() {
							}

							@Override
							public void onError(FacebookException exception) {
							}
						});
						Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
						SplashScreenActivity.this.startActivity(i);
						finish();
					}else{
						LoginManager.getInstance().logOut();
						Intent i=new Intent(SplashScreenActivity.this, LoginActivity.class);
						SplashScreenActivity.this.startActivity(i);
						finish();
					}
				}else{
					LoginManager.getInstance().logOut();
				}
			}else{
				// Each path here that opens LoginActivity first logs out the Facebook session.
				LoginManager.getInstance().logOut();
				Intent i=new Intent(SplashScreenActivity.this, LoginActivity.class);
				SplashScreenActivity.this.startActivity(i);
				finish();
			}
		}
	}

	/**
	 * Builds a non-cancelable dialog from the given layout, which must contain the titolo,
	 * messaggio and dialogButtonOK views.
	 */
	private void creaDialogPlaystore(Context context, String titolo, String messaggio, int layout){
		final Dialog errorDialog = new Dialog(context);
		errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		errorDialog.setContentView(layout);
		((TextView) errorDialog.findViewById(R.id.titolo)).setText(titolo);
		((TextView) errorDialog.findViewById(R.id.messaggio)).setText(messaggio);
		errorDialog.setCancelable(false);
		Button bottoneOk = errorDialog.findViewById(R.id.dialogButtonOK);
		bottoneOk.setText(getString(R.string.alertBtnOk));
		bottoneOk.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				errorDialog.dismiss();
				// OK opens the app's store listing through an ACTION_VIEW intent. The splash is
				// not finished, so it remains open behind the store.
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=com.cyberex"));
				startActivity(intent);
			}
		});

		errorDialog.show();
		Utility.setFullScreen(errorDialog, this, 90, 90);
	}



}
