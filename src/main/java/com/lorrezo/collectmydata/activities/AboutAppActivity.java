/*
 * Shows the about screen: the app info string gets an HTML link inserted, is parsed into styled
 * text and is shown in a text view, and the action bar title is set when a bar exists.
 */
package com.lorrezo.collectmydata.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.lorrezo.collectmydata.R;

public class AboutAppActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_app);
		TextView tvGithub = findViewById(R.id.tv_about_app_github);
		Spanned sourceText = Html.fromHtml(getString(R.string.app_info, " <a href='https://code.example/project'>GitHub</a> "));
		// Without LinkMovementMethod the anchor would render as styled text, but tapping it would
		// not open the link.
		tvGithub.setMovementMethod(LinkMovementMethod.getInstance());
		tvGithub.setText(sourceText);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(getString(R.string.about_app));
		}
	}
}
