/*
 * Requests an SMS verification code and runs a countdown that keeps the code button disabled
 * meanwhile. The presenter is itself the timer listener, registered under the phone number. On a
 * successful response it records that number as key and starts a 60-second timer with 1-second
 * ticks. Each tick relabels the button. When the timer finishes, or on onDestroy, the presenter
 * unregisters using key.
 */
package ucux.app.v4.activitys.entrance

import ms.frame.countdown.MSCountDownTimerListener
import ms.frame.countdown.MSCountDownTimerManager
import ms.frame.network.MSApi
import ms.tool.DeviceUtil

import rx.Observable
import rx.Subscriber

import ucux.app.UXApp
import ucux.frame.api.UserApi

open class VerifyCodePresenter(open val vView: VerifyCodeView): MSCountDownTimerListener {

    /**
     * The number whose timer this presenter listens to. It is set only when a request succeeds and
     * is read by removeLister.
     */
    private var key:String? = null

    @Synchronized
    private fun getVerifyCode(tel:String, ob: Observable<Any>) {
        // Detaches from any running timer for this number before sending a new request.
        MSCountDownTimerManager.getInstance().removeListener(tel, this)

        ob.compose(MSApi.ApiSchedulers<Any>())
                .subscribe(object : Subscriber<Any>() {
                    override fun onCompleted() {
                        println("[getVerifyCode] onComplete")
                        vView.hideRequestLoading()
                    }

                    override fun onNext(value: Any?) {
                        println("[getVerifyCode] onNext")
                        // Only success updates key; after an error, key keeps the previous number.
                        key = tel
                        MSCountDownTimerManager.getInstance().start(cdtTotal,
                                cdtInteval,
                                tel,
                                this@VerifyCodePresenter)
                    }

                    override fun onError(e: Throwable?) {
                        println("[getVerifyCode] onError")
                        vView.showRequestError(e)
                    }

                    override fun onStart() {
                        super.onStart()
                        println("[getVerifyCode] onSubscribe")
                        vView.showRequestLoading()
                    }
                })
    }

    @Synchronized
    fun getInnerVerifyCode(tel:String) {

        val ob = UserApi.getVerifyCodeAsync(3, DeviceUtil.getUUID(UXApp.instance()), tel, "")

        getVerifyCode(tel, ob)
    }

    override fun onMSCDTimerCreate() {
    }

    override fun onMSCDTimerTick(millisUntilFinished: Long, total: Long, interval: Long) {
        // Integer division gives whole seconds left; for example, 59500 / 1000 shows 59.
        vView.setCodeButtonState(false, "重新获取(" + (millisUntilFinished / interval) + "s)")
    }

    override fun onMSCDTimerFinish() {
        vView.setCodeButtonState(true, "获取验证码")
        removeLister()
    }

    private fun removeLister() {
        // Nothing is removed before the first successful request.
        if (!key.isNullOrEmpty())
            MSCountDownTimerManager.getInstance().removeListener(key!!, this)
    }

    fun onDestroy() {
        removeLister()
    }

    companion object {
        /**
         * The countdown lasts 60000 ms and ticks every 1000 ms, and only this companion can change
         * these values.
         */
        var cdtTotal = (60 * 1000).toLong()
            private set
        var cdtInteval:Long = 1000
            private set
    }
}
