package com.cyberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cyberex.activities.LoginActivity;
import com.cyberex.activities.SplashScreenActivity;

import org.junit.Test;

public class SplashScreenActivityTest extends AppTest {

	private static SplashScreenActivity avviaDalLauncher() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.cyberex", SplashScreenActivity.class.getName());
		return avvia(SplashScreenActivity.class, launcher);
	}

	@Test
	public void firstStartOpensLogin() {
		avviaDalLauncher();
		aperta(LoginActivity.class);
	}
}
