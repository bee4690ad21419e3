package com.obrazo.reception.ui.adapter;

import android.content.Context;

import com.obrazo.reception.storage.database.greeendao.UserNote;

import java.util.List;

/**
 * User notes of an alarm, shown as detail rows (author, note and time).
 */
public class UserNotesRecyclerAdapter extends DetailsRecyclerAdapter {

    public UserNotesRecyclerAdapter(Context context, List<UserNote> userNotes) {
        super(context, userNotes, null, false, null, null);
    }
}
