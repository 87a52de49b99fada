/*
 * Implements JhtAddressProvider on top of the AddressController singleton. Provinces come from its
 * asynchronous load, cities and counties from its in-memory tree synchronously, and streets are
 * always empty. Each list result is wrapped in a new ArrayList, so receivers get their own list
 * rather than the controller's cached one.
 */
package com.tortarel.jht.midappfeaturesmodule.widget.address;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.midappfeaturesmodule.model.response.address.CityModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.address.CountryModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.address.ProvinceModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.address.StreeModel;
import com.tortarel.jht.midappfeaturesmodule.utils.Lists;

import java.util.ArrayList;

public class DefaultAddressProvider implements JhtAddressProvider {



    @Override
    public void provideProvinces(AddressReceiver<ProvinceModel> addressReceiver) {

        AddressController.getInstance().getProvinceList(list -> {

            // A failed load arrives as null and is passed on as null.
            addressReceiver.send(list == null ? null : new ArrayList<>(list));
        });


    }

    @Override
    public void provideProvince(String provinceName, AddressSingleReceiver<ProvinceModel> receiver) {
        // Picks the first province whose label contains the name, so "Hubei" matches a label
        // "Hubei Province". An empty or null name, or an empty list, gives null.
        AddressController.getInstance().getProvinceList(list -> {

            if(!Lists.notEmpty(list)){
                receiver.send(null);
                return;
            }

            ProvinceModel item = null;
            for (int i = 0; i < list.size(); i++) {
                ProvinceModel model = list.get(i);
                if (model != null && !StringUtil.isEmpty(model.label) && !StringUtil.isEmpty(provinceName)) {
                    if(model.label.contains(provinceName)){
                        item = list.get(i);
                        // The position is written onto the model object itself, which is shared
                        // with the controller's cache, since the list copy made elsewhere is
                        // shallow.
                        item.index = i;
                        break;
                    }
                }
            }
            receiver.send(item);
        });
    }

    @Override
    public void provideCitiesWith(String provinceId, AddressReceiver<CityModel> addressReceiver) {
        // Runs synchronously and is empty unless provinces have already been loaded.
        ArrayList<CityModel> cityListByID = AddressController.getInstance().getCityListByID(provinceId);

        addressReceiver.send(new ArrayList<>(cityListByID));

    }

    @Override
    public void provideCountiesWith(CityModel cityModel, AddressReceiver<CountryModel> addressReceiver) {
        ArrayList<CountryModel> coutryList = AddressController.getInstance().getCoutryList(cityModel);

        addressReceiver.send(new ArrayList<>(coutryList));
    }

    @Override
    public void provideStreetsWith(String countyId, AddressReceiver<StreeModel> addressReceiver) {
        ArrayList<StreeModel> streeList = AddressController.getInstance().getStreeList();
        addressReceiver.send(new ArrayList<>(streeList));
    }
}
