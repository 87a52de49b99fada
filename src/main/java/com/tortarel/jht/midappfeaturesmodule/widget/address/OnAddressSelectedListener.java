/*
 * Callback for a finished address choice, receiving the chosen model at each of the four levels.
 */
package com.tortarel.jht.midappfeaturesmodule.widget.address;

import com.tortarel.jht.midappfeaturesmodule.model.response.address.CityModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.address.CountryModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.address.ProvinceModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.address.StreeModel;

public interface OnAddressSelectedListener {
    void onAddressSelected(ProvinceModel province, CityModel city, CountryModel country, StreeModel street);
}
