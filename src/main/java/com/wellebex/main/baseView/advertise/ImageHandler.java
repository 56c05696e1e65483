/*
 * Handler that drives the banner auto-scroll. MSG_SCROLL_NEXT moves the pager one page and
 * reschedules itself every SCROLL_DELAY_MS. MSG_SET_POSITION syncs currentItem with the page the
 * user chose, and MSG_RESUME restarts the cycle. Every message first removes pending scroll
 * requests, so at most one stays queued, and MSG_PAUSE stops the cycle only by that.
 */
package com.wellebex.main.baseView.advertise;

import android.os.Handler;
import android.os.Message;

import androidx.viewpager.widget.ViewPager;

public class ImageHandler extends Handler {

    /**
     * 请求更新显示的View。
     */
    protected static final int MSG_SCROLL_NEXT = 1;
    /**
     * 请求暂停轮播。
     */
    protected static final int  MSG_PAUSE = 2;
    /**
     * 请求恢复轮播。
     */
    protected static final int MSG_RESUME = 3;
    /**
     * 记录最新的页号，当用户手动滑动时需要记录新页号，否则会使轮播的页面出错。
     * 例如当前如果在第一页，本来准备播放的是第二页，而这时候用户滑动到了末页，则应该播放的是第一页，如果继续按照原来的第二页播放，则索引会出错。
     */
    protected static final int MSG_SET_POSITION = 4;
    /**
     * Banner图轮播切换间隔
     */
    protected static final long SCROLL_DELAY_MS = 3000;

    private ViewPager viewPager;

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /**
     * Pager position of the page last shown or reported; the next scroll starts from it.
     */
    public int currentItem = 0;

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        if (hasMessages(MSG_SCROLL_NEXT)) {
            removeMessages(MSG_SCROLL_NEXT);
        }

        switch (msg.what) {
            case MSG_SCROLL_NEXT :
                // 只有继续步长滚动才需要进行索引处理
                if (viewPager != null) {
                    // With two or fewer pages there is no wrap, so positions 0 and 1 alternate.
                    // With more pages the position only grows, and the adapter maps it back by
                    // modulo. Example: 1073741823 becomes 1073741824, the second of three ads.
                    if (viewPager.getAdapter().getCount() <= 2) {
                        if (currentItem == 0) {
                            currentItem = 1;
                        } else if (currentItem == 1) {
                            currentItem = 0;
                        }
                    }else{
                        currentItem += 1;
                    }
                    viewPager.setCurrentItem(currentItem);
                    sendEmptyMessageDelayed(MSG_SCROLL_NEXT, SCROLL_DELAY_MS);
                }
                break;
            case MSG_PAUSE :

                break;
            case MSG_RESUME :
                sendEmptyMessageDelayed(MSG_SCROLL_NEXT, SCROLL_DELAY_MS);
                break;
            case MSG_SET_POSITION :
                currentItem = msg.arg1;
                break;
            default:
                break;
        }
    }
}
