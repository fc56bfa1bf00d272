/*
 * Manages a draggable floating button for a logged-in user, shown in a PopupWindow over the
 * activity, together with the menu popup that a tap opens. initAndShow builds both and starts a
 * five-second timer. The timer snaps the button to the nearest side edge, then shrinks it to half
 * width with an edge image, and finally dims it. Touch handling restores the full button on press
 * and moves it while dragging. On release it restarts the timer and treats a press shorter than
 * 300 ms as a tap that opens the menu. destory tears everything down and clears the SDK's
 * reference, and any exception in the timer or touch code leads there.
 */
package com.drarotro.gamesdk.view;

import android.app.Activity;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.drarotro.gamesdk.UuuoSDK;
import com.drarotro.gamesdk.AppInfoUtil;
import com.drarotro.gamesdk.modules.PopupManager;
import com.drarotro.gamesdk.utils.DensityUtils;
import com.drarotro.gamesdk.utils.ShowMessageUtils;

/**
 * 悬浮框
 */
public class FloatView {
    private Activity activity;

    private ImageView floatImage;
    private ImageView unreadImage;
    private View unreadView;

    /**
     * The top-left corner of the float window in screen pixels, shared by the drag handler and the
     * edge-snapping timer.
     */
    private int positionX;
    private int positionY;
    /**
     * Raw coordinates of the latest touch event, updated on each move so that deltas are measured
     * from the previous event rather than from the press point.
     */
    private int touchDownX;
    private int touchDownY;

    private PopupWindow floatWindow = null;
    private PopupWindow tipWindow = null;

    private boolean isExpanded = false;
    /**
     * Stops initAndShow from building a second float window; it is cleared when a release removes
     * the float.
     */
    private boolean isShown = false;
    /**
     * The full button width in dp; the collapsed state uses half of it, 23 dp.
     */
    private int floatSizeDp = 46;
    /**
     * The edge the button last snapped to, "left" or "right", as returned by getFloatSide.
     */
    private String floatSide = "left";
    /**
     * The framework timer, not the CountDownTimer class in this package.
     */
    private android.os.CountDownTimer hideTimer;

    // 操作状态弹窗
    private PopupFloat popupFloat;

    // 锚点图片在屏幕上的坐标及尺寸
    int anchorX;
    int anchorY;
    int floatWidth;
    int floatHeight;
    ImageView anchorImage;

    public FloatView(Activity activity) {
        this.activity = activity;
        checkLogin();
    }


    private void checkLogin () {
        String userGameId = UuuoSDK.getInstance().getUserID();
        if (TextUtils.isEmpty(userGameId)) {
            return;
        }
    }

    /**
     * Converts dp to pixels through DensityUtils and changes only the width, leaving the height as
     * the layout sets it.
     */
    private void setFloatWidth(int floatWidthDp) {
        ViewGroup.LayoutParams layoutParams = floatImage.getLayoutParams();
        layoutParams.width = DensityUtils.dip2px(activity, floatWidthDp);
        floatImage.setLayoutParams(layoutParams);
    }

    /**
     * Each window is dismissed and nulled only if present, so repeated calls pass through. The
     * activity and the SDK's floatView reference are cleared at the end.
     */
    public void destory() {
        if (tipWindow != null) {
            tipWindow.dismiss();
            tipWindow = null;
        }
        if (floatWindow != null) {
            floatWindow.dismiss();
            floatWindow = null;
        }
        if (popupFloat != null) {
            popupFloat.dismiss();
            popupFloat = null;
        }
        if (hideTimer != null) {
            hideTimer.cancel();
        }

        activity = null;
        UuuoSDK.getInstance().floatView = null;
    }

    public String getFloatSide() {
        return floatSide;
    }

    public PopupFloat getPopup() {
        return popupFloat;
    }

    /**
     * Hides the whole float layout, which is the image's parent, and stops the timer so it does
     * not snap or shrink while hidden; showFloat undoes both. hideTimer exists whenever floatImage
     * does, since initAndShow sets both.
     */
    public void hideFloat() {
        if (floatImage != null) {
            ((View) floatImage.getParent()).setVisibility(View.INVISIBLE);
            hideTimer.cancel();
        }
    }

