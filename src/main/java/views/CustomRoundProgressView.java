/*
 * Draws a round progress indicator: a track ring, a colored progress arc over it, a filled center
 * disc and two optional text lines. Colors, ring width and text come from XML attributes in init
 * or from the setters. onDraw rebuilds every shape on each pass from the smaller of width and
 * height. Because one Paint is reconfigured between shapes, the order of style and color calls
 * decides how each shape looks.
 */
package views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.alrivio.R;

import util.DensityUtils;

public class CustomRoundProgressView extends View {
	
	private Context mContext;

	/**
	 * 中间圆的颜色
	 */
	private int mCenterRoundColor = Color.WHITE;

	/**
	 * 圆环进度的颜色
	 */
	private int mProgressRoundColor = Color.parseColor("#F18D00");

	/**
	 * 圆环进度背景色
	 */
	private int mProgressRoundBgColor = Color.parseColor("#cecece");

	/**
	 * 圆环的宽度
	 */
	private int mProgressWidth = 12;

	/**
	 * 中间进度百分比的字符串的颜色
	 */
	private int mTextColor = Color.rgb(255, 91, 72);

	/**
	 * 中间进度百分比的字符串的字体
	 */
	private float mPencentTextSize = 80;

	/**
	 * Progress is a fraction of mMax, which stays 1, so 0.25 fills a quarter of the ring.
	 */
	private float mProgress = 0;
	private float mMax = 1;
	private Paint mPaint = new Paint();

	public CustomRoundProgressView(Context context) {
		super(context);
		init(context, null);
	}

	public CustomRoundProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CustomRoundProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private int mWidth;
	private int mHeight;
	
	/**
	 * Without attrs the field defaults stay. With attrs, every field is replaced, using the
	 * fallback given here when an attribute is absent.
	 */
	public void init(Context context, AttributeSet attrs) {
		this.mContext = context;
		if (attrs != null) {
			TypedArray data = context.obtainStyledAttributes(attrs, R.styleable.CustomRoundProgressView);
			mCenterRoundColor = data.getColor(R.styleable.CustomRoundProgressView_roundCenterColor, Color.WHITE);
			mProgressRoundColor = data.getColor(R.styleable.CustomRoundProgressView_roundProgressColor, Color.parseColor("#00DADF"));
			mProgressRoundBgColor = data.getColor(R.styleable.CustomRoundProgressView_roundProgressBgColor, Color.argb(38, 0, 218, 223));
			// The attribute is read in pixels, and the fallback converts 6dp to pixels.
			mProgressWidth = (int) data.getDimension(R.styleable.CustomRoundProgressView_progressWidth, DensityUtils.dip2px(context, 6));
			mBelowText = data.getString(R.styleable.CustomRoundProgressView_textBelow);
			mText = data.getString(R.styleable.CustomRoundProgressView_textLarge);
			// Text color follows the ring background color rather than an attribute of its own.
			mTextColor = mProgressRoundBgColor;
			mPencentTextSize = data.getDimension(R.styleable.CustomRoundProgressView_textSize, DensityUtils.dip2px(context, 18));
			data.recycle();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mWidth = this.getWidth();
		mHeight = this.getHeight();
		//使视图的宽高一致
		if (mWidth > mHeight) {
			// Only the width is clamped. For a 300x240 view it becomes 240, so the ring path spans
			// 40–200 and the disc spans 48–192, while text y still uses the real height.
			mWidth = mHeight;
		}
		mPaint.setAntiAlias(true);

		/**
		 * 画带有进度的圆环,即画圆环
		 */
		// 设置进度的宽度
		int unit = mWidth / 6;
		mPaint.setStrokeWidth(mProgressWidth);
		// 画一圈作为进度圆环
		mPaint.setColor(mProgressRoundBgColor);
		// 设置空心　
		mPaint.setStyle(Paint.Style.STROKE); 
		RectF ringOval = new RectF(new Rect(unit + mPaddingX, unit, unit * 5 + mPaddingX, unit * 5));
		canvas.drawArc(ringOval, 0, 360, false, mPaint);
		// 画进度圆环，即进度
		mPaint.setColor(mProgressRoundColor);
		// -90 starts the arc at the top, and the negative sweep runs counterclockwise, so 0.25
		// gives -90 degrees and ends at the left side.
		canvas.drawArc(ringOval, -90, -360 * mProgress / mMax, false, mPaint);
		
		/**
		 * 画中间的圆
		 */
		unit = mWidth / 5;
		// The disc is filled, so it covers the inner half of the ring stroke, which is centered on
		// the path.
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mCenterRoundColor);
		RectF centerOval = new RectF(new Rect(unit + mPaddingX, unit, unit * 4 + mPaddingX, unit * 4));
		canvas.drawArc(centerOval, 0, 360, false, mPaint); 

		/**
		 * 文字
		 */
		mPaint.reset();
		mPaint.setTextSize(mPencentTextSize);
		mPaint.setColor(mTextColor);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// reset clears anti-aliasing, and these later calls replace the earlier color and size, so
		// text draws at 12dp in dark grey while mPencentTextSize only shifts the baselines.
		mPaint.setColor(Color.parseColor("#333333"));
		mPaint.setTextSize(DensityUtils.dip2px(mContext, 12));
		// If either string is null, neither line is drawn.
		if (mText != null && mBelowText != null) {
			// The two baselines sit 20 pixels above and below a point a third of mPencentTextSize
			// under the center, with x as the horizontal center.
			canvas.drawText(mText, mWidth / 2 + mPaddingX-1, mHeight / 2 + mPencentTextSize / 3 - 20, mPaint);
			canvas.drawText(mBelowText, mWidth / 2 + mPaddingX-25+23, mHeight / 2 + mPencentTextSize / 3 + 20, mPaint);
		}
	}

	private String mText;

	public void setText(String largeText) {
		mText = largeText;
	}

	private String mBelowText;

	public void seBelowText(String belowText) {
		mBelowText = belowText;
	}
	
	private int mPaddingX;

	/**
	 * Only this setter invalidates, so text set through the other setters shows at the next
	 * redraw.
	 */
	public void setProgress(float progress) {
		this.mProgress = progress;
		invalidate();
	}
}
