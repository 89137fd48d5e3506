/*
 * Shows the password recovery screen with its toolbar hidden, and returns to the login screen on
 * request.
 */
package com.tellerex.sira.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

public class AppRecoverPasswordActivity extends AppCompatActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_recover_password);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		try{getSupportActionBar().hide();}catch(NullPointerException npe){}
	}



	/**
	 * The hadpwd view reopens AppLoginActivity and finishes this screen, mirroring the login
	 * screen's reset link.
	 */
	public void onClick(View view) {
		if (view.getId() == R.id.hadpwd) {
			startActivity(new Intent(this, AppLoginActivity.class));
			finish();
		}
	}

}
