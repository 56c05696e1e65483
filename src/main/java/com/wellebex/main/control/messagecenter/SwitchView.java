/*
 * Draws an animated pill-shaped on/off switch at a fixed 50 by 30 dp size and reports taps to a
 * listener. onSizeChanged derives all geometry from the view size. onDraw paints the track, a
 * white cover scaled by backgroundProgress, and a shadowed knob placed by getKnobOffset and
 * stretched by updateKnobPath; each frame lowers both progress values by 0.1 and invalidates until
 * they reach zero. A tap on a resting switch moves it to a pending state (CLOSING from closed,
 * OPENING from open) and calls the listener. The default listener applies the opposite final state
 * at once, while with a custom one the switch stays pending, ignoring touches, until setState or
 * setStateDelayed is called.
 */
package com.wellebex.main.control.messagecenter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.wellebex.common.utils.Tool;

public class SwitchView extends View {

    /**
     * onOpened is called when a closed switch is tapped and onClosed when an open one is tapped.
     */
    public interface OnStateChangedListener {

        void onOpened();

        void onClosed();

    }

    /**
     * Shared by every draw; onDraw resets it at the end and sets anti-aliasing again at the start.
     */
    private final Paint paint = new Paint();

    private final Path backgroundPath = new Path();      //背景绘制路径
    private final Path knobPath = new Path();            //用于绘制滑块和滑块边框
    private final RectF knobRect = new RectF();

    private int onColor = 0xff4ada60;                    //开时背景色
    private int viewWidth;                               //当前视图宽度
    private int viewHeight;                              //当前视图高度
    /**
     * Together with lastState, this picks the knob's motion in getKnobOffset from the difference
     * of the two constants.
     */
    private int state = STATE_CLOSE;                     //当前的状态
    private int lastState = state;                       //上一个状态

    //默认直接切换到目标状态
    private OnStateChangedListener stateListener = new OnStateChangedListener() {
        @Override
        public void onOpened() {
            applyState(STATE_OPEN);
        }

        @Override
        public void onClosed() {
            applyState(STATE_CLOSE);
        }
    };

    private float strokeWidth;                           //开关边框宽
    private float width;                                 //开关宽
    private float height;                                //开关高
    private float left;
    private float top;
    private float right;
    private float bottom;
    private float centerX;                               //开关中心点x值
    private float centerY;                               //开关中心点y值

    private float knobOnX;                               //开时滑块的位置
    private float knobOnPendingX;                        //开时滑块的过渡位置
    private float knobOffX;
    private float knobOffPendingX;
    private float knobOffset;

    private float knobDiameter;                          //滑块直径
    private float trackLeft;                             //滑块路径的左边
    private float trackTop;
    private float trackRight;
    private float trackBottom;
    private float knobRadius;                            //滑块半径

    private float minScale;
    private float offsetY;

    private float backgroundProgress;
    private float knobProgress;

    private RadialGradient shadowGradient;               //渐变色

    /**
     * Numbered consecutively from 1 to 4, so getKnobOffset can tell transitions apart by state
     * minus lastState, e.g. CLOSE to OPEN gives 3.
     */
    public static final int STATE_CLOSE = 0x01;            //关
    public static final int STATE_CLOSING = 0x02;          //正在关闭
    public static final int STATE_OPENING = 0x03;          //正在打开
    public static final int STATE_OPEN = 0x04;             //开

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs, so the view always asks for 50 by 30 dp.
        setMeasuredDimension(Tool.dpToPx(50), Tool.dpToPx(30));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;

        //开关高度为视图总高度的0.91
        top = 0;
        left = 0;
        right = viewWidth;
        // Example with w = 150 and h = 90: bottom = 81.9, so height = 81.9, centerX = 75 and
        // centerY = 40.95.
        bottom = viewHeight * 0.91f;

        //当前开关宽度和高度
        width = right - left;
        height = bottom - top;

        //计算开关的中点的位置
        centerX = (right + left) / 2;
        centerY = (bottom + top) / 2;

        // The gap below the track, 8.1 in the example, by which the knob shadow is drawn lower
        // than the knob.
        offsetY = viewHeight - bottom;

        //滑块部分的总范围
        trackTop = 0;
        trackLeft = 0;
        // The knob box is the square of side bottom at the left edge, so knobDiameter equals the
        // track height.
        trackRight = trackBottom = bottom;

        //滑块直径
        knobDiameter = trackRight - trackLeft;

        //滑块半径为开关半径的0.95
        final float trackRadius = (bottom - top) / 2;
        knobRadius = trackRadius * 0.95f;
        knobOffset = knobRadius * 0.2f;       //滑块伸缩的长度为滑块半径的1/5

