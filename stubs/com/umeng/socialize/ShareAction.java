// Stand-in for Umeng share's ShareAction: gathers what is shared into extras for the platform's app,
// or shows a plain chooser dialog of the share board's platforms.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
    private final Activity activity;
    private final Bundle content = new Bundle();
    private SHARE_MEDIA platform;
    private UMShareListener listener;
    private SHARE_MEDIA[] displayList;
    private ShareBoardlistener boardListener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withText(String text) {
        content.putString("text", text);
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        content.putString("image", image.url);
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        content.putString("url", web.url);
        content.putString("title", web.title);
        content.putString("description", web.description);
        content.putString("thumb", web.thumb == null ? null : web.thumb.url);
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        displayList = platforms;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    public void share() {
        UMShareAPI.get(activity).share(activity, platform, content, listener);
    }

    /**
     * Shows a plain list dialog of the enum names instead of Umeng's own share board; tapping an
     * item calls the board listener with that platform.
     */
    public void open() {
        String[] names = new String[displayList.length];
        for (int i = 0; i < names.length; i++) names[i] = displayList[i].name();
        new AlertDialog.Builder(activity)
                .setItems(names, (dialog, which) ->
                        boardListener.onclick(new SnsPlatform(displayList[which]), displayList[which]))
                .show();
    }
}
