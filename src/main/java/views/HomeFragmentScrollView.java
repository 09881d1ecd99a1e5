package views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ScrollView;
import android.widget.Scroller;

/**
 * ScrollView左右上下滑动冲突
 */
public class HomeFragmentScrollView extends ScrollView {
	private Scroller mScroller;
	
	public HomeFragmentScrollView(Context context){
		super(context);
		this.initWithContext(context);
	}
	
	public HomeFragmentScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initWithContext(context);
	}
	
	public HomeFragmentScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
	}
	
	

	
	private AbsListView.OnScrollListener mScrollListener;
	/* 记录上次滑动的坐标 */ 
    private float mLastY = -1;
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		// -1 means there is no previous Y. If the first event seen is not a DOWN (a drag that
		// starts on a clickable child reaches here from its first intercepted MOVE), it seeds the
		// last positions and clears the totals, so the first deltas are zero.
		if (mLastY == -1) {
		    mLastY = ev.getRawY();
		    yDistance = 0f;
		    xDistance = 0f;
		    xLast = ev.getX();
		    yLast = ev.getY();
		}
		
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
		        yDistance = 0f;  
        		xDistance = 0f;  
        		xLast = ev.getX();  
        		yLast = ev.getY();  
				break;
			case MotionEvent.ACTION_MOVE:
				// Raw screen Y between consecutive events. A step of more than 10 px down reports
				// true, more than 10 px up reports false, and smaller steps report nothing. It
				// fires on every qualifying move, not once per drag.
				final float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				//是否在滑动
				if(deltaY > 10){
					if(this.onScrollUpOrDownListener != null)
						this.onScrollUpOrDownListener.onScrollUpOrDown(true);
				}
				if(deltaY < -10){
					if(this.onScrollUpOrDownListener != null)
						this.onScrollUpOrDownListener.onScrollUpOrDown(false);
	            }
				final float curX = ev.getX();  
	        	final float curY = ev.getY();  

	        	// Distances add up from the gesture's first event across the whole gesture. Once the
	        	// horizontal total exceeds the vertical total, the move skips super and the view does
	        	// not scroll for it: steps (8,3) then (2,6) give 10 against 9.
	        	yDistance += Math.abs(curY - yLast);  
	        	xDistance += Math.abs(curX - xLast);  
	        	xLast = curX;  
	        	yLast = curY;
	        	if(xDistance > yDistance){  
	        		return false;  
	        	}
	        	
				break;
			case MotionEvent.ACTION_UP:
				mLastY = -1; // reset
				break;
				
				
		}
		return super.onTouchEvent(ev);
	}
	
	
	/******滑动回调********/
	public interface OnScrollUpOrDownListener{
		void onScrollUpOrDown(boolean isUp);
	}
	
	private OnScrollUpOrDownListener onScrollUpOrDownListener;

	public void setOnScrollUpOrDownListener(OnScrollUpOrDownListener onScrollUpOrDownListener) {
		this.onScrollUpOrDownListener = onScrollUpOrDownListener;
	}
	
    /**
     * Gesture totals and last positions in view coordinates, cleared at the start of each gesture.
     */
    private float xDistance, yDistance, xLast, yLast;  
	  
}
