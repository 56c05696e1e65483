/*
 * Uploads the file at the given path with channel, device and time fields to the URL configured
 * under "user_log_upload_url". The model is its own OkHttp Callback, so the failure and response
 * handlers turn the outcome into a boolean for presenter.onUploadResult.
 */
package com.wellebex.setting.model

import com.wellebex.common.config.HsConfiguration
import com.wellebex.common.network.OkHttpUtils
import com.wellebex.common.utils.Tool
import com.wellebex.setting.inter.UserLogUploadConstract
import com.wellebex.setting.presenter.UserLogUploadPresenter
import java.io.File
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class UserLogUploadingModel(private val presenter: UserLogUploadPresenter) :
    UserLogUploadConstract.UserLogUploadModel, Callback {

    override fun upload(phone: String, path: String) {
        val file = File(path)
        val params = mutableMapOf<String, String>()
        params["channelId"] = Tool.getChannelId()
        params["equipId"] = phone
        // Seconds since the epoch, not milliseconds.
        params["uplodeTime"] = (System.currentTimeMillis() / 1000).toString()

        OkHttpUtils.upload(
            HsConfiguration.getInstance().getParamConfig().getConfig("user_log_upload_url"),
            params, file, this
        )
    }

    override fun onFailure(call: Call, e: IOException) {
        presenter.onUploadResult(false)
    }

    override fun onResponse(call: Call, response: Response) {
        if (response.isSuccessful) {
            // string() reads the whole body and closes it; the error branch has no body read, so
            // it closes the response itself.
            System.err.println(response.body()?.string())
            presenter.onUploadResult(true)
        } else {
            response.close()
            presenter.onUploadResult(false)
        }
    }

}
