/*
 * Loads the province, city and county tree once and answers lookups from it. getProvinceList
 * returns the in-memory list when it is non-empty. Otherwise it parses the JSON string stored
 * through LocalTagManager, or, when that string is empty, fetches from AddressApi and stores the
 * result's JSON first. Fetching and parsing run on the io scheduler, and the result is delivered
 * on the main thread and then copied into the static list. getCityListByID reads that static list,
 * so it returns empty until a province load has completed.
 */
package com.tortarel.jht.midappfeaturesmodule.widget.address;

import android.text.TextUtils;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.utils.gson.GsonFactory;
import com.tortarel.jht.midappfeaturesmodule.constant.LocalTagManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.address.CityModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.address.CountryModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.address.ProvinceModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.address.StreeModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.AddressApi;
import com.tortarel.jht.midappfeaturesmodule.utils.Lists;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;

public class AddressController {

    private static final AddressController instance = new AddressController();

    /**
     * Static cache shared by every caller of the singleton; it is null or empty until the first
     * successful load and after clear.
     */
    private static ArrayList<ProvinceModel> mDistinctList;

    public static AddressController getInstance() {
        return instance;
    }

    /**
     * The lock covers only the cache check and the subscription setup; the result arrives later on
     * the main thread. Calls made before a load finishes each start their own load.
     */
    public synchronized void getProvinceList(JhtAddressProvider.AddressReceiver<ProvinceModel> receiver) {
        if (mDistinctList != null && !mDistinctList.isEmpty()) {
            receiver.send(mDistinctList);
            return;
        }
        // Starting from a dummy value defers the choice between network and stored JSON into
        // flatMap, which runs on the io thread because of subscribeOn.
        Maybe.just("")
                .flatMap(s -> {
                    // An empty stored string means nothing has been saved yet, so the tree comes
                    // from the network.
                    if (LocalTagManager.getLocalAddress().isEmpty()) {
                        return AddressApi.getAll()
                                .map(list -> {
                                    //先保存至本地
                                    LocalTagManager.setLocalAddress(GsonFactory.getSingletonGson().toJson(list));
                                    return list;
                                });
                    }
                    // The TypeToken keeps the generic element type, which a plain class literal
                    // would lose, so Gson builds ProvinceModel objects.
                    return Maybe.just("")
                            .observeOn(Schedulers.io())
                            .map(new Function<String, ArrayList<ProvinceModel>>() {
                                @Override
                                public ArrayList<ProvinceModel> apply(String s) throws Throwable {

                                    return GsonFactory.getSingletonGson().fromJson(LocalTagManager.getLocalAddress(),
                                            new TypeToken<ArrayList<ProvinceModel>>() {
                                            }.getType());
                                }
                            });

                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                            // The receiver gets the emitted list before the cache is refreshed;
                            // the cache keeps its own ArrayList holding the same elements.
                            receiver.send(list);
                            if (mDistinctList == null) {
                                mDistinctList = new ArrayList<>();
                            }
                            mDistinctList.clear();
                            mDistinctList.addAll(list);
                        },
                        e -> {
                            // On any failure the message is toasted and the receiver gets null
                            // instead of a list.
                            ToastUtil.getInstance().showToast(e.getMessage());
                            receiver.send(null);
                        });

    }

    /**
     * Returns the children of the first province whose value equals the id. An unknown id or an
     * unloaded cache gives an empty list, and TextUtils.equals lets a null id match a province
     * whose value is null.
     */
    public ArrayList<CityModel> getCityListByID(String proviniceId) {
        ArrayList<CityModel> list = new ArrayList<>();
        if (Lists.notEmpty(mDistinctList)) {
            for (ProvinceModel provinceModel : mDistinctList) {
                if (provinceModel != null && TextUtils.equals(proviniceId, provinceModel.value)) {

                    list.addAll(provinceModel.children);

                    break;
                }
            }
        }
        return list;
    }

    /**
     * Copies the county list of the given city; a null city or one without children yields an
     * empty list.
     */
    public ArrayList<CountryModel> getCoutryList(CityModel cityModel) {
        ArrayList<CountryModel> list = new ArrayList<>();

        if (cityModel != null && Lists.notEmpty(cityModel.children)) {
            list.addAll(cityModel.children);
        }

        return list;
    }

    /**
     * 返回街道后端没有街道，暂时返回空
     */
    public ArrayList<StreeModel> getStreeList() {
        return new ArrayList<>();
    }

    /**
     * @param content 截取三个字
     */
    public String getTextLengthThree(String content) {

        // For example, "Guangzhou" becomes "Gua..."; null, empty, or three-character-or-shorter
        // text is returned unchanged.
        if (!TextUtils.isEmpty(content) && content.length() > 3) {
            String substring = content.substring(0, 3);
            return substring + "...";
        }

        return content;
    }

    /**
     * Only the in-memory list is dropped, so the next getProvinceList reparses the stored JSON
     * instead of going back to the network.
     */
    public void clear() {
        if (mDistinctList != null) {
            mDistinctList = null;
        }
    }

    /**
     * True only for a non-null EditText whose text is non-empty.
     */
    public boolean isEditTextHaveContent(EditText editText) {

        if (editText != null && editText.getText() != null && !TextUtils.isEmpty(editText.getText().toString())) {

            return true;
        }

        return false;
    }

}
