/*
 * Shows a centred, wrap-content indeterminate progress spinner with a line of text, either as a
 * DialogFragment configured through arguments or as a plain Dialog built by createDialog. The
 * newInstance factories store the options in the argument Bundle. onCreate reads them back into
 * fields, and onCreateDialog uses those fields to build the window and tint the spinner. A cancel
 * reaches the OnCancelDialogListener only when the fragment was created cancelable, and the
 * listener receives the tag stored in the arguments, so several dialogs can share one listener.
 */
package com.obrazo.reception.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.obrazo.reception.R;
import com.obrazo.reception.log.ObrazoLogger;

public class ProgressDialogFragment extends DialogFragment
{

    // the fragment initialization parameters
    private static final String IS_CANCELABLE = "is_cancelable";

    /**
     * Argument key for the caller's own identifier, which is handed back to the cancel listener.
     * It is separate from the FragmentManager tag that getTag returns.
     */
    private static final String TAG = "tag";

    private static final String PROGRESS_COLOR = "progress_color";

    /**
     * When true, the colour argument is treated as a colour resource id; when false, as a packed
     * ARGB colour value.
     */
    private static final String IS_PROGRESS_COLOR_RES = "is_progress_color_res";

    private static final String TEXT_PROGRESS = "text_progress";

    private ObrazoLogger LOG;

    /**
     * Colour for the spinner; 0 means the layout's default colour is kept. Its meaning depends on
     * isProgressColorRes.
     */
    private int colorResource;

    private boolean isProgressColorRes;

    /**
     * Kept only in this field and not in the arguments, so it is lost when the framework recreates
     * the fragment and has to be set again on the new instance.
     */
    private OnCancelDialogListener listener;

    /**
     * Custom message; null falls back to the loading_progress string.
     */
    private String textProgress;

    /**
     * The framework recreates fragments through this no-argument constructor, so all options
     * travel in the arguments Bundle instead.
     */
    public ProgressDialogFragment()
    {

    }

    public static ProgressDialogFragment newInstance(String tag, boolean isCancelable,
                                                     int colorResource, boolean isProgressColorRes)
    {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_CANCELABLE, isCancelable);
        args.putString(TAG, tag);
        args.putInt(PROGRESS_COLOR, colorResource);
        args.putBoolean(IS_PROGRESS_COLOR_RES, isProgressColorRes);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores no arguments, so onCreate falls back to its defaults: not cancelable, colour 0
     * (default spinner colour) and the default loading text.
     */
    public static ProgressDialogFragment newInstance()
    {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reuses the four-argument factory, then adds the text to the same Bundle, which getArguments
     * returns after setArguments.
     */
    public static ProgressDialogFragment newInstance(String tag, boolean isCancelable, int colorResource, boolean isProgressColorRes, String textProgress)
    {
        ProgressDialogFragment fragment = newInstance(tag, isCancelable, colorResource, isProgressColorRes);
        fragment.getArguments().putString(TEXT_PROGRESS, textProgress);
        return fragment;
    }

    public void setOnCancelListener(OnCancelDialogListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LOG = ObrazoLogger.getLogger(getClass());
        LOG.trace("onCreate, savedInstanceState:" + savedInstanceState);
        // These defaults are what the empty-argument factory relies on: not cancelable, no tint,
        // colour treated as a resource id, and no custom text.
        setCancelable(getArguments().getBoolean(IS_CANCELABLE, false));
        colorResource = getArguments().getInt(PROGRESS_COLOR, 0);
        isProgressColorRes = getArguments().getBoolean(IS_PROGRESS_COLOR_RES, true);
        textProgress = getArguments().getString(TEXT_PROGRESS, null);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        LOG.trace("onDestroy, tag:" + getTag());
    }

    @Override
    public void onPause()
    {
        super.onPause();
        LOG.trace("onPause, tag:" + getTag());
    }

    @Override
    public void onResume()
    {
        super.onResume();
        LOG.trace("onResume, tag:" + getTag());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        LOG.trace("onCreateDialog, tag:" + getTag());
        // Uses getActivity, so this only works while the fragment is attached.
        Dialog dialog = new Dialog(getActivity(), R.style.AppTheme_ProgressBarTheme);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflating against a throwaway LinearLayout with attachToRoot false resolves the root's
        // layout params without adding the view to any parent.
        View content = inflater.inflate(R.layout.progress_bar_indeterminate,
                new LinearLayout(dialog.getContext()), false);
        TextView textViewProgress = content.findViewById(R.id.textViewProgress);
        textViewProgress.setText(textProgress != null ? textProgress : getActivity().getText(R.string.loading_progress));
        dialog.getWindow().setContentView(content);
        // The window's own attribute object is changed in place. Wrap-content sizing gives a
        // compact centred box rather than a full-width window.
        WindowManager.LayoutParams dialogLayoutParams = dialog.getWindow().getAttributes();
        dialogLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogLayoutParams.gravity = Gravity.CENTER;
        // Tapping outside never dismisses the dialog. Whether the back key cancels it is still
        // governed by setCancelable in onCreate.
        dialog.setCanceledOnTouchOutside(false);

        if(colorResource != 0) {
            // From Lollipop on, the progress_wheel view is cast to the platform ProgressBar and
            // tinted with a tint list; below that, the same id is cast to CircularProgressView.
            // The inflated view must match the type used in each branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ProgressBar progressBar = content.findViewById(R.id.progress_wheel);

                // Example: with isProgressColorRes true, a colour resource id is first resolved to
                // ARGB by ContextCompat.getColor; with false, the int itself is used as the ARGB
                // value.
                if(isProgressColorRes) {
                    progressBar.setIndeterminateTintList(ColorStateList.valueOf(ContextCompat.
                            getColor(getActivity(), colorResource)));
                } else {
                    progressBar.setIndeterminateTintList(ColorStateList.valueOf(colorResource));
                }
            } else {
                CircularProgressView progressBar = content.findViewById(R.id.progress_wheel);

                if(isProgressColorRes) {
                    progressBar.setColor(ContextCompat.getColor(getActivity(), colorResource));
                } else {
                    progressBar.setColor(colorResource);
                }
            }
        }

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        LOG.trace("onCancel");
        super.onCancel(dialog);
        // Fires only when a listener is set and the fragment was created cancelable. The tag
        // passed on is null for the no-argument factory.
        if (listener != null && getArguments().getBoolean(IS_CANCELABLE, false))
        {
            listener.onCancel(dialog, getArguments().getString(TAG));
        }
    }

