/*
 * Adapter for the leaderboard list, building one row per HashMap keyed by ClassificaController
 * tags. Each row shows a picture, the position, the username and the max value. The current user's
 * row, matched by DaGame.id, is highlighted.
 */
package com.cyberex.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyberex.R;
import com.cyberex.controllers.ClassificaController;
import com.cyberex.model.DaGame;
import com.cyberex.utils.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class ClassificaAdapter extends ArrayAdapter<HashMap<String, String>> {
	private final Context context;
	private final ArrayList<HashMap<String, String>> classifica;

	public ClassificaAdapter(Activity context, ArrayList<HashMap<String, String>> classifica) {
		super(context, R.layout.row_classifica, classifica);
		this.context = context;
		this.classifica = classifica;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call; convertView is not used.
		View rowView = inflater.inflate(R.layout.row_classifica, null, true);
		ImageView img = rowView.findViewById(R.id.img);
		HashMap<String, String> item = classifica.get(position);
		int avatar = Integer.parseInt(item.get(ClassificaController.TAG_AVATAR));
		String facebookId = item.get(ClassificaController.TAG_FACEBOOKID);
		String connesso = item.get(ClassificaController.TAG_CONNESSO);
		// The Facebook profile picture is loaded only when the id is present, is not the literal
		// string "null", and connesso is "1". Otherwise a local avatar resource is chosen from the
		// numeric avatar value.
		if (facebookId!=null && !facebookId.equals("null") && !facebookId.equals("") && connesso.equals("1")){
			ImageLoader.getInstance().displayImage("https://graph.facebook.com/" + facebookId
					+ "/picture", img, DaGame.defaultOptions);
		}else{
			img.setImageResource(Utility.getAvatarResource(avatar));
		}
		TextView position_classifica = rowView.findViewById(R.id.posizione);
		position_classifica.setText(item.get(ClassificaController.TAG_POSIZIONE));
		TextView username = rowView.findViewById(R.id.username);
		String tempUsername = item.get(ClassificaController.TAG_USERNAME);
		// Names longer than 20 characters are cut to 17 characters plus "...". For example, a
		// 25-character name is shown as 20 characters.
		username.setText(tempUsername.length() > 20 ? tempUsername.substring(0, 17).concat("...") : tempUsername);
		TextView max = rowView.findViewById(R.id.max);
		max.setText(item.get(ClassificaController.TAG_MAX));

		// The user id is compared as text, so DaGame.id 42 matches "42"; that row gets a teal
		// background and white text.
		if (item.get(ClassificaController.TAG_USERID).equals(String.valueOf(DaGame.id))){
			rowView.setBackgroundColor(Color.parseColor("#009688"));
			position_classifica.setTextColor(Color.parseColor("#FFFFFF"));
			username.setTextColor(Color.parseColor("#FFFFFF"));
			max.setTextColor(Color.parseColor("#FFFFFF"));
		}

		rowView.invalidate();

		return rowView;
	}
}
