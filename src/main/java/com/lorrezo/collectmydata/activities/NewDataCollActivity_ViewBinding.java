/*
 * Connects the three bound fields of NewDataCollActivity to views under the given root: the
 * button, the name input and its surrounding layout. The constructor finds each id and casts the
 * view to the field's type, raising an error if the view is missing or mistyped. unbind nulls
 * these fields and the target so the views are released.
 */
package com.lorrezo.collectmydata.activities;

import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrezo.collectmydata.R;

public class NewDataCollActivity_ViewBinding<T extends NewDataCollActivity> implements Unbinder {
	protected T target;

	public NewDataCollActivity_ViewBinding(T target, View source) {
		this.target = target;

		target.fab = Utils.findRequiredViewAsType(source, R.id.fab_new_data_coll, "field 'fab'", FloatingActionButton.class);
		target.newDataCollNameTiet = Utils.findRequiredViewAsType(source, R.id.tiet_new_data_coll, "field 'newDataCollNameTiet'", TextInputEditText.class);
		target.newDataCollNameTil = Utils.findRequiredViewAsType(source, R.id.til_new_data_coll, "field 'newDataCollNameTil'", TextInputLayout.class);
	}

	@Override
	public void unbind() {
		target.fab = null;
		target.newDataCollNameTiet = null;
		target.newDataCollNameTil = null;
		target = null;
	}
}
