/*
 * Serves province and city data from the ProvinceModel list given at construction, answering each
 * JhtAddressProvider request by handing the result to the supplied receiver right away, and doing
 * nothing when that receiver is null. Provinces come from the list itself and cities from a
 * province's children. County and street requests always get an empty list, so a picker built on
 * this provider goes no deeper than city.
 */
package com.tortarel.jht.midappfeaturesmodule.widget.address

import com.tortarel.jht.midappfeaturesmodule.model.response.address.CityModel
import com.tortarel.jht.midappfeaturesmodule.model.response.address.CountryModel
import com.tortarel.jht.midappfeaturesmodule.model.response.address.ProvinceModel
import com.tortarel.jht.midappfeaturesmodule.model.response.address.StreeModel

/**
 **描述:省市 选择器 提供者
 **
 */
class ApiAddressOnlyProviderCity(private val list: ArrayList<ProvinceModel>):JhtAddressProvider {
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
        // Matching is by substring, not equality: the first province whose label contains
        // provinceName wins, so if two labels contain the text, the earlier one is returned. Its
        // position in the list is written into the shared model before it is sent.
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
        // The receiver always gets a new list, filled only when a province's value equals
        // provinceId exactly, and left empty when the input is blank or nothing matches.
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
        // No county level is offered here, whatever city is passed.
        addressReceiver?.send(ArrayList())
    }

    override fun provideStreetsWith(
        countyId: String?,
        addressReceiver: JhtAddressProvider.AddressReceiver<StreeModel>?
    ) {
        addressReceiver?.send(ArrayList())
    }
}
