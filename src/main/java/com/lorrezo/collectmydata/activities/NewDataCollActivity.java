/*
 * Screen with a single name field whose FAB inserts a new data collection through
 * DataCollRepository, picking a colour from a resource array, and then finishes so MainActivity
 * reloads on resume.
 */
package com.lorrezo.collectmydata.activities;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrezo.collectmydata.DataCollRepository;
import com.lorrezo.collectmydata.R;

/**
 * Creates a data collection from the typed name.
 */
public class NewDataCollActivity extends AppCompatActivity {

	@BindView(R.id.fab_new_data_coll) FloatingActionButton fab;
	@BindView(R.id.tiet_new_data_coll) TextInputEditText newDataCollNameTiet;
	@BindView(R.id.til_new_data_coll) TextInputLayout newDataCollNameTil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_data_coll);
		ButterKnife.bind(this);

		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				saveDataColl();
			}
		});
	}

	/**
	 * Saves the collection with the next colour of data_coll_colors for its card icon and closes.
	 */
	private void saveDataColl() {
		String name = newDataCollNameTiet.getText().toString();
		// Only an empty name is rejected; a name made only of spaces passes this check.
		if (TextUtils.isEmpty(name)) {
			newDataCollNameTil.setError(getString(R.string.error_name));
			return;
		}
		DataCollRepository repository = new DataCollRepository(this);
		// The colour index is the current collection count modulo the array size: with 5 colours
		// and 7 existing collections the new one gets colors[2]. After deletions the count drops,
		// so colours can repeat.
		int[] colors = getResources().getIntArray(R.array.data_coll_colors);
		repository.insertDataCollection(name, colors[repository.getDataCollections().size() % colors.length]);
		// Closing returns to MainActivity, whose onResume then shows the new collection.
		finish();
	}
}
