/*
 * Shows a list of choices in a dialog and reports the tapped row to a listener, then closes. The
 * list holds either plain strings, optionally paired by index with serializable payloads and one
 * pre-checked row, or label/value pairs. The factory methods pack everything into the argument
 * bundle, onCreate copies it into fields, and onCreateDialog builds the adapter and click handler
 * from those fields. The listener is a plain field outside the bundle, so it has to be set again
 * with setOptionsDialogListener whenever the fragment is recreated.
 */
package com.obrazo.reception.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.obrazo.reception.R;
import com.obrazo.reception.log.ObrazoLogger;
import com.obrazo.reception.model.response.LabelStringElement;

import java.io.Serializable;
import java.util.ArrayList;

public class OptionsDialogFragment<T extends Serializable> extends BaseDialogFragment {

    private static final String KEY_OPTIONS = "KEY_OPTIONS";
    private static final String KEY_LABEL_VALUE_OPTIONS = "KEY_LABEL_VALUE_OPTIONS";
    private static final String KEY_SELECTED_OPTION = "KEY_SELECTED_OPTION";
    private static final String KEY_OPTIONS_DATA = "KEY_OPTIONS_DATA";
    private ObrazoLogger LOG;
    private String title;

    /**
     * Exactly one list mode is active: a non-null options list selects string mode, and otherwise
     * labelValueOptions is used.
     */
    private ArrayList<String> options;
    private ArrayList<LabelStringElement> labelValueOptions;
    /**
     * Matched to options by position, and it may be null or shorter than options.
     */
    private ArrayList<T> optionsData;
    private int theme;
    private String tag;
    /**
     * Holds -1 when no preselection was given (the default read in onCreate), which gives a plain
     * list with no check marks.
     */
    private int preselectedOption;

    private OnOptionsDialogListener<T> listener;

    /**
     * Builds the string-mode fragment without payloads, then adds the preselected index to the
     * same argument bundle.
     */
    public static OptionsDialogFragment
    newInstance(String title, ArrayList<String> optionsData, int theme, int preselectedOption, String tag) {
        OptionsDialogFragment<String> fragment = newInstance(title, optionsData, null, theme, tag);
        fragment.getArguments().putInt(KEY_SELECTED_OPTION, preselectedOption);
        return fragment;
    }
    public static OptionsDialogFragment
    newInstance(String title, ArrayList<String> optionsData, int theme, String tag) {
        return newInstance(title, optionsData, null, theme, tag);
    }



    /**
     * A null payload list is stored as a null serializable, so optionsData stays null and every
     * click reports a null payload.
     */
    public static <T extends Serializable> OptionsDialogFragment<T>
    newInstance(String title, ArrayList<String> optionsData, ArrayList<T> optionsAdditionalData, int theme, String tag) {
        OptionsDialogFragment<T> fragment = new OptionsDialogFragment<>();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putStringArrayList(KEY_OPTIONS, optionsData);
        args.putInt(KEY_THEME, theme);
        args.putString(KEY_TAG, tag);
        args.putSerializable(KEY_OPTIONS_DATA, optionsAdditionalData);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * KEY_OPTIONS is left out, so options reads back as null in onCreate and the label/value
     * adapter is chosen.
     */
    public static OptionsDialogFragment
    newInstanceLabelValues(String title, ArrayList<LabelStringElement> optionsData, int theme, String tag) {
        OptionsDialogFragment fragment = new OptionsDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putParcelableArrayList(KEY_LABEL_VALUE_OPTIONS, optionsData);
        args.putInt(KEY_THEME, theme);
        args.putString(KEY_TAG, tag);
        fragment.setArguments(args);
        return fragment;
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG = ObrazoLogger.getLogger(getClass().getName());
        LOG.trace("onCreate");
        title = getArguments().getString(KEY_TITLE);
        options = getArguments().getStringArrayList(KEY_OPTIONS);
        theme = getArguments().getInt(KEY_THEME);
        tag = getArguments().getString(KEY_TAG);
        labelValueOptions = getArguments().getParcelableArrayList(KEY_LABEL_VALUE_OPTIONS);
        preselectedOption = getArguments().getInt(KEY_SELECTED_OPTION, -1);
        // Unchecked raw cast, so the element type is not checked against T.
        optionsData = (ArrayList) getArguments().getSerializable(KEY_OPTIONS_DATA);
        LOG.trace("title:" + title + " options:" + options + " theme:" + theme + " tag:" + tag +
                " labelValueOptions:" + labelValueOptions + ",optionsData:" + optionsData);
    }

    @Override
    public void onDestroyView() {
        LOG.trace("onDestroyView");
        // For a retained instance, clearing the dismiss message stops the dialog's dismissal
        // during view teardown from reaching the fragment as a dismiss, so the fragment is not
        // removed.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LOG.trace("onCreateDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), theme);
        builder.setTitle(title);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_fragment_options, (ViewGroup) getView(), false);
        ListView listView = view.findViewById(R.id.listView);
        if (options != null) {
            ArrayAdapter arrayAdapter = null;
            // A preselection picks the single-choice row layout; for example, preselectedOption 2
            // shows radio rows with the third one checked.
            if (preselectedOption < 0) {
                arrayAdapter = new ArrayAdapter(getActivity(), R.layout.simple_list_item_1, options);
            } else {
                arrayAdapter = new ArrayAdapter(getActivity(), R.layout.simple_list_item_single_choice, options);
            }
            listView.setAdapter(arrayAdapter);
            if (preselectedOption >= 0) {
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                listView.setItemChecked(preselectedOption, true);
            }
        } else {
            // Label mode uses a two-line row, and the overridden getView writes the label and
            // value into both text views.
            listView.setAdapter(new ArrayAdapter<LabelStringElement>(getActivity(),
                    R.layout.simple_list_item_2, R.id.text1, labelValueOptions) {
                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView textView1 = view.findViewById(R.id.text1);
                    TextView textView2 = view.findViewById(R.id.text2);
                    // Overwrites the text the base adapter put in text1 with the element's label.
                    textView1.setText(labelValueOptions.get(position).getLabel());
                    textView2.setText(labelValueOptions.get(position).getValue());
                    textView2.setTextColor(ContextCompat.getColor(getContext(), android.R.color.darker_gray));
                    return view;
                }
            });
        }
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            LOG.trace("select option with position:" + position);
            if (listener != null) {
                if (options != null) {
                    T optionData = null;
                    // Guards against a short payload list: with 3 options and 2 payloads, tapping
                    // position 2 reports a null payload.
                    if (optionsData != null && position < optionsData.size())
                        optionData = optionsData.get(position);
                    listener.onSelectionOption(position, options.get(position), optionData, tag);
                } else {
                    listener.onSelectionOption(position, labelValueOptions.get(position), tag);
                }
            }
            // The dialog closes after any tap, even when no listener is set.
            dismiss();
        });
        builder.setView(view);
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
            LOG.trace("cancel by negative button");
            dialog.cancel();
        });
        return builder.create();
    }

    /**
     * There is one callback overload per list mode: string mode passes the option text and
     * payload, and label mode passes the whole element.
     */
    public interface OnOptionsDialogListener<T> {
        void onSelectionOption(int position, String option, T optionsData, String tag);
        void onSelectionOption(int position, LabelStringElement labelValue, String tag);
    }

    public void setOptionsDialogListener(OnOptionsDialogListener<T> listener) {
        this.listener = listener;
    }
}
