/*
 * Shows a two-wheel picker: the first wheel lists Constants.provinces, and the second lists the
 * row of Constants.cities for the chosen province. Changing the province rebuilds the city adapter
 * and resets the city to its first item. Finishing a scroll on either wheel copies both current
 * items into locProvince and locCity. The commit button passes those two indices to the callback
 * and dismisses the dialog. Views exist only after onCreate.
 */
package com.brilarix.buzhai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brilarix.buzhai.Constants;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.wheel.adapters.AbstractWheelTextAdapter;
import com.brilarix.buzhai.wheel.adapters.ArrayWheelAdapter;
import com.brilarix.buzhai.wheel.widget.OnWheelChangedListener;
import com.brilarix.buzhai.wheel.widget.OnWheelScrollListener;
import com.brilarix.buzhai.wheel.widget.WheelView;

public class AreaDialog extends Dialog implements View.OnClickListener {
    public static interface AreaSelectedCallback {
        public void select(int province, int city);
    }

    private WheelView country;
    private WheelView city;
    private Button btCommit;
    private Button btCancle;
    /**
     * Indices handed to the callback; they are read from the wheels at creation and refreshed only
     * when a scroll of either wheel finishes.
     */
    private int locProvince;
    private int locCity;
    private TextView tv;
    private TextView mInfoTv;

    private AreaSelectedCallback mCallback;
    private Context mContext;

    /**
     * Constructor
     */
    public AreaDialog(Context context, AreaSelectedCallback cb) {
        super(context, R.style.dialog);
        mContext = context;
        mCallback = cb;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buzhai_dialog_area);
        country = (WheelView) findViewById(R.id.wheel1);
        country.setVisibleItems(3);
        country.setViewAdapter(new ProvinceAdapter(mContext));

        city = (WheelView) findViewById(R.id.wheel2);
        city.setVisibleItems(3); // Number of items

        mInfoTv = (TextView) findViewById(R.id. info);
        mInfoTv.setVisibility(View. GONE);

        locProvince = country.getCurrentItem();
        locCity = city.getCurrentItem();

        btCommit = (Button) findViewById(R.id.bt_commit);
        btCommit.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // With no callback set, the commit button neither reports nor dismisses the
                // dialog.
                if (mCallback != null) {
                    mCallback.select(locProvince, locCity);
                    AreaDialog.this.dismiss();
                }
            }

        });
        btCancle = (Button) findViewById(R.id.bt_cancel);
        btCancle.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AreaDialog.this.dismiss();
            }

        });

        // Rebuilds the city list on each province change unless the province wheel is mid-scroll;
        // the scroll-finished handler below does the rebuild in that case.
        country.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (!scrolling) {
                    updateCities(city, Constants.cities, newValue);
                }
            }
        });

        country.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
                scrolling = true;
            }

            // Rebuilds cities for the final province, which resets the city wheel to item 0,
            // before both indices are captured.
            public void onScrollingFinished(WheelView wheel) {
                scrolling = false;
                updateCities(city, Constants.cities,
                        country.getCurrentItem());
                locProvince = country.getCurrentItem();
                locCity = city.getCurrentItem();
            }
        });

        city.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
                cityScrolling = true;
            }

            public void onScrollingFinished(WheelView wheel) {
                cityScrolling = false;
                locProvince = country.getCurrentItem();
                locCity = city.getCurrentItem();
            }
        });

        // Gated on the city wheel instead, so province changes made while the city wheel is idle
        // rebuild the city list here as well.
        country.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (!cityScrolling) {
                    updateCities(city, Constants.cities, newValue);
                }
            }
        });

        setDefault(0, 0);
    }

    /**
     * Set by the scroll listeners so the change listeners can tell whether a wheel is being
     * dragged.
     */
    private boolean scrolling = false;
    private boolean cityScrolling = false;

    /**
     * 设置默认值
     */
    public void setDefault(int country, int city) {
        this.country.setCurrentItem(country);
        // The city wheel ends at item 0, because updateCities resets it after loading the
        // province's row.
        this.updateCities(this.city, Constants.cities, country);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Updates the city wheel
     */
    private void updateCities(WheelView city, String cities[][], int index) {
        // index selects the row of cities and must be a valid province index. For example,
        // province 2 shows cities[2] in size-18 text, starting at its first entry.
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
                mContext, cities[index]);
        adapter.setTextSize(18);
        city.setViewAdapter(adapter);
        city.setCurrentItem(0);
    }

    /**
     * Supplies province names from Constants.provinces into the country_name text view of the
     * country item layout.
     */
    private class ProvinceAdapter extends AbstractWheelTextAdapter {

        protected ProvinceAdapter(Context context) {
            super(context, R.layout.buzhai_country_layout, 0);
            setItemTextResource(R.id.country_name);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            return view;
        }

        @Override
        public int getItemsCount() {
            return Constants.provinces.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return Constants.provinces[index];
        }
    }

    /**
     * Reveals the info text; call it only after the dialog is created, since mInfoTv is found in
     * onCreate.
     */
    public void setModifyOnce() {
        mInfoTv.setVisibility(View. VISIBLE);
    }
}
