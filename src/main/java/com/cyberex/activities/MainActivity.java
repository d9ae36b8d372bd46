/*
 * Serves as the app's main screen, and it only does so for a logged-in player. When `DaGame.id` is
 * not positive, it logs out of Facebook, opens the splash screen and finishes. Otherwise it
 * initialises ads, builds a three-page pager tied to a TabLayout with custom icon views and a
 * title, and binds the Play billing service into the shared `DaGame.mService`. When
 * `DaGame.pubblicita` is 1, it loads the store list in the background, queries SKU details and
 * purchases, and starts a server update for each expired non-renewing product. The billing work
 * runs only if the service has connected before the store load completes.
 */
package com.cyberex.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.cyberex.R;
import com.cyberex.controllers.NegozioController;
import com.cyberex.model.DaGame;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements
		ActionBar.TabListener {
	private ViewPager viewPager;
	private ActionBar actionBar;
	private TextView titolo;
	/**
	 * Icons for the selected state, indexed by tab position, so their order must match the
	 * fragment order in `setupViewPager`.
	 */
	private int[] tabIcons = { R.drawable.home, R.drawable.classifica,
			R.drawable.negozio };
	/**
	 * Used once at setup: the first tab appears selected and the rest appear off.
	 */
	private int[] tabIconsInizio = { R.drawable.home,
			R.drawable.classifica_off, R.drawable.negozio_off };
	private int[] tabIconsOff = { R.drawable.home_off,
			R.drawable.classifica_off, R.drawable.negozio_off };
	TabLayout tabLayout;
	/**
	 * Created only in the logged-in branch, so it stays null when the activity redirects to the
	 * splash screen; `onDestroy` checks for that.
	 */
	private ServiceConnection mServiceConn;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// A non-positive id means there is no logged-in player. The Facebook session is cleared so
		// the splash starts fresh, and the rest of the setup is skipped, leaving the views and the
		// connection null.
		if (DaGame.id <= 0){
			FacebookSdk.sdkInitialize(getApplicationContext());
			LoginManager.getInstance().logOut();

			Intent intent = new Intent(this, SplashScreenActivity.class);
			startActivity(intent);
			finish();
		}else{
			// inizializza admob
			MobileAds.initialize(this.getApplicationContext(), DaGame.ADMOB_APPUNIT);



			// Initilization
			viewPager = findViewById(R.id.pager);
			// The adapter must be set before `setupWithViewPager`, because the tabs are created
			// from the adapter's pages.
			setupViewPager(viewPager);



			// Adding Tabs
			titolo = findViewById(
			R.id.titolo);
			tabLayout = findViewById(R.id.tablayout);
			tabLayout.setupWithViewPager(viewPager);
			// Must run after `setupWithViewPager`, since the tabs only exist from that point on.
			setCustomTabs();

			// Selezione Tabs
			tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
				@Override
				public void onTabSelected(TabLayout.Tab tab) {
					LayoutInflater inflater = getLayoutInflater();
					// A fresh custom view is inflated on every selection. Clearing the old view
					// with `setCustomView(null)` first detaches it before the replacement is
					// attached.
					View v = inflater.inflate(R.layout.customtab, null);
					View iconLayout = v
							.findViewById(R.id.icon);
					iconLayout
							.setBackgroundResource(tabIcons[tab.getPosition()]);
					if (null!=tab){
						tab.setCustomView(null);
						tab.setCustomView(v);
					}
					// Keeps the pager in step when the user taps a tab rather than swiping.
					viewPager.setCurrentItem(tab.getPosition());
					// The title is chosen by position. Any position outside 0 to 2 leaves the
					// current title unchanged.
					switch (tab.getPosition()) {
						case 0:
							titolo.setText(getString(R.string.dashboard));
							break;
						case 1:
							titolo.setText(getString(R.string.classificaGenerale));
							break;
						case 2:
							titolo.setText(getString(R.string.negozio));
							break;
						default:
							break;
					}
				}

				@Override
				public void onTabUnselected(TabLayout.Tab tab) {
					LayoutInflater inflater = getLayoutInflater();
					View v = inflater.inflate(R.layout.customtab, null);
					View iconLayout = v
							.findViewById(R.id.icon);
					iconLayout
							.setBackgroundResource(tabIconsOff[tab
									.getPosition()]);
					if (null!=tab){
						tab.setCustomView(null);
						tab.setCustomView(v);
					}
				}

				@Override
				public void onTabReselected(TabLayout.Tab tab) {

				}
			});

			addListener();

			// The callbacks publish the binder interface through the static `DaGame.mService`,
			// which is shared with other code. Clearing it on disconnect makes `displayDati` skip
			// its billing queries.
			mServiceConn = new ServiceConnection() {
				@Override
				public void onServiceDisconnected(ComponentName name) {
					DaGame.mService = null;
				}

				@Override
				public void onServiceConnected(ComponentName name,
											   IBinder service) {
					DaGame.mService = IInAppBillingService.Stub.asInterface(service);
				}
			};

			Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			// Setting the package pins the implicit bind action to the Play Store app.
			serviceIntent.setPackage("com.android.vending");
			bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

			// The store is loaded only when `pubblicita` is 1, and `displayDati` repeats that
			// check before deactivating anything.
			if (DaGame.pubblicita == 1){
				//Recupera il negozio
				new LoadNegozio().execute();
			}

		}

	}

	// Adds Fragments to tabs
	private void setupViewPager(ViewPager pager) {
		// The order of `addFrag` fixes pages 0, 1 and 2, which the title switch and the icon
		// arrays rely on.
		ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
		adapter.addFrag(new FragmentMain());
		adapter.addFrag(new FragmentClassifica());
		adapter.addFrag(new FragmentNegozio());

		pager.setAdapter(adapter);
	}

	// Icons are set here to the tabs
	private void setCustomTabs() {
		LayoutInflater inflater = null;
		// The loop is bounded by the tab count, while `tabIconsInizio` holds three entries, one
		// per fragment.
		for (int i = 0; i < tabLayout.getTabCount(); i++) {
			inflater = this.getLayoutInflater();
			View v = inflater.inflate(R.layout.customtab, null);
			TabLayout.Tab tab = tabLayout.getTabAt(i);
			View iconLayout = v.findViewById(R.id.icon);

			iconLayout.setBackgroundResource(tabIconsInizio[i]);
			if (null!=tab){
				tab.setCustomView(v);
			}
		}
	}


	private void addListener() {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
		viewPager.setCurrentItem(tab.getPosition());

		// Each call registers a new listener, replacing the previous one, and mirrors page changes
		// into the ActionBar selection.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}

			// unused, must override them though
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {

	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {

	}



	@Override
	public void onBackPressed() {
		// Sends the whole task to the background instead of finishing, so the activity and its
		// billing binding stay alive.
		moveTaskToBack(true);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds only while a service interface is stored and the connection object exists.
		if (DaGame.mService != null && mServiceConn !=null) {
			unbindService(mServiceConn);
		}
	}


	private void displayDati(ArrayList<HashMap<String, String>> lista) {
		// An empty list changes nothing, so `skuList` keeps its previous contents. Otherwise it is
		// cleared and refilled with each row's "codice".
		if (lista.size() > 0) {
			DaGame.skuList.clear();
			for (int i = 0; i < lista.size(); i++) {
				DaGame.skuList.add(lista.get(i).get("codice"));
			}
			Bundle querySkus = new Bundle();
			querySkus.putStringArrayList("ITEM_ID_LIST", DaGame.skuList);
			try {
				if (DaGame.mService !=null) {
					// The result is stored in `DaGame.skuDetails` for use elsewhere.
					DaGame.skuDetails = DaGame.mService.getSkuDetails(
							5, getPackageName(), "inapp", querySkus);

					//Get prodotti comprati
					Bundle ownedItems = DaGame.mService.getPurchases(3, getPackageName(), "subs", null);

					int response = ownedItems.getInt("RESPONSE_CODE");
					// A response code of 0 is the billing API's success code. Any other value
					// skips the expiry check.
					if (response == 0) {
						ArrayList<String>  ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						if (ownedSkus.size()==0){
							//NON ESISTONO PRODOTTI COMPRATI
						}else{
							//almeno un prodotto comprato
							String acquisti = ownedSkus.toString();
							if (acquisti.equals("[]")){
								//NON ESISTONO PRODOTTI COMPRATI
							}else{
								try {
									JSONArray jArrItems = new JSONArray(acquisti);
									for(int i = 0; i < jArrItems.length(); i++) {

										JSONObject object = jArrItems.getJSONObject(i);
										String codice = object.getString("productId");
										long giorni = object.getLong("purchaseTime");
										long dataoggi = new Date().getTime();
										// A fixed offset in milliseconds: a purchase counts as
										// expired when purchaseTime plus this offset is earlier
										// than the current time.
										long da = 31708800000L;
										// Auto-renewing purchases are never deactivated here. A
										// missing key throws `JSONException`, which ends the loop
										// for all remaining items.
										if (!object.getBoolean("autoRenewing")){
											if (((giorni + da)<dataoggi) && (DaGame.pubblicita == 1)){
												// Disattiva il prodotto scaduto
												new AggiornaProdottoComprato(codice,0).execute();
											}
										}
									}
								} catch (JSONException e) {
									// A parse error is only logged, and the remaining purchases
									// are not checked.
									e.printStackTrace();
								}
							}
						}
					}
				}

			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * On failure `problemi` is set and `result` stays null, so only the toast appears. On success
	 * `displayDati` runs on the UI thread.
	 */
	private class LoadNegozio extends AsyncTask<String, String, String> {
		private ArrayList<HashMap<String, String>> result;
		private boolean problemi;

		protected void onPreExecute() {
		}

		protected String doInBackground(String... args) {
			NegozioController controller = new NegozioController();
			try {
				result = controller.getNegozio(DaGame.id);
			} catch (Exception e) {
				problemi = true;
			}
			// The returned string is ignored by `onPostExecute`. The outcome is carried in the
			// fields instead.
			return "OK";
		}

		protected void onPostExecute(String arg) {
			if (problemi) {
				Toast.makeText(MainActivity.this,
						getString(R.string.connessioneErrore),
						Toast.LENGTH_LONG).show();
			}
			if (this.result != null) {
				displayDati(this.result);
			}
		}
	}

	/**
	 * Sends a server update for one product code with the given value. Only "remove_ads_sub" and
	 * "vite_infinite" are handled. Any other code leaves `result` false, so nothing changes
	 * locally.
	 */
	class AggiornaProdottoComprato extends AsyncTask<String, String, String> {
		private boolean result = false;
		private String codice;
		private int valore;
		private boolean problemi;
		private NegozioController controller = new NegozioController();
		public AggiornaProdottoComprato(String codice, int valore) {
			this.codice = codice;
			this.valore = valore;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.problemi = false;

		}

		@Override
		protected String doInBackground(String... arg0) {
			try {
				switch (this.codice){
					case "remove_ads_sub":

						result = this.controller.aggiornaPubblicita(DaGame.id,this.valore);

						break;
					case "vite_infinite":
						result = this.controller.aggiornaViteinfinite(DaGame.id,this.valore);
						break;
				}
			} catch (Exception e) {
				problemi = true;
			}
			return "OK";
		}

		@Override
		protected void onPostExecute(String idPacchetto) {
			if (problemi) {
				Toast.makeText(MainActivity.this,
						getString(R.string.connessioneErrore),
						Toast.LENGTH_LONG).show();
			}
			// The matching `DaGame` field is changed only after the server call succeeded and
			// returned true, keeping local state in step with the server.
			if ((!problemi)&&(result)){
				switch (this.codice){
					case "remove_ads_sub":
						DaGame.pubblicita = this.valore;
						break;
					case "vite_infinite":
						DaGame.viteinfinite = this.valore;
						break;
				}
			}
		}
	}




	class ViewPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Holds prebuilt fragment instances, and `getItem` returns them rather than creating new
		 * ones.
		 */
		private final List<Fragment> mFragmentList = new ArrayList<>();


		public ViewPagerAdapter(FragmentManager manager) {
			super(manager);
		}

		@Override
		public Fragment getItem(int position) {
			// Positions must be below `getCount()`; any other index makes the list throw.
			return mFragmentList.get(position);
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}

		public void addFrag(Fragment fragment) {
			mFragmentList.add(fragment);
		}

	}
}
