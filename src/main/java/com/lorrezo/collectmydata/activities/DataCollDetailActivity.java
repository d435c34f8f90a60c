/*
 * Shows one data collection in two tabs, an overview and a record list, and lets the user add
 * dated records, filter them by time span and export them to CSV. onCreate reads the collection
 * from the launching intent and loads its records and already-used dates from DataCollRepository.
 * The records list is the shared working set: filters refill it in place, refreshFragments redraws
 * both tabs from it, and export writes it out. New records come from a dialog whose add button is
 * enabled only when a value is entered and the chosen day has no record yet.
 */
package com.lorrezo.collectmydata.activities;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.lorrezo.collectmydata.DataCollRepository;
import com.lorrezo.collectmydata.R;
import com.lorrezo.collectmydata.fragments.RecordsListFragment;
import com.lorrezo.collectmydata.fragments.RecordsOverviewFragment;
import com.lorrezo.collectmydata.models.DataCollection;
import com.lorrezo.collectmydata.models.Record;
import com.lorrezo.collectmydata.models.RecordDateComparator;
import com.lorrezo.collectmydata.utils.CsvExporter;
import com.lorrezo.collectmydata.utils.DateUtils;
import com.lorrezo.collectmydata.utils.DialogUtils;
import com.lorrezo.collectmydata.utils.KeyboardUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every data collection has own activity with tabs overview and records.
 * User can export records to CSV file.
 */
