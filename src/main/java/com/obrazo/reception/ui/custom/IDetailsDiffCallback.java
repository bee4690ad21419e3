package com.obrazo.reception.ui.custom;

import android.text.TextUtils;

import androidx.recyclerview.widget.DiffUtil;

import com.obrazo.reception.storage.database.IDetails;

import java.util.List;
import java.util.Objects;

/**
 * Compares two lists of detail rows. A row is the same item when its label, style and time match,
 * and has the same contents when its value, type, data and thumbnail match too.
 */
public class IDetailsDiffCallback extends DiffUtil.Callback {

	private final List<? extends IDetails> oldList;
	private final List<? extends IDetails> newList;

	public IDetailsDiffCallback(List<? extends IDetails> oldList, List<? extends IDetails> newList) {
		this.oldList = oldList;
		this.newList = newList;
	}

	@Override
	public int getOldListSize() {
		return oldList == null ? 0 : oldList.size();
	}

	@Override
	public int getNewListSize() {
		return newList == null ? 0 : newList.size();
	}

	@Override
	public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
		IDetails oldItem = oldList.get(oldItemPosition);
		IDetails newItem = newList.get(newItemPosition);
		return TextUtils.equals(oldItem.getLabel(), newItem.getLabel())
				&& TextUtils.equals(oldItem.getStyle(), newItem.getStyle())
				&& Objects.equals(oldItem.getUtc(), newItem.getUtc());
	}

	@Override
	public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
		IDetails oldItem = oldList.get(oldItemPosition);
		IDetails newItem = newList.get(newItemPosition);
		return TextUtils.equals(oldItem.getValue(), newItem.getValue())
				&& TextUtils.equals(oldItem.getType(), newItem.getType())
				&& TextUtils.equals(oldItem.getData(), newItem.getData())
				&& TextUtils.equals(oldItem.getThumb(), newItem.getThumb())
				&& oldItem.getRenderType() == newItem.getRenderType();
	}
}
