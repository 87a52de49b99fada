/*
 * Builds the picker's views in code and keeps one entry list and one picked model for each level.
 * mLevel names the level whose list is shown. Data arrives through provider callbacks, and each
 * callback stores its list and then calls showLevel or nextOrFinish, so the screen follows the
 * last callback that ran. Picking a province or a city clears the picks below it. refreshTabs
 * derives each tab's text and visibility from the picks and mLevel.
 */
package com.tortarel.jht.midappfeaturesmodule.widget.address;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tortarel.jht.midappfeaturesmodule.model.response.address.CityModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.address.CountryModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.address.ProvinceModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.address.StreeModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.AddressModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Cascading address picker: a row of level tabs (province, city, district, street) over the list of
 * the open level. Picking an entry opens the next level; when the next level has no entries the
 * choice is complete and goes to the listener. A tab reopens its level. An AddressModel's state,
 * city and district names are preselected; a null provider means DefaultAddressProvider.
 */
public class JhtAddressSelector {
    /**
     * These values also serve as indexes into mTabs and into the names array in refreshTabs.
     */
    private static final int PROVINCE = 0;
    private static final int CITY = 1;
    private static final int COUNTY = 2;
    private static final int STREET = 3;

    private final Context context;
    private final JhtAddressProvider provider;
    private final LinearLayout mView;
    private final TextView[] mTabs = new TextView[4];
    private final ListView mListView;
    private OnAddressSelectedListener listener;

    /**
     * These start empty, so showLevel and refreshTabs work before the provider answers.
     */
    private List<ProvinceModel> mProvinces = new ArrayList<>();
    private List<CityModel> mCities = new ArrayList<>();
    private List<CountryModel> mCounties = new ArrayList<>();
    private List<StreeModel> mStreets = new ArrayList<>();
    private ProvinceModel mProvince;
    private CityModel mCity;
    private CountryModel mCounty;
    private int mLevel = PROVINCE;

    public JhtAddressSelector(Context context, AddressModel addressModel, JhtAddressProvider provider) {
        this.context = context;
        this.provider = provider == null ? new DefaultAddressProvider() : provider;
        mView = new LinearLayout(context);
        mView.setOrientation(LinearLayout.VERTICAL);
        mView.setBackgroundColor(Color.WHITE);
        LinearLayout tabLl = new LinearLayout(context);
        tabLl.setOrientation(LinearLayout.HORIZONTAL);
        // 12dp in pixels. For example, a density of 2.0 gives 24px of padding.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < mTabs.length; i++) {
            final int level = i;
            TextView tab = new TextView(context);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            // A tab shows that level's list as it is stored, without asking the provider again.
            tab.setOnClickListener(v -> showLevel(level));
            tabLl.addView(tab);
            mTabs[i] = tab;
        }
        mView.addView(tabLl);
        mListView = new ListView(context);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setOnItemClickListener((parent, view, position, id) -> onItemPicked(position));
        // Height 0 with weight 1 makes the list take the space left below the tabs.
        mView.addView(mListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // Before any data arrives, only the province tab is visible, and it shows the placeholder
        // text.
        refreshTabs();

        // Preselection waits until the province list has been shown, and it runs only when the
        // address names a state.
        this.provider.provideProvinces(data -> {
            mProvinces = data == null ? new ArrayList<>() : data;
            showLevel(PROVINCE);
            if (addressModel != null && !TextUtils.isEmpty(addressModel.state)) {
                preselect(addressModel);
            }
        });
    }

