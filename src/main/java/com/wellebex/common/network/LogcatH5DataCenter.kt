/*
 * Wraps another IH5Session and forwards every call to it unchanged. Each override passes its
 * arguments straight to mIH5Session and returns whatever that session returns, so login, requests,
 * messaging, settings and error state all live in the wrapped object. Building an instance also
 * stores it in the companion's private instance field, so the wrapper built most recently is the
 * one held there.
 */
package com.wellebex.common.network

import android.content.Context
import com.wellebex.message.HsCommMessage
import com.wellebex.message.interfaces.IH5Session
import com.wellebex.message.interfaces.IH5Session.SessionErrors
import com.wellebex.message.interfaces.IH5Session.SessionStatus
import com.wellebex.message.interfaces.IH5SessionSettings
import com.wellebex.message.interfaces.ILogListener
import com.wellebex.message.interfaces.INetworkResponse
import com.wellebex.message.interfaces.INetworkServerInfoPush
import com.wellebex.message.interfaces.INetworkServerPush
import com.wellebex.message.interfaces.IOnSessionEvent
import com.wellebex.message.interfaces.IUserOperationCallback
import java.util.HashMap

/**
 * The wrapped session is set once at construction and never replaced, so this class keeps no
 * session state of its own.
 */
class LogcatH5DataCenter(private val mIH5Session: IH5Session) : IH5Session {
    /**
     * Each construction overwrites instance, so with two wrappers alive only the later one is
     * kept.
     */
    init {
        instance = this
    }

    override fun registerServerPush(pPush: INetworkServerPush?): Boolean {
        return mIH5Session.registerServerPush(pPush)
    }

    override fun registerInfoPush(pPush: INetworkServerInfoPush?): Boolean {
        return mIH5Session.registerInfoPush(pPush)
    }

    override fun loginWithParams(sAccount: String?, sPassWord: String?, pParams: HashMap<String?, String?>?, pOperation: IUserOperationCallback?) {
        mIH5Session.loginWithParams(sAccount, sPassWord, pParams, pOperation)
    }

    override fun request(pParams: HashMap<String?, String?>?, pOperation: IUserOperationCallback?) {
        mIH5Session.request(pParams, pOperation)
    }

    /**
     * The error getters and getStatus use Kotlin property syntax on the wrapped session, which
     * maps to its getLastError, getSessionError, getCurrentError and getStatus, so each value is
     * read from that session at the moment of the call.
     */
    override fun getLastError(): SessionErrors? {
        return mIH5Session.lastError
    }

    override fun getSessionError(): SessionErrors? {
        return mIH5Session.sessionError
    }

    override fun getCurrentError(): SessionErrors? {
        return mIH5Session.currentError
    }

    override fun getStatus(): SessionStatus? {
        return mIH5Session.status
    }

    override fun bindContext(pContext: Context?) {
        mIH5Session.bindContext(pContext)
    }

    override fun newMessage(nMessageId: Int, nSubMessageId: Int, nDataType: Int): HsCommMessage? {
        return mIH5Session.newMessage(nMessageId, nSubMessageId, nDataType)
    }

    override fun getSettings(): IH5SessionSettings? {
        return mIH5Session.settings
    }

    /**
     * Both send overloads return the delegate's Unit result, and the three-argument form passes
     * its extra object through untouched.
     */
    override fun send(pMessage: HsCommMessage?, pResponse: INetworkResponse?) {
        return mIH5Session.send(pMessage, pResponse)
    }

    override fun send(pMessage: HsCommMessage?, pResponse: INetworkResponse?, `object`: Any?) {
        return mIH5Session.send(pMessage, pResponse, `object`)
    }

    /**
     * The timeout and retry count are forwarded exactly as given, with no checks or clamping here.
     */
    override fun sendWithRetry(pMessage: HsCommMessage?, pResponse: INetworkResponse?, `object`: Any?, nTimeoutSeconds: Int, nRetryCount: Int) {
        mIH5Session.sendWithRetry(pMessage, pResponse, `object`, nTimeoutSeconds, nRetryCount)
    }


    override fun setLogListener(pListener: ILogListener?) {
        mIH5Session.setLogListener(pListener)
    }

    override fun login(sAccount: String?, sPassWord: String?, pOperation: IUserOperationCallback?) {
        mIH5Session.login(sAccount, sPassWord, pOperation)
    }

    override fun register(sAccount: String?, sIdentityNo: String?, pOperation: IUserOperationCallback?) {
        mIH5Session.register(sAccount, sIdentityNo, pOperation)
    }

    override fun destroy() {
        return mIH5Session.destroy()
    }

    override fun initiate(pOnSessionEvent: IOnSessionEvent?) {
        return mIH5Session.initiate(pOnSessionEvent)
    }

    companion object {
        private var instance: LogcatH5DataCenter? = null
    }
}
