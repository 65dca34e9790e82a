/*
 * Draws a circular progress ring made of a full background circle, a progress arc that starts at
 * the top with a length set by value divided by maximum, and centred status text. initView
 * rebuilds the geometry and paints every time onMeasure runs, and onDraw uses them, so drawing
 * depends on a measure pass having happened first. Callers change the value, maximum, text and arc
 * colours through setters. Of these, only setSweepValue and forceInvalidate ask for a redraw.
 */
package com.lorritor.develop.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.lorritor.develop.R;

/**
 * 带百分比的圆弧进度条自定义view
 *  需要做一下内容方便扩展使用
        1、setMaxValue      最大值    默认是100
        2、setSweepValue    当前值
        3、mArcStartColor   弧线起始颜色
        4、mArcEndColor     弧线终止颜色
 */
public class CircleProgressView extends View {
    /**
     * Raw sizes taken from the measure specs. The smaller of the two becomes the side of the
     * square that the ring is drawn in.
     */
    private int mMeasureWidth;
    private int mMeasureHeigth;

    private Paint mCirclePaint;
    private float mRadius;
    private float mCircleXY;

    /**
     * Bounding square of the arc, inset on every side by the stroke fraction so that the whole
     * stroke stays inside the view.
     */
    private RectF mArcRectF;
    private Paint mArcPaint;
    private Paint mBackgroundArcPaint;
    private Paint mTextPaint;

    /**
     * Stroke width as a fraction of the square's side, not in pixels. It is multiplied by size
     * wherever pixels are needed.
     */
    private float mArcWidth;
    private float mSweepAngle;
    private float mSweepValue = 0;//默认值
    private int mMaxValue = 100;//默认最大值

    private int mArcStartColor;
    private int mArcEndColor;
    private float mShowTextSize;
    private String mShowText = "";

    public CircleProgressView(Context context) {
        super(context);
    }

