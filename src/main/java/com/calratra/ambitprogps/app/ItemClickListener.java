/*
 * Callback reporting a clicked view, its position, and whether it was a long press.
 */
package com.calratra.ambitprogps.app;

import android.view.View;

public interface ItemClickListener {

    void onClick(View view, int position, boolean isLongClick);

}
