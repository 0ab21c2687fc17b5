/*
 * Takes dialog requests as Messages and builds the dialogs on this handler's looper. msg.what
 * picks an alert or an edit-box dialog, and msg.obj carries the matching DialogMessage or
 * EditBoxMessage with the text. The edit box's OK button passes the typed text to the listener
 * kept in Cocos2dxHelper, so Cocos2dxHelper.init must have run before such a dialog is confirmed.
 */
package com.calvora.androidapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.widget.EditText;

/**
 * Shows the engine's dialogs on the UI thread: what 1 an alert, what 2 an edit box.
 */
public class Cocos2dxHandler extends Handler
{
	public static final int HANDLER_SHOW_DIALOG = 1;
	public static final int HANDLER_SHOW_EDITBOX_DIALOG = 2;

	private final Context mContext;

	public Cocos2dxHandler(final Context pContext) {
		mContext = pContext;
	}

	@Override
	public void handleMessage(final Message msg) {
		// Any other what is ignored. A known what whose obj has the wrong type throws
		// ClassCastException.
		switch (msg.what) {
		case HANDLER_SHOW_DIALOG:
			showDialog((DialogMessage) msg.obj);
			break;
		case HANDLER_SHOW_EDITBOX_DIALOG:
			showEditBoxDialog((EditBoxMessage) msg.obj);
			break;
		}
	}

	private void showDialog(final DialogMessage pMessage) {
		// The OK button has no listener, so pressing it only closes the dialog.
		new AlertDialog.Builder(mContext)
				.setTitle(pMessage.title)
				.setMessage(pMessage.message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	/**
	 * The edit box starts with the content and takes at most maxLength characters when that is
	 * positive; OK hands its text to the helper's listener.
	 */
	private void showEditBoxDialog(final EditBoxMessage pMessage) {
		final EditText input = new EditText(mContext);
		// Zero or a negative value means no limit. The filter is set before setText, so the
		// starting content is cut too: with 5, "preset text" shows as "prese".
		if (pMessage.maxLength > 0)
			input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(pMessage.maxLength) });
		input.setText(pMessage.content);
		new AlertDialog.Builder(mContext)
				.setTitle(pMessage.title)
				.setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel sends nothing, so the engine hears from this dialog only when OK
						// is pressed.
						Cocos2dxHelper.sCocos2dxHelperListener.setEditInputResult(input.getText().toString());
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	public static class DialogMessage
	{
		public String title;
		public String message;

		public DialogMessage(final String pTitle, final String pMessage) {
			this.title = pTitle;
			this.message = pMessage;
		}
	}

	public static class EditBoxMessage
	{
		public String title;
		public String content;
		public int inputMode;
		public int inputFlag;
		public int returnType;
		public int maxLength;

		public EditBoxMessage(final String pTitle, final String pContent, final int pInputMode, final int pInputFlag, final int pReturnType, final int pMaxLength) {
			this.title = pTitle;
			this.content = pContent;
			this.inputMode = pInputMode;
			this.inputFlag = pInputFlag;
			this.returnType = pReturnType;
			this.maxLength = pMaxLength;
		}
	}
}