    public void initAndShow() {
        // There are three guards: no user id, a float already shown, or a finishing activity. Each
        // one returns before anything is built.
        if (TextUtils.isEmpty(UuuoSDK.getInstance().getUserID())) {
            ShowMessageUtils.show(activity, "请登录后,创建浮标");
            return;
        }
        if (this.isShown) {
            return;
        }
        if (activity.isFinishing()) {
            ShowMessageUtils.show(activity, "Activity 对象已经关闭");
            return;
        }
        final View floatLayout = LayoutInflater.from(activity).inflate(AppInfoUtil.getResId(activity, "layout", "new_uuuo_view_float"), null);
        floatLayout.setFocusable(true);
        floatLayout.setFocusableInTouchMode(true);
        floatLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        floatImage = floatLayout.findViewById(AppInfoUtil.getResId(activity, "id", "float_image"));
        unreadView = floatLayout.findViewById(AppInfoUtil.getResId(activity, "id", "float_unread"));
        unreadImage = floatLayout.findViewById(AppInfoUtil.getResId(activity, "id", "float_unread_iv"));
        final Point screenSize = AppInfoUtil.getScreenSize(activity);
        Point realScreenSize = AppInfoUtil.getRealScreenSize(activity);
        // The freshly inflated layout has not been measured, so getWidth and getHeight return 0
        // here. The float therefore starts at x 0 and at half of getScreenSize's height, for
        // example y 1000 on a 2000-pixel-tall screen.
        positionX = floatLayout.getWidth();
        positionY = (screenSize.y + floatLayout.getHeight()) / 2;
        // -2 is WRAP_CONTENT for both dimensions; the window is not focusable, so key input stays
        // with the game.
        floatWindow = new PopupWindow(floatLayout, -2, -2);
        floatWindow.setFocusable(false);
        floatWindow.showAtLocation(new View(activity), Gravity.LEFT | Gravity.TOP, positionX, positionY);
        isShown = true;
        // 悬浮框点击事件
        if (popupFloat == null) {
            popupFloat = new PopupFloat(UuuoSDK.getInstance().getsActivity());
            popupFloat.setFocusable(false);
            popupFloat.setOnClickMenuListener(new PopupFloat.OnClickMenuListener() {
                @Override
                public void onBackClick() {
                    popupFloat.dismiss();
                }

                @Override
                public void onRefreshClick() {
                    if (popupFloat.getWebView() != null) {
                        popupFloat.getWebView().reload();
                    }
                }
            });
        }
        hideTimer = new android.os.CountDownTimer(5000L, 1000L) {
            // Remembers the side chosen in the snap phase, so the collapse phase picks the image
            // for that side.
            boolean isLeft = true;

            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    // Remaining time in the range [3000, 5000) ms is the snap phase, and anything
                    // below 3000 collapses the button. For example, on a screen 1080 pixels wide,
                    // a button at x 600 is past 540 and snaps right.
                    if (millisUntilFinished < 5000L && millisUntilFinished >= 3000L) {
                        if (positionX <= screenSize.x / 2) {
                            positionX = 0;
                            isLeft = true;
                            floatSide = "left";

                        } else {
                            // When the screen size and the real screen size differ, the right edge
                            // uses the real width.
                            positionX = screenSize.equals(realScreenSize)
                                    ? screenSize.x
                                    : realScreenSize.x;
                            isLeft = false;
                            floatSide = "right";
                        }

                        if (floatWindow != null && !activity.isFinishing()) {
                            floatWindow.update(positionX, positionY, -1, -1);
                        }
                    } else if (millisUntilFinished < 3000L) {
                        // Runs on every tick below 3000 ms, each time setting the width to 23 dp.
                        setFloatWidth(floatSizeDp / 2);
                        if (floatImage != null && activity != null) {
                            floatImage.setImageResource(
                                    isLeft
                                            ? AppInfoUtil.getResId(activity, "drawable", "uuuo_float_right")
                                            : AppInfoUtil.getResId(activity, "drawable", "uuuo_float_left")
                            );
                        }

                    }
                } catch (Exception e) {
                    // Any exception while updating tears the whole float down.
                    destory();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                // After the countdown, the button stays collapsed at 60% opacity until the next
                // touch.
                floatLayout.setAlpha(0.6f);
            }
        };
        hideTimer.start();
        // 拖动事件
        floatLayout.setOnTouchListener(new View.OnTouchListener() {
            // The lowest allowed top edge: the screen height minus the full button size converted
            // from dp to pixels.
            int maxY = screenSize.y - DensityUtils.dip2px(activity, floatSizeDp);
            long downTime = 0L;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                try {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // A press restores the full width, the default image and full opacity,
                            // and stops the timer so nothing snaps in the middle of a drag.
                            setFloatWidth(floatSizeDp);
                            floatImage.setImageResource(AppInfoUtil.getResId(activity, "drawable", "uuuo_float"));
                            floatLayout.setAlpha(1.0f);
                            hideTimer.cancel();
                            downTime = System.currentTimeMillis();
                            touchDownX = (int) motionEvent.getRawX();
                            touchDownY = (int) motionEvent.getRawY();
                            break;
                        case MotionEvent.ACTION_UP:
                            // The timer restarts on every release, so the button snaps to an edge
                            // again after a drag; the horizontal position is settled by this snap
                            // rather than during the drag.
                            hideTimer.start();
                            if (tipWindow != null) {
                                tipWindow.dismiss();
                            }
                            // A press-to-release time under 300 ms counts as a tap regardless of
                            // movement. It clears the unread badge, refreshes the red-dot status
                            // and shows the menu popup centered.
                            if (System.currentTimeMillis() - downTime < 300l) {
                                if (popupFloat != null) {
                                    setHasUnreadIV(false);
                                    PopupManager.refreshReddotStatus();
                                    popupFloat.showAtLocation(new View(activity), Gravity.CENTER, 0, 0);
                                }
                            } else if (isExpanded) {
                                // Removes the float window, clears the SDK reference and resets
                                // isShown so that initAndShow can build a new float.
                                hideTimer.cancel();
                                floatWindow.dismiss();
                                floatWindow = null;
                                tipWindow = null;
                                isShown = false;
                                UuuoSDK.getInstance().floatView = null;
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            int rawX = (int) motionEvent.getRawX();
                            int rawY = (int) motionEvent.getRawY();
                            int deltaX = rawX - touchDownX;
                            int deltaY = rawY - touchDownY;
                            // Adds the movement since the previous event; for example, moving from
                            // y 500 to y 530 moves the window down 30 pixels.
                            positionY += deltaY;
                            positionX += deltaX;
                            // Only the vertical position is clamped, to the range [0, maxY].
                            if (positionY < 0) {
                                positionY = 0;
                            } else if (positionY > maxY) {
                                positionY = maxY;
                            }
                            if (floatWindow != null && !activity.isFinishing()) {
                                floatWindow.update(positionX, positionY, -1, -1);
                            }
                            touchDownX = (int) motionEvent.getRawX();
                            touchDownY = (int) motionEvent.getRawY();
                    }
                } catch (Exception e) {
                    destory();
                    e.printStackTrace();
                }
                // Always consumes the event, so the layout's own touch handling never runs.
                return true;
            }
        });
    }

    /**
     * Dismisses the tip and resumes the menu web view's timers, reaching the web view through the
     * SDK's float view reference rather than through this instance.
     */
    public void resume() {
        if (tipWindow != null) {
            tipWindow.dismiss();
        }

        if (UuuoSDK.getInstance().getFloatView() != null &&
                UuuoSDK.getInstance().getFloatView().getPopup() != null &&
                UuuoSDK.getInstance().getFloatView().getPopup().getWebView() != null) {
            UuuoSDK.getInstance().getFloatView().getPopup().getWebView().resumeTimers();
        }
    }

    /**
     * Runs on the calling thread, unlike setHasUnreadIV, so callers must already be on the UI
     * thread; a null z throws when it is unboxed.
     */
    public void setHasUnread(Boolean z) {
        if (unreadView != null) {
            unreadView.setVisibility(z ? View.VISIBLE : View.GONE);
        }
    }

    public void setHasUnreadIV(final Boolean z) {
        // Posted to the UI thread, so this method can be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (unreadImage != null) {
                    unreadImage.setVisibility(z ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * Shows the layout again and restarts the timer, so the button snaps, collapses and dims once
     * more.
     */
    public void showFloat() {
        if (floatImage != null) {
            ((View) floatImage.getParent()).setVisibility(View.VISIBLE);
            hideTimer.start();
        }
    }

    /**
     * Records anchorImage's screen position and size after each layout pass. Its floatView field
     * must be set, and that view's anchorImage must be non-null, before the listener is
     * registered.
     */
    static class AnchorLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        FloatView floatView;

        @Override
        public void onGlobalLayout() {
            int[] location = new int[2];
            this.floatView.anchorImage.getLocationOnScreen(location);
            this.floatView.anchorX = location[0];
            this.floatView.anchorY = location[1];
            this.floatView.floatWidth = this.floatView.anchorImage.getWidth();
            this.floatView.floatHeight = this.floatView.anchorImage.getHeight();
        }
    }
}
