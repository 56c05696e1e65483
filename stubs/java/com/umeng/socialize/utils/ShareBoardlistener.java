// Stand-in for the Umeng share SDK's share-board listener (com.umeng.socialize.utils, not
// available): told which platform the user picked on the board.
package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface ShareBoardlistener {
    void onclick(SHARE_MEDIA platform);
}
