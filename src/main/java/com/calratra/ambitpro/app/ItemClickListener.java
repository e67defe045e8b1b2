/*
 * Callback for a tapped item, given the view, its position and whether the press was long.
 */
package com.calratra.ambitpro.app;

import android.view.View;

public interface ItemClickListener {
    void onClick(View view, int position, boolean isLongClick);
}
