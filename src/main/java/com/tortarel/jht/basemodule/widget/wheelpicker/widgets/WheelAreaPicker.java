/*
 * Shows three linked wheels for picking a province, a city in that province and an area in that
 * city. The constructor loads the province objects from the raw JSON resource into mProvinces once
 * and fills the province wheel with their names. It then registers listeners so that a province
 * change rebuilds the city wheel and a city change rebuilds the area wheel. cities() always reads
 * from the selected province, so the lower wheels follow the province wheel's position rather than
 * stored copies. The getters return the text at each wheel's current position.
 */
package com.tortarel.jht.basemodule.widget.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.tortarel.jht.basemodule.R;
import com.tortarel.jht.basemodule.widget.wheelpicker.WheelPicker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Province, city and area wheels, each following the one before it. The regions are read from
 * res/raw/base_region.json: [{"name": province, "city": [{"name": city, "area": [area, ...]}]}].
 */
public class WheelAreaPicker extends LinearLayout {

    /**
     * Parsed province objects in JSON order, so an index here matches a position on the province
     * wheel. The list is empty when the resource could not be read or parsed.
     */
    private final List<JSONObject> mProvinces = new ArrayList<>();
    private final WheelPicker mProvincePicker;
    private final WheelPicker mCityPicker;
    private final WheelPicker mAreaPicker;

    public WheelAreaPicker(Context context) {
        this(context, null);
    }

    public WheelAreaPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mProvincePicker = new WheelPicker(context);
        mCityPicker = new WheelPicker(context);
        mAreaPicker = new WheelPicker(context);
        // Zero width with weight 1 gives the three wheels equal shares of the row.
        addView(mProvincePicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(mCityPicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(mAreaPicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        loadRegions();
        List<String> names = new ArrayList<>();
        for (JSONObject province : mProvinces) {
            names.add(province.optString("name"));
        }
        mProvincePicker.setData(names);
        // showCities resets the city wheel to its first entry and then rebuilds the areas, so a
        // province change carries through both lower wheels. The closing showCities call fills
        // them once for the first province.
        mProvincePicker.setOnItemSelectedListener((picker, data, position) -> showCities());
        mCityPicker.setOnItemSelectedListener((picker, data, position) -> showAreas());
        showCities();
    }

    private void loadRegions() {
        // The resource is read fully in 4096-byte chunks, decoded as UTF-8 and parsed as one
        // array. Try-with-resources closes the stream on every path.
        try (InputStream in = getResources().openRawResource(R.raw.base_region)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] bytes = new byte[4096];
            int read;
            while ((read = in.read(bytes)) != -1) {
                out.write(bytes, 0, read);
            }
            JSONArray array = new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                mProvinces.add(array.getJSONObject(i));
            }
        } catch (java.io.IOException | JSONException e) {
            // Any read or parse error drops the provinces already added, so the wheels come up
            // empty rather than half filled. This includes an array element that is not an object,
            // because getJSONObject throws.
            mProvinces.clear();
        }
    }

    private JSONArray cities() {
        // Guards the get below, since with no provinces there is no selected index to look up.
        if (mProvinces.isEmpty()) {
            return new JSONArray();
        }
        JSONArray cities = mProvinces.get(mProvincePicker.getCurrentItemPosition()).optJSONArray("city");
        return cities == null ? new JSONArray() : cities;
    }

    private void showCities() {
        JSONArray cities = cities();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < cities.length(); i++) {
            // An entry that is not an object still gets an empty label. This keeps wheel positions
            // aligned with the JSON indices that showAreas looks up.
            names.add(cities.optJSONObject(i) == null ? "" : cities.optJSONObject(i).optString("name"));
        }
        mCityPicker.setData(names);
        mCityPicker.setSelectedItemPosition(0);
        showAreas();
    }

    private void showAreas() {
        List<String> names = new ArrayList<>();
        // Reads the city at the city wheel's position within the selected province. A position
        // past the array, or a city without an "area" array, leaves the area wheel empty.
        JSONObject city = cities().optJSONObject(mCityPicker.getCurrentItemPosition());
        JSONArray areas = city == null ? null : city.optJSONArray("area");
        if (areas != null) {
            for (int i = 0; i < areas.length(); i++) {
                names.add(areas.optString(i));
            }
        }
        mAreaPicker.setData(names);
        mAreaPicker.setSelectedItemPosition(0);
    }

    private static String selected(WheelPicker picker) {
        List data = picker.getData();
        // An empty wheel yields an empty string instead of indexing into an empty list.
        return data.isEmpty() ? "" : String.valueOf(data.get(picker.getCurrentItemPosition()));
    }

    public String getProvince() {
        return selected(mProvincePicker);
    }

    public String getCity() {
        return selected(mCityPicker);
    }

    public String getArea() {
        return selected(mAreaPicker);
    }
}
