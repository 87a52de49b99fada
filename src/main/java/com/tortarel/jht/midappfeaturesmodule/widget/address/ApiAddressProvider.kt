/*
 * Serves a three-level address picker (province, city, county) from the ProvinceModel list given
 * at construction. Each method hands its result to the receiver it is given right away and does
 * nothing when that receiver is null. A province is found by label substring, cities by an exact
 * province value, and counties are read straight from the CityModel the caller passes in rather
 * than looked up in the list. Street requests always get an empty list.
 */
package com.tortarel.jht.midappfeaturesmodule.widget.address

import com.tortarel.jht.midappfeaturesmodule.model.response.address.CityModel
import com.tortarel.jht.midappfeaturesmodule.model.response.address.CountryModel
import com.tortarel.jht.midappfeaturesmodule.model.response.address.ProvinceModel
import com.tortarel.jht.midappfeaturesmodule.model.response.address.StreeModel

class ApiAddressProvider(private val list: ArrayList<ProvinceModel>): JhtAddressProvider{


    override fun provideProvinces(addressReceiver: JhtAddressProvider.AddressReceiver<ProvinceModel>?) {
        addressReceiver?.send(list)
    }

    override fun provideProvince(
        provinceName: String?,
        addressSingleReceiver: JhtAddressProvider.AddressSingleReceiver<ProvinceModel>?
    ) {
        if (list==null || list.isNullOrEmpty() || provinceName.isNullOrEmpty()){
            addressSingleReceiver?.send(null)
            return
        }
        // The first province whose label contains provinceName is chosen, so a short name can
        // match an earlier, longer label. Its list position is stored on the model so the caller
        // can select it.
        list.forEachIndexed { index, provinceModel ->
            if (provinceModel.label.contains(provinceName.toString())){
                provinceModel.apply {
                    this.index=index
                }
                addressSingleReceiver?.send(provinceModel)
                return
            }
        }
        addressSingleReceiver?.send(null)
    }

    override fun provideCitiesWith(
        provinceId: String?,
        addressReceiver: JhtAddressProvider.AddressReceiver<CityModel>?
    ) {
        // Cities are copied into a new list from the first province whose value equals provinceId,
        // and an empty list is sent when the id is blank or unmatched.
        val listCity=ArrayList<CityModel>()
        if (list==null || list.isNullOrEmpty() || provinceId.isNullOrEmpty()){
            addressReceiver?.send(listCity)
            return
        }
        list.forEach {
           if (it.value==provinceId){
               listCity.addAll(it.children)
               addressReceiver?.send(listCity)
               return
           }
        }
        addressReceiver?.send(listCity)
    }

    override fun provideCountiesWith(
        cityModel: CityModel?,
        addressReceiver: JhtAddressProvider.AddressReceiver<CountryModel>?
    ) {
       val listCounty=ArrayList<CountryModel>()
        // The province list is only checked for emptiness here; the counties themselves come from
        // cityModel.children, so any CityModel works, even one that is not in this list.
        if (list==null || list.isNullOrEmpty() || cityModel==null){
            addressReceiver?.send(listCounty)
            return
        }
        listCounty.addAll(cityModel.children)
        addressReceiver?.send(listCounty)
    }

    override fun provideStreetsWith(
        countyId: String?,
        addressReceiver: JhtAddressProvider.AddressReceiver<StreeModel>?
    ) {
        // Streets are never provided, so the picker stops at county.
        addressReceiver?.send(ArrayList<StreeModel>())
    }

}
