package views.viewpapercycle;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图: a ViewPager of image views with a row of indicator dots over its bottom edge.
 * <p>
 * In cycle mode the views are [last, 1..n, first]: views 0 and n+1 are copies, and when the pager
 * comes to rest on one of them it jumps without animation to the real page (n+1 to 1, 0 to n).
 * With the wheel on, the page turns by itself every {@link #setTime(int)} ms on the main looper
 * while this fragment is resumed.
 * <p>
 * setData may come before the view exists: the data is kept and applied in onCreateView, and again
 * whenever the view is rebuilt.
 */
public class CycleViewPager extends Fragment {

	/** Height / width of the banner when the parent leaves the height open. */
	private static final float DEFAULT_RATIO = 0.4f;

	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	private ImageCycleViewListener mImageCycleViewListener;

	private boolean isCycle = false;
	private boolean isWheel = false;
	private int time = 5000;
	private boolean indicatorCenter = false;

	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	private List<View> indicators = new ArrayList<View>();
	private int currentPosition = 0;
	private boolean isScrolling = false;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable wheelRunnable = new Runnable() {
		@Override
		public void run() {
			if (!isWheel || viewPager == null || imageViews.size() <= 1) {
				return;
			}
			if (!isScrolling) {
				// A smooth scroll may not have come to rest on a copy yet: settle it first.
				wrapIfNeeded();
				int next = viewPager.getCurrentItem() + 1;
				if (next >= imageViews.size()) {
					viewPager.setCurrentItem(isCycleActive() ? 1 : 0, false);
				} else {
					viewPager.setCurrentItem(next, true);
				}
			}
			handler.postDelayed(this, time);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		float density = context.getResources().getDisplayMetrics().density;

		FrameLayout root = new FrameLayout(context) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// Inside a ScrollView (or a wrap_content parent) the height is open: take a banner
				// proportion of the width instead of collapsing to nothing.
				if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
					int width = MeasureSpec.getSize(widthMeasureSpec);
					int height = (int) (width * DEFAULT_RATIO);
					if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
						height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
					}
					heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
				}
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		};
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		viewPager = new ViewPager(context);
		viewPager.setId(View.generateViewId());
		root.addView(viewPager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		indicatorLayout = new LinearLayout(context);
		indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
		FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		int margin = (int) (10 * density);
		indicatorParams.setMargins(margin, margin, margin, (int) (8 * density));
		root.addView(indicatorLayout, indicatorParams);
		applyIndicatorGravity();

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				setIndicator(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					isScrolling = true;
				} else if (state == ViewPager.SCROLL_STATE_IDLE) {
					wrapIfNeeded();
					// A page turned by hand gets a full period before the next automatic turn; an
					// automatic turn keeps the period it was posted with.
					if (isScrolling) {
						isScrolling = false;
						startWheel();
					}
				}
			}
		});

		applyData();
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		startWheel();
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeCallbacks(wheelRunnable);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		handler.removeCallbacks(wheelRunnable);
		viewPager = null;
		indicatorLayout = null;
		indicators.clear();
	}

	/**
	 * 设置是否循环: with true the views passed to setData must be [last, 1..n, first].
	 */
	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public boolean isCycle() {
		return isCycle;
	}

	/**
	 * Keeps copies of the lists (the caller refills its own lists for the next load) and shows
	 * them now if the view exists, else when it is created.
	 */
	public void setData(List<ImageView> views, List<ADInfo> list, ImageCycleViewListener listener) {
		this.imageViews = views == null ? new ArrayList<ImageView>() : new ArrayList<ImageView>(views);
		this.infos = list == null ? new ArrayList<ADInfo>() : new ArrayList<ADInfo>(list);
		this.mImageCycleViewListener = listener;
		applyData();
	}

	/**
	 * 是否自动轮播
	 */
	public void setWheel(boolean isWheel) {
		this.isWheel = isWheel;
		if (isWheel) {
			startWheel();
		} else {
			handler.removeCallbacks(wheelRunnable);
		}
	}

	/**
	 * 轮播间隔 in ms; restarts the count.
	 */
	public void setTime(int time) {
		this.time = time;
		startWheel();
	}

	/**
	 * 指示器居中: the dots sit at the bottom centre instead of the bottom right.
	 */
	public void setIndicatorCenter() {
		indicatorCenter = true;
		applyIndicatorGravity();
	}

	/** True when the views really have the two wrap-around copies. */
	private boolean isCycleActive() {
		return isCycle && imageViews.size() >= 3;
	}

	private int realCount() {
		return isCycleActive() ? imageViews.size() - 2 : imageViews.size();
	}

	/** The indicator (0-based) for a view index. */
	private int indicatorIndex(int position) {
		if (!isCycleActive()) {
			return position;
		}
		int last = imageViews.size() - 1;
		if (position == 0) {
			return realCount() - 1;
		}
		if (position == last) {
			return 0;
		}
		return position - 1;
	}

	private void wrapIfNeeded() {
		if (viewPager == null || !isCycleActive()) {
			return;
		}
		int last = imageViews.size() - 1;
		int position = viewPager.getCurrentItem();
		if (position == 0) {
			viewPager.setCurrentItem(last - 1, false);
		} else if (position == last) {
			viewPager.setCurrentItem(1, false);
		}
	}

	private void startWheel() {
		handler.removeCallbacks(wheelRunnable);
		if (isWheel && viewPager != null && isResumed() && imageViews.size() > 1) {
			handler.postDelayed(wheelRunnable, time);
		}
	}

	private void applyIndicatorGravity() {
		if (indicatorLayout == null) {
			return;
		}
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicatorLayout.getLayoutParams();
		params.gravity = Gravity.BOTTOM | (indicatorCenter ? Gravity.CENTER_HORIZONTAL : Gravity.RIGHT);
		indicatorLayout.setLayoutParams(params);
	}

	private void applyData() {
		if (viewPager == null) {
			return;
		}
		Context context = getActivity();
		float density = context.getResources().getDisplayMetrics().density;

		indicatorLayout.removeAllViews();
		indicators.clear();
		int count = realCount();
		int size = (int) (6 * density);
		int gap = (int) (3 * density);
		for (int i = 0; i < count; i++) {
			View dot = new View(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(gap, 0, gap, 0);
			indicatorLayout.addView(dot, params);
			indicators.add(dot);
		}
		// A single page needs no dots.
		indicatorLayout.setVisibility(count > 1 ? View.VISIBLE : View.GONE);

		viewPager.setAdapter(new CyclePagerAdapter(new ArrayList<ImageView>(imageViews)));
		int start = isCycleActive() ? 1 : 0;
		currentPosition = start;
		viewPager.setCurrentItem(start, false);
		setIndicator(start);
		startWheel();
	}

	private void setIndicator(int position) {
		int selected = indicatorIndex(position);
		for (int i = 0; i < indicators.size(); i++) {
			GradientDrawable drawable = new GradientDrawable();
			drawable.setShape(GradientDrawable.OVAL);
			drawable.setColor(i == selected ? Color.parseColor("#F18D00") : Color.parseColor("#B3FFFFFF"));
			indicators.get(i).setBackground(drawable);
		}
	}

	private void onClickPage(int position) {
		if (mImageCycleViewListener == null) {
			return;
		}
		int index = position;
		ADInfo info;
		if (isCycleActive()) {
			// The copies report the page they show.
			int last = imageViews.size() - 1;
			if (index == 0) {
				index = last - 1;
			} else if (index == last) {
				index = 1;
			}
			info = index - 1 < infos.size() ? infos.get(index - 1) : null;
		} else {
			info = index < infos.size() ? infos.get(index) : null;
		}
		mImageCycleViewListener.onImageClick(info, index);
	}

	private class CyclePagerAdapter extends PagerAdapter {

		private final List<ImageView> views;

		CyclePagerAdapter(List<ImageView> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = views.get(position);
			ViewParent parent = imageView.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(imageView);
			}
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickPage(position);
				}
			});
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * 轮播控件的监听事件
	 */
	public interface ImageCycleViewListener {

		/**
		 * @param info     the ADInfo of the page (infos.get(position - 1) in cycle mode)
		 * @param position the view index, 1..n in cycle mode
		 */
		void onImageClick(ADInfo info, int position);
	}
}