public class DataCollDetailActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

	/**
	 * Sent with the storage permission request and matched in onRequestPermissionsResult.
	 */
	private static final int permissionRequestCode = 1;
	public DataCollRepository repository;
	public RecordsOverviewFragment overviewFragment;
	/**
	 * Holds the records currently shown and exported. The filter methods clear and refill this
	 * same list object rather than replacing it.
	 */
	public ArrayList<Record> records;
	@BindView(R.id.fab_records) FloatingActionButton fab;
	@BindView(R.id.toolbar) Toolbar toolbar;
	@BindView(R.id.viewpager_data_coll_detail) ViewPager viewPager;
	@BindView(R.id.tabs_data_coll_detail) TabLayout tabLayout;
	private DataCollection dataColl;
	private RecordsListFragment recordsFragment;
	private TextInputEditText dateEditText;
	private TextInputLayout dateLayout;
	/**
	 * Holds the date chosen in the add dialog, set to midnight with zero milliseconds so lookups
	 * in dates match by day. It defaults to today each time the dialog opens.
	 */
	private Date selectedDate;
	/**
	 * Holds the days that already have a record, which blocks a second record on the same day. It
	 * is reloaded after each insert.
	 */
	private HashSet<Date> dates;
	private int dataCollId;
	/**
	 * Holds the length in days of the active filter, where 0 means all records. addRecord
	 * reapplies it.
	 */
	private int filterDays;
	/**
	 * Saved in onCreateOptionsMenu. Item 0 is the filter entry and item 1 is export.
	 */
	private Menu menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data_coll_detail);
		ButterKnife.bind(this);
		setSupportActionBar(toolbar);

		// Creates the fragments and attaches them here, before the intent is read. Tab 0 is the
		// overview and tab 1 the records, and the page listener below relies on that order.
		setupViewPager(viewPager);
		tabLayout.setupWithViewPager(viewPager);

		// Receive data from the calling activity
		Intent intent = getIntent();
		// The extra must hold a serialized DataCollection; if it is absent, the getId call below
		// throws.
		dataColl = (DataCollection) intent.getSerializableExtra("com.lorrezo.collectmydata.models.records");
		dataCollId = dataColl.getId();

		repository = new DataCollRepository(this);
		dates = repository.getRecordDates(dataCollId);
		records = repository.getRecords(dataCollId);

		// Update toolbar
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(dataColl.getName());
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showAddRecordDialog();
			}
		});

		// Starts hidden because the pager opens on the overview tab.
		fab.hide();

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// position is the leftmost visible page. The add button therefore appears only
				// once the records tab fills the screen, and it hides as soon as a swipe back
				// toward the overview starts.
				if (position == 0) {
					fab.hide();
				} else {
					fab.show();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Saved for updateExportMenu and showFilterMenu. Export starts enabled only if records
		// were loaded.
		this.menu = menu;
		getMenuInflater().inflate(R.menu.menu_data_coll_detail, menu);
		updateExportMenu();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();

		if (itemId == R.id.tv_filter) {
			showFilterMenu();

		} else if (itemId == R.id.menu_data_coll_detail_export) {
			// The export itself runs in onRequestPermissionsResult once write access is granted.
			requestStoragePermission();

		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Adds new record to database, updates fragments and pops message to user.
	 *
	 * @param value record value
	 * @param date  date assigned to record
	 */
	private void addRecord(double value, Date date) {

		// The date is stored as text in d. M. yyyy form, and the returned id becomes the in-memory
		// record's id.
		int recordId = repository.insertRecord(dataCollId, value, DateUtils.formatDate(date, "d. M. yyyy"));
		Record record = new Record(recordId, date, value);
		records.add(record);

		// Reloads records from the repository under the active filter, so the new record stays
		// visible only if its date falls inside the window. With filterDays 0, all records are
		// loaded.
		filterRecords(filterDays);

		// filterRecords rebuilds the list, so sorting by date has to come after it.
		Collections.sort(records, new RecordDateComparator());

		refreshFragments();
		// Adds the new day to the set so the next dialog flags that day as taken.
		reloadDates();
		// Enables export now that the list may hold its first record.
		updateExportMenu();

		Toast.makeText(DataCollDetailActivity.this, getString(R.string.record_added), Toast.LENGTH_SHORT).show();
	}

	private void setSelectedDate(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		// Calendar months are zero-based, as the picker's monthOfYear is, so the value passes
		// through unchanged.
		calendar.set(year, month, day, 0, 0, 0);
		// Zeroing the time and milliseconds makes two picks of the same day produce equal Dates,
		// which the lookup in dates depends on.
		calendar.clear(Calendar.MILLISECOND);
		selectedDate = calendar.getTime();
		// selectedDate is assigned before this setText, so the date field's TextWatcher, which
		// setText fires, checks the new date.
		dateEditText.setText(DateUtils.formatDate(calendar.getTime(), "EEE d. M."));

		KeyboardUtils.toggleKeyboard(this);
	}

	@Override
	public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
		setSelectedDate(year, monthOfYear, dayOfMonth);
	}

	/**
	 * Sets view pager adapter for fragments which open inside
	 *
	 * @param viewPager ViewPager
	 */
	private void setupViewPager(ViewPager viewPager) {
		SectionsPagerAdapter adapter = new SectionsPagerAdapter(getSupportFragmentManager());
		overviewFragment = new RecordsOverviewFragment();
		recordsFragment = new RecordsListFragment();
		// Tab order follows the addFragment calls: overview at 0, records at 1.
		adapter.addFragment(overviewFragment, getResources().getString(R.string.tab_overview));
		adapter.addFragment(recordsFragment, getResources().getString(R.string.records));
		viewPager.setAdapter(adapter);
	}

	/**
	 * Shows AlertDialog for adding a new record.
	 */
	private void showAddRecordDialog() {
		// Adds date view to the confirmation dialog
		View view = LayoutInflater.from(this).inflate(R.layout.input_dialog_record_value_date, (ViewGroup) this.getWindow().getDecorView().getRootView(), false);
		final TextInputEditText valueInput = view.findViewById(R.id.tiet_edit_record_date_value);

		// Kept in fields because setSelectedDate and showDatePicker, called later from the picker,
		// update this dialog's views. Each new dialog replaces them.
		dateEditText = view.findViewById(R.id.tiet_edit_record_value_date);
		dateLayout = view.findViewById(R.id.til_edit_record_value_date);

		dateEditText.setText(DateUtils.formatDate(null, "EEE d. MMMM"));

		// Shows confirmation dialog
		final AlertDialog dialog = DialogUtils.showConfirmDialog(view, this, new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				// Runs on confirm: the value text is parsed as a double and saved with
				// selectedDate.
				addRecord(Double.parseDouble(valueInput.getText().toString()), selectedDate);
				return null;
			}
		}, R.string.add);

		// Submit dialog on enter
		DialogUtils.submitOnEnter(valueInput, dialog);
		KeyboardUtils.toggleKeyboard(this);

		// Show datePicker on click
		dateEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker();
			}
		});

		final Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		// The add button starts disabled. The two watchers below enable it only when a value is
		// present and selectedDate has no record yet.
		button.setEnabled(false);

		// Defaults the date to today. If today already has a record, the error shows at once and
		// the button stays disabled until another day is picked.
		selectedDate = DateUtils.currentDate("d. M. yyyy");

		// If selected date is already in the database.
		if (dates.contains(selectedDate)) {
			dateLayout.setError(getResources().getString(R.string.error_date));
		}

		dateEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			}

			/**
			 * Based on entered date and entered record value sets error if record exists.
			 * @param editable entered text
			 */
			@Override
			public void afterTextChanged(Editable editable) {
				// Example: today already has a record and the user has typed 5. Picking yesterday
				// sets the text, so this check fails, the error clears and the button is enabled
				// because a value exists.
				if (dates.contains(selectedDate)) {
					button.setEnabled(false);
					dateLayout.setError(getResources().getString(R.string.error_date));
					return;
				}
				dateLayout.setError(null);
				if (TextUtils.isEmpty(valueInput.getText())) {
					return;
				}
				button.setEnabled(true);
			}
		});

		valueInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// An empty value always disables the button. A non-empty value enables it only if
				// the date is free, leaving the duplicate-date state untouched.
				if (TextUtils.isEmpty(editable)) {
					button.setEnabled(false);
					return;
				}
				if (dates.contains(selectedDate)) {
					return;
				}
				button.setEnabled(true);
			}
		});

	}

	/**
	 * Shows DatePickerFragment
	 */
	private void showDatePicker() {
		Calendar calendar = Calendar.getInstance();

		// The picker opens on the currently selected date rather than on today.
		calendar.setTime(selectedDate);
		int currentYear = calendar.get(Calendar.YEAR);
		int currentMonth = calendar.get(Calendar.MONTH);
		int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog dpd = DatePickerDialog.newInstance(this, currentYear, currentMonth, currentDay);
		dpd.show(getFragmentManager(), "DateFragment");
		// Caps the picker at the current moment, so records cannot be dated in the future.
		dpd.setMaxDate(Calendar.getInstance());

		KeyboardUtils.hideKeyboard(this, dateEditText);
	}

	/**
	 * Reloads the dates HashSet
	 */
	public void reloadDates() {
		// Refills the same set object, so code already holding it sees the new dates.
		dates.clear();
		dates.addAll(repository.getRecordDates(dataCollId));
	}

	/**
	 * Pops filter menu.
	 */
	private void showFilterMenu() {
		PopupMenu menu = new PopupMenu(this, findViewById(R.id.tv_filter));

		menu.getMenuInflater().inflate(R.menu.menu_filter, menu.getMenu());

		// Item 0 of the options menu is the filter entry, and its title is changed to name the
		// active filter.
		final MenuItem filterItem = this.menu.getItem(0);

		menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
					case R.id.menu_filter_this_week:
						filterItem.setTitle(R.string.this_week);
						// The calendar-based choices pass the day count DateUtils.daysSince
						// returns for the start of the week, month or year. The rolling choices
						// below pass a fixed 7, 31 or 365.
						filterRecords(DateUtils.daysSince(Calendar.DAY_OF_WEEK, Calendar.MONDAY));
						break;
					case R.id.menu_filter_this_month:
						filterItem.setTitle(R.string.this_month);
						filterRecords(DateUtils.daysSince(Calendar.DATE, 1));
						break;
					case R.id.menu_filter_this_year:
						filterItem.setTitle(R.string.this_year);
						filterRecords(DateUtils.daysSince(Calendar.DAY_OF_YEAR, 1));
						break;
					case R.id.menu_filter_last_week:
						filterItem.setTitle(R.string.last_week);
						filterRecords(7);
						break;
					case R.id.menu_filter_last_month:
						filterItem.setTitle(R.string.last_month);
						filterRecords(31);
						break;
					case R.id.menu_filter_last_year:
						filterItem.setTitle(R.string.last_year);
						filterRecords(365);
						break;
					case R.id.menu_filter_all:
						filterItem.setTitle(R.string.all);
						// The all option skips the date cutoff, and loadAllRecords resets
						// filterDays to 0.
						loadAllRecords();
						break;

					default:
						return false;
				}
				return true;
			}
		});

		menu.show();
	}

	/**
	 * Load all records to the records ArrayList
	 */
	private void loadAllRecords() {
		// Clears and refills rather than assigning a new list, so every reference to records stays
		// valid.
		records.clear();
		records.addAll(repository.getRecords(dataCollId));
		refreshFragments();
		filterDays = 0;
	}

	/**
	 * Loads records to the records ArrayList
	 * which are <= number of passed days
	 *
	 * @param days days
	 */
	private void filterRecords(int days) {
		// A value of 0 means no filter, matching what loadAllRecords stores.
		if (days == 0) {
			loadAllRecords();
		} else {
			records.clear();
			ArrayList<Record> allRecords = repository.getRecords(dataCollId);
			Calendar calendar = Calendar.getInstance();
			// The cutoff is now minus days, keeping the time of day. With days 7 on a Wednesday at
			// 15:00, the cutoff is the previous Wednesday at 15:00, and because after is strict,
			// only records dated later are kept.
			calendar.add(Calendar.DATE, -days);
			Date destDate = calendar.getTime();
			for (Record record : allRecords) {
				if (record.getDate().after(destDate)) {
					records.add(record);
				}
			}
			refreshFragments();
			// Remembered so addRecord can reapply the same window after an insert.
			filterDays = days;
		}
	}

	/**
	 * Updates the fragments
	 */
	private void refreshFragments() {
		// Statistics are recalculated before the overview views read them. The records tab then
		// updates its empty state and redraws its list.
		overviewFragment.calculateStatistics();
		overviewFragment.updateViews();
		recordsFragment.updateEmptyState();
		recordsFragment.adapter.notifyDataSetChanged();
	}

	/**
	 * Permission request dialog
	 */
	private void requestStoragePermission() {
		// If access is already granted, the result callback still arrives with a granted result,
		// so export always goes through the same path.
		ActivityCompat.requestPermissions(DataCollDetailActivity.this,
				new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
				permissionRequestCode);
	}

	/**
	 * Handle permission request result
	 *
	 * @param requestCode  int
	 * @param permissions  String[]
	 * @param grantResults int[]
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case permissionRequestCode: {
				// An empty grantResults means the request was cancelled. A denied result does
				// nothing.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					try {
						// Exports the current records list, so an active filter limits what is
						// written.
						CsvExporter.exportToCsv(this, records);
					} catch (IOException e) {
						e.printStackTrace();
						// Nothing was written, so no "saved" message.
						return;
					}
					Snackbar snackbar = Snackbar
							.make(tabLayout, R.string.CSV_saved, Snackbar.LENGTH_SHORT)
							.setAction(R.string.show, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The snackbar action opens the system list of downloads.
									startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS));
								}
							});
					snackbar.show();
				}
				break;
			}
		}
	}

	/**
	 * If records size is 0 disable export menu.
	 */
	public void updateExportMenu() {
		// Item 1 is the export entry. This needs menu, which onCreateOptionsMenu sets.
		if (this.records.size() != 0) {
			menu.getItem(1).setEnabled(true);
		} else {
			menu.getItem(1).setEnabled(false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		KeyboardUtils.toggleKeyboardIfAccepting(this);
	}

	public DataCollection getDataColl() {
		return dataColl;
	}

	static class SectionsPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Fragments and titles are parallel lists that addFragment keeps aligned, so page i has
		 * fragment i and title i. setupViewPager adds both pages before setting the adapter.
		 */
		private final List<Fragment> fragments = new ArrayList<>();
		private final List<String> titles = new ArrayList<>();

		SectionsPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int i) {
			return fragments.get(i);
		}

		void addFragment(Fragment fragment, String title) {
			fragments.add(fragment);
			titles.add(title);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int i) {
			return titles.get(i);
		}

	}
}