    /**
     * Builds a plain Dialog with no fragment behind it. message is shown as the message text,
     * and the text view is made visible only when it is non-null. themeProgress is unboxed, so it
     * must not be null.
     */
    public static Dialog createDialog(Context context, LayoutInflater inflater,String message, int colorResource,
                                      DialogInterface.OnCancelListener listener, Integer themeProgress )
    {
        Dialog dialog = new Dialog(context, themeProgress);
        View content = inflater.inflate(R.layout.dosell_progress_bar_indeterminate,
                new LinearLayout(dialog.getContext()), false);
        TextView textViewProgress = content.findViewById(R.id.textViewProgress);
        textViewProgress.setText(message != null ? message : context.getText(R.string.loading_progress));
        // Only a custom message switches the text to VISIBLE; the default text is set, but its
        // visibility stays whatever the layout declares.
        if (message != null) textViewProgress.setVisibility(View.VISIBLE);
        dialog.getWindow().setContentView(content);
        WindowManager.LayoutParams dialogLayoutParams = dialog.getWindow().getAttributes();
        dialogLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogLayoutParams.gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(false);

        // Unlike the fragment path, colorResource is always resolved as a colour resource id.
        if (colorResource != 0 ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ProgressBar progressBar = content.findViewById(R.id.progress_wheel);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(ContextCompat.
                        getColor(context, colorResource)));
            } else {
                CircularProgressView progressBar = content.findViewById(R.id.progress_wheel);
                progressBar.setColor(ContextCompat.getColor(context, colorResource));
            }
        }

        // Cancelability follows the listener: with one, the dialog can be cancelled (though not by
        // touching outside) and reports to it; without one, it cannot be cancelled at all.
        if(listener!=null) {
            dialog.setOnCancelListener(listener);
            dialog.setCancelable(true);
        } else dialog.setCancelable(false);

        return dialog;
    }


    /**
     * Callback for cancels of the fragment form; tag is the value passed to newInstance.
     */
    public interface OnCancelDialogListener
    {

        void onCancel(DialogInterface dialog, String tag);
    }

}
