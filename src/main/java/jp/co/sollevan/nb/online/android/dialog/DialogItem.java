/*
 * Value holding what a dialog shows: title, message, type, optional layout id and buttons. It has
 * no setters and is filled in only through its nested builder.
 */
package jp.co.sollevan.nb.online.android.dialog;

import java.io.Serializable;

/**
 * Fields are set only by DialogItemBuilder.build. The item is serialized into the fragment
 * arguments, all but its buttons, whose listeners belong to the screen that made them.
 */
public class DialogItem implements Serializable {

	/**
	 * Zero marks no custom view. Since an int field defaults to zero, a builder whose viewId is
	 * never called also yields no custom view.
	 */
	public static final int VIEW_ID_INIT_VALUE = 0;

	private String title;
	private String message;
	/**
	 * Defaults to zero, which equals DIALOG_TYPE_NOMAL, when the builder's dialogType is never
	 * called.
	 */
	private int dialogType;
	private int viewId;
	private transient DialogBtnItem dialogBtnItem;

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public int getDialogType() {
		return dialogType;
	}

	public int getViewId() {
		return viewId;
	}

	public DialogBtnItem getDialogBtnItem() {
		return dialogBtnItem;
	}

	public static class DialogItemBuilder  {

		private String title;
		private String message;
		private int dialogType;
		private int viewId;
		private DialogBtnItem dialogBtnItem;

		/**
		 * ダイアログのタイトル
		 */
		public DialogItemBuilder title(String title) {
			this.title = title;
			return this;
		}

		/**
		 * ダイアログのメッセージ
		 */
		public DialogItemBuilder message(String message) {
			this.message = message;
			return this;
		}

		public DialogItemBuilder dialogType(int dialogType) {
			this.dialogType = dialogType;
			return this;
		}

		public DialogItemBuilder viewId(int viewId) {
			this.viewId = viewId;
			return this;
		}

		public DialogItemBuilder dialogBtnItem(DialogBtnItem dialogBtnItem) {
			this.dialogBtnItem = dialogBtnItem;
			return this;
		}

		/**
		 * Each call returns a new item with the builder's current values; items built from one
		 * builder share the same DialogBtnItem reference.
		 */
		public DialogItem build() {

			// ダイアログを構成する値のまとまりとして、値をセットしたdialogItemを返す
			DialogItem dialogItem = new DialogItem();
			dialogItem.title = title;
			dialogItem.message = message;
			dialogItem.dialogType = dialogType;
			dialogItem.viewId = viewId;
			dialogItem.dialogBtnItem = dialogBtnItem;
			return dialogItem;
		}
	}
}
