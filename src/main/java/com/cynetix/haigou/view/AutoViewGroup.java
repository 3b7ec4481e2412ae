/*
 * Builds a wrapping row of tab-like items, marks the selected position by disabling its view, and
 * reports clicks to an optional listener. Styled attributes supply the text size, colour, margins,
 * padding and item background. addTextItem wraps a string in a TextView and hands it to
 * addItemView, which applies these settings and wires a click listener that goes through
 * clickDispatcher. Both the dispatcher and setSelectedPos update selectedPos together with the
 * enabled flags of the children.
 */
package com.cynetix.haigou.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.cynetix.haigou.R;
import com.wefika.flowlayout.FlowLayout;

public class AutoViewGroup extends FlowLayout {
	private static final int[] ATTRS = new int[]{
			android.R.attr.textSize,
			android.R.attr.textColor
	};
	/**
	 * Index of the selected child, or -1 for none; it starts at 0, so an item added at position 0
	 * starts out selected.
	 */
	private int selectedPos = 0;
	private int textSize = 12;
	private ColorStateList textColor;
	private int horizontalMargin = 5;
	private int verticalMargin = 5;
	private FlowLayout.LayoutParams itemLayoutParams;
	private OnItemClickListener onItemClickListener;
	private int paddingHorizontal = 5;
	private int itemBackground = R.drawable.tab_bg_color;
	private int padding;

	public AutoViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	public AutoViewGroup(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoViewGroup(Context context) {
		this(context, null);
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The defaults are converted from sp and dp to pixels here so they can act as fallbacks
		// for the attribute reads below, which return pixels; for example 5 dp at density 2.0
		// becomes 10 px.
		textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, dm);
		horizontalMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, horizontalMargin, dm);
		verticalMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, verticalMargin, dm);
		paddingHorizontal = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingHorizontal, dm);
		itemLayoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.MATCH_PARENT);

		// Reads the platform textSize and textColor at indices 0 and 1 of ATTRS; textColor stays
		// null when unset, and addTextItem then keeps the TextView's default colour.
		TypedArray appearance = context.obtainStyledAttributes(attrs, ATTRS);
		textSize = appearance.getDimensionPixelSize(0, textSize);
		textColor = appearance.getColorStateList(1);
		appearance.recycle();

		appearance = context.obtainStyledAttributes(attrs, R.styleable.AutoViewGroup);
		itemBackground = appearance.getResourceId(0, itemBackground);
		horizontalMargin = appearance.getDimensionPixelSize(1, horizontalMargin);
		verticalMargin = appearance.getDimensionPixelSize(2, verticalMargin);
		padding = (int) appearance.getDimension(4, 0);
		paddingHorizontal = (int) appearance.getDimension(3, paddingHorizontal);
		appearance.recycle();
	}

	public void addTextItem(int pos, String val) {
		TextView item = new TextView(getContext());
		item.setText(" " + val + " ");
		item.setGravity(Gravity.CENTER);
		item.setSingleLine();
		item.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		if (textColor != null) {
			item.setTextColor(textColor);
		}

		addItemView(pos, item);
	}

	public void addItemView(int pos, View view) {
		view.setFocusable(true);
		view.setEnabled(true);

		// Every item receives this same params object, so the margins set here apply to all items
		// alike.
		itemLayoutParams.rightMargin = horizontalMargin;
		itemLayoutParams.topMargin = verticalMargin;

		if (view.getBackground() == null) {
			view.setBackgroundResource(itemBackground);
		}

		// Selection is shown by disabling the view, so an item added at the current selectedPos
		// starts disabled.
		if (pos == selectedPos) {
			view.setEnabled(false);
		}

		// The position passed in here is captured and is the value reported for every later click
		// on this view.
		final int p = pos;
		view.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				clickDispatcher.onItemClick(v, p);
			}
		});

		view.setPadding(paddingHorizontal, padding, paddingHorizontal, padding);
		addView(view, pos, itemLayoutParams);
	}


	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public void setSelectedPos(int selectedPos) {
		// Positions at or past the child count are ignored; passing -1 re-enables the previous
		// item and leaves nothing selected.
		if (selectedPos >= getChildCount()) {
			return;
		}

		if (this.selectedPos != -1) {
			getChildAt(this.selectedPos).setEnabled(true);
		}
		this.selectedPos = selectedPos;
		if (selectedPos > -1) {
			getChildAt(this.selectedPos).setEnabled(false);
		}
	}


	public int getSelectedPos() {
		return selectedPos;
	}

	OnItemClickListener clickDispatcher = new ItemClickDispatcher();

	private class ItemClickDispatcher implements OnItemClickListener {
		@Override
		public void onItemClick(View itemView, int pos) {
			// Every child is re-enabled before the clicked one is disabled, so only the clicked
			// view stays disabled; selectedPos is stored before the outside listener runs, so that
			// listener already sees the new getSelectedPos().
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).setEnabled(true);
			}
			itemView.setEnabled(false);
			selectedPos = pos;
			if (onItemClickListener != null) {
				onItemClickListener.onItemClick(itemView, pos);
			}
		}
	}

	public interface OnItemClickListener {
		void onItemClick(View itemView, int pos);
	}
}
