/*
 * A Dialog styled with R.style.CustomDialog, plus a Builder that inflates R.layout.custom_dialog
 * and fills its title, content and button areas. The Builder setters only store values; create()
 * applies them in a fixed order: the title, then the content (multi-choice list, single-choice
 * list, custom view or message), then the three footer buttons and their margins. The setters on
 * the dialog itself look views up in whatever content is already installed, so they only take
 * effect after create() or setContentView has run.
 */
package com.belberix.baby.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belberix.baby.R;

public class CustomDialog extends Dialog {
	public CustomDialog(Context context) {
		super(context, R.style.CustomDialog);
	}

	public CustomDialog(Context context, int style) {
		super(context, style);
	}

	/**
	 * Does nothing when the current content has no R.id.message view, as before setContentView;
	 * otherwise it also forces the view visible.
	 */
	public void setMessage(String message) {
		TextView txtMessage = findViewById(R.id.message);
		if (txtMessage != null) {
			txtMessage.setVisibility(View.VISIBLE);
			txtMessage.setText(message);
		}
	}

	/**
	 * Writes into the layout's own R.id.title instead of the window title; without such a view the
	 * call has no effect.
	 */
	@Override
	public void setTitle(CharSequence title) {
		TextView txtTitle = findViewById(R.id.title);
		if (txtTitle != null) {
			txtTitle.setVisibility(View.VISIBLE);
			txtTitle.setText(title);
		}
	}

	/**
	 * Removes every existing child of contentLayout first, so calling it twice keeps only the last
	 * view.
	 */
	public void setView(View contentView) {
		LinearLayout contentLayout = findViewById(R.id.contentLayout);
		if (contentLayout != null) {
			contentLayout.setVisibility(View.VISIBLE);
			contentLayout.removeAllViews();
			contentLayout.addView(contentView);
		}
	}

	/**
	 * Sets the listener directly, so unlike the Builder's buttons a click does not dismiss the
	 * dialog unless the listener does.
	 */
	public void setPositiveButtonText(CharSequence text, View.OnClickListener listener) {
		Button button = findViewById(R.id.positiveButton);
		if (button != null) {
			button.setVisibility(View.VISIBLE);
			button.setText(text);
			button.setOnClickListener(listener);
		}
	}

	public void setNegativeButtonText(CharSequence text, View.OnClickListener listener) {
		Button button = findViewById(R.id.negativeButton);
		if (button != null) {
			button.setVisibility(View.VISIBLE);
			button.setText(text);
			button.setOnClickListener(listener);
		}
	}

	public static class Builder {
		/**
		 * Pixel margin between footer buttons, since setMargins takes pixels; two visible buttons
		 * each get half on their facing sides, so 5 + 5 gives a 10 px gap.
		 */
		private static final int DEFAULT_MARGIN = 10;

		private Context context;

		private View customTitleView;
		/**
		 * 0 means no icon; create() then leaves the ImageView untouched.
		 */
		private int iconId;
		private CharSequence title;
		private CharSequence message;

		private CharSequence positiveButtonText;
		private CharSequence neutralButtonText;
		private CharSequence negativeButtonText;
		private OnClickListener positiveButtonListener;
		private OnClickListener neutralButtonListener;
		private OnClickListener negativeButtonListener;

		private View contentView;

		private CharSequence[] mItems;
		private ListAdapter mAdapter;

		/**
		 * The caller's own array: create() reads it to restore checks and writes every toggle back
		 * into it, so the caller can read the final state afterwards.
		 */
		private boolean[] mCheckedItems;

		/**
		 * Row pre-checked in single-choice mode; it is passed straight to setItemChecked without a
		 * range check.
		 */
		private int mCheckedItem;

		private boolean mIsSingleChoice;

		private OnMultiChoiceClickListener mOnCheckboxClickListener;

		private OnClickListener mOnClickListener;

		private boolean mIsMultiChoice;

		public Builder(Context context) {
			this.context = context;
		}

		public Context getContext() {
			return this.context;
		}

		public Builder setTitle(int titleId) {
			this.title = context.getText(titleId).toString();
			return this;
		}

		public Builder setTitle(CharSequence title) {
			// Calls toString() on the argument, so a null title throws rather than clearing the
			// title.
			this.title = title.toString();
			return this;
		}

