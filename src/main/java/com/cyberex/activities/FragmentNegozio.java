/*
 * Shows a shop list and runs in-app purchases through the Play billing service. onCreate starts
 * LoadNegozio, which fetches products for DaGame.id from NegozioController and adds them to the
 * shared adapter; it also binds the billing service into the static DaGame.mService. A row's
 * button stores the price in DaGame.costo and calls purchaseItem, which launches the buy flow with
 * request code 1001. onActivityResult reads the returned purchase JSON, keeps orderId in
 * DaGame.token and runs AggiornaProdottoComprato to record the transaction and update the DaGame
 * counters. purchaseItem needs the service connection to have completed first.
 */
package com.cyberex.activities;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.cyberex.R;
import com.cyberex.controllers.NegozioController;
import com.cyberex.model.DaGame;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentNegozio extends Fragment implements View.OnClickListener {

	/**
	 * Left empty; each row's buy button sets its own listener in NegozioAdapter.getView.
	 */
	@Override
	public void onClick(View v) {

	}
	protected Activity mActivity;
	private ListView lis;
	private ServiceConnection mServiceConn;
	/**
	 * Built in onCreate before any view exists, so LoadNegozio can fill it while onCreateView
	 * later attaches the same instance to the list.
	 */
	NegozioAdapter adapter;
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Starts empty and is the adapter's backing list; rows reach it only through adapter.add
        // in displayDati.
        ArrayList<HashMap<String, String>> compra_array = new ArrayList<HashMap<String, String>>();
        adapter =  new NegozioAdapter(getActivity(), compra_array);
        new LoadNegozio().execute();
        // The billing interface is kept in a static DaGame field, so it stays null until binding
        // finishes and is nulled again on disconnection.
        mServiceConn = new ServiceConnection() {

            public void onServiceDisconnected(ComponentName name) {
            	DaGame.mService = null;
            }


            public void onServiceConnected(ComponentName name, 
               IBinder service) {
            	DaGame.mService = IInAppBillingService.Stub.asInterface(service);
            }
         };
         // Setting the package makes the intent explicit for the Play Store app; bindService is
         // asynchronous, so DaGame.mService is set only later in onServiceConnected.
         Intent serviceIntent = 
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
         serviceIntent.setPackage("com.android.vending");
         getActivity().bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
	
	@SuppressWarnings("deprecation")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//Load rootView from xml
        View rootView = inflater.inflate(R.layout.fragment_negozio, container, 
          false);
        lis = rootView.findViewById(R.id.lis);
        lis.setAdapter(adapter);
        return rootView; 
    }
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // Unbinds only while a connection is live, that is, after onServiceConnected and before
	    // any disconnection.
	    if (DaGame.mService != null && mServiceConn != null) {
	    	getActivity().unbindService(mServiceConn);
	    }
	} 
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	    // 1001 is the request code passed to startIntentSenderForResult in purchaseItem.
	    if (requestCode == 1001) {
	        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

	        // For example, a JSON with productId "compra_10_vite" stores its orderId in
	        // DaGame.token and starts the task with valore 1; that code then records type 3 with
	        // quantity 10 and ignores valore.
	        if (resultCode == Activity.RESULT_OK && purchaseData != null) {
	            try {
	                JSONObject jo = new JSONObject(purchaseData);
	                String productId = jo.getString("productId");
	                DaGame.token = jo.getString("orderId");
	                new AggiornaProdottoComprato(productId, 1).execute();
	            }
	            catch (JSONException e) {
	            	Toast.makeText(getActivity(), getString(R.string.negozioAcquistoKo), Toast.LENGTH_LONG).show();
	            	e.printStackTrace();
	            }
	        }
	    }
	}

	public void purchaseItem(String item){
		try {
			// These six codes count as consumables, so before the purchase every in-app item
			// currently owned is consumed, not only the one requested. This lets the same pack be
			// bought again. 3 is the billing API version used in all calls.
			if (item.equals("compra_20_vite") || item.equals("compra_10_vite") || item.equals("compra_5_vite") 
					|| item.equals("compra_50_monete") || item.equals("compra_20_monete") || item.equals("compra_10_monete")){
				Bundle ownedItems = DaGame.mService.getPurchases(3, getActivity().getPackageName(), "inapp", null);
				int response = ownedItems.getInt("RESPONSE_CODE");
				// 0 is the billing API's success response; any other code skips consuming and goes
				// straight to the buy intent.
				if (response == 0) {
				   ArrayList<String> ownedSkus = 
				      ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				   for (int i = 0; i < ownedSkus.size(); ++i) {
				      String purchaseData = ownedSkus.get(i);
				      try {
						JSONObject jo = new JSONObject(purchaseData);
					      String token = jo.getString("purchaseToken");
					      DaGame.mService.consumePurchase(3, getActivity().getPackageName(), token);
						} catch (JSONException e) {
							e.printStackTrace();
						}
				   }
				}	
			}
			
			Bundle buyIntentBundle;
			// The ad-removal code is requested as a subscription ("subs"); every other code is
			// requested as a one-time "inapp" product.
			if (item.equals("remove_ads_sub"))
				buyIntentBundle = DaGame.mService.getBuyIntent(3, getActivity().getPackageName(), item, "subs", "111bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
			else
				buyIntentBundle = DaGame.mService.getBuyIntent(3, getActivity().getPackageName(), item, "inapp", "111bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
	        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
	        // When no intent is returned, the method ends with no message shown to the user.
	        if (pendingIntent != null) {
		        try {
					// The purchase result comes back to this fragment's onActivityResult with code
					// 1001.
					startIntentSenderForResult(pendingIntent.getIntentSender(),
					1001, new Intent(), 0, 0,
					0, null);
		        } catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
		        }
	        }
		} 
		catch (RemoteException e) {
			e.printStackTrace();
		}
	}
		
	private void displayDati(ArrayList<HashMap<String, String>> result) {
		// An empty list leaves the adapter and the list unchanged.
		if (result.size() > 0) {
			for (int i = 0; i < result.size(); ++i) {
				adapter.add(result.get(i));
			}
			adapter.notifyDataSetChanged();
		}
	}

	/*
	 * Registra nel DB la transazione del prodotto acquistato
	 */
	class AggiornaProdottoComprato extends AsyncTask<String, String, String> {

		private NegozioController controller;
		/**
		 * result holds the controller's answer; problemi is set only when the insert throws, and
		 * the two are read together in onPostExecute.
		 */
		private boolean result;
		private boolean problemi;
		private String codice;
		private int valore;

		public AggiornaProdottoComprato(String codice, int valore) {
			controller = new NegozioController();
			result = false;
			this.codice = codice;
			this.valore = valore;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			problemi = false;
		}

		protected String doInBackground(String... params) {
			try {
				// The fourth argument is the product type: 1 for the subscription, 2 for infinite
				// lives, 3 for a lives pack whose size is the fifth argument. For example,
				// compra_20_vite gives (3, 20). Other codes leave result false, so onPostExecute
				// shows the failure message.
				switch (codice) {
				case "remove_ads_sub":
					result = controller.insertTransazione(DaGame.id, DaGame.costo, DaGame.token, 1, valore);
					break;
				case "vite_infinite":
					result = controller.insertTransazione(DaGame.id, DaGame.costo, DaGame.token, 2, valore);
					break;
				case "compra_20_vite":
					result = controller.insertTransazione(DaGame.id, DaGame.costo, DaGame.token, 3, 20);
					break;
				case "compra_10_vite":
					result = controller.insertTransazione(DaGame.id, DaGame.costo, DaGame.token,3, 10);
					break;
				case "compra_5_vite":
					result = controller.insertTransazione(DaGame.id, DaGame.costo, DaGame.token, 3, 5);
					break;
				}

			} catch (Exception e) {
				Toast.makeText(getActivity(), getString(R.string.connessioneErrore), Toast.LENGTH_LONG).show();
				problemi = true;
			}
			// The returned string is not used; onPostExecute works from the fields instead.
			return "OK";
		}

		protected void onPostExecute(String result) {
			// Counters change only when no exception occurred and the controller returned true.
			// For example, DaGame.vite goes from 7 to 27 after compra_20_vite. For the
			// subscription, DaGame.pubblicita becomes valore (1 from onActivityResult), which
			// getView then shows as bought.
			if (!problemi) {
				if (this.result) {
					switch (codice){
					case "remove_ads_sub":
						Toast.makeText(getActivity(), getString(R.string.negozioAcquistoOk), Toast.LENGTH_LONG).show();
						DaGame.pubblicita = valore;
						break;
					case "vite_infinite":
						Toast.makeText(getActivity(), getString(R.string.negozioAcquistoOk), Toast.LENGTH_LONG).show();
						break;
					case "compra_20_vite":
						Toast.makeText(getActivity(), getString(R.string.negozioAcquistoOk), Toast.LENGTH_LONG).show();
						DaGame.vite += 20;
						break;
					case "compra_10_vite":
						Toast.makeText(getActivity(), getString(R.string.negozioAcquistoOk), Toast.LENGTH_LONG).show();
						DaGame.vite += 10;
						break;
					case "compra_5_vite":
						Toast.makeText(getActivity(), getString(R.string.negozioAcquistoOk), Toast.LENGTH_LONG).show();
						DaGame.vite += 5;
						break;
					}
				} else {
					Toast.makeText(getActivity(), getString(R.string.negozioAcquistoKo), Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getActivity(), getString(R.string.negozioAcquistoKo), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/*
	 * Controller che recupera i prodotti del negozio
	 */
	private class LoadNegozio extends AsyncTask<String, String, String> {
		private ArrayList<HashMap<String, String>> result;

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the fetch, so rows already shown are removed before the
			// new ones are added.
			adapter.clear();
		}

		protected String doInBackground(String... params) {
			NegozioController controller = new NegozioController();
			try {
				// If the call throws, result stays null and is still passed to displayDati.
				result = controller.getNegozio(DaGame.id);
			} catch (Exception e) {
				Toast.makeText(getActivity(), getString(R.string.connessioneErrore), Toast.LENGTH_LONG).show();
			}
			return "OK";
		}

		protected void onPostExecute(String result) {
			displayDati(this.result);
		}
	} 
	
	public class NegozioAdapter extends ArrayAdapter<HashMap<String, String>> {
		private Context context;
		private ArrayList<HashMap<String, String>> negozio;
		public NegozioAdapter(Activity context,	ArrayList<HashMap<String, String>> negozio) {
			super(context, R.layout.row_negozio, negozio);
			this.context = context;
			this.negozio = negozio;
		}

		/**
		 * Inflates a fresh row on every call without reusing the recycled view. The ordinamento
		 * field chooses one of five description strings; any other value keeps the layout's
		 * default texts.
		 */
		public View getView(int position, View view, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View vprodotto = inflater.inflate(R.layout.row_negozio, null, true);
			final HashMap<String, String> prodotto = negozio.get(position);
			int ordinamento = Integer.parseInt(prodotto.get(NegozioController.TAG_ORDINAMENTO));
			final String codice= prodotto.get(NegozioController.TAG_CODICE);
			ImageView imageView = vprodotto.findViewById(R.id.img);
			imageView.setImageResource(getImageId(context,	prodotto.get(NegozioController.TAG_SFONDO)));
			TextView lblDescrizione = vprodotto.findViewById(R.id.lblDescrizione);
			Button btn = vprodotto.findViewById(R.id.btnCompra);
			btn.setTransformationMethod(null);
			switch(ordinamento){
				case 1: lblDescrizione.setText(getString(R.string.negozio1)); 
						// Only the rows with ordinamento 1 and 5 can show the "bought" label,
						// based on DaGame.pubblicita and DaGame.viteinfinite respectively.
						if (codice.equals("remove_ads_sub") && DaGame.pubblicita == 1)
							btn.setText(context.getString(R.string.comprato));
						else btn.setText(prodotto.get(NegozioController.TAG_PREZZO).concat(" €"));
						break;
				case 2: lblDescrizione.setText(getString(R.string.negozio2)); 
						btn.setText(prodotto.get(NegozioController.TAG_PREZZO).concat(" €"));
						break;
				case 3: lblDescrizione.setText(getString(R.string.negozio3)); 
						btn.setText(prodotto.get(NegozioController.TAG_PREZZO).concat(" €"));
						break;
				case 4: lblDescrizione.setText(getString(R.string.negozio4)); 
						btn.setText(prodotto.get(NegozioController.TAG_PREZZO).concat(" €"));
						break;
				case 5: lblDescrizione.setText(getString(R.string.negozio5)); 
						if (DaGame.viteinfinite == 1)
							btn.setText(context.getString(R.string.comprato));
						else btn.setText(prodotto.get(NegozioController.TAG_PREZZO).concat(" €"));
						break;
			}
			final String prezzo = prodotto.get(NegozioController.TAG_PREZZO);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A comma decimal is converted before parsing, so "1,99" becomes 1.99. This is
					// the cost AggiornaProdottoComprato records after the purchase completes.
					DaGame.costo = Double.parseDouble(prezzo.replace(",", "."));
					purchaseItem(codice);
				}
			});
			return vprodotto;
		}
		
		public int getImageId(Context context, String imageName) {
			// Looks up a drawable by its name in this package; getIdentifier returns 0 when no
			// drawable matches.
			return context.getResources().getIdentifier("drawable/" + imageName, null, context.getPackageName());
		}
	} 
}
