/*
 * Keeps a process-wide list of AppCompatActivity instances in attach order, treating the last
 * entry as the top of the stack and index 0 as the bottom. The list stays current only if each
 * activity is passed to attach and later to detach. The finish methods pick activities by
 * canonical class name and call finish() on them, while the getters read by position from the top.
 * The list is copy-on-write, so a finish loop iterates a snapshot even if detach removes entries
 * meanwhile; only attach and detach are synchronized.
 */
package com.tortarel.jht.basemodule.utils

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.system.exitProcess

object ActivityUtils {

    /**
     * Insertion order is stack order; attach's check keeps each instance at most once.
     */
    private val mActivityList: CopyOnWriteArrayList<AppCompatActivity> = CopyOnWriteArrayList<AppCompatActivity>()


    /**
     * 添加Activity
     */
    @Synchronized
    @JvmStatic
    fun attach(activity: AppCompatActivity) {
        // Attaching an instance already present does nothing, so repeated calls keep one entry.
        if (mActivityList.indexOf(activity) == -1) {
            mActivityList.add(activity)
        }
    }

    /**
     * 移除Activity
     */
    @Synchronized
    @JvmStatic
    fun detach(detachActivity: AppCompatActivity) {
        // An activity that was never attached, or was already removed, is ignored.
        if (mActivityList.indexOf(detachActivity) > -1) {
            mActivityList.remove(detachActivity)
        }
    }

    @JvmStatic
    fun finish(activityClass: Class<out AppCompatActivity>) {
        mActivityList.filter {
            // Matching by canonical name finishes every instance of exactly that class, but not
            // subclasses; finished entries stay listed until detach removes them.
            it.javaClass.canonicalName == activityClass.canonicalName
        }.forEach {
            it.finish()
        }
    }

    /**
     * finish所有非activityClass的activity
     * @param activityClass
     */
    @JvmStatic
    fun finishOther(activityClass: Class<out AppCompatActivity>) {
        mActivityList.filter {
            it.javaClass.canonicalName != activityClass.canonicalName
        }.forEach {
            it.finish()
        }
    }

    /**
     * 从栈顶向下查找activityClass，找到则finish掉它以及它上面的所有activity
     * @param activityClass
     */
    fun finishSingleTask(activityClass: Class<out AppCompatActivity>) {
        val callChain: MutableList<AppCompatActivity> = mutableListOf()
        // Walks from the top down, collecting each activity up to and including the first match;
        // with [A, B, C, D] and class B the chain is [D, C, B].
        for (i in mActivityList.size - 1 downTo 0) {
            val activity = mActivityList[i]
            callChain.add(activity)
            if (activity.javaClass.canonicalName == activityClass.canonicalName) {
                break
            }
        }

        // With no match the loop collects the whole list and its last element is the bottom
        // activity, which does not match, so nothing is finished.
        if (callChain.last().javaClass.canonicalName == activityClass.canonicalName) {
            callChain.forEach {
                it.finish()
            }
        }
    }

    /**
     * 结束所有Activity
     */
    @JvmStatic
    fun finishAllActivity() {
        mActivityList.forEach {
            it.finish()
        }
        // Clears at once instead of waiting for each activity to call detach.
        mActivityList.clear()
    }

    @JvmStatic
    fun exit() {
        mActivityList.forEach {
            it.finish()
        }
        mActivityList.clear()
        // The list is finished and cleared before the process is killed.
        android.os.Process.killProcess(android.os.Process.myPid())
        exitProcess(0)
    }
    /**
     * 当前Activity
     */
    @JvmStatic
    fun getCurrentActivity(): AppCompatActivity? {
        var activity: AppCompatActivity? = if (mActivityList.isEmpty()) {
            null
        } else {
            mActivityList[mActivityList.lastIndex]
        }
        // If the top entry is finishing or destroyed, the one below it is returned without its own
        // check; with [A, B] and B finishing the result is A.
        if (isActivityValid(activity)) {
            return activity
        } else if (mActivityList.size > 1) {
            activity = mActivityList[mActivityList.lastIndex - 1]
            return activity
        }
        return null
    }

    private fun isActivityValid(activity: Activity?): Boolean {
        if (activity == null) return false
        if(activity.isFinishing)return false
        if (activity.isDestroyed)return false
        // An activity counts as valid only while it is neither finishing nor destroyed and still
        // has a window.
        return activity.window != null;
    }
    /**
     * 前一个Activity
     */
    @JvmStatic
    fun getLastActivity(): AppCompatActivity? {
        // Returns the entry just below the top, or null when fewer than two are listed.
        return if (mActivityList.isNotEmpty() && mActivityList.size != 1) {
            mActivityList[mActivityList.lastIndex - 1]
        } else null
    }


    @JvmStatic
    fun getFirstActivity(): AppCompatActivity? {
        return if (mActivityList.isEmpty()) null else mActivityList[0]
    }
}
