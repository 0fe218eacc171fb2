/*
 * Picks a date on three wheels: years from 1950 up to fourteen years before the current year,
 * months 1 to 12 and days 1 to 31. The range fields are read only in onCreate, when the adapters
 * are built, so setYearRange, setMonthRange and setDayRange take effect only if called before the
 * dialog is first created. setTitelName and setYearNot need the views that onCreate finds. On
 * commit, the date is rebuilt from the three wheel positions, clamped to the month's length and
 * passed to the callback.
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

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateDialog extends Dialog implements View.OnClickListener {
    private WheelView year;
    private WheelView month;
    private WheelView day;
    private Button btCommit;
    private Button btCancle;
    private TextView mInfoTv;
    private TextView mName;

    private int START_YEAR = 1950;
    private int END_YEAR = 2000;

    private int START_MONTH = 1;
    private int END_MONTH = 12;

    private int START_DAY = 1;
    private int END_DAY = 31;

    private NumericAdapter yearAdapter;
    private NumericAdapter monthAdapter;
    private NumericAdapter dayAdapter;

    /**
     * Updated by the scroll listeners, where month and day hold raw item indices. update
     * recomputes all three from the wheels, so these listener values never reach the callback.
     */
    private int mSelectedYear = START_YEAR;
    private int mSelectedMonth = 0;
    private int mSelectedDay = 0;

    private PickerCallback mCallback;
    private Context mContext;

    /**
     * Constructor
     */
    public DateDialog(Context context, PickerCallback cb) {
        super(context, R.style.dialog);
        mContext = context;
        mCallback = cb;

        Calendar calendar = Calendar.getInstance();

        int thisYear = calendar.get(Calendar.YEAR);
        // Using the current year from the default calendar, the newest selectable year is fourteen
        // years back.
        END_YEAR = thisYear - 14;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buzhai_dialog_date);
        year = (WheelView) findViewById(R.id.wheel1);
        year.setVisibleItems(3);
        yearAdapter = new NumericAdapter(mContext, START_YEAR, END_YEAR);
        yearAdapter.setYearAdapter(true);
        year.setViewAdapter(yearAdapter);

        month = (WheelView) findViewById(R.id.wheel2);
        month.setVisibleItems(3);
        monthAdapter = new NumericAdapter(mContext, START_MONTH, END_MONTH);
        month.setViewAdapter(monthAdapter);

        day = (WheelView) findViewById(R.id.wheel3);
        day.setVisibleItems(3);
        dayAdapter = new NumericAdapter(mContext, START_DAY, END_DAY);
        day.setViewAdapter(dayAdapter);

        mInfoTv = (TextView) findViewById(R.id.info);
        mName = (TextView) findViewById(R.id.name);

        btCommit = (Button) findViewById(R.id.bt_commit);
        btCommit.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                update();
                DateDialog.this.dismiss();
            }

        });

        btCancle = (Button) findViewById(R.id.bt_cancel);
        btCancle.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                DateDialog.this.dismiss();
            }

        });

        year.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                mSelectedYear = START_YEAR + year.getCurrentItem();
            }
        });

        month.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                mSelectedMonth = month.getCurrentItem();
            }
        });

        day.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                mSelectedDay = day.getCurrentItem();
            }
        });

        // Wheel items are set directly: year item 1992 - START_YEAR (42 with the default start),
        // month item 6 and day item 4. If left untouched, update reports these as month 7 and day
        // 5.
        setDefault(1992, 6, 4);
    }

    public void setTitelName(String titelname) {
        mName.setText(titelname);
    }

    public void setYearRange(int start, int end) {
        // mSelectedYear is reset to the new start as well. Swapped arguments are put in order, so
        // setYearRange(2000, 1980) gives 1980 to 2000.
        START_YEAR = mSelectedYear = Math.min(start, end);
        END_YEAR = Math.max(start, end);
    }

    /**
     * 设置默认值
     */
    public void setDefault(int year, int month, int day) {
        // month and day are wheel item indices, not calendar values; update adds 1 to each.
        this.year.setCurrentItem(year - START_YEAR);
        this.month.setCurrentItem(month);
        this.day.setCurrentItem(day);
    }

    /**
     * Year item 42 with START_YEAR 1950 gives 1992; month and day are reported as item index + 1,
     * the day no later than the month's last (day item 30 in February 1992 gives 29).
     */
    private void update() {
        mSelectedYear = START_YEAR + year.getCurrentItem();
        mSelectedMonth = month.getCurrentItem() + 1;
        mSelectedDay = Math.min(day.getCurrentItem() + 1,
                new GregorianCalendar(mSelectedYear, mSelectedMonth - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH));
        if (mCallback != null)
            mCallback.select(mSelectedYear, mSelectedMonth, mSelectedDay);
    }

    public interface PickerCallback {
        public void select(int year, int month, int day);
    }

    @Override
    public void onClick(View v) {
    }

    public void setModifyOnce() {
    }

    /**
     * Disables only the year wheel; its current item is still read on commit.
     */
    public void setYearNot() {
        year.setEnabled(false);
    }

    public void setMonthRange(int start, int end) {
        // Swapped bounds are put in order as in setYearRange; onCreate builds the month adapter
        // from these fields.
        START_MONTH = Math.min(start, end);
        END_MONTH = Math.max(start, end);
    }

    public void setDayRange(int start, int end) {
        // Same ordering rule for the day adapter's bounds; update still clamps the day to the
        // month's real length.
        START_DAY = Math.min(start, end);
        END_DAY = Math.max(start, end);
    }
}
