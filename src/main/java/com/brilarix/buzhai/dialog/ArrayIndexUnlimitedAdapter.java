/*
 * NumericUnlimitedAdapter over data: the range runs from startIndex to the last index, and each
 * index is answered with the string at that position.
 */
package com.brilarix.buzhai.dialog;

import android.content.Context;

class ArrayIndexUnlimitedAdapter extends NumericUnlimitedAdapter {

    private String[] data ;

    public ArrayIndexUnlimitedAdapter(Context context, String[] data, int startIndex) {
        super(context, startIndex, data.length - 1);
        this.data = data;
    }

    @Override
    protected String getData(int index) {
        return data[index];
    }

}
