/*
 * A static screen that shows the installed versionName through a format string, with up and back
 * both closing it with a downward slide.
 */
package com.dorvivia.ecfood.Activities;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.dorvivia.ecfood.R;
import com.dorvivia.ecfood.Utils.Utils;
import com.orhanobut.logger.Logger;

/**
 * Pantalla "Acerca de": qué es la aplicación y su versión.
 */
public class V10About extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v10activity_about);
		getActionBar().setTitle(R.string.v10_title);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		try {
			// Flag 0 asks for no extra package details; only versionName is read.
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.v10_ftv_version)).setText(getString(R.string.v10_version, version));
		} catch (PackageManager.NameNotFoundException e) {
			// Lookup of this app's own package name. If it fails, the version label keeps its
			// layout text.
			Logger.e(e, "NameNotFoundException");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up is treated like back, so the same exit animation runs.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super.onBackPressed, so the screen slides out downward.
		Utils.hideCurrentActivityByBottom(this);
	}
}
