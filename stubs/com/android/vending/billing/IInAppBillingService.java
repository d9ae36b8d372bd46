package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * Stand-in for the Play billing service (billing services are not rebuilt here). Whatever the
 * store binding hands over, asInterface answers a store where nothing is owned and no purchase
 * can be made.
 */
public interface IInAppBillingService {

	int BILLING_RESPONSE_RESULT_OK = 0;
	int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	abstract class Stub implements IInAppBillingService {

		/**
		 * Ignores the binder, unlike Play's asInterface, which wraps it in a proxy to the store
		 * service.
		 */
		public static IInAppBillingService asInterface(IBinder binder) {
			return new Stub() {
			};
		}

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			Bundle answer = answer(BILLING_RESPONSE_RESULT_OK);
			answer.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
			return answer;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			Bundle answer = answer(BILLING_RESPONSE_RESULT_OK);
			answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
			answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
			return answer;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			// Carries no BUY_INTENT, unlike the Play service, whose successful answer holds a
			// purchase intent.
			return answer(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
		}

		private static Bundle answer(int responseCode) {
			Bundle answer = new Bundle();
			answer.putInt("RESPONSE_CODE", responseCode);
			return answer;
		}
	}
}
