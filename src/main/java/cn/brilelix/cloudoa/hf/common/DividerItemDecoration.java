package cn.brilelix.cloudoa.hf.common;

import android.content.Context;

/**
 * The support library's divider between RecyclerView rows, under the name the lists import.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {
    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
