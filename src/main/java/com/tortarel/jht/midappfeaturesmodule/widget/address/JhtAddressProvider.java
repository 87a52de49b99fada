/*
 * Defines how the address selector gets each level of the province, city, county and street
 * hierarchy. Every method answers through a receiver callback instead of a return value, so
 * implementations may respond later. Cities are keyed by province id, counties by the city model,
 * and streets by county id.
 */
package com.tortarel.jht.midappfeaturesmodule.widget.address;

import com.tortarel.jht.midappfeaturesmodule.model.response.address.CityModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.address.CountryModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.address.ProvinceModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.address.StreeModel;

import java.util.List;

public interface JhtAddressProvider {

    void provideProvinces(AddressReceiver<ProvinceModel> addressReceiver);

    void provideProvince(String name, AddressSingleReceiver<ProvinceModel> addressReceiver);

    void provideCitiesWith(String provinceId, AddressReceiver<CityModel> addressReceiver);

    void provideCountiesWith(CityModel cityModel, AddressReceiver<CountryModel> addressReceiver);

    void provideStreetsWith(String countyId, AddressReceiver<StreeModel> addressReceiver);

    /**
     * The default implementation may send null instead of a list when loading fails.
     */
    interface AddressReceiver<T> {
        void send(List<T> data);
    }

    interface AddressSingleReceiver<T> {
        void send(T data);
    }
}
