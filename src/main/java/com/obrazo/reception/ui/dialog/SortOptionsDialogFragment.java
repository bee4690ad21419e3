/*
 * Inflates a layout holding a single-choice list of the given option texts and an ascending
 * checkbox, and preselects both from the arguments on first creation. OK reads the checked row
 * when it is clicked and reports its index, the checkbox state and the tag. Cancel only dismisses.
 */
package com.obrazo.reception.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.obrazo.reception.R;

import java.util.ArrayList;

/**
 * Lets the user pick one sort option and the direction. OK returns the option's position as the
 * sort type and whether the order is ascending.
 */
public class SortOptionsDialogFragment extends BaseDialogFragment {

	private static final String KEY_OPTIONS = "KEY_OPTIONS";
	private static final String KEY_SELECTED = "KEY_SELECTED";
	private static final String KEY_ASC = "KEY_ASC";

	private OnSortOptionsDialogListener listener;

	public static SortOptionsDialogFragment newInstance(String title, ArrayList<String> options, int theme,
			int selectedPosition, boolean asc, String tag) {
		SortOptionsDialogFragment fragment = new SortOptionsDialogFragment();
		Bundle args = new Bundle();
		args.putString(KEY_TITLE, title);
		args.putStringArrayList(KEY_OPTIONS, options);
		args.putInt(KEY_THEME, theme);
		args.putInt(KEY_SELECTED, selectedPosition);
		args.putBoolean(KEY_ASC, asc);
		args.putString(KEY_TAG, tag);
		fragment.setArguments(args);
		return fragment;
	}

	public void setSortOptionsDialogListener(OnSortOptionsDialogListener listener) {
		this.listener = listener;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = requireArguments();
		AlertDialog.Builder builder = newBuilder(args);
		View view = View.inflate(builder.getContext(), R.layout.dialog_fragment_sort_options, null);
		ListView listView = view.findViewById(R.id.listView);
		CheckBox checkBoxAsc = view.findViewById(R.id.checkBoxAsc);
		listView.setAdapter(new ArrayAdapter<>(builder.getContext(), R.layout.simple_list_item_single_choice,
				args.getStringArrayList(KEY_OPTIONS)));
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Skipped on recreation, so the choices restored with the dialog's views are not reset.
		if (savedInstanceState == null) {
			int selected = args.getInt(KEY_SELECTED);
			// An out-of-range preselection, such as -1, or 5 when there are three options, is
			// ignored and leaves no row checked.
			if (selected >= 0 && selected < listView.getAdapter().getCount()) {
				listView.setItemChecked(selected, true);
			}
			checkBoxAsc.setChecked(args.getBoolean(KEY_ASC));
		}
		builder.setView(view);
		builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
			int position = listView.getCheckedItemPosition();
			// With nothing checked the position is INVALID_POSITION, and OK closes the dialog
			// without reporting anything.
			if (listener != null && position != ListView.INVALID_POSITION) {
				// The row index is passed as sortType, so the order of the options list defines
				// the sort type values.
				listener.onSelectionOption(position, checkBoxAsc.isChecked(), args.getString(KEY_TAG));
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null);
		return builder.create();
	}

	public interface OnSortOptionsDialogListener {
		void onSelectionOption(int sortType, boolean asc, String tag);
	}
}