		public Builder setCustomTitle(View customTitleView) {
			this.customTitleView = customTitleView;
			return this;
		}

		public Builder setMessage(int messageId) {
			this.message = context.getText(messageId);
			return this;
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public Builder setIcon(int iconId) {
			this.iconId = iconId;
			return this;
		}

		/**
		 * The listener may be null; the button still shows and still dismisses the dialog when
		 * clicked.
		 */
		public Builder setPositiveButton(int textId, final OnClickListener listener) {
			this.positiveButtonText = context.getText(textId);
			this.positiveButtonListener = listener;
			return this;
		}

		public Builder setPositiveButton(CharSequence text, final OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonListener = listener;
			return this;
		}

		public Builder setNeutralButton(int textId, final OnClickListener listener) {
			this.neutralButtonText = context.getText(textId);
			this.neutralButtonListener = listener;
			return this;
		}

		public Builder setNeutralButton(CharSequence text, final OnClickListener listener) {
			this.neutralButtonText = text;
			this.neutralButtonListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, final OnClickListener listener) {
			this.negativeButtonText = context.getText(textId);
			this.negativeButtonListener = listener;
			return this;
		}

		public Builder setNegativeButton(CharSequence text, final OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonListener = listener;
			return this;
		}

		public Builder setView(View contentView) {
			this.contentView = contentView;
			return this;
		}

		/**
		 * If both overloads were used, create() prefers the adapter over the items; multi-choice
		 * wins over single-choice when both are set.
		 */
		public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem,
				final OnClickListener listener) {
			mItems = items;
			mOnClickListener = listener;
			mCheckedItem = checkedItem;
			mIsSingleChoice = true;
			return this;
		}

		public Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem,
				final OnClickListener listener) {
			mAdapter = adapter;
			mOnClickListener = listener;
			mCheckedItem = checkedItem;
			mIsSingleChoice = true;
			return this;
		}

