/*
 * Shows the leaderboard. onCreate makes an empty adapter and starts LoadClassifica, which asks
 * ClassificaController for CLASSIFICA_SIZE rows from offset 0 for the player in DaGame.id. The
 * task then fills the adapter on the UI thread, or shows a connection-error toast. onCreateView
 * only attaches that same adapter to the list, so rows appear whether they arrive before or after
 * the view exists.
 */
package com.cyberex.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.cyberex.R;
import com.cyberex.adapters.ClassificaAdapter;
import com.cyberex.controllers.ClassificaController;
import com.cyberex.model.DaGame;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Leaderboard tab: the first CLASSIFICA_SIZE players from the top.
 */
public class FragmentClassifica extends Fragment {

	/**
	 * Passed to getClassifica as the number of rows to fetch.
	 */
	private static final long CLASSIFICA_SIZE = 50;

	private ListView lis;
	private ClassificaAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is made here and not in onCreateView because the load task started on the
		// next line fills this instance.
		adapter = new ClassificaAdapter(getActivity(), new ArrayList<HashMap<String, String>>());
		new LoadClassifica().execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_classifica, container, false);
		lis = rootView.findViewById(R.id.lis);
		lis.setAdapter(adapter);
		return rootView;
	}

	/*
	 * Recupera la classifica dal server
	 */
	private class LoadClassifica extends AsyncTask<String, String, String> {
		private ArrayList<HashMap<String, String>> result;
		private boolean problemi;

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the fetch, so the list never shows stale rows next to
			// new ones.
			adapter.clear();
		}

		protected String doInBackground(String... params) {
			try {
				// Any exception only sets problemi, because a toast can't be shown from this
				// background thread.
				result = new ClassificaController().getClassifica(DaGame.id, 0, CLASSIFICA_SIZE);
			} catch (Exception e) {
				problemi = true;
			}
			return "OK";
		}

		protected void onPostExecute(String status) {
			if (problemi) {
				Toast.makeText(getActivity(), getString(R.string.connessioneErrore), Toast.LENGTH_LONG).show();
			} else {
				adapter.addAll(result);
				// Tells the list to redraw with the rows just added.
				adapter.notifyDataSetChanged();
			}
		}
	}
}