    public View getView() {
        return mView;
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the state, then its cities, then the counties of the matched city, and stops at the
     * first step that finds nothing. If no province is found, the province list stays shown. If no
     * city matches, the city list is shown. Streets are not loaded here.
     */
    private void preselect(AddressModel addressModel) {
        provider.provideProvince(addressModel.state, province -> {
            if (province == null) return;
            mProvince = province;
            provider.provideCitiesWith(province.value, cities -> {
                mCities = cities == null ? new ArrayList<>() : cities;
                mCity = findByLabel(mCities, addressModel.city);
                if (mCity == null) {
                    showLevel(CITY);
                    return;
                }
                provider.provideCountiesWith(mCity, counties -> {
                    mCounties = counties == null ? new ArrayList<>() : counties;
                    // The last county whose label equals the district wins. When none matches,
                    // mCounty keeps its previous value.
                    for (CountryModel county : mCounties) {
                        if (TextUtils.equals(county.label, addressModel.district)) mCounty = county;
                    }
                    // If the city has no counties, the city list stays open with the city checked.
                    showLevel(mCounties.isEmpty() ? CITY : COUNTY);
                });
            });
        });
    }

    /**
     * Returns the first match. TextUtils.equals treats two nulls as equal, so a null label matches
     * the first entry whose label is null.
     */
    private static CityModel findByLabel(List<CityModel> list, String label) {
        for (CityModel model : list) {
            if (TextUtils.equals(model.label, label)) return model;
        }
        return null;
    }

    /**
     * position indexes the list of mLevel, which showLevel built in the same order as the stored
     * list.
     */
    private void onItemPicked(int position) {
        switch (mLevel) {
            case PROVINCE:
                mProvince = mProvinces.get(position);
                // Clearing the lower picks keeps the tabs from showing a city or district of the
                // previously picked province.
                mCity = null;
                mCounty = null;
                provider.provideCitiesWith(mProvince.value, data -> {
                    mCities = data == null ? new ArrayList<>() : data;
                    // A province without cities ends the choice here. The listener then gets
                    // (province, null, null, null).
                    nextOrFinish(CITY, mCities, null);
                });
                break;
            case CITY:
                mCity = mCities.get(position);
                mCounty = null;
                provider.provideCountiesWith(mCity, data -> {
                    mCounties = data == null ? new ArrayList<>() : data;
                    nextOrFinish(COUNTY, mCounties, null);
                });
                break;
            case COUNTY:
                mCounty = mCounties.get(position);
                // Streets are requested by the county's value, while counties are requested with
                // the whole city model.
                provider.provideStreetsWith(mCounty.value, data -> {
                    mStreets = data == null ? new ArrayList<>() : data;
                    nextOrFinish(STREET, mStreets, null);
                });
                break;
            default:
                // A null entries list forces the finish branch, so the picked street completes the
                // choice.
                nextOrFinish(STREET, null, mStreets.get(position));
                break;
        }
    }

    /**
     * Opens level when it has entries, otherwise the choice so far is complete.
     */
    private void nextOrFinish(int level, List<?> entries, StreeModel street) {
        if (entries != null && !entries.isEmpty()) {
            showLevel(level);
            return;
        }
        // On finish, mLevel and the shown list stay as they were, and only the tabs are refreshed.
        refreshTabs();
        if (listener != null) {
            listener.onAddressSelected(mProvince, mCity, mCounty, street);
        }
    }

    /**
     * Builds a new adapter on each call. Streets have no stored pick, so nothing is checked at
     * that level.
     */
    private void showLevel(int level) {
        mLevel = level;
        List<String> labels = new ArrayList<>();
        Object selected = null;
        switch (level) {
            case PROVINCE:
                for (ProvinceModel m : mProvinces) labels.add(m.label);
                selected = mProvince;
                break;
            case CITY:
                for (CityModel m : mCities) labels.add(m.label);
                selected = mCity;
                break;
            case COUNTY:
                for (CountryModel m : mCounties) labels.add(m.label);
                selected = mCounty;
                break;
            default:
                for (StreeModel m : mStreets) labels.add(m.name);
                break;
        }
        mListView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, labels));
        // This is the same list the labels came from, so the positions from indexOf line up with
        // the rows.
        List<?> shown = level == PROVINCE ? mProvinces : level == CITY ? mCities : level == COUNTY ? mCounties : mStreets;
        int index = shown.indexOf(selected);
        if (index >= 0) {
            mListView.setItemChecked(index, true);
            mListView.setSelection(index);
        }
        refreshTabs();
    }

    /**
     * The street slot is always null, so the street tab shows the placeholder whenever it is
     * visible.
     */
    private void refreshTabs() {
        String[] names = {
                mProvince == null ? null : mProvince.label,
                mCity == null ? null : mCity.label,
                mCounty == null ? null : mCounty.label,
                null};
        for (int i = 0; i < mTabs.length; i++) {
            // A level is offered once the level above it is picked.
            boolean reachable = i == PROVINCE || names[i - 1] != null;
            // A tab shows when it is reachable and its level is either picked or current. For
            // example, with a province and a city picked and mLevel at COUNTY, tabs 0 to 2 show
            // and the street tab stays hidden.
            mTabs[i].setVisibility(reachable && (names[i] != null || i == mLevel) ? View.VISIBLE : View.GONE);
            mTabs[i].setText(names[i] == null ? "请选择" : AddressController.getInstance().getTextLengthThree(names[i]));
            mTabs[i].setTextColor(i == mLevel ? Color.parseColor("#FF6A00") : Color.parseColor("#333333"));
        }
    }
}
