/*
 * Gives a NumericAdapter the range from startIndex to the last index of data, answering each index
 * with the string stored at that position.
 */
package com.brilarix.buzhai.dialog;

import android.content.Context;

class ArrayIndexAdapter extends NumericAdapter {

    private String[] data;

    public ArrayIndexAdapter(Context context, String[] data, int startIndex) {
        super(context, startIndex, data.length - 1);
        this.data = data;
    }

    @Override
    protected String getData(int index) {
        return data[index];
    }

}
