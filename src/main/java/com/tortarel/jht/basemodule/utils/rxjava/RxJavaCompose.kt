/*
 * Gathers the RxJava helpers used by screens: thread switching, disposal bound to a lifecycle,
 * network retry and click throttling. SchedulerTransformer implements all five transformer types
 * with one rule, an optional subscribeOn followed by observeOn on the Android main thread, and
 * io2Main and other2Main hand it out for compose. The autoDispose2MainE extensions move delivery
 * to the main thread and then convert to an AutoDispose proxy that disposes at ON_DESTROY. The
 * autoDisposeIo2MainE extensions put an io subscribeOn in front of that. The View helpers start
 * from RxBinding clicks, can throttle them by CLICK_INTERVAL_MILLIS, and can end in the same
 * lifecycle binding.
 */
package com.tortarel.jht.basemodule.utils.rxjava

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import autodispose2.AutoDispose
import autodispose2.AutoDisposeConverter
import autodispose2.CompletableSubscribeProxy
import autodispose2.FlowableSubscribeProxy
import autodispose2.MaybeSubscribeProxy
import autodispose2.ObservableSubscribeProxy
import autodispose2.SingleSubscribeProxy
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import com.jakewharton.rxbinding4.view.clicks
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.core.CompletableTransformer
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.FlowableTransformer
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.core.MaybeTransformer
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.core.ObservableTransformer
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.core.SingleTransformer
import io.reactivex.rxjava3.schedulers.Schedulers
import org.reactivestreams.Publisher
import java.util.concurrent.TimeUnit

/**
 * RxJava 的线程切换、生命周期绑定与防连点
 */
object RxJavaCompose {

    /** 防连点：这段时间内只响应第一次点击 */
    const val CLICK_INTERVAL_MILLIS = 1000L

    /**
     * 绑定 owner 的生命周期，在与订阅时刻对应的结束事件取消订阅
     */
    @JvmStatic
    fun <T> getAutoDispose(owner: LifecycleOwner): AutoDisposeConverter<T> {
        // With no event given, the provider chooses the end event from the owner's state when
        // subscribed, so a subscription made while resumed is disposed at ON_PAUSE;
        // autoDisposeOnDestroy below fixes it at ON_DESTROY.
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner))
    }

    /** 在 io 线程执行，主线程接收 */
    @JvmStatic
    fun <T> io2Main(): SchedulerTransformer<T> = SchedulerTransformer(Schedulers.io())

    /** 在原来的线程执行，主线程接收 */
    @JvmStatic
    fun <T> other2Main(): SchedulerTransformer<T> = SchedulerTransformer(null)

    /** 防连点 */
    @JvmStatic
    fun <T> preventMultipoint(): ObservableTransformer<T, T> =
        ObservableTransformer { it.throttleFirst(CLICK_INTERVAL_MILLIS, TimeUnit.MILLISECONDS) }
}

/**
 * subscribeOn 可为空（不切换执行线程），observeOn 主线程
 */
class SchedulerTransformer<T>(private val subscribeOn: Scheduler?) : ObservableTransformer<T, T>,
    MaybeTransformer<T, T>, SingleTransformer<T, T>, FlowableTransformer<T, T>, CompletableTransformer {

    /**
     * A null subscribeOn leaves upstream on whatever thread it already uses; observeOn comes last
     * in both branches, so the subscriber and later operators run on the main thread.
     */
    override fun apply(upstream: Observable<T>): ObservableSource<T> =
        (subscribeOn?.let { upstream.subscribeOn(it) } ?: upstream).observeOn(AndroidSchedulers.mainThread())

    override fun apply(upstream: Maybe<T>): MaybeSource<T> =
        (subscribeOn?.let { upstream.subscribeOn(it) } ?: upstream).observeOn(AndroidSchedulers.mainThread())

    override fun apply(upstream: Single<T>): SingleSource<T> =
        (subscribeOn?.let { upstream.subscribeOn(it) } ?: upstream).observeOn(AndroidSchedulers.mainThread())

    override fun apply(upstream: Flowable<T>): Publisher<T> =
        (subscribeOn?.let { upstream.subscribeOn(it) } ?: upstream).observeOn(AndroidSchedulers.mainThread())

    /**
     * Completable carries no item type, but the same instance serves here because
     * CompletableTransformer takes no type parameter.
     */
    override fun apply(upstream: Completable): CompletableSource =
        (subscribeOn?.let { upstream.subscribeOn(it) } ?: upstream).observeOn(AndroidSchedulers.mainThread())
}

