// Stand-in for the com.anddev library, written from its callers.
package com.anddev.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import de.greenrobot.event.EventBus;

/**
 * A dialog with one text field. Its answer is posted on the default bus as an EditTextDialogEvent.
 */
public class EditTextDialog extends DialogFragment implements DialogInterface.OnClickListener {

	private static final String ARG_DIALOG_ID = "dialog_id";
	private static final String ARG_TITLE = "title";
	private static final String ARG_MESSAGE = "message";
	private static final String ARG_POSITIVE = "positive";
	private static final String ARG_NEGATIVE = "negative";

	/** Not kept across recreation; a plain EditText stands in for it then. */
	private View view;
	private int editTextId;
	private EditText editText;

	public static class Builder {

		private final Bundle args = new Bundle();
		private View view;
		private int editTextId;

		public Builder(int dialogId) {
			args.putInt(ARG_DIALOG_ID, dialogId);
		}

		public Builder setTitle(String title) {
			args.putString(ARG_TITLE, title);
			return this;
		}

		public Builder setMessage(String message) {
			args.putString(ARG_MESSAGE, message);
			return this;
		}

		public Builder setPositiveButton(String text) {
			args.putString(ARG_POSITIVE, text);
			return this;
		}

		public Builder setNegativeButton(String text) {
			args.putString(ARG_NEGATIVE, text);
			return this;
		}

		public Builder setEditTextView(View view, int editTextId) {
			this.view = view;
			this.editTextId = editTextId;
			return this;
		}

		public EditTextDialog create() {
			EditTextDialog dialog = new EditTextDialog();
			dialog.setArguments(args);
			dialog.view = view;
			dialog.editTextId = editTextId;
			return dialog;
		}
	}

	public static class EditTextDialogEvent {

		public final int dialogId;
		private final boolean positive;
		private final String text;

		public EditTextDialogEvent(int dialogId, boolean positive, String text) {
			this.dialogId = dialogId;
			this.positive = positive;
			this.text = text;
		}

		public boolean isPositive() {
			return positive;
		}

		public String getText() {
			return text;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		if (view == null) {
			view = new EditText(getActivity());
			editText = (EditText) view;
		} else {
			editText = (EditText) view.findViewById(editTextId);
		}
		return new AlertDialog.Builder(getActivity())
			.setTitle(args.getString(ARG_TITLE))
			.setMessage(args.getString(ARG_MESSAGE))
			.setView(view)
			.setPositiveButton(args.getString(ARG_POSITIVE), this)
			.setNegativeButton(args.getString(ARG_NEGATIVE), this)
			.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		post(which == DialogInterface.BUTTON_POSITIVE);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		post(false);
	}

	private void post(boolean positive) {
		EventBus.getDefault().post(new EditTextDialogEvent(getArguments().getInt(ARG_DIALOG_ID), positive, editText.getText().toString()));
	}
}
