/*
 * Declares the presenter, model and view roles for uploading a user log and reporting a success
 * flag.
 */
package com.wellebex.setting.inter

interface UserLogUploadConstract {

    interface Presenter {
        fun upload(phone: String, path: String)

        fun onUploadResult(isResult: Boolean)
    }

    interface UserLogUploadModel {
        fun upload(phone: String, path: String)
    }

    interface View {
        fun handleResult(isSuccess: Boolean)
    }
}
