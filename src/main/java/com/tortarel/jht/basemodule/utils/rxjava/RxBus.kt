/*
 * Implements a shared event bus: posts go through one serialized relay, and each subscriber gets
 * only events of its requested class. Sticky posts also keep the latest event per exact runtime
 * class for later subscribers. The register methods deliver on the main thread and dispose with
 * the owner's lifecycle.
 */
package com.tortarel.jht.basemodule.utils.rxjava

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import autodispose2.AutoDispose
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import com.jakewharton.rxrelay3.PublishRelay
import com.jakewharton.rxrelay3.Relay
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic

class RxBus private constructor() {

    /**
     * Holder initializes on first use by get(), so the single instance is created lazily and only
     * once.
     */
    private object Holder {
        val BUS = RxBus()
    }

    /**
     * Serialized so accept() can be called from several threads. A PublishRelay stores nothing, so
     * subscribers see only later posts.
     */
    private val mBus: Relay<Any> = PublishRelay.create<Any>().toSerialized()
    /**
     * A new sticky event replaces the stored one of the same class.
     */
    private val mStickyEventMap: MutableMap<Class<*>, Any> = ConcurrentHashMap()

    /**
     * 移除所有粘性事件
     */
    fun removeAllStickyEvents() {
        synchronized(mStickyEventMap) { mStickyEventMap.clear() }
    }

    /**
     * 移除eventType 对应粘性事件
     */
    fun <T> removeStickyEvent(eventType: Class<T>): T? {
        // Returns the removed event, or null if none was stored.
        synchronized(mStickyEventMap) { return eventType.cast(mStickyEventMap.remove(eventType)) }
    }

    /**
     * 发送粘性事件
     */
    fun postSticky(eventModel: Any) {
        synchronized(mStickyEventMap) { mStickyEventMap[eventModel.javaClass] = eventModel }
        mBus.accept(eventModel)
    }

    /**
     * 返回特定类型的被观察者，若有对应粘性事件则一并发出
     */
    fun <T> toObservableSticky(eventClass: Class<T>): Observable<T> {
        synchronized(mStickyEventMap) {
            val observable: Observable<T> = mBus.ofType(eventClass)
            // The lookup uses the exact class, so a sticky subclass event is not found here. The
            // value is read when the observable is built, not when it is subscribed.
            val event = mStickyEventMap[eventClass]
            return if (event != null) {
                // The stored event is emitted right after each subscriber attaches, before any
                // later live posts.
                observable.mergeWith(Observable.just(eventClass.cast(event)))
            } else {
                observable
            }
        }
    }

    /**
     * 发送事件
     */
    fun post(eventModel: Any) {
        mBus.accept(eventModel)
    }

    /**
     * 延时发送事件
     */
    @JvmOverloads
    fun postDelay(eventModel: Any, delay: Long = 1000L) {
        // By default the delay runs on RxJava's computation scheduler, so the event is posted from
        // that thread.
        Completable.complete().delay(delay, TimeUnit.MILLISECONDS).subscribe {
            mBus.accept(eventModel)
        }
    }

    /**
     * 返回特定类型的被观察者
     */
    fun <T> toObservable(eventClass: Class<T>): Observable<T> {
        return mBus.ofType(eventClass)
    }

    /**
     * 是否已有观察者订阅
     */
    fun hasObservers(): Boolean {
        return mBus.hasObservers()
    }

    /**
     * 注册事件
     */
    @JvmOverloads
    fun <T> register(
        eventClass: Class<T>,
        owner: LifecycleOwner,
        onNext: Consumer<in T>,
        onError: Consumer<in Throwable> = Consumer { },
        event: Lifecycle.Event? = Lifecycle.Event.ON_DESTROY
    ) {
        toObservable(eventClass)
            .observeOn(AndroidSchedulers.mainThread())
            .run {
                // If event is null, AutoDispose disposes at the end event that matches the owner's
                // current state; otherwise at the given event.
                if (event == null) {
                    to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner)))
                } else {
                    to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner, event)))
                }
            }
            .subscribe(onNext, onError)
    }

    /**
     * 注册粘性事件
     */
    @JvmOverloads
    fun <T> registerSticky(
        eventClass: Class<T>,
        owner: LifecycleOwner,
        onNext: Consumer<in T>,
        onError: Consumer<in Throwable> = Consumer { },
        event: Lifecycle.Event? = Lifecycle.Event.ON_DESTROY
    ) {
        // Same as register, but a stored sticky event is delivered first.
        toObservableSticky(eventClass)
            .observeOn(AndroidSchedulers.mainThread())
            .run {
                if (event == null) {
                    to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner)))
                } else {
                    to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner, event)))
                }
            }
            .subscribe(onNext, onError)
    }

    companion object {

        @JvmStatic
        fun get(): RxBus {
            return Holder.BUS
        }
    }
}