        // In the example, trackRadius = 40.95, knobRadius = 38.9025, knobOffset = 7.7805 and
        // strokeWidth = 4.095.
        strokeWidth = (trackRadius - knobRadius) * 2;

        // In the example, knobOnX = 68.1 and knobOnPendingX = 60.3195, so a pending knob on the
        // right starts its stretch further left.
        knobOnX = width - knobDiameter;
        knobOnPendingX = knobOnX - knobOffset;

        knobOffX = 0;
        knobOffPendingX = 0;

        // In the example this is 0.95, so the white cover at full scale leaves a rim of about
        // strokeWidth of the track color.
        minScale = 1 - strokeWidth / height;

        // 背景路径

        //arcTo(RectF oval, float startAngle, float sweepAngle)
        //用 oval 指定的矩形来绘制一个圆弧，oval参数是开关路径的范围，startAngle参数是圆弧起始点在圆中的角度，sweepAngle参数是圆弧扫过的角度
        //顺时针为正  ，逆时针为负
        RectF arcRect = new RectF(left, top, bottom, bottom);
        // Together with the arc below and close, this forms a pill: a left half-circle in the left
        // square and a right half-circle in the square ending at right.
        backgroundPath.arcTo(arcRect, 90, 180);
        arcRect.left = right - bottom;
        arcRect.right = right;
        backgroundPath.arcTo(arcRect, 270, 180);
        backgroundPath.close();

        knobRect.left = trackLeft;
        knobRect.right = trackRight;
        knobRect.top = trackTop + strokeWidth / 2;          //得到滑块中间长方形的上下边
        knobRect.bottom = trackBottom - strokeWidth / 2;

