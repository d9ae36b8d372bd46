/*
 * Builds the home screen. It shows the player's name, remaining lives and best score, and wires
 * buttons to play, read guides, share, rate, open the profile and buy lives. onCreate sets up the
 * shared image loader and binds the in-app billing service into the static DaGame.mService, which
 * purchaseItem relies on. Server calls run in AsyncTasks whose onPostExecute copies results into
 * static DaGame fields and refreshes the labels. A purchase starts in purchaseItem, returns
 * through onActivityResult with request code 1001, and is recorded on the server by
 * AggiornaProdottoComprato.
 */
package com.cyberex.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.cyberex.R;
import com.cyberex.controllers.HomeController;
import com.cyberex.controllers.NegozioController;
import com.cyberex.model.DaGame;
import com.cyberex.model.SituazioneUtente;
import com.cyberex.utils.AsyncGoProfilo;
import com.cyberex.utils.Utility;
import com.facebook.CallbackManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMain extends Fragment implements View.OnClickListener {

	protected Activity mActivity;
	
	/**
	 * Holds the application context rather than the activity, so toasts and saved-game lookups do
	 * not depend on the activity instance.
	 */
	private Context context; //context per caricare API
	private ServiceConnection mServiceConn;
	/**
	 * Receives activity results first in onActivityResult, before the billing result is handled.
	 */
	private CallbackManager sCallbackManager; //fb

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}

	private LinearLayout help, layShare, layLike, layImpostazioni;
	private Button btnGioca, btnComeSiGioca;
	
	private TextView username, vite, max;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity().getApplicationContext();

		// The options are stored in the shared DaGame field, so other screens can reuse the same
		// rounded, memory- and disk-cached display settings.
		DaGame.defaultOptions = new DisplayImageOptions.Builder()
    	.displayer(new RoundedBitmapDisplayer(500)) //posso decidere quanto arrotondare
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .build();
	    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(DaGame.defaultOptions).build();		
        // ImageLoader is a process-wide singleton, so this configuration applies to every later
        // image load in the app.
        ImageLoader.getInstance().init(config);

		//billing
		mServiceConn = new ServiceConnection() {
		   @Override
		   public void onServiceDisconnected(ComponentName name) {
				DaGame.mService = null;
		   }

		   @Override
		   public void onServiceConnected(ComponentName name, 
			      IBinder service) {
			  // Publishing the binder in a static field is what makes billing calls possible.
			  // purchaseItem reads DaGame.mService directly, so it needs this connection to have
			  // completed.
			  DaGame.mService = IInAppBillingService.Stub.asInterface(service);
		   }
		};
		Intent serviceIntent =
		      new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Restricting the intent to the Play Store package makes the bind target that app's
		// billing service.
		serviceIntent.setPackage("com.android.vending");
		getActivity().bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		
		sCallbackManager = CallbackManager.Factory.create();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main, container, false);
		
		username = view.findViewById(R.id.username);
		username.setText(DaGame.username);
		help = view.findViewById(R.id.help);
		vite = view.findViewById(R.id.lblVite);
		max = view.findViewById(R.id.lblMax);
		btnGioca = view.findViewById(R.id.btnGioca);
		btnGioca.setTransformationMethod(null);
		btnComeSiGioca = view.findViewById(R.id.btnComeSiGioca);
		btnComeSiGioca.setTransformationMethod(null);
		layShare = view.findViewById(R.id.layShare);
		layLike = view.findViewById(R.id.layLike);
		layImpostazioni = view.findViewById(R.id.layImpostazioni);
		
		new AttemptGetSituazioneUtente().execute();
		
		addListener();
		
		return view;
	}

	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinds only when the service reference is set. onServiceDisconnected clears
		// DaGame.mService, so a dropped connection skips the unbind.
		if (DaGame.mService != null && mServiceConn != null) {
			getActivity().unbindService(mServiceConn);
	   }
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		sCallbackManager.onActivityResult(requestCode, resultCode, data);
		// Request code 1001 matches the one purchaseItem passes to startIntentSenderForResult, so
		// only billing results enter this branch.
		if (requestCode == 1001) {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			if (resultCode == Activity.RESULT_OK && purchaseData != null) {
				try {
					JSONObject jo = new JSONObject(purchaseData);
					String sku = jo.getString("productId");
					// The order id is kept in shared state because AggiornaProdottoComprato sends
					// DaGame.token to the server with the transaction.
					DaGame.token = jo.getString("orderId");
					// The value 1 becomes valore. For remove_ads_sub it is stored into
					// DaGame.pubblicita on success, which turns off the ad screens.
					new AggiornaProdottoComprato(sku, 1).execute();
				}
				catch (JSONException e) {
				    Toast.makeText(getActivity(), getString(R.string.negozioAcquistoKo), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		}
	}
	
	
	private void addListener() {
		btnGioca.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A saved game takes priority over starting a new challenge. Saved progress is
				// resumed without checking lives.
				if (DaGame.isGameSaved(context)) {
					// Disabling the button stops a second tap from launching the game screen twice
					// while this click is handled.
					btnGioca.setClickable(false);
					DaGame.retrieveGameStatus(context);
					// For a non-negative level, modulo runs from -1 (levels ending in 0) to 8
					// (levels ending in 9). Level 14 gives 4 - 1 = 3, which is tested against the
					// 2–3 range for Partita5Activity. The branches are tested in order, so the
					// final -1..8 range only receives values the earlier pairs did not match.
					int modulo = DaGame.livello % 10;
					modulo = modulo - 1;
					if (Utility.isBetween(modulo, 0, 1)) {
						Intent intent = new Intent(getActivity(), PartitaActivity.class);
		    	    	getActivity().startActivity(intent);
					} else if (Utility.isBetween(modulo, 2, 3)) {
						Intent intent = new Intent(getActivity(), Partita5Activity.class);
		    	    	getActivity().startActivity(intent);
					} else if (Utility.isBetween(modulo, 4, 5)) {
						Intent intent = new Intent(getActivity(), Partita6Activity.class);
		    	    	getActivity().startActivity(intent);
					} else if (Utility.isBetween(modulo, 6, 7)) {
						Intent intent = new Intent(getActivity(), Partita8Activity.class);
		    	    	getActivity().startActivity(intent);
					} else if (Utility.isBetween(modulo, -1, 8)) {
						Intent intent = new Intent(getActivity(), Partita9Activity.class);
		    	    	getActivity().startActivity(intent);
					}
				} else {
					
					// Lives run out only when both bought and scheduled challenges are at or below
					// zero and the player lacks unlimited lives.
					if (DaGame.sfideComprate <= 0 && DaGame.sfideTodo <= 0 && !(DaGame.viteinfinite == 1)) {
						final Dialog dialog = new Dialog(getContext());
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						dialog.setContentView(R.layout.alert_prossimasfida);
						TextView lblTitolo = dialog.findViewById(R.id.titolo);
						lblTitolo.setText(getString(R.string.viteTerminate));
						lblTitolo.setTextColor(Color.parseColor("#BA3C3C")); 
						String msg = "";
						// Without a next-challenge time the dialog cannot be filled in. The splash
						// screen is reopened instead and the dialog is never shown.
						if (DaGame.nextSfida == null) {
							Intent intent = new Intent(getActivity(), SplashScreenActivity.class);
							getActivity().startActivity(intent);
							return;
						}
						// Shows only hours and minutes, so a time of 14:05 is rendered as "14.05"
						// after the lives-finished message.
						SimpleDateFormat format = new SimpleDateFormat("HH.mm");
						String orario = format.format(DaGame.nextSfida);
						msg = getString(R.string.viteFinite) + " " + orario ;
						TextView txtMessaggio = dialog.findViewById(R.id.messaggio);
						txtMessaggio.setText(msg);
						dialog.setCancelable(false);
						Button dialogButtonSi = dialog.findViewById(R.id.dialogButtonSi);
						dialogButtonSi.setText(getString(R.string.compraVite));
						dialogButtonSi.setTransformationMethod(null);
						// if button is clicked, close the custom dialog
						dialogButtonSi.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Starts the Play billing flow for five lives. The result arrives
								// later in onActivityResult, so the dialog is closed without
								// waiting.
								purchaseItem("compra_5_vite");
								dialog.dismiss();
							}
						});
						Button dialogButtonNo = dialog.findViewById(R.id.dialogButtonNo);
						dialogButtonNo.setText(getString(R.string.annulla));
						dialogButtonNo.setTransformationMethod(null);
						// if button is clicked, close the custom dialog
						dialogButtonNo.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								
							}
						});
						dialog.show();
						
						Utility.setFullScreen(dialog, getActivity(), 90, 90);
						
						//consuma i tasti; indietro chiude il dialog
						dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						    @Override
						    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						        if (keyCode == KeyEvent.KEYCODE_BACK) {
						        	dialog.dismiss();
						        }
						        return true;
						    }
						});
					} else {
						// The button stays disabled until AttemptStartSfida either opens the ad
						// screen or re-enables it on failure.
						btnGioca.setClickable(false);
						new AttemptStartSfida().execute();
					}
					
				}
			}
		});
		btnComeSiGioca.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(getContext());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.alert_guida);
				dialog.setCancelable(false);
				Button dialogButtonOK = dialog.findViewById(R.id.dialogButtonOK);
				// if button is clicked, close the custom dialog
				dialogButtonOK.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				dialog.show();
				
				Utility.setFullScreen(dialog, getActivity(), 100, 100);
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				    @Override
				    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				        if (keyCode == KeyEvent.KEYCODE_BACK) {
				        	dialog.dismiss();
				        }
				        return true;
				    }
				});
			}
		});
		
		layShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, "https://fb.me/APP_LINK_ID");
				sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invitoFb).concat(" ").concat("https://play.google.com/store/apps/details?id=com.cyberex"));
				Intent chooserIntent = Intent.createChooser(sendIntent, "");
				// The chooser is started from a fragment context, and the new-task flag lets it
				// launch as its own task.
				chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(chooserIntent); 
			}
		});
		
		layLike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.cyberex"));
				startActivity(rate);
			}
		});
		
		layImpostazioni.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The profile screen is opened through an AsyncTask, which handles any loading
				// before navigation.
				new AsyncGoProfilo(getActivity()).execute();
			}
		});
		
		help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(getContext());
				// The transparent background lets the custom layout's own shape show without the
				// default dialog frame.
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.alert_help);
				dialog.setCancelable(false);
				Button dialogButtonOK = dialog.findViewById(R.id.dialogButtonOK);
				// if button is clicked, close the custom dialog
				dialogButtonOK.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				dialog.show();
				
				Utility.setFullScreen(dialog, getActivity(), 90, 60);
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				    @Override
				    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				        if (keyCode == KeyEvent.KEYCODE_BACK) {
				        	dialog.dismiss();
				        }
				        return true;
				    }
				});
			}
		});
	}
	
	
	@Override
    public void onStart() {
        super.onStart();
    }
	
	/**
	 * Task asincrono che ottiene dal database la situazione utente
	 */
	class AttemptGetSituazioneUtente extends AsyncTask<String, String, String> {
		/**
		 * A new HomeController is created for each task instance. An AsyncTask can run only once,
		 * so each refresh needs a new task.
		 */
		private HomeController controller = null;
		private boolean problemi = false;
		private SituazioneUtente result;
		
		public AttemptGetSituazioneUtente(){
			controller = new HomeController();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// problemi is reset here and set only from doInBackground. onPostExecute reads it on
			// the UI thread after the background work ends.
			problemi = false;
		}

		@Override
		protected String doInBackground(String... args) {
			try {
				// Any exception, network or parsing, is folded into problemi. The returned "OK"
				// string carries no information.
				result = controller.getSituazioneUtente();
			} catch (Exception e) {
				problemi = true;
			}
			return "OK";
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (!problemi) {
				// Uses this.result because the onPostExecute parameter, also named result, hides
				// the field.
				DaGame.sfideComprate = this.result.getSfideComprate();
				DaGame.sfideTodo = this.result.getSfideTodo();
				DaGame.max = this.result.getMax();
        		max.setText(String.valueOf(DaGame.max));
        		// With unlimited lives the count is replaced by a fixed label. Otherwise it shows
        		// bought plus scheduled challenges, for example 2 + 3 shows "5".
        		if (!(DaGame.viteinfinite == 1)) {
					vite.setText(String.valueOf(DaGame.sfideComprate + DaGame.sfideTodo));
	        	} else {
	        		vite.setText(getString(R.string.negozio5));
	        	}
			} else {
				Toast.makeText(context, getString(R.string.connessioneErrore), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Task asincrono che fa partire la sfida 
	 */
	class AttemptStartSfida extends AsyncTask<String, String, String> {
		private HomeController controller = null;
		private boolean problemi = false;
		private boolean result;
		
		public AttemptStartSfida(){
			controller = new HomeController();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			problemi = false;
		}

		@Override
		protected String doInBackground(String... args) {
			try {
				// Passes the shared player id, so DaGame.id must already be set when Play is
				// tapped.
				result = controller.startSfida(DaGame.id);
			} catch (Exception e) {
				problemi = true;
			}
			return "OK";
		}
		
		@Override
		protected void onPostExecute(String res) {
			// startSfida answers false both when the server refuses and when the call fails
			if (!problemi && result) {
					// On success the player goes through AdsActivity, which shows an ad or skips
					// it and then opens PartitaActivity.
					Intent intent = new Intent(getActivity(), AdsActivity.class);
					getActivity().startActivity(intent);
			} else {
				// Re-enabling lets the player retry after a refused or failed start.
				btnGioca.setClickable(true);
				Toast.makeText(context, getString(R.string.connessioneErrore), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	public void purchaseItem(String code) {
		try {
			 // Before buying a consumable, every owned in-app purchase returned by the query is
			 // consumed, not only the requested code. This lets a product bought earlier be bought
			 // again. Billing API version 3 is used throughout.
			 if (code.equals("compra_5_vite") || code.equals("compra_20_vite") || code.equals("compra_10_vite")|| code.equals("compra_50_monete")) {
                 Bundle ownedItems = DaGame.mService.getPurchases(3, getActivity().getPackageName(), "inapp", null);
                 int response = ownedItems.getInt("RESPONSE_CODE");
                 // A RESPONSE_CODE of 0 is the billing success code. Any other value skips
                 // consumption and goes straight to the buy request.
                 if (response == 0) {
                     ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                     String token = "";
                     for (String purchaseData : purchaseDataList) {
                    	 try {
			        	    JSONObject jo = new JSONObject(purchaseData);
			        	    token = jo.getString("purchaseToken");
                            DaGame.mService.consumePurchase(3, getActivity().getPackageName(), token); 	    	    
			        	} catch (JSONException e) {
			        		e.printStackTrace();
			        	}
                     }
                 }
             }
             
             Bundle buyIntentBundle;
             // The ad-removal product is a subscription and uses the "subs" type. Every other code
             // is requested as a one-time "inapp" item.
             if (code.equals("remove_ads_sub")) {
                 buyIntentBundle = DaGame.mService.getBuyIntent(3, getActivity().getPackageName(), code, "subs", "111bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
             } else {
            	 buyIntentBundle = DaGame.mService.getBuyIntent(3, getActivity().getPackageName(), code, "inapp", "111bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
             }

             
             PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
             // A null BUY_INTENT means no purchase screen can be shown, so the call ends without
             // feedback to the player.
             if (pendingIntent != null) {
                 try {
                 	// Request code 1001 routes the purchase result back to this fragment's
                 	// onActivityResult.
                 	startIntentSenderForResult(pendingIntent.getIntentSender(),
                             1001, new Intent(), 0, 0,
                             0, null);
             	} catch (IntentSender.SendIntentException e) {
     				e.printStackTrace();
     			}
             }
           	
		} catch (RemoteException r) {
			r.printStackTrace();
		}
	}
	
	/**
	 * Records a completed purchase on the server and applies it locally. Only remove_ads_sub and
	 * compra_5_vite are handled; any other sku leaves result false. For example, "compra_10_vite"
	 * falls to default, and onPostExecute shows the failure toast.
	 */
	class AggiornaProdottoComprato extends AsyncTask<String, String, String> {
		private NegozioController controller = new NegozioController();
		private boolean result = false, problemi;
		
		private String codice;
		private int valore;

		public AggiornaProdottoComprato(String codice, int valore) {
			super();
			this.codice = codice;
			this.valore = valore;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			problemi = false;
		}

		@Override
		protected String doInBackground(String... arg0) {
			try {
				switch (codice) {
					case "remove_ads_sub":
						// The subscription uses the price held in DaGame.costo, transaction type
						// 1, and valore as the amount.
						result = controller.insertTransazione(DaGame.id, DaGame.costo, DaGame.token, 1, valore);
						break;
					case "compra_5_vite":
						// Five lives are recorded at a fixed price of 1.59, with transaction type
						// 3 and an amount of 5.
						result = controller.insertTransazione(DaGame.id, 1.59, DaGame.token, 3, 5);
						break;
					default:
						break;
				}
			} catch (Exception e) {
				problemi = true;
			}
			return "OK";
		}

		@Override
		protected void onPostExecute(String res) {
			if(!problemi){
				if(result) {
					switch (codice) {
					case "remove_ads_sub":
						Toast.makeText(getActivity(), getString(R.string.negozioAcquistoOk), Toast.LENGTH_LONG).show();
						// With valore 1, as passed from onActivityResult, both ad screens stop
						// requesting interstitials, since they check for 0.
						DaGame.pubblicita = valore; //se valore è 1 la pubblicità sarà controllata dal client
						break;
					case "compra_5_vite":
						Toast.makeText(getActivity(), getString(R.string.negozioAcquistoOk), Toast.LENGTH_LONG).show();
						// The local count is raised by 5 without asking the server again, so the
						// lives label updates at once.
						DaGame.sfideComprate += 5;
						vite.setText(String.valueOf(DaGame.sfideComprate+DaGame.sfideTodo));
						break;
					default:
						break;
					}
				} else {
					// The server refused the transaction, or the sku had no case above.
					Toast.makeText(getActivity(), getString(R.string.negozioAcquistoKo), Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getActivity(), getString(R.string.negozioAcquistoKo), Toast.LENGTH_LONG).show();
			}
		}
	}
}
