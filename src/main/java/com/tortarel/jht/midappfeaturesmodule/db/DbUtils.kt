/*
 * Keeps one process-wide DbUtils whose lazily built Room database backs all DAO access. On first
 * access of db, a stored dbVersion below 6 deletes the old database file and its sidecar files and
 * clears the stored sync markers. It then records 6 and builds Room with the creation callback.
 * createRoom forces this work onto an IO thread ahead of use, and each DAO property resolves its
 * DAO from db on first read.
 */
package com.tortarel.jht.midappfeaturesmodule.db

import androidx.room.Room
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.constant.UserInfoManager
import com.tortarel.jht.midappfeaturesmodule.db.dao.CustomerDao
import com.tortarel.jht.midappfeaturesmodule.db.dao.GoodDao
import com.tortarel.jht.midappfeaturesmodule.db.dao.GoodSortDao
import com.tortarel.jht.midappfeaturesmodule.db.dao.MsgDao
import com.tortarel.jht.midappfeaturesmodule.db.dao.SupplierDao
import com.tortarel.jht.smallmodule.BaseApplication
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DbUtils private constructor() {
    companion object {
        @JvmStatic
        fun getInstance() = HOLDER.H

        @JvmStatic
        fun createRoom() {
            //用于提前创建db
            GlobalScope.launch {
                //在IO线程中访问db以触发创建
                launch(Dispatchers.IO) {
                    // The count query makes Room actually open the file. Deletion, migrations or
                    // onCreate therefore happen here rather than on the first caller's thread.
                    getInstance().db.customerDao().count()
                }
            }
        }
    }

    /**
     * H is created when the HOLDER companion is first loaded, which happens on the first
     * getInstance call.
     */
    class HOLDER {
        companion object {
            internal val H = DbUtils()
        }
    }

    val db: AppDatabase by lazy {
        // A missing key defaults to "0", so a first install also takes this branch. No file exists
        // then, and only the settings are reset. A stored "5" gives 5 < 6 and deletes the file.
        if (StringUtil.toInt(JustSP.getInstance().getJustSetting("dbVersion", "0")) < 6) {
            //数据库版本低于6时删除旧数据库，并重置同步时间
            val file = BaseApplication.getAppContext().getDatabasePath("room-jht")
            if (file.exists()) {
                file.delete()
                // The journal, WAL and shared-memory files go too, so SQLite cannot pair stale
                // sidecar data with a newly created file.
                File(file.absolutePath+"-journal").delete() ;
                File(file.absolutePath+"-wal").delete() ;
                File(file.absolutePath+"-shm").delete() ;
            }
            JustSP.getInstance().addJustSetting("goods_begin_date", "")
            JustSP.getInstance().addJustSetting("goods_last_update_date", "")
            UserInfoManager.updateCustomerTs("")
            JustSP.getInstance().setMsgLastTime("")
        }
        // Written on every first access per process. It stays 6 even though the schema is at 9, so
        // this check only separates installs older than 6.
        JustSP.getInstance().addJustSetting("dbVersion", "6")
        Room.databaseBuilder(
            BaseApplication.getAppContext(),
            AppDatabase::class.java, "room-jht"
        )
            .allowMainThreadQueries()
            .addCallback(AppDatabase.RoomCallBack())
            .build()
    }

    /**
     * Reading any DAO property first forces db, and with it the version check, if it has not run
     * yet.
     */
    val goodDao: GoodDao by lazy { db.goodDao() }
    val customerDao: CustomerDao by lazy { db.customerDao() }
    val supplierDao: SupplierDao by lazy { db.supplierDao() }
    val msgDao: MsgDao by lazy { db.msgDao() }
    val goodSortDao: GoodSortDao by lazy { db.goodSortDao() }

}