/**
 * Fixed at ON_DESTROY, so a stream bound this way survives stop/start and pause/resume and is
 * disposed only when the owner is destroyed.
 */
private fun <T> autoDisposeOnDestroy(owner: LifecycleOwner): AutoDisposeConverter<T> =
    AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner, Lifecycle.Event.ON_DESTROY))

/** 主线程接收，owner 销毁时取消订阅 */
fun <T> Observable<T>.autoDispose2MainE(owner: LifecycleOwner): ObservableSubscribeProxy<T> =
    observeOn(AndroidSchedulers.mainThread()).to(autoDisposeOnDestroy(owner))

fun <T> Maybe<T>.autoDispose2MainE(owner: LifecycleOwner): MaybeSubscribeProxy<T> =
    observeOn(AndroidSchedulers.mainThread()).to(autoDisposeOnDestroy(owner))

fun <T> Single<T>.autoDispose2MainE(owner: LifecycleOwner): SingleSubscribeProxy<T> =
    observeOn(AndroidSchedulers.mainThread()).to(autoDisposeOnDestroy(owner))

fun <T> Flowable<T>.autoDispose2MainE(owner: LifecycleOwner): FlowableSubscribeProxy<T> =
    observeOn(AndroidSchedulers.mainThread()).to(autoDisposeOnDestroy(owner))

/**
 * autoDisposeOnDestroy needs a type argument that a Completable cannot supply; Any is there only
 * to satisfy the generic call.
 */
fun Completable.autoDispose2MainE(owner: LifecycleOwner): CompletableSubscribeProxy =
    observeOn(AndroidSchedulers.mainThread()).to(autoDisposeOnDestroy<Any>(owner))

/** io 线程执行，主线程接收，owner 销毁时取消订阅 */
fun <T> Observable<T>.autoDisposeIo2MainE(owner: LifecycleOwner): ObservableSubscribeProxy<T> =
    subscribeOn(Schedulers.io()).autoDispose2MainE(owner)

/**
 * subscribeOn is placed before the chained observeOn: subscription work runs on io, and emissions
 * come back on the main thread.
 */
fun <T> Maybe<T>.autoDisposeIo2MainE(owner: LifecycleOwner): MaybeSubscribeProxy<T> =
    subscribeOn(Schedulers.io()).autoDispose2MainE(owner)

/** 主线程接收 */
fun <T> Observable<T>.other2Main(): Observable<T> = observeOn(AndroidSchedulers.mainThread())

/**
 * Unlike the autoDispose variants, these plain main-thread switches leave disposal to the caller.
 */
fun <T> Maybe<T>.other2Main(): Maybe<T> = observeOn(AndroidSchedulers.mainThread())

fun <T> Single<T>.other2Main(): Single<T> = observeOn(AndroidSchedulers.mainThread())

/** 网络错误时重试 */
fun <T> Observable<T>.myRetryWhen(): Observable<T> = retryWhen(MyRetryWhen(3))

/** 防连点的点击事件 */
fun View.preventMultipoint(): Observable<Unit> =
    clicks().throttleFirst(RxJavaCompose.CLICK_INTERVAL_MILLIS, TimeUnit.MILLISECONDS)

/** 防连点的点击事件，owner 销毁时取消订阅 */
fun View.preventMultipoint(owner: LifecycleOwner): ObservableSubscribeProxy<Unit> =
    preventMultipoint().autoDispose2MainE(owner)

/** 不防连点的点击事件 */
fun View.preventMultipointNo(): Observable<Unit> = clicks()

/** 不防连点的点击事件，owner 销毁时取消订阅 */
fun View.preventMultipointNo(owner: LifecycleOwner): ObservableSubscribeProxy<Unit> =
    preventMultipointNo().autoDispose2MainE(owner)
