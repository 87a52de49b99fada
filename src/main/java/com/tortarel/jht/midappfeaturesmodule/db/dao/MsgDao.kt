/*
 * Stores and reads messages in MSG_TABLE by uid. It lists them newest first by time, reads the
 * latest one, marks all of them read, and deletes by id or by age.
 */
package com.tortarel.jht.midappfeaturesmodule.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.tortarel.jht.midappfeaturesmodule.model.response.msg.Msg

@Dao
interface MsgDao {
    /**
     * =========
     * WITH TABLE MSG_TABLE
     * =========
     */

    @Insert
    fun insert(vararg msg: Msg)

    @Query("SELECT * FROM MSG_TABLE where uid = :uid order by time DESC")
    fun findAllByUidOrderByTime(uid: String): List<Msg>

    @Query("SELECT * FROM MSG_TABLE where uid = :uid order by time DESC Limit 1")
    fun findFirstByUidOrderByTime(uid: String): Msg?

    @Delete
    fun delete(model: Msg)

    @Update
    fun update(model: Msg)

    @Query("DELETE FROM MSG_TABLE WHERE id = :id")
    fun deleteById(id: String)

    /**
     * Removes every message, for all uids, whose time compares below the given value.
     */
    @Query("DELETE FROM MSG_TABLE WHERE time < :time")
    fun deleteByTime(time: String)

    /**
     * Sets isRead to the text '1' on every message of that uid in one statement.
     */
    @Query("UPDATE MSG_TABLE set isRead = '1' where uid = :uid")
    fun updateRead(uid: String)
}
