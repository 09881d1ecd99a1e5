package views.horizontalnavigationbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向导航栏: a row of text tabs that scrolls sideways when they do not fit. The selected tab's
 * text is orange (#F18D00), the others #333333. A tap on a tab selects it and tells the listeners;
 * {@link #setCurrentChannelItem(int)} selects without telling them.
 * <p>
 * Subclasses say what text an item shows.
 */
public abstract class HorizontalNavigationBar<T> extends HorizontalScrollView {

	private static final int COLOR_SELECTED = Color.parseColor("#F18D00");
	private static final int COLOR_NORMAL = Color.parseColor("#333333");

	private LinearLayout tabLayout;
	private List<T> items = new ArrayList<T>();
	private List<OnHorizontalNavigationSelectListener> listeners = new ArrayList<OnHorizontalNavigationSelectListener>();
	private int currentIndex = -1;

	/** When true the tabs share the bar's width (each at least as wide as its text). */
	protected boolean split = false;
	/** The tab selected when items are set, before any setCurrentChannelItem. */
	protected int initialIndex = 0;

	public HorizontalNavigationBar(Context context) {
		super(context);
		init(context);
	}

	public HorizontalNavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HorizontalNavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		tabLayout = new LinearLayout(context);
		tabLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/** The text the tab of this item shows. */
	protected abstract String getItemText(T item);

	/**
	 * 设置导航栏数据: rebuilds the tabs, one per item in the list's order.
	 */
	public void setItems(List<T> list) {
		items = list == null ? new ArrayList<T>() : new ArrayList<T>(list);
		tabLayout.removeAllViews();
		int padding = dp(12);
		for (int i = 0; i < items.size(); i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(getItemText(items.get(i)));
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine(true);
			tab.setPadding(padding, 0, padding, 0);
			tab.setTextColor(COLOR_NORMAL);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentChannelItem(index);
					for (OnHorizontalNavigationSelectListener listener : new ArrayList<OnHorizontalNavigationSelectListener>(listeners)) {
						listener.select(index);
					}
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			if (split) {
				params.weight = 1;
			}
			tabLayout.addView(tab, params);
		}
		currentIndex = -1;
		if (!items.isEmpty()) {
			setCurrentChannelItem(Math.max(0, Math.min(initialIndex, items.size() - 1)));
		}
	}

	public void addOnHorizontalNavigationSelectListener(OnHorizontalNavigationSelectListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * 设置当前选中项: highlights the tab at index and scrolls it into view; listeners are not
	 * called. An index outside the tabs is ignored.
	 */
	public void setCurrentChannelItem(int index) {
		if (index < 0 || index >= tabLayout.getChildCount()) {
			return;
		}
		currentIndex = index;
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			((TextView) tabLayout.getChildAt(i)).setTextColor(i == index ? COLOR_SELECTED : COLOR_NORMAL);
		}
		final View tab = tabLayout.getChildAt(index);
		post(new Runnable() {
			@Override
			public void run() {
				// Centres the tab as far as the scroll range allows.
				int target = tab.getLeft() + tab.getWidth() / 2 - getWidth() / 2;
				smoothScrollTo(Math.max(0, target), 0);
			}
		});
	}

	public int getCurrentChannelItem() {
		return currentIndex;
	}

	private int dp(float value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 导航栏选中监听
	 */
	public interface OnHorizontalNavigationSelectListener {
		void select(int index);
	}
}
