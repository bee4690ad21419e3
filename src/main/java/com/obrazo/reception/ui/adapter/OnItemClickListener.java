package com.obrazo.reception.ui.adapter;

import android.view.View;

/**
 * Click on a row of a list adapter, given by its adapter position.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
