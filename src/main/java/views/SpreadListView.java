package views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView放在ScrollView中时展开显示全部条目
 * It measures itself tall enough for every row, so the enclosing ScrollView does the scrolling.
 */
public class SpreadListView extends ListView {

	public SpreadListView(Context context) {
		super(context);
	}

	public SpreadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SpreadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size a spec can carry: ListView then measures all its rows
		// and takes their total height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