        // The shadow fades from black at the knob's centre to transparent at its edge, and is
        // placed in the knob's local coordinates before onDraw translates it.
        shadowGradient = new RadialGradient(knobDiameter / 2, knobDiameter / 2, knobDiameter / 2,
                0xff000000, 0x00000000, Shader.TileMode.CLAMP);
    }

    /**
     * 滑块的路径  根据偏移量更新滑块状态
     * */
    private void updateKnobPath(float offset) {

        knobPath.reset();

        //滑块左边的半圆
        knobRect.left = trackLeft + strokeWidth / 2;
        knobRect.right = trackRight - strokeWidth / 2;
        knobPath.arcTo(knobRect, 90, 180);

        // Only the right half-circle moves, so offset 1 widens the knob by knobOffset (7.7805 in
        // the example) and offset 0 keeps it round.
        knobRect.left = trackLeft + knobOffset * offset + strokeWidth / 2;
        knobRect.right = trackRight + knobOffset * offset - strokeWidth / 2;

        knobPath.arcTo(knobRect, 270, 180);
        knobPath.close();

    }

    private float getKnobOffset(float progress) {

        float offset = 0;
        // state minus lastState selects the path, with progress running from 1 down to 0. Example:
        // a tap on a closed switch ends as CLOSING then OPEN, a difference of 2, so the knob
        // slides from knobOffPendingX at progress 1 to knobOnX at progress 0.
        switch (state - lastState) {
//CHECKSTYLE:OFF
            case 1:
                if (state == STATE_CLOSING) {
                    offset = knobOffPendingX - (knobOffPendingX - knobOffX) * progress;
                } else if (state == STATE_OPEN) {
                    offset =  knobOnX - (knobOnX - knobOnPendingX) * progress;
                }
                break;
            case -1:
                if (state == STATE_OPENING) {
                    offset = knobOnPendingX + (knobOnX - knobOnPendingX) * progress;
                } else if (state == STATE_CLOSE) {
                    offset =  knobOffX + (knobOffPendingX - knobOffX) * progress;
                }
                break;
            case 2:
                if (state == STATE_OPEN) {
                    offset = knobOnX - (knobOnX - knobOffPendingX) * progress;
                }
                break;
            case -2:
                if (state == STATE_CLOSE) {
                    offset = knobOffX + (knobOnPendingX - knobOffX) * progress;
                } else if (state == STATE_CLOSING) {
                    offset = knobOffPendingX + (knobOnX - knobOffPendingX) * progress;
                }
                break;
            case 3:
                offset = knobOnX - (knobOnX - knobOffX) * progress;
                break;
            case -3:
                offset = knobOffX + (knobOnX - knobOffX) * progress;
                break;
//CHECKSTYLE:ON
            default:
                break;
        }
        // knobOffX is always 0 here, so this returns offset as computed, used as the knob's x
        // translation.
        return offset - knobOffX;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);

        boolean on = state == STATE_OPEN || state == STATE_OPENING;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(on ? onColor : 0xffe3e3e3);
        canvas.drawPath(backgroundPath, paint);

        // Each frame takes 0.1 off both progress values, so a full animation lasts about ten
        // frames.
        backgroundProgress -= 0.1f;
        backgroundProgress = backgroundProgress > 0 ? backgroundProgress : 0;

        knobProgress -= 0.1f;
        knobProgress = knobProgress > 0 ? knobProgress : 0;

        // When turning on, the white cover shrinks from minScale to 0 and reveals onColor; when
        // turning off, it grows from 0 back to minScale.
        float scale = minScale * (on ? backgroundProgress : (1 - backgroundProgress));
        // Moves the scale pivot toward the knob's on-position centre, 32.0025 px right of centre
        // in the example, as the cover shrinks.
        float offsetX = (knobOnX + knobRadius - centerX)
                * (on ? (1 - backgroundProgress) : backgroundProgress);

        canvas.save();
        canvas.scale(scale, scale, centerX + offsetX, centerY);
        paint.setColor(0xffffffff);
        canvas.drawPath(backgroundPath, paint);
        canvas.restore();

        boolean pending = state == STATE_OPENING || state == STATE_CLOSING;
        float offsetKnob = getKnobOffset(knobProgress);
        canvas.save();
        canvas.translate(offsetKnob, offsetY);
        // Pending states stretch the knob as knobProgress falls; final states shrink it back.
        updateKnobPath(pending ? (1 - knobProgress) : knobProgress);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xff333333);
        paint.setShader(shadowGradient);
        canvas.drawPath(knobPath, paint);
        paint.setShader(null);

        // Undoes the shadow's vertical shift so the white knob sits on the track, then shrinks it
        // to 98 % about its own centre.
        canvas.translate(0, -offsetY);
        canvas.scale(0.98f, 0.98f, knobDiameter / 2, knobDiameter / 2);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffffffff);
        canvas.drawPath(knobPath, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth * 0.5f);
        paint.setColor(on ? onColor : 0xffbfbfbf);
        canvas.drawPath(knobPath, paint);
        canvas.restore();

        paint.reset();

        // Keeps requesting frames until both animations have finished.
        if (backgroundProgress > 0 || knobProgress > 0) {
            invalidate();
        }

    }

    public void setOnColor(int color) {
        onColor = color;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Touches are handled only in a final state and only while at least one progress is zero;
        // pending states ignore them.
        if (state == STATE_OPEN || state == STATE_CLOSE) {

            if (backgroundProgress * knobProgress == 0) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    case MotionEvent.ACTION_UP:
                        lastState = state;
                        if (state == STATE_CLOSE) {
                            updateState(STATE_CLOSING);
                        } else if (state == STATE_OPEN) {
                            updateState(STATE_OPENING);
                        }
                        // Starts the knob stretch for the pending state before the listener is
                        // called.
                        knobProgress = 1;
                        invalidate();

                        if (stateListener != null) {
                            if (state == STATE_CLOSING) {
                                stateListener.onOpened();
                            } else if (state == STATE_OPENING) {
                                stateListener.onClosed();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    private void updateState(int newState) {
        lastState = state;
        state = newState;
        postInvalidate();
    }

    public int getState() {
        return state;
    }

    /**
     * Unlike getState, this returns true during OPENING as well as OPEN.
     */
    public boolean getStates() {
        return state == STATE_OPEN || state == STATE_OPENING;
    }

    public void setState(boolean on) {
        // Sets no progress, so if both animations have finished the switch redraws straight in the
        // new position.
        updateState(on ? STATE_OPEN : STATE_CLOSE);
    }

    public void setStateDelayed(final boolean on) {
        final int targetState = on ? STATE_OPEN : STATE_CLOSE;
        // Applies the state after 100 ms, animated like a tap via applyState.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                applyState(targetState);
            }
        }, 100);
    }

    private synchronized void applyState(int newState) {

        // Only final states are applied; the background fades only when lastState lies on the
        // opposite side, while the knob always animates.
        if (newState == STATE_OPEN || newState == STATE_CLOSE) {
            if ((newState == STATE_OPEN && (lastState == STATE_CLOSE || lastState == STATE_CLOSING))
                    || (newState == STATE_CLOSE && (lastState == STATE_OPEN || lastState == STATE_OPENING))) {
                backgroundProgress = 1;
            }
            knobProgress = 1;
            updateState(newState);
        }
    }

    /**
     * 设置开关状态变化监听
     *
     * @param listener listener
     */
    public void setOnStateChangedListener(OnStateChangedListener listener) {
        // A null listener is rejected, so stateListener is never null after construction.
        if (listener == null) {
            throw new IllegalArgumentException("empty listener");
        }
        stateListener = listener;
    }
}