	/**
	 * Only this constructor reads the styled attributes. Missing colours default to 0, which is
	 * fully transparent. The other two constructors keep the field defaults.
	 */
	public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
		TypedArray type = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView);
		// 按 styleable 下标读取属性
		mSweepValue = type.getFloat(R.styleable.CircleProgressView_sweepValue, 0);
		mMaxValue = type.getInteger(R.styleable.CircleProgressView_maxValue, 100);
		mArcStartColor = type.getColor(R.styleable.CircleProgressView_arcStartColor, 0);
		mArcEndColor = type.getColor(R.styleable.CircleProgressView_arcEndColor, 0);
		type.recycle();
    }

	public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Takes the spec sizes as they are, whatever the mode, then rebuilds the geometry and paints
     * from them.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mMeasureWidth = MeasureSpec.getSize(widthMeasureSpec);
        mMeasureHeigth = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(mMeasureWidth,mMeasureHeigth);
        initView();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

		// The text picks the colours: "√" gives the success colour, "×" red, anything else the
		// in-progress colour. Until setShowText is called the text is empty.
		if ("√".equals(mShowText)) {
			mTextPaint.setColor(getResources().getColor(R.color.colorProgress_suc));
			mArcPaint.setColor(getResources().getColor(R.color.colorProgress_suc));
		} else if ("×".equals(mShowText)) {
			mTextPaint.setColor(Color.RED);
			mArcPaint.setColor(Color.RED);
		} else {
			mTextPaint.setColor(getResources().getColor(R.color.colorWhite));
			mArcPaint.setColor(getResources().getColor(R.color.colorProgress_ing));
		}

        // Float division, because mSweepValue is a float. For example, a value of 25 with a
        // maximum of 100 gives 90 degrees.
        mSweepAngle = mSweepValue / mMaxValue * 360;
        Log.d("circle", "mSweepValue     " + mSweepValue + "mMaxValue    " + mMaxValue);

		// Both arcs start at 270 degrees, the top of the circle, and sweep clockwise. The
		// background is always a full 360, and the progress arc is drawn over it.
		canvas.drawArc(mArcRectF, 270, 360, false, mBackgroundArcPaint);
        canvas.drawArc(mArcRectF, 270, mSweepAngle, false, mArcPaint);
        // Adding a quarter of the text size to the centre lowers the baseline so the glyphs sit
        // roughly centred. With size 300 and text 100 the baseline is at 175.
        canvas.drawText(mShowText,0,mShowText.length(),mCircleXY,mCircleXY + mShowTextSize/4,mTextPaint);
    }

    /**
     * 初始化所有参数的值
     */
    private void initView() {
       // For example, a 400 by 300 view gives size 300, centre 150, radius 135, an arc square from
       // 15 to 285 and a stroke of 15 pixels.
       float size = (mMeasureHeigth >= mMeasureWidth) ? mMeasureWidth : mMeasureHeigth;

        mArcWidth = 0.05f;  //圆弧的宽度

            mCircleXY = size / 2;
            mRadius = (float) (size * (0.5 - mArcWidth)); //半径

        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setColor(getResources().getColor(R.color.colorTransparent));

        mArcRectF = new RectF(size * mArcWidth,
                size * mArcWidth,(1-mArcWidth)*size,(1-mArcWidth)*size);

        mSweepAngle = mSweepValue / mMaxValue * 360;

        // The arc paint is kept across measures, so a shader installed by setColor survives
        // re-layout. The text paint, by contrast, is recreated every time.
        if (mArcPaint == null) {
            mArcPaint = new Paint();
        }
		mArcPaint.setAntiAlias(true);
		LinearGradient linearGradient = new LinearGradient(mCircleXY, 0, 0, 0, mArcStartColor, mArcEndColor, Shader.TileMode.CLAMP);
        mArcPaint.setStrokeWidth(mArcWidth * size);
        mArcPaint.setStyle(Paint.Style.STROKE);

		if (mBackgroundArcPaint == null) {
			mBackgroundArcPaint = new Paint();
		}
		mBackgroundArcPaint.setAntiAlias(true);
		mBackgroundArcPaint.setColor(getResources().getColor(R.color.colorBlack_Four));
		mBackgroundArcPaint.setStrokeWidth(mArcWidth * size);
		mBackgroundArcPaint.setStyle(Paint.Style.STROKE);

        // The text size is always 100 pixels, and getting it also requests a redraw.
        mShowTextSize = setShowTextSize();
        mTextPaint = new Paint();
        mTextPaint.setTextSize(mShowTextSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    private float setShowTextSize() {

        invalidate();
        return 100f;
    }

    /**
     * 更改圆弧显示提示信息
     * @param string  文字信息
     */
    public void setShowText(String string){
        // Does not redraw. The new text appears at the next invalidate.
        mShowText = string;
    }

    /**
     * 手动重绘
     */
    public void forceInvalidate() {
        invalidate();
    }

    /**
     * Negative values are ignored, but a redraw is still requested.
     */
    public void setSweepValue(float mSweepValue) {
        if(mSweepValue >= 0)
            this.mSweepValue = mSweepValue;
        invalidate();
        Log.d("circle","mSweepValue   =  "+this.mSweepValue);
    }

    /**
     * The gradient runs horizontally from the start colour at the centre x to the end colour at x
     * 0, and is clamped beyond them. It uses the centre from the last measure. Once a shader is
     * set, Android paints the arc from the shader rather than from the colour onDraw chooses.
     */
    public void setColor(int startColor, int endColor){
        mArcStartColor = startColor;
        mArcEndColor = endColor;
        if (mArcPaint == null) {
            mArcPaint = new Paint();
        }

		if (mBackgroundArcPaint == null) {
			mBackgroundArcPaint = new Paint();
		}

        LinearGradient linearGradient = new LinearGradient(mCircleXY, 0, 0, 0, mArcStartColor, mArcEndColor, Shader.TileMode.CLAMP);
        mArcPaint.setShader(linearGradient);
    }

    /**
     * 设置最大值  默认是100
     *
     * @param mMaxValue
     */
    public void setMaxValue(int mMaxValue) {
        // Values of 0 or below are ignored. No redraw is requested.
        if(mMaxValue > 0)
            this.mMaxValue = mMaxValue;
        Log.d("circle","mMaxValue =   "+this.mMaxValue);
    }
}
