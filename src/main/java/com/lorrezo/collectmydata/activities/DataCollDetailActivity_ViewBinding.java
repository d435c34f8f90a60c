/*
 * Connects the four bound fields of DataCollDetailActivity to views under the given root. The
 * constructor looks up each id and casts the view to the field's type, raising an error if the
 * view is missing or of another type. unbind nulls those fields and the target reference, so
 * neither this object nor the activity keeps holding the views.
 */
package com.lorrezo.collectmydata.activities;

import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrezo.collectmydata.R;

public class DataCollDetailActivity_ViewBinding<T extends DataCollDetailActivity> implements Unbinder {
	protected T target;

	public DataCollDetailActivity_ViewBinding(T target, View source) {
		this.target = target;

		target.fab = Utils.findRequiredViewAsType(source, R.id.fab_records, "field 'fab'", FloatingActionButton.class);
		target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
		target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager_data_coll_detail, "field 'viewPager'", ViewPager.class);
		target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs_data_coll_detail, "field 'tabLayout'", TabLayout.class);
	}

	@Override
	public void unbind() {
		target.fab = null;
		target.toolbar = null;
		target.viewPager = null;
		target.tabLayout = null;
		target = null;
	}
}
