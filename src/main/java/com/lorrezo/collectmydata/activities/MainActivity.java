/*
 * Home screen that lists the data collections. onCreate binds the views, wires the RecyclerView to
 * a MainAdapter built on this activity, and makes the FAB open NewDataCollActivity. Each onResume
 * reloads the shared dataCollections list from DataCollRepository, tells the adapter to redraw and
 * switches between the list and the empty message, so changes made on other screens show up on
 * return. The repository and adapter fields are public and set only in onCreate.
 */
package com.lorrezo.collectmydata.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrezo.collectmydata.DataCollRepository;
import com.lorrezo.collectmydata.R;
import com.lorrezo.collectmydata.adapters.MainAdapter;
import com.lorrezo.collectmydata.models.DataCollection;

import java.util.ArrayList;

/**
 * Lists the data collections as cards. A new one is added on NewDataCollActivity.
 */
public class MainActivity extends AppCompatActivity {

	// The one list the adapter keeps, so it is refilled in place and never replaced.
	public ArrayList<DataCollection> dataCollections = new ArrayList<>();
	/**
	 * Created in onCreate, so it is null before that; onResume depends on it being set first.
	 */
	public DataCollRepository repository;
	public MainAdapter adapter;
	@BindView(R.id.fab_main_activity) FloatingActionButton fab;
	@BindView(R.id.toolbar) Toolbar toolbar;
	@BindView(R.id.recycler_view_main_activity) RecyclerView mDataCollRv;
	@BindView(R.id.tv_empty_data_coll_list) TextView mEmptyRvTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Must follow setContentView, because the bound views are looked up in the layout that
		// call inflates.
		ButterKnife.bind(this);
		setSupportActionBar(toolbar);

		repository = new DataCollRepository(this);
		// The adapter starts with an empty list; the first load happens in onResume, which always
		// follows onCreate.
		adapter = new MainAdapter(this);
		mDataCollRv.setLayoutManager(new LinearLayoutManager(this));
		mDataCollRv.setAdapter(adapter);

		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(MainActivity.this, NewDataCollActivity.class));
			}
		});
	}

	/**
	 * Reloads the collections, as the other screens may have added one or today's record.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// clear and addAll keep the same list instance, so the adapter's reference stays valid.
		dataCollections.clear();
		dataCollections.addAll(repository.getDataCollections());
		// Redraws the whole list, because the reloaded rows may differ anywhere.
		adapter.notifyDataSetChanged();
		// Runs after the reload, so the check sees the new size.
		updateEmptyState();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_main_about) {
			startActivity(new Intent(this, AboutAppActivity.class));
			// Returning true marks the item as handled, so the superclass is not called.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows the empty-list message instead of the list when there are no collections.
	 */
	public void updateEmptyState() {
		if (dataCollections.size() == 0) {
			mDataCollRv.setVisibility(View.GONE);
			mEmptyRvTv.setVisibility(View.VISIBLE);
		} else {
			mDataCollRv.setVisibility(View.VISIBLE);
			mEmptyRvTv.setVisibility(View.GONE);
		}
	}
}
