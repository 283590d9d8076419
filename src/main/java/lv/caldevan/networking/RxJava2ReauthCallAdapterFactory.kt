package lv.caldevan.networking

import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import java.lang.reflect.Type
import org.reactivestreams.Publisher
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * Builds the same Rx types as RxJava2CallAdapterFactory, but a call that fails with an error that
 * shouldReauth accepts waits for the next value of reauth and is then made again, at most retries
 * times. An error from reauth, or any other error, reaches the caller.
 */
class RxJava2ReauthCallAdapterFactory private constructor(
    private val reauth: Flowable<Boolean>,
    private val shouldReauth: (Throwable) -> Boolean,
    private val retries: Int
) : CallAdapter.Factory() {

    companion object {
        @JvmStatic
        fun create(reauth: Flowable<Boolean>, shouldReauth: (Throwable) -> Boolean, retries: Int) =
            RxJava2ReauthCallAdapterFactory(reauth, shouldReauth, retries)
    }

    private val plain = RxJava2CallAdapterFactory.create()

    /**
     * Called once for each subscription, so every subscriber has its own count of retries.
     */
    private fun retryAfterReauth(errors: Flowable<Throwable>): Publisher<*> {
        var attempts = 0
        // Errors are handled one at a time. Any value from reauth, true or false, triggers the
        // retry. With retries = 1, the second qualifying error reaches the caller. Errors that
        // shouldReauth rejects do not use up an attempt.
        return errors.concatMap { error ->
            if (shouldReauth(error) && attempts++ < retries) reauth.take(1) else Flowable.error(error)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Types the plain factory does not handle give null, which leaves them to the next call
        // adapter factory.
        val adapter = plain.get(returnType, annotations, retrofit) as CallAdapter<Any, Any>? ?: return null
        return object : CallAdapter<Any, Any> {
            override fun responseType(): Type = adapter.responseType()

            override fun adapt(call: Call<Any>): Any = when (val result = adapter.adapt(call)) {
                is Single<*> -> result.retryWhen(::retryAfterReauth)
                is Completable -> result.retryWhen(::retryAfterReauth)
                is Maybe<*> -> result.retryWhen(::retryAfterReauth)
                is Flowable<*> -> result.retryWhen(::retryAfterReauth)
                is Observable<*> -> result.retryWhen { errors ->
                    Flowable.fromPublisher(retryAfterReauth(errors.toFlowable(BackpressureStrategy.BUFFER))).toObservable()
                }
                else -> result
            }
        }
    }
}
