/*
 * Combines a full customer list (t1) with a fund-update list (t2) into two insertion-ordered maps
 * keyed by cusId, plus the newest ts seen in each list. Fund rows whose customer appears in t1 are
 * folded into that customer through updateFunData. The remaining fund rows go into a separate map
 * for the caller to apply to stored rows.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.midappfeaturesmodule.model.response.customer.DistributorModel
import io.reactivex.rxjava3.functions.BiFunction

internal object MergeDistributorLists :
    BiFunction<ArrayList<DistributorModel>, ArrayList<DistributorModel>, Triple<LinkedHashMap<String, DistributorModel>, LinkedHashMap<String, DistributorModel>, Pair<String, String>>> {
    override fun apply(
        t1: ArrayList<DistributorModel>,
        t2: ArrayList<DistributorModel>
    ): Triple<LinkedHashMap<String, DistributorModel>, LinkedHashMap<String, DistributorModel>, Pair<String, String>> {

        //服务器id --> 客户数据
        val map = linkedMapOf<String, DistributorModel>()
        val tsSb = StringBuilder()

        t1.forEach {
            // The maximum ts is chosen by plain string comparison, and a null ts compares as empty
            // and never wins. The ts values must share a fixed width: "20" beats "19", but "9"
            // also beats "10".
            if (tsSb.toString() < (it.ts ?: "")) {
                tsSb.clear()
                tsSb.append(it.ts)
            }
            // With a duplicate cusId, the later row wins, while the key keeps its first insertion
            // position.
            map[it.cusId] = it
        }


        //金额有更新但不在上面客户数据中的客户
        val updateFunMap = linkedMapOf<String, DistributorModel>()
        val fundTsSb = StringBuilder()
        t2.forEach {
            if (fundTsSb.toString() < (it.ts ?: "")) {
                fundTsSb.clear()
                fundTsSb.append(it.ts)
            }
            val tsId = it.cusId
            if (map.containsKey(tsId)) {
                // A matched fund row mutates the model already in the map, so the first map
                // carries the merged data.
                map[tsId]!!.updateFunData(it)
            } else {
                updateFunMap[tsId] = it
            }
        }

        // The pair holds the max ts of t1 and of t2; each is an empty string when its list is
        // empty or all its ts are null.
        return Triple(map, updateFunMap, Pair(tsSb.toString(), fundTsSb.toString()))
    }
}
