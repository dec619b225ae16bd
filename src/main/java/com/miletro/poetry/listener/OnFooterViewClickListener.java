/*
 * Callback for a footer view click; each call passes a RecyclerView adapter.
 */
package com.miletro.poetry.listener;

import android.support.v7.widget.RecyclerView;

public interface OnFooterViewClickListener {
	void onFooterViewClick(RecyclerView.Adapter adapter);
}
