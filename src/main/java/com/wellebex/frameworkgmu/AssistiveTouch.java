/*
 * Hosts a draggable floating button inside a BaseLayout. The button is configured from JSON, snaps
 * to allowed screen edges after release, fades after an idle delay, and keeps its position and
 * active flag in one SharedPreferences file. The constructor builds the button and registers with
 * the shared PositionObservable. init(config) then reads settings, creates the ViewDragHelper and
 * installs this object as the host's listener, so it must run before the host attaches or lays
 * out. From then on the host forwards attach, layout, touch and scroll callbacks here. Position is
 * saved whenever the button moves and on detach, and restored on layout and on every observable
 * update.
 */
package com.wellebex.frameworkgmu;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.customview.widget.ViewDragHelper;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.ImageTool;
import com.wellebex.gmubase.widget.BaseLayout;
import com.wellebex.gmubase.widget.EdgeDynamicImageView;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssistiveTouch implements AssistiveTouchListener, Observer {
    public static final String KEY_FLOATING_X = "KEY_FLOATING_X";
    public static final String KEY_FLOATING_Y = "KEY_FLOATING_Y";
    public static final String KEY_ACTIVATE = "KEY_ACTIVATE";

    private final static String EDGE_LEFT = "left";
    private final static String EDGE_RIGHT = "right";
    private final static String EDGE_TOP = "top";
    private final static String EDGE_BOTTOM = "bottom";
    JSONObject config;

    /**
     * One process-wide Observable; every AssistiveTouch registers with it, so a drag ending in one
     * instance makes all of them re-read the shared saved position.
     */
    static class PositionObservable extends Observable {
        public static PositionObservable sInstance;

        public static PositionObservable getInstance() {
            if (sInstance == null) {
                sInstance = new PositionObservable();
            }
            return sInstance;
        }

        public void update() { //调用此方法通知更新数据
            // notifyObservers does nothing unless the object is first marked changed, so both
            // calls are needed, in this order.
            setChanged();
            notifyObservers();
        }
    }

    PositionObservable observable = PositionObservable.getInstance();
    private Context context;
    /**
     * Set in dp from config, then converted to px in initConfig; yMargin is always copied from
     * xMargin there, so both axes use one margin.
     */
    private double xMargin = 18;
    private double yMargin = 18;
    ViewDragHelper dragHelper;
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    EdgeDynamicImageView floatingBtn;
    BaseLayout floatingDraggedView;
    private Handler mainHandler;
    private String action;
    private String src;
    /**
     * 不活跃状态等待时长
     */
    private double waitingTime = 5000;
    /**
     * 不活跃状态透明度
     */
    private double alpha = 0.5;
    /**
     * 球高度 dp
     */
    private double height = 60;
    /**
     * 球宽度 dp
     */
    private double width = 60;
    /**
     * 小球圆角 dp
     */
    private double cornerRadius = 0;
    /**
     * Edge names the ball may snap to; strings other than the four constants are kept but never
     * match, so they act like no edge.
     */
    private ArrayList<String> adsorptionEdges;
    /**
     * Edge chosen by the last releaseView, or empty for no snap; computeScroll reads it after a
     * settle to pick the edge animation.
     */
    private String currentEdge = "";
    /**
     * Set when releaseView starts a smooth slide, so computeScroll runs the edge animation and
     * saves once the settle finishes, then clears it.
     */
    private boolean smoothScroll = false;
    private Handler handler = new Handler();
    /**
     * Fade-out task, posted on handler after waitingTime; it dims the ball and stores the inactive
     * flag so later restores show it faded. The cast needs context to be an Activity.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (floatingBtn == null) {
                        return;
                    }
                    floatingBtn.setAlpha((float) alpha);
                    if (editor == null) return;
                    editor.putBoolean(KEY_ACTIVATE, false);
                    editor.commit();
                }
            });
        }
    };

    /**
     * Opens the one prefs file shared by every instance; config is not read here, so init must
     * follow before the button is used.
     */
    public AssistiveTouch(Context context, BaseLayout floatingDraggedView) {
        this.context = context;
        mainHandler = new Handler(context.getMainLooper());
        floatingBtn = new EdgeDynamicImageView(context);
        floatingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenuDialog();
            }
        });
        this.floatingDraggedView = floatingDraggedView;
        observable.addObserver(this);
        sp = context.getSharedPreferences("FloatingDraggedView", Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    /**
     * @param config 配置
     */
    public void init(JSONObject config) {
        // Config is applied before the drag helper exists; the host gets this listener only at the
        // end of createDragBall.
        initConfig(config);
        createDragBall();
    }

    private void initConfig(JSONObject config) {
        this.config = config;
        if (this.config != null) {
            src = this.config.optString("src");
            action = this.config.optString("action");
            // Missing, zero or negative values fall back to 5000 ms, e.g. -3 gives 5000.
            waitingTime = this.config.optDouble("waitingTime", 5000) > 0 ? this.config.optDouble("waitingTime", 5000) : 5000;
            alpha = this.config.optDouble("alpha", 0.5);
            // Out-of-range opacity is replaced, e.g. 1.2 gives 0.5; 0 and 1 are kept.
            if (alpha < 0 || alpha > 1) {
                alpha = 0.5;
            }
            height = this.config.optDouble("height", 60) > 0 ? this.config.optDouble("height", 60) : 60;
            width = this.config.optDouble("width", 60) > 0 ? this.config.optDouble("width", 60) : 60;
            // A margin of 0 is allowed, and only negatives fall back to 18 dp; there is no
            // separate vertical margin key.
            xMargin = this.config.optDouble("margin", 18) >= 0 ? this.config.optDouble("margin", 18) : 18;
            // Only a JSON number is accepted, so a string such as "8" yields a radius of 0.
            if (this.config.opt("cornerRadius") instanceof Number) {
                cornerRadius = this.config.optDouble("cornerRadius", 0);
            } else {
                cornerRadius = 0;
            }
            // An empty array gives an empty list, which is not replaced by the default below. With
            // it the ball never snaps, and restorePosition uses its final fallback branch. Without
            // the key, any list from an earlier call is kept.
            JSONArray adsorption = this.config.optJSONArray("adsorptionEdges");
            if (adsorption != null) {
                adsorptionEdges = new ArrayList<>();
                for (int i = 0; i < adsorption.length(); i++) {
                    adsorptionEdges.add(adsorption.optString(i, ""));
                }
            }
        } else {
            src = null;
            action = null;
            waitingTime = 5000;
            alpha = 0.5;
            height = 60;
            width = 60;
            xMargin = 18;
            cornerRadius = 0;
        }
        // Reached with a null config, or on the first call when the key is absent: the ball may
        // snap to all four edges.
        if (adsorptionEdges == null) {
            adsorptionEdges = new ArrayList<>(4);
            adsorptionEdges.add(EDGE_LEFT);
            adsorptionEdges.add(EDGE_RIGHT);
            adsorptionEdges.add(EDGE_TOP);
            adsorptionEdges.add(EDGE_BOTTOM);
        }
        floatingBtn.setCornerRadius(GmuUtils.dip2px(context, (float) cornerRadius));
        xMargin = GmuUtils.dip2px(context, (float) xMargin);
        yMargin = xMargin;
        // With no src, the button is hidden. If the context class is named GMUActivity, the image
        // loads 1000 ms later on the main looper; otherwise it loads at once. A null bitmap also
        // hides the button.
        if (!TextUtils.isEmpty(src)) {
            if ("GMUActivity".equals(context.getClass().getSimpleName())) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = getBallBg(src);
                        if (bitmap != null) {
                            floatingBtn.setImageBitmap(bitmap);
                        } else {
                            floatingBtn.setVisibility(View.GONE);
                        }
                    }
                }, 1000);

            } else {
                Bitmap bitmap = getBallBg(src);
                if (bitmap != null) {
                    floatingBtn.setImageBitmap(bitmap);
                } else {
                    floatingBtn.setVisibility(View.GONE);
                }
            }
        } else {
            floatingBtn.setVisibility(View.GONE);
        }
    }

    private Bitmap getBallBg(String src) {
        if (src.startsWith("base64://")) {
            return ImageTool.base64ToBitmap(src.substring("base64://".length()));

        } else {
            return ImageTool.getImageFromGmuIconFolder(context, src);
        }
    }

    /**
     * Called when a drag starts. It cancels the pending fade and stores the active flag; the fade
     * is rescheduled when the drag goes idle.
     */
    public void activateBall() {
        if (floatingBtn == null) {
            return;
        }
        floatingBtn.setAlpha(1);
        handler.removeCallbacks(runnable);
        SharedPreferences.Editor editor = this.editor;
        if (editor == null) return;
        editor.putBoolean(KEY_ACTIVATE, true);
        editor.commit();
    }

    /**
     * A click does nothing when no action was configured; otherwise the action string is handed to
     * GmuManager to open.
     */
    public void showMenuDialog() {
        if (TextUtils.isEmpty(action)) {
            return;
        }
        GmuManager.getInstance().openGmu(context, action, null, null);
    }

    /**
     * Uses saved coordinates if present; otherwise it picks a start spot by edge priority right,
     * left, bottom, top. Example: host 1080x1920, button 180 px, margin 54 px, right allowed gives
     * x = 1080 - 180 - 54 = 846 and y = 1920 * 2 / 3 = 1280, using integer division.
     */
    public void restorePosition() {
        if (sp == null) {
            return;
        }
        if (floatingBtn == null) {
            return;
        }
        float x = sp.getFloat(KEY_FLOATING_X, -1);
        float y = sp.getFloat(KEY_FLOATING_Y, -1);
        // -1 is the default for both keys, so only a file without both is treated as never saved.
        if (x == -1 && y == -1) {//没有保存过位置，使用初始位置
            if (adsorptionEdges.contains(EDGE_RIGHT)) {
                x = floatingDraggedView.getMeasuredWidth() - floatingBtn.getMeasuredWidth() - (float) xMargin;
                y = floatingDraggedView.getMeasuredHeight() * 2 / 3;
            } else if (adsorptionEdges.contains(EDGE_LEFT)) {
                x = (float) xMargin;
                y = floatingDraggedView.getMeasuredHeight() * 2 / 3;
            } else if (adsorptionEdges.contains(EDGE_BOTTOM)) {
                x = floatingDraggedView.getMeasuredWidth() / 2;
                y = floatingDraggedView.getMeasuredHeight() - floatingBtn.getMeasuredHeight() - (float) yMargin;
            } else if (adsorptionEdges.contains(EDGE_TOP)) {
                x = floatingDraggedView.getMeasuredWidth() / 2;
                y = (float) yMargin;
            } else {
                x = floatingDraggedView.getMeasuredWidth() - floatingBtn.getMeasuredWidth() - (float) xMargin;
                y = floatingDraggedView.getMeasuredHeight() * 2 / 3;
            }
        }
        floatingBtn.layout((int) x, (int) y, (int) x + floatingBtn.getMeasuredWidth(), (int) y + floatingBtn.getMeasuredHeight());
        // Opacity is decided from the shared active flag on the main thread. If active, it is
        // fully shown and the fade timer restarts; if not, it is dimmed and no fade is pending.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (floatingBtn == null) {
                    return;
                }
                if (sp.getBoolean(KEY_ACTIVATE, false)) {
                    floatingBtn.setAlpha(1);
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, (long) waitingTime);
                } else {
                    floatingBtn.setAlpha((float) alpha);
                    handler.removeCallbacks(runnable);

                }
            }
        });
    }

    /**
     * Stores getX/getY with a synchronous commit; it runs on every drag frame as well as after
     * settling and on detach.
     */
    void savePosition() {
        if (editor == null) return;
        if (floatingBtn == null) {
            return;
        }
        float x = floatingBtn.getX();
        float y = floatingBtn.getY();
        editor.putFloat(KEY_FLOATING_X, x);
        editor.putFloat(KEY_FLOATING_Y, y);
        editor.commit();
    }

    /**
     * Fired by any instance's observable.update(), so each registered ball moves to the shared
     * saved coordinates.
     */
    @Override
    public void update(Observable observable, Object o) {
        restorePosition();
    }

    /**
     * Re-applies the saved position after each host layout; otherwise the RelativeLayout params
     * would put the button back at the top-left.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        restorePosition();
    }

    /**
     * Saving before unregistering keeps the last position for other instances, and cancelling the
     * fade stops the runnable touching a detached view.
     */
    @Override
    public void onDetachedFromWindow() {
        savePosition();
        observable.deleteObserver(this);
        handler.removeCallbacks(runnable);
    }

    /**
     * Sizes the button from the dp width and height. It adds the button only when it has no
     * parent, so attaching again does not add it twice. The observer is added again here;
     * Observable ignores an observer it already holds.
     */
    @Override
    public void onAttachedToWindow() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(GmuUtils.dip2px(context, (float) width), GmuUtils.dip2px(context, (float) height));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        observable.addObserver(this);
        if (floatingBtn.getParent() == null) {
            floatingDraggedView.addView(floatingBtn, -1, params);
        }
        // Posted so it runs after the button is laid out and measured; firstIn=true snaps it at
        // once without a slide.
        floatingBtn.post(new Runnable() {
            @Override
            public void run() {
                releaseView(floatingBtn, true);
            }
        });
        handler.postDelayed(runnable, (long) waitingTime);
        // Only the context's class and its direct superclass are checked by simple name.
        if (("GMUActivity".equals(context.getClass().getSimpleName()) || "GMUActivity".equals(context.getClass().getSuperclass().getSimpleName())) && editor != null) {
            editor.putBoolean(KEY_ACTIVATE, true);
            editor.commit();
        }
    }


    //核心处理方法
    private void createDragBall() {
        // Sensitivity 1.0f is the helper's default touch slop; the callback limits capture to the
        // floating button.
        dragHelper = ViewDragHelper.create(floatingDraggedView, 1.0f, new ViewDragHelper.Callback() {

            //何时开始检测触摸事件,return true检测
            @Override
            public boolean tryCaptureView(final View child, int pointerId) {
                return child == floatingBtn;
            }

            //处理垂直滑动
            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // Keeps the top inside [0, host height - button height]; e.g. host 1920, button
                // 180, top 1800 becomes 1740.
                if (top > floatingDraggedView.getHeight() - child.getMeasuredHeight()) {
                    top = floatingDraggedView.getHeight() - child.getMeasuredHeight();
                } else if (top < 0) {
                    top = 0;
                }
                return top;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                if (left > floatingDraggedView.getWidth() - child.getMeasuredWidth()) {
                    left = floatingDraggedView.getWidth() - child.getMeasuredWidth();
                } else if (left < 0) {
                    left = 0;
                }
                return left;
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                // A positive range lets ViewDragHelper intercept and capture the button even
                // though it is clickable.
                return floatingDraggedView.getMeasuredHeight() - child.getMeasuredHeight();
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return floatingDraggedView.getMeasuredWidth() - child.getMeasuredWidth();
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                super.onViewPositionChanged(changedView, left, top, dx, dy);
                // Saves on every moved frame, including frames of a smoothSlideViewTo settle.
                savePosition();
            }

            @Override
            public void onViewDragStateChanged(int state) {
                super.onViewDragStateChanged(state);
                // When the drag or slide comes to rest, restart the fade timer and notify all
                // instances, including this one, to restore from the saved position.
                if (state == ViewDragHelper.STATE_IDLE) {
                    handler.postDelayed(runnable, (long) waitingTime);
                    observable.update();
                } else if (state == ViewDragHelper.STATE_DRAGGING) {
                    // A new drag makes the ball fully opaque, cancels the fade and clears any edge
                    // animation.
                    activateBall();
                    floatingBtn.animReset();
                }

            }

            @Override
            public void onViewReleased(final View releasedChild, float xvel, float yvel) {
                if (releasedChild == floatingBtn) {
                    // Snaps with a smooth slide because firstIn is false; computeScroll finishes
                    // the job.
                    releaseView(releasedChild, false);
                }
            }

        });
        floatingDraggedView.setAssistiveTouchListener(this);
    }

    /**
     * The floatingBtn parameter hides the field of the same name; callers pass that same view.
     * Each axis yields one candidate edge and its distance: a lone allowed edge wins outright, and
     * with both edges the midline decides. The nearer axis then wins.
     */
    private void releaseView(View floatingBtn, boolean firstIn) {
        float x = this.floatingBtn.getX();
        float y = this.floatingBtn.getY();
        float desXDistance = Float.MAX_VALUE;
        float desYDistance = Float.MAX_VALUE;
        String desXEdge = "";
        String desYEdge = "";
        if (adsorptionEdges.contains(EDGE_LEFT) && !adsorptionEdges.contains(EDGE_RIGHT)) {
            desXDistance = x;
            desXEdge = EDGE_LEFT;
        } else if (!adsorptionEdges.contains(EDGE_LEFT) && adsorptionEdges.contains(EDGE_RIGHT)) {
            desXDistance = floatingDraggedView.getMeasuredWidth() - floatingBtn.getMeasuredWidth() - x;
            desXEdge = EDGE_RIGHT;
        } else if (adsorptionEdges.contains(EDGE_LEFT) && adsorptionEdges.contains(EDGE_RIGHT)) {

            //左右都是取中间线 超过中间线就更靠近右边
            if (x < floatingDraggedView.getMeasuredWidth() / 2.0f - floatingBtn.getMeasuredWidth() / 2.0f) {
                desXDistance = x;
                desXEdge = EDGE_LEFT;
            } else {
                desXDistance = floatingDraggedView.getMeasuredWidth() - floatingBtn.getMeasuredWidth() - x;
                desXEdge = EDGE_RIGHT;
            }
        }

        if (adsorptionEdges.contains(EDGE_TOP) && !adsorptionEdges.contains(EDGE_BOTTOM)) {
            desYDistance = y;
            desYEdge = EDGE_TOP;
        } else if (!adsorptionEdges.contains(EDGE_TOP) && adsorptionEdges.contains(EDGE_BOTTOM)) {
            desYDistance = floatingDraggedView.getMeasuredHeight() - floatingBtn.getMeasuredHeight() - y;
            desYEdge = EDGE_BOTTOM;
        } else if (adsorptionEdges.contains(EDGE_TOP) && adsorptionEdges.contains(EDGE_BOTTOM)) {
            //上下都是取中间线 超过中间线就更靠近下边
            if (y < floatingDraggedView.getMeasuredHeight() / 2.0f - floatingBtn.getMeasuredHeight() / 2.0f) {
                desYDistance = y;
                desYEdge = EDGE_TOP;
            } else {
                desYDistance = floatingDraggedView.getMeasuredHeight() - floatingBtn.getMeasuredHeight() - y;
                desYEdge = EDGE_BOTTOM;
            }
        }
        // Example: desX 400, desY 300 picks the Y edge. With no allowed edge on either axis, both
        // stay Float.MAX_VALUE and tie, so there is no snap.
        if (desXDistance < desYDistance) {//x距离更近
            currentEdge = desXEdge;
            if (EDGE_LEFT.equals(currentEdge)) {
                x = (float) xMargin;
            } else if (EDGE_RIGHT.equals(currentEdge)) {
                x = floatingDraggedView.getMeasuredWidth() - floatingBtn.getMeasuredWidth() - (float) xMargin;
            }
        } else if (desXDistance > desYDistance) {//y距离更近
            currentEdge = desYEdge;
            if (EDGE_TOP.equals(currentEdge)) {
                y = (float) (yMargin);
            } else if (EDGE_BOTTOM.equals(currentEdge)) {
                y = floatingDraggedView.getMeasuredHeight() - floatingBtn.getMeasuredHeight() - (float) yMargin;
            }
        } else {//距离相等
            currentEdge = "";
        }
        boolean hitMarginBorder = false;

        // The ball is kept at least the margin from every side, even on an axis it did not snap
        // to; hitMarginBorder records whether this moved it.
        if (x < xMargin) {
            hitMarginBorder = true;
            x = (float) (xMargin);
        } else if (x > floatingDraggedView.getMeasuredWidth() - xMargin - floatingBtn.getMeasuredWidth()) {
            hitMarginBorder = true;
            x = floatingDraggedView.getMeasuredWidth() - (float) (xMargin) - floatingBtn.getMeasuredWidth();
        }
        if (y < yMargin) {
            hitMarginBorder = true;
            y = (float) yMargin;
        } else if (y > floatingDraggedView.getMeasuredHeight() - floatingBtn.getMeasuredHeight() - yMargin) {
            hitMarginBorder = true;
            y = floatingDraggedView.getMeasuredHeight() - floatingBtn.getMeasuredHeight() - (float) (yMargin);
        }

        if (currentEdge.isEmpty()) {//不吸附
            // Without a snap, the ball moves only if clamping changed its position; computeScroll
            // still saves it once the settle ends.
            if (hitMarginBorder) {
                smoothScroll = true;
                dragHelper.smoothSlideViewTo(floatingBtn, (int) x, (int) y);
                floatingDraggedView.invalidate();
            }
        } else {//吸附
            // First placement after attach: layout and animate at once, then save, as there is no
            // settle for computeScroll to finish.
            if (firstIn) {
                floatingBtn.layout((int) x, (int) y, (int) (x + floatingBtn.getMeasuredWidth()), (int) (y + floatingBtn.getMeasuredHeight()
                ));
                if (EDGE_LEFT.equals(currentEdge)) {
                    this.floatingBtn.animLeft();
                } else if (EDGE_RIGHT.equals(currentEdge)) {
                    this.floatingBtn.animRight();
                } else if (EDGE_TOP.equals(currentEdge)) {
                    this.floatingBtn.animTop();
                } else if (EDGE_BOTTOM.equals(currentEdge)) {
                    this.floatingBtn.animBottom();
                }
                savePosition();
            } else {
                smoothScroll = true;
                dragHelper.smoothSlideViewTo(floatingBtn, (int) x, (int) y);
                floatingDraggedView.invalidate();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //将触摸事件传递给ViewDragHelper,此操作必不可少
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //处理其他触摸事件,如松手的时候
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to the drag helper.
        return true;
    }

    @Override
    public void computeScroll() {
        // Called during the host's draw pass; true means the settle has more frames, so it redraws
        // until the slide ends. Only then does the one-time edge animation and save run.
        if (dragHelper.continueSettling(true)) {
            floatingDraggedView.invalidate();
        } else if (smoothScroll) {
            smoothScroll = false;
            if (EDGE_LEFT.equals(currentEdge)) {
                this.floatingBtn.animLeft();
            } else if (EDGE_RIGHT.equals(currentEdge)) {
                this.floatingBtn.animRight();
            } else if (EDGE_TOP.equals(currentEdge)) {
                this.floatingBtn.animTop();
            } else if (EDGE_BOTTOM.equals(currentEdge)) {
                this.floatingBtn.animBottom();
            }
            savePosition();
        }
    }

    /**
     * Removing the listener stops the host routing touches and scroll callbacks here; showDragBall
     * restores both.
     */
    @Override
    public void hiddenDragBall() {
        if (floatingBtn != null) {
            floatingBtn.setVisibility(View.GONE);
            floatingDraggedView.setAssistiveTouchListener(null);
        }
    }

    @Override
    public void showDragBall() {
        if (floatingBtn != null) {
            floatingBtn.setVisibility(View.VISIBLE);
            floatingDraggedView.setAssistiveTouchListener(this);
        }
    }

}
