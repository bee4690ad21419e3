/*
 * Shows a list of IDetails rows as label and value pairs, each with an optional action button, a
 * thumbnail and a time stamp. The adapter keeps its own copy of the rows. It chooses a layout by
 * whether a row has a UTC time, then chooses the row's look and click action by render type 1 or
 * by its style string. Clicks post the row or a parsed object on the ObrazoCore bus, start an
 * activity through an Intent, or replace the fragment in R.id.content_frame. Clicks always look up
 * the row again by the holder's current position, so they act on the data held when the tap
 * happens.
 */
package com.obrazo.reception.ui.adapter;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.obrazo.reception.R;
import com.obrazo.reception.api.DateFormatTransformer;
import com.obrazo.reception.business.BusinessLogicRules;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.log.ObrazoLogger;
import com.obrazo.reception.model.AlarmCategory;
import com.obrazo.reception.model.response.CameraCare;
import com.obrazo.reception.model.response.Command;
import com.obrazo.reception.storage.database.IDetails;
import com.obrazo.reception.ui.activity.BrowserActivity;
import com.obrazo.reception.ui.activity.VideoActivity;
import com.obrazo.reception.ui.fragment.ImageFragment;
import com.obrazo.reception.ui.fragment.UserNotesFragment;
import com.obrazo.reception.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DetailsRecyclerAdapter extends RecyclerView.Adapter {
    /**
     * Used to inflate rows, start activities, check the call permission, build the install dialog
     * and load thumbnails. Its startActivity calls are the ones that can throw the
     * ActivityNotFoundException caught below.
     */
    private final Context context;
    private ObrazoLogger LOG;
    private final DateFormatTransformer dateFormatTransformer;
    private AlarmCategory alarmCategory;
    private boolean presence;
    /**
     * Passed to the call controller, ImageFragment and UserNotesFragment, so those screens work on
     * the same alarm this list belongs to.
     */
    private String alarmId;
    /**
     * Owned by the adapter. Rows are copied in from caller lists, so later changes to a caller's
     * list do not reach the adapter, but getItems() hands out this same instance.
     */
    private List<IDetails> detailsList;
    /**
     * Used by the image and usernotes clicks to swap R.id.content_frame and add the change to the
     * back stack.
     */
    private FragmentManager fragmentManager;
    /**
     * Used twice: as an installed-or-not check through getLaunchIntentForPackage, and as the fixed
     * target package of the play intent.
     */
    private static final String PACKAGE_NAME_VLC = "org.videolan.vlc";
    /**
     * Launched by its package launch intent. When that intent is missing or fails,
     * openAppInGooglePlay is called with this package instead.
     */
    private static final String PACKAGE_NAME_BEKEY = "dk.bekey";

    /**
     * Holds views from both row layouts. textViewUtc is only written when getUtc() is non-null,
     * and that is exactly when getItemViewType chose the item_details_utc layout.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        final TextView textViewLabel;
        final TextView textViewValue;
        final ImageButton imageButtonAction;
        final ImageView imageThumbView;
        final TextView textViewUtc;

        public ViewHolder(View view) {
            super(view);
            textViewLabel = view.findViewById(R.id.textViewLabel);
            textViewValue = view.findViewById(R.id.textViewValue);
            imageButtonAction = view.findViewById(R.id.imageButtonAction);
            imageThumbView = view.findViewById(R.id.imageThumb);
            textViewUtc = view.findViewById(R.id.textViewUtc);
        }
    }

    /**
     * Copies details into a new ArrayList and keeps the order. A null details list throws from
     * addAll before the logger and fragmentManager fields are set.
     */
    public DetailsRecyclerAdapter(Context context, List<? extends IDetails> details, AlarmCategory alarmCategory, boolean presence, String alarmId, FragmentManager fragmentManager) {
        this.dateFormatTransformer = new DateFormatTransformer();
        this.detailsList = new ArrayList<>();
        this.context = context;
        this.detailsList.addAll(details);
        this.alarmCategory = alarmCategory;
        this.presence = presence;
        this.alarmId = alarmId;
        LOG = ObrazoLogger.getLogger(getClass());
        this.fragmentManager = fragmentManager;
    }

    /**
     * Only replaces the field. It does not notify or rebind, so rows already on screen are
     * unchanged until they are bound again.
     */
    public void setAlarmCategory(AlarmCategory alarmCategory) {
        this.alarmCategory = alarmCategory;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.item_details, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_details_utc, parent, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        if (getItem(position).getUtc() != null) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Full refresh with no diff. Passing the list returned by getItems() leaves the adapter empty,
     * because clear() runs on that same list before addAll reads it.
     */
    public void setDetailsList(List<? extends IDetails> detailsList) {
        this.detailsList.clear();
        this.detailsList.addAll(detailsList);
        notifyDataSetChanged();
    }

    /**
     * Swaps the contents first, so any rebind the dispatched updates cause reads the new rows. The
     * adapter does not notify itself. Screen changes depend on what listUpdateCallback does with
     * the inserts, removals, moves and changes in diffResult, and diffResult must describe the
     * change from the old contents to detailsList.
     */
    public void updateDetailsList(List<? extends IDetails> detailsList, DiffUtil.DiffResult diffResult, ListUpdateCallback listUpdateCallback) {
        this.detailsList.clear();
        this.detailsList.addAll(detailsList);
        diffResult.dispatchUpdatesTo(listUpdateCallback);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only builds this ViewHolder type.
        final ViewHolder viewHolder = (ViewHolder) holder;
        final IDetails details = getItem(position);
        viewHolder.textViewLabel.setText(details.getLabel());
        // Recycled holders may still carry the content descriptions, or the visible thumbnail and
        // its pending load, set for a usernotes, takecall or image row, so these are cleared
        // before the branches run.
        viewHolder.imageButtonAction.setContentDescription(null);
        viewHolder.textViewValue.setContentDescription(null);
        viewHolder.imageThumbView.setVisibility(View.GONE);
        Glide.clear(viewHolder.imageThumbView);
        // render type 1: camera care video
        if (details.getRenderType() == 1) {
            viewHolder.imageButtonAction.setVisibility(View.VISIBLE);
            viewHolder.imageButtonAction.setImageResource(R.drawable.exo_icon_play);
            viewHolder.textViewValue.setText(details.getValue());
            // The position is read again at click time because the holder may have moved since
            // binding. NO_POSITION, for example while the row is being removed, makes the click do
            // nothing.
            viewHolder.imageButtonAction.setOnClickListener(v -> {
                int adapterPosition = viewHolder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    IDetails clickedDetails = getItem(adapterPosition);
                    LOG.trace("click on cameracare item:" + clickedDetails.getData());
                    if (!TextUtils.isEmpty(clickedDetails.getData())) {
                        // With UPPER_CAMEL_CASE, a Java field named fooBar is read from the JSON
                        // key FooBar. Malformed JSON is only logged, and no CameraCare is posted.
                        Gson gson = new GsonBuilder()
                                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                                .create();
                        try {
                            CameraCare cameraCare = gson.fromJson(clickedDetails.getData(), CameraCare.class);
                            // The adapter does no playback itself. Whatever subscribes to
                            // CameraCare on the bus gets the parsed object.
                            ObrazoCore.getInstance().getBus().post(cameraCare);
                        } catch (JsonSyntaxException e) {
                            LOG.trace("json syntax exception in during of parsing camera care data", e);
                        }
                    }
                }
            });
        } else if (TextUtils.equals(details.getStyle(), "datetime")) {
            Date date = null;
            try {
                // Any exception from the transformer, a null value included, is only printed and
                // leaves date null.
                date = dateFormatTransformer.read(details.getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If the value cannot be parsed, date stays null and the value shows as sent.
            if (date != null) {
                viewHolder.textViewValue.setText(BusinessLogicRules.getDateTimeStringByDate(date));
            } else {
                viewHolder.textViewValue.setText(details.getValue());
            }
            // The button is hidden, but a listener from an earlier bind of this holder may still
            // be attached to it.
            viewHolder.imageButtonAction.setVisibility(View.GONE);
        } else if (TextUtils.equals(details.getStyle(), "url")) {
            // The url and internalurl styles share the icon choice: type "video" gets the play
            // icon, anything else gets the browser icon.
            viewHolder.imageButtonAction.setVisibility(View.VISIBLE);
            if (TextUtils.equals(details.getType(), "video")) {
                viewHolder.imageButtonAction.setImageResource(R.drawable.ic_play_circle_outline);
            } else {
                viewHolder.imageButtonAction.setImageResource(R.drawable.ic_open_in_browser);
            }
            viewHolder.imageButtonAction.setOnClickListener(v -> {
                int adapterPosition = viewHolder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    IDetails clickedDetails = getItem(adapterPosition);
                    String data = clickedDetails.getData();
                    if (!TextUtils.isEmpty(data) && !data.startsWith("http://") && !data.startsWith("https://")) {
                        data = "http://" + data;
                    }

                    LOG.trace("open browser link:" + data);
                    if (!TextUtils.isEmpty(data)) {

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
                        try {
                            // The row is posted before startActivity inside the try, so the event
                            // is still sent when no app can open the link.
                            ObrazoCore.getInstance().getBus().post(clickedDetails);
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            LOG.trace("open browser fail not found activity", e);
                        }

                    }
                }
            });
            viewHolder.textViewValue.setText(details.getValue());
        } else if (TextUtils.equals(details.getStyle(), "internalurl")) {
            viewHolder.imageButtonAction.setVisibility(View.VISIBLE);
            if (TextUtils.equals(details.getType(), "video")) {
                viewHolder.imageButtonAction.setImageResource(R.drawable.ic_play_circle_outline);
            } else {
                viewHolder.imageButtonAction.setImageResource(R.drawable.ic_open_in_browser);
            }
            viewHolder.imageButtonAction.setOnClickListener(v -> {
                int adapterPosition = viewHolder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    IDetails clickedDetails = getItem(adapterPosition);
                    // isBrowser is false only for type "video". It is passed with the row's value
                    // as the first argument of BrowserActivity.start.
                    boolean isBrowser = !TextUtils.equals(clickedDetails.getType(), "video");
                    String data = clickedDetails.getData();
                    if (!TextUtils.isEmpty(data) && !data.startsWith("http://") && !data.startsWith("https://")) {
                        data = "http://" + data;
                    }
                    LOG.trace("open browser link:" + data);
                    if (!TextUtils.isEmpty(data)) {
                        ObrazoCore.getInstance().getBus().post(clickedDetails);
                        // Opens the link inside the app rather than through an external
                        // ACTION_VIEW, and the row is posted to the bus first.
                        BrowserActivity.start(context, clickedDetails.getValue(), data, isBrowser);
                    }
                }
            });
            viewHolder.textViewValue.setText(details.getValue());
        } else if (TextUtils.equals(details.getStyle(), "phonenumber")) {
            viewHolder.imageButtonAction.setVisibility(View.VISIBLE);
            viewHolder.imageButtonAction.setImageResource(R.drawable.ic_call_white);
            viewHolder.textViewValue.setText(details.getValue());

            viewHolder.imageButtonAction.setOnClickListener(v -> {
                int adapterPosition = viewHolder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    IDetails clickedDetails = getItem(adapterPosition);
                    LOG.trace("call by phone:" + clickedDetails.getData());
                    if (!TextUtils.isEmpty(clickedDetails.getData())) {

                        // toRaw is known to be non-empty here, so the charAt(0) further down
                        // cannot fail on an empty string.
                        String toRaw = clickedDetails.getData();
                        // A value with the skype: prefix is opened with ACTION_VIEW as a new task
                        // and never reaches the call controller.
                        if (clickedDetails.getData().startsWith("skype:")) {
                            Uri skypeUri = Uri.parse(clickedDetails.getData());
                            Intent myIntent = new Intent(Intent.ACTION_VIEW, skypeUri);
                            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                ObrazoCore.getInstance().getBus().post(clickedDetails);
                                context.startActivity(myIntent);
                            } catch (ActivityNotFoundException e) {
                                LOG.trace("try to open skype not found activity", e);
                            }
                        } else if (!ObrazoCore.getInstance().getTwilioController().makeCall(null, toRaw, alarmId, context)) {
                            char firstRawChar = toRaw.charAt(0);
                            // A leading digit or '+' gets a "tel:" prefix, so "+4512345678"
                            // becomes "tel:+4512345678". A value like "tel:123" starts with 't'
                            // and is parsed as it is.
                            Uri callUri = Character.isDigit(firstRawChar) || firstRawChar == '+' ? Uri.parse("tel:" + clickedDetails.getData()) : Uri.parse(clickedDetails.getData());
                            Intent intentCall = new Intent(Intent.ACTION_CALL, callUri);
                            // ACTION_CALL needs CALL_PHONE. Without the permission the click does
                            // nothing and no event is posted.
                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                try {
                                    ObrazoCore.getInstance().getBus().post(clickedDetails);
                                    context.startActivity(intentCall);
                                } catch (ActivityNotFoundException e) {
                                    LOG.trace("action call activity not found", e);
                                }
                            }
                        }
                    }
                }
            });
        } else if (TextUtils.equals(details.getStyle(), "coordinate")) {
            viewHolder.imageButtonAction.setVisibility(View.VISIBLE);
            viewHolder.imageButtonAction.setImageResource(R.drawable.ic_place);
            viewHolder.textViewValue.setText(details.getValue());
            viewHolder.imageButtonAction.setOnClickListener(v -> {
                int adapterPosition = viewHolder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    IDetails clickedDetails = getItem(adapterPosition);
                    LOG.trace("open place link:" + clickedDetails.getData());
                    // For example, "55.67;12.56" becomes "geo:0,0?q=55.67,12.56". Any other part
                    // count does nothing, and String.split drops trailing empty parts, so "55.67;"
                    // yields one part. Unlike url clicks, no bus event is posted.
                    String[] coordinates = clickedDetails.getData().split(";");
                    if (coordinates != null && coordinates.length == 2) {
                        String geoUri = String.format("geo:0,0?q=%s,%s", coordinates[0], coordinates[1]);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            LOG.trace("open place link activity not found", e);
                        }
                    }
                }
            });
        } else if (TextUtils.equals(details.getStyle(), "image")) {
            // With a thumbnail URL the image replaces the button. Without one, the button shows
            // the generic image icon.
            if (!TextUtils.isEmpty(details.getThumb())) {
                viewHolder.imageThumbView.setVisibility(View.VISIBLE);
                viewHolder.imageButtonAction.setVisibility(View.GONE);
                // Glide's load callbacks may fire after binding. The Glide.clear above cancels a
                // pending load when the holder is rebound, so a late failure does not change a row
                // that is now showing other data.
                Glide.with(context).load(details.getThumb()).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        LOG.trace("onException " + details.getThumb(), e);
                        // On a failed load the row falls back to the button look, which has the
                        // same click action as the thumbnail.
                        viewHolder.imageButtonAction.setVisibility(View.VISIBLE);
                        viewHolder.imageButtonAction.setImageResource(R.drawable.ic_image);
                        viewHolder.imageThumbView.setVisibility(View.GONE);
                        // Returning false from either callback leaves Glide's default handling of
                        // the target in place.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        LOG.trace("onResourceReady " + model);
                        return false;
                    }
                }).into(viewHolder.imageThumbView);
            } else {
                viewHolder.imageButtonAction.setVisibility(View.VISIBLE);
                viewHolder.imageButtonAction.setImageResource(R.drawable.ic_image);
            }
            viewHolder.textViewValue.setText(details.getValue());
            // Both the button and the thumbnail open ImageFragment with the data URL. The title is
            // the label, or the value when the label is empty, and addToBackStack lets Back return
            // to this list.
            viewHolder.imageButtonAction.setOnClickListener(v -> {
                int adapterPosition = viewHolder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    IDetails clickedDetails = getItem(adapterPosition);
                    LOG.trace("open image link:" + clickedDetails.getData());
                    if (!TextUtils.isEmpty(clickedDetails.getData())) {
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.replace(R.id.content_frame, ImageFragment.newInstance(alarmId, clickedDetails.getData(), TextUtils.isEmpty(clickedDetails.getLabel()) ? clickedDetails.getValue() : clickedDetails.getLabel()))
                                .addToBackStack(null);
                        transaction.commit();
                    }
                }
            });
            viewHolder.imageThumbView.setOnClickListener(v -> {
                int adapterPosition = viewHolder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    IDetails clickedDetails = getItem(adapterPosition);
                    LOG.trace("open image link:" + clickedDetails.getData());
                    if (!TextUtils.isEmpty(clickedDetails.getData())) {
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.replace(R.id.content_frame, ImageFragment.newInstance(alarmId, clickedDetails.getData(), TextUtils.isEmpty(clickedDetails.getLabel()) ? clickedDetails.getValue() : clickedDetails.getLabel()))
                                .addToBackStack(null);
                        transaction.commit();
                    }
                }
            });
        } else if (TextUtils.equals(details.getStyle(), "email")) {
            viewHolder.imageButtonAction.setVisibility(View.VISIBLE);
            viewHolder.imageButtonAction.setImageResource(R.drawable.ic_email);
            viewHolder.textViewValue.setText(details.getValue());
            viewHolder.imageButtonAction.setOnClickListener(v -> {
                int adapterPosition = viewHolder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    IDetails clickedDetails = getItem(adapterPosition);
                    LOG.trace("open email link:" + clickedDetails.getData());
                    if (!TextUtils.isEmpty(clickedDetails.getData())) {
                        // The address goes in EXTRA_EMAIL as a one-element array, not in the
                        // mailto URI.
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{clickedDetails.getData()});
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            LOG.trace("open email activity not found", e);
                        }
                    }
                }
            });
        } else if (TextUtils.equals(details.getStyle(), "bekey")) {
            viewHolder.imageButtonAction.setVisibility(View.VISIBLE);
            viewHolder.imageButtonAction.setImageResource(R.drawable.ic_lock_open);
            viewHolder.textViewValue.setText(details.getValue());
            // Unlike the other handlers, this click ignores the row's data and position. It only
            // launches the app named by PACKAGE_NAME_BEKEY.
            viewHolder.imageButtonAction.setOnClickListener(v -> {
                LOG.trace("open bekey");
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(PACKAGE_NAME_BEKEY);
                if (intent == null) {
                    Utils.openAppInGooglePlay(context, PACKAGE_NAME_BEKEY);
                } else {
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        Utils.openAppInGooglePlay(context, PACKAGE_NAME_BEKEY);
                    }
                }
            });
        } else if (TextUtils.equals(details.getStyle(), "vlc")) {
            viewHolder.imageButtonAction.setVisibility(View.VISIBLE);
            viewHolder.imageButtonAction.setImageResource(R.drawable.ic_play_circle_outline);
            viewHolder.textViewValue.setText(details.getValue());
            viewHolder.imageButtonAction.setOnClickListener(v -> {
                int adapterPosition = viewHolder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    IDetails clickedDetails = getItem(adapterPosition);
                    LOG.trace("open vlc link:" + clickedDetails.getData());
                    if (!TextUtils.isEmpty(clickedDetails.getData())) {
                        // This launch intent is only checked for null, as a sign the player is
                        // installed. The intent actually started is the ACTION_VIEW one built
                        // below.
                        final Intent intent = context.getPackageManager().getLaunchIntentForPackage(PACKAGE_NAME_VLC);
                        if (intent == null) {
                            showVLCInstallDialog();
                        } else {
                            Uri uri = Uri.parse(clickedDetails.getData());
                            Intent vlcIntent = new Intent(Intent.ACTION_VIEW);
                            // Pinning the package with setPackage keeps another video app from
                            // taking the URI. A missing or failing target falls back to
                            // showVLCInstallDialog.
                            vlcIntent.setPackage(PACKAGE_NAME_VLC);
                            vlcIntent.setDataAndType(uri, "video/*");
                            try {
                                context.startActivity(vlcIntent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                                showVLCInstallDialog();
                            }
                        }
                    }
                }
            });
        } else if (TextUtils.equals(details.getStyle(), "video")) {
            viewHolder.imageButtonAction.setVisibility(View.VISIBLE);
            viewHolder.imageButtonAction.setImageResource(R.drawable.ic_play_circle_outline);
            viewHolder.textViewValue.setText(details.getValue());
            viewHolder.imageButtonAction.setOnClickListener(v -> {
                int adapterPosition = viewHolder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    IDetails clickedDetails = getItem(adapterPosition);
                    LOG.trace("open video link:" + clickedDetails.getData());
                    if (!TextUtils.isEmpty(clickedDetails.getData())) {
                        // Plays the data URL in the app's own VideoActivity, with no check for an
                        // installed external app.
                        VideoActivity.start(context, clickedDetails.getData());
                    }
                }
            });
        } else if (TextUtils.equals(details.getStyle(), "command")) {
            viewHolder.imageButtonAction.setVisibility(View.VISIBLE);
            viewHolder.imageButtonAction.setImageResource(R.drawable.ic_launch_white);
            viewHolder.textViewValue.setText(details.getValue());
            viewHolder.imageButtonAction.setOnClickListener(v -> {
                int adapterPosition = viewHolder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    IDetails clickedDetails = getItem(adapterPosition);
                    LOG.trace("click on command item:" + clickedDetails.getData());
                    if (!TextUtils.isEmpty(clickedDetails.getData())) {
                        // The first part is the command id and the rest are joined back with ';'
                        // as trigger arguments. "42;a;b" gives id "42" and args "a;b", "42" gives
                        // null args, and ";" splits to an empty array, so the length check posts
                        // nothing.
                        String[] parts = clickedDetails.getData().split(";");
                        if (parts.length > 0) {
                            String commandId = parts[0];
                            String joinedBody = null;
                            if (parts.length > 1) {
                                String[] body = new String[parts.length - 1];
                                System.arraycopy(parts, 1, body, 0, parts.length - 1);
                                joinedBody = TextUtils.join(";", body);
                            }
                            Command command = new Command();
                            command.setCommandId(commandId);
                            command.setTriggerArgs(joinedBody);
                            // Every command sent from this list is marked with trigger type
                            // "BUTTON" before it is posted.
                            command.setTriggerType("BUTTON");
                            ObrazoCore.getInstance().getBus().post(command);
                        }
                    }
                }
            });
        } else if (TextUtils.equals(details.getStyle(), "usernotes")) {
            viewHolder.imageButtonAction.setContentDescription("usernotes");
            viewHolder.textViewValue.setContentDescription("value");
            viewHolder.imageButtonAction.setVisibility(View.VISIBLE);
            // The value is read as a note count. isDigitsOnly("") is true, hence the isEmpty
            // check. "3" gives the list icon, while "", "0" or "abc" give 0 and the edit icon.
            int iconType = !TextUtils.isEmpty(details.getValue()) && TextUtils.isDigitsOnly(details.getValue()) ? Integer.valueOf(details.getValue()) : 0;
            viewHolder.imageButtonAction.setImageResource(iconType == 0 ? R.drawable.ic_mode_edit_white : R.drawable.ic_list_white);
            viewHolder.textViewValue.setText(details.getValue());
            viewHolder.imageButtonAction.setOnClickListener(v -> {
                int adapterPosition = viewHolder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    LOG.trace("open usernotes");
                    IDetails clickedDetails = getItem(adapterPosition);
                    // The count is read again from the row at click time. The fragment is told
                    // whether there are no notes yet, and it is tagged with its class name.
                    int notesCount = !TextUtils.isEmpty(clickedDetails.getValue()) && TextUtils.isDigitsOnly(clickedDetails.getValue()) ? Integer.valueOf(clickedDetails.getValue()) : 0;
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.content_frame, UserNotesFragment.newInstance(alarmId, notesCount == 0), UserNotesFragment.class.getName())
                            .addToBackStack(null);
                    transaction.commit();
                }
            });
        } else if (TextUtils.equals(details.getStyle(), "takecall")) {
            viewHolder.imageButtonAction.setContentDescription("takecall");
            viewHolder.textViewValue.setContentDescription("value");
            viewHolder.imageButtonAction.setVisibility(View.VISIBLE);
            viewHolder.imageButtonAction.setImageResource(R.drawable.baseline_phone_callback_white_24);
            viewHolder.textViewValue.setText(details.getValue());
            viewHolder.imageButtonAction.setOnClickListener(v -> {
                int adapterPosition = viewHolder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    LOG.trace("open takecall");
                    IDetails clickedDetails = getItem(adapterPosition);
                    // This style has no click action of its own. The row is posted on the bus for
                    // subscribers to handle.
                    ObrazoCore.getInstance().getBus().post(clickedDetails);
                }
            });
        } else {
            // Any unknown or null style is shown as plain text with no action.
            viewHolder.textViewValue.setText(details.getValue());
            viewHolder.imageButtonAction.setVisibility(View.GONE);
        }

        // The time is only written when present. For a row with a UTC time, getItemViewType gave
        // the layout that contains textViewUtc.
        if (details.getUtc() != null) {
            viewHolder.textViewUtc.setText(BusinessLogicRules.getDateTimeStringByDate(details.getUtc()));
        }
        // The white tint is applied after every branch, so each icon set above is shown in white.
        viewHolder.imageButtonAction.setColorFilter(Color.WHITE);
    }

    /**
     * OK dismisses the dialog and then opens the store page for PACKAGE_NAME_VLC. Cancel only
     * dismisses it. Touches outside the dialog do not close it.
     */
    private void showVLCInstallDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AppTheme_AlertDialogTheme);
        alertDialog.setMessage(context.getString(R.string.vlc_install_message));
        alertDialog.setPositiveButton(context.getString(android.R.string.ok), (dialog, which) -> {
            LOG.trace("positive click");
            dialog.dismiss();
            Utils.openAppInGooglePlay(context, PACKAGE_NAME_VLC);
        });
        alertDialog.setNegativeButton(context.getString(android.R.string.cancel), (dialog, which) -> {
            LOG.trace("negative click");
            dialog.dismiss();
        });
        AlertDialog dialog = alertDialog.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list. The click handlers avoid
     * NO_POSITION before calling it.
     */
    public IDetails getItem(int position) {
        return detailsList.get(position);
    }

    @Override
    public int getItemCount() {
        return detailsList.size();
    }

    /**
     * Empties the adapter's own list and refreshes the whole view.
     */
    public void clear() {
        detailsList.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live internal list, not a copy. Changing it changes the adapter's rows without
     * any notify call.
     */
    public List<IDetails> getItems() {
        return detailsList;
    }
}
