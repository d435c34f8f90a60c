/*
 * Connects the four bound fields of MainActivity to views under the given root: the button, the
 * toolbar, the collection list and the empty-list text. The constructor looks up each id and casts
 * the view to the field's type, raising an error if the view is missing or mistyped. unbind clears
 * those fields and drops the target so the views are released.
 */
package com.lorrezo.collectmydata.activities;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrezo.collectmydata.R;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
	protected T target;

	public MainActivity_ViewBinding(T target, View source) {
		this.target = target;

		target.fab = Utils.findRequiredViewAsType(source, R.id.fab_main_activity, "field 'fab'", FloatingActionButton.class);
		target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
		target.mDataCollRv = Utils.findRequiredViewAsType(source, R.id.recycler_view_main_activity, "field 'mDataCollRv'", RecyclerView.class);
		target.mEmptyRvTv = Utils.findRequiredViewAsType(source, R.id.tv_empty_data_coll_list, "field 'mEmptyRvTv'", TextView.class);
	}

	@Override
	public void unbind() {
		target.fab = null;
		target.toolbar = null;
		target.mDataCollRv = null;
		target.mEmptyRvTv = null;
		target = null;
	}
}