		/**
		 * checkedItems needs at least items.length entries, since getView and the click handler
		 * index it by row position.
		 */
		public Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
				final OnMultiChoiceClickListener listener) {
			mItems = items;
			mOnCheckboxClickListener = listener;
			mCheckedItems = checkedItems;
			mIsMultiChoice = true;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			View view = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);

			// 设置标题
			if (customTitleView != null) {
				// A custom title view replaces everything in titleLayout, so the icon and title
				// text are ignored in this case.
				LinearLayout titleLayout = view.findViewById(R.id.titleLayout);
				titleLayout.removeAllViews();
				titleLayout.addView(customTitleView);
			} else {
				if (iconId != 0) {
					ImageView icon = view.findViewById(R.id.icon);
					icon.setImageResource(iconId);
				}
				if (title != null) {
					TextView txtTitle = view.findViewById(R.id.title);
					txtTitle.setText(title);
				}
			}

			// 内容区域
			if (mIsMultiChoice) {// 多选
				ListView listView = new ListView(context);
				LinearLayout.LayoutParams nLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				listView.setLayoutParams(nLayoutParams);

				ListAdapter adapter = null;
				if (mItems != null) {
					adapter = new ArrayAdapter<CharSequence>(context,
							android.R.layout.simple_list_item_multiple_choice, android.R.id.text1, mItems) {
						@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							View v = super.getView(position, convertView, parent);
							// Re-applies the initial checks each time a row is bound; it only ever
							// sets true, so unchecked rows keep the ListView's own state.
							if (mCheckedItems != null) {
								boolean isItemChecked = mCheckedItems[position];
								if (isItemChecked) {
									listView.setItemChecked(position, true);
								}
							}
							return v;
						}
					};
				}
				// The adapter stays null when mItems is null, which leaves the list empty.
				listView.setAdapter(adapter);
				listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

				if (mOnCheckboxClickListener != null) {
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView parent, View v, int position, long id) {
							if (mCheckedItems != null) {
								// Copies the new state into the caller's array before notifying,
								// so the listener and later getView calls agree.
								mCheckedItems[position] = listView.isItemChecked(position);
							}
							mOnCheckboxClickListener.onClick(dialog, position, listView.isItemChecked(position));
						}
					});
				}
				// Overwrites any view given through setView, so a choice list replaces custom
				// content; the shared step below then inserts it.
				contentView = listView;
			} else if (mIsSingleChoice) {// 单选
				ListView listView = new ListView(context);
				LinearLayout.LayoutParams nLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				listView.setLayoutParams(nLayoutParams);

				ListAdapter adapter = null;
				if (mAdapter != null) {
					adapter = mAdapter;
				} else if (mItems != null) {
					adapter = new ArrayAdapter<CharSequence>(context, android.R.layout.select_dialog_singlechoice,
							android.R.id.text1, mItems);
				}
				listView.setAdapter(adapter);
				listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				// Pre-selects mCheckedItem; for example checkedItem 2 marks the third row.
				listView.setItemChecked(mCheckedItem, true);

				if (mOnClickListener != null) {
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView parent, View v, int position, long id) {
							mOnClickListener.onClick(dialog, position);
							// In this branch mIsSingleChoice is true, so item clicks leave the
							// dialog open and only a footer button closes it.
							if (!mIsSingleChoice) {
								dialog.dismiss();
							}
						}
					});
				}
				contentView = listView;
			}

			// Any content view, custom or list, takes precedence; the message is shown only when
			// there is none.
			if (contentView != null) {
				LinearLayout contentLayout = view.findViewById(R.id.contentLayout);
				contentLayout.removeAllViews();
				contentLayout.addView(contentView);
			} else if (message != null) {
				TextView txtMessage = view.findViewById(R.id.message);
				txtMessage.setText(message);
			}

			// 底部按钮区域
			Button positiveButton = view.findViewById(R.id.positiveButton);
			// Each footer button runs its listener, if any, and then always dismisses the dialog.
			if (positiveButtonText != null) {
				positiveButton.setVisibility(View.VISIBLE);
				positiveButton.setText(positiveButtonText);
				positiveButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (positiveButtonListener != null) {
							positiveButtonListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
						dialog.dismiss();
					}
				});
			} else {
				positiveButton.setVisibility(View.GONE);
			}

			Button neutralButton = view.findViewById(R.id.neutralButton);
			if (neutralButtonText != null) {
				neutralButton.setVisibility(View.VISIBLE);
				neutralButton.setText(neutralButtonText);
				neutralButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (neutralButtonListener != null) {
							neutralButtonListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
						}
						dialog.dismiss();
					}
				});
			} else {
				neutralButton.setVisibility(View.GONE);
			}

			Button negativeButton = view.findViewById(R.id.negativeButton);
			if (negativeButtonText != null) {
				negativeButton.setVisibility(View.VISIBLE);
				negativeButton.setText(negativeButtonText);
				negativeButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (negativeButtonListener != null) {
							negativeButtonListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
						dialog.dismiss();
					}
				});
			} else {
				negativeButton.setVisibility(View.GONE);
			}

			// With a button hidden, the first two visible ones in positive, neutral, negative
			// order get half-margins on their facing sides; for example positive and negative
			// alone give positive a 5 px right margin and negative a 5 px left one, and one
			// visible button is left alone. With all three shown only the neutral button gets 10
			// px on both sides.
			if (positiveButton.getVisibility() == View.GONE || neutralButton.getVisibility() == View.GONE
					|| negativeButton.getVisibility() == View.GONE) {
				Button button1 = null;
				Button button2 = null;
				if (positiveButton.getVisibility() != View.GONE) {
					button1 = positiveButton;
				}
				if (neutralButton.getVisibility() != View.GONE) {
					if (button1 == null)
						button1 = neutralButton;
					else
						button2 = neutralButton;
				}
				if (negativeButton.getVisibility() != View.GONE) {
					if (button1 == null)
						button1 = negativeButton;
					else
						button2 = negativeButton;
				}
				if (button1 != null && button2 != null) {
					((LinearLayout.LayoutParams) button1.getLayoutParams()).setMargins(0, 0, DEFAULT_MARGIN / 2, 0);
					((LinearLayout.LayoutParams) button2.getLayoutParams()).setMargins(DEFAULT_MARGIN / 2, 0, 0, 0);
				}
			} else {
				((LinearLayout.LayoutParams) neutralButton.getLayoutParams()).setMargins(DEFAULT_MARGIN, 0,
						DEFAULT_MARGIN, 0);
			}

			dialog.setContentView(view);
			// Touches outside do not close it; the back key still cancels because cancelable is
			// left at its default.
			dialog.setCanceledOnTouchOutside(false);
			return dialog;
		}
	}
}
