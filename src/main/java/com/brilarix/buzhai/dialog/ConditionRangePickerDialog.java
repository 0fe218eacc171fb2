/*
 * Lets the user pick a minimum and maximum from one array of condition labels on two wheels. The
 * minimum wheel covers the whole array from index 0. The maximum wheel's adapter is rebuilt from
 * the chosen minimum index whenever the minimum wheel stops scrolling. On commit, the minimum is
 * the minimum wheel's item index and the maximum is whatever the maximum adapter maps its current
 * item to. Both go to the callback before the dialog closes.
 */
package com.brilarix.buzhai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brilarix.buzhai.R;
import com.brilarix.buzhai.wheel.widget.OnWheelScrollListener;
import com.brilarix.buzhai.wheel.widget.WheelView;

public class ConditionRangePickerDialog extends Dialog {
    public static interface ConditionRangeCallback {
        public void select(int min, int max);
    }

    private WheelView minWv;
    private WheelView maxWv;
    private Button btCommit;
    private Button btCancle;
    private TextView mInfoTv;
    private TextView mNameTv;

    private ArrayIndexAdapter minAdapter;
    private ArrayIndexUnlimitedAdapter maxAdapter;

    private String mName;

    private ConditionRangeCallback mCallback;

    /**
     * Both start at 0 and serve as the default in onCreate, so a new dialog opens with minimum
     * item 0 and maximum item 1 (0 - 0 + 1).
     */
    private int mSelectedMin, mSelectedMax;

    private Context mContext;
    private String[] conditions;

    public ConditionRangePickerDialog(Context context, String name, String[] conditions,
                                      ConditionRangeCallback cb) {
        super(context, R.style.dialog);
        mContext = context;

        mName = name;
        this.conditions = conditions;

        mCallback = cb;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buzhai_dialog_numeric_range);

        mNameTv = (TextView) findViewById(R.id.name);
        mNameTv.setText(mName);
        minWv = (WheelView) findViewById(R.id.wheel1);
        minWv.setVisibleItems(3);
        minAdapter = new ArrayIndexAdapter(mContext, conditions, 0);
        minWv.setViewAdapter(minAdapter);

        maxWv = (WheelView) findViewById(R.id.wheel2);
        maxWv.setVisibleItems(3);
        maxAdapter = new ArrayIndexUnlimitedAdapter(mContext, conditions, 0);
        maxWv.setViewAdapter(maxAdapter);

        mInfoTv = (TextView) findViewById(R.id.info);
        mInfoTv.setVisibility(View.GONE);
        btCommit = (Button) findViewById(R.id.bt_commit);
        btCommit.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                update();
                ConditionRangePickerDialog.this.dismiss();
            }

        });
        btCancle = (Button) findViewById(R.id.bt_cancel);
        btCancle.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ConditionRangePickerDialog.this.dismiss();
            }

        });

        minWv.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                scrollUpdate(0);
            }
        });

        maxWv.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Only the maximum is cached here; update rereads both wheels before calling back.
                mSelectedMax = maxAdapter.getCurrentValue(maxWv.getCurrentItem());
            }
        });


        setDefault(mSelectedMin, mSelectedMax);
    }

    /**
     * Reads the minimum from the wheel, so the minimum wheel must be positioned before this runs.
     * The new maximum adapter starts at that index, and the maximum wheel is then set to
     * currMaxItem.
     */
    private void scrollUpdate(int currMaxItem) {
        mSelectedMin = minWv.getCurrentItem();
        maxAdapter = new ArrayIndexUnlimitedAdapter(mContext, conditions, mSelectedMin);
        maxWv.setViewAdapter(maxAdapter);
        maxWv.setCurrentItem(currMaxItem);
    }

    private void update() {
        mSelectedMin = minWv.getCurrentItem();
        mSelectedMax = maxAdapter.getCurrentValue(maxWv.getCurrentItem());
        if (mCallback != null)
            mCallback.select(mSelectedMin, mSelectedMax);
    }

    /**
     * A max of -1 selects maximum item 0; otherwise the item is max - min + 1. For example,
     * setDefault(2, 5) rebuilds the maximum wheel from index 2 and selects item 4.
     */
    public void setDefault(int min, int max) {
        minWv.setCurrentItem(min);
        if (max == -1) {
            scrollUpdate(0);
        } else {
            scrollUpdate(max - min + 1);
        }
    }

    /**
     * Reveals the info text; valid only after onCreate has found mInfoTv.
     */
    public void setModifyOnce() {
        mInfoTv.setVisibility(View.VISIBLE);
    }

}
