package com.wellebex.setting.presenter;

import android.os.Handler;
import android.os.Looper;

import com.wellebex.setting.inter.UserLogUploadConstract;
import com.wellebex.setting.model.UserLogUploadingModel;

/**
 * Joins the upload page and the model: the model uploads, its answer (on OkHttp's thread) is
 * handed to the attached view on the main thread.
 */
public class UserLogUploadPresenter implements UserLogUploadConstract.Presenter {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UserLogUploadingModel model = new UserLogUploadingModel(this);
    private UserLogUploadConstract.View view;

    public void attachView(UserLogUploadConstract.View view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    @Override
    public void upload(String phone, String path) {
        model.upload(phone, path);
    }

    @Override
    public void onUploadResult(final boolean isResult) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.handleResult(isResult);
                }
            }
        });
    }
}
