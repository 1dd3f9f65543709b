/*
 * Supplies an integer count as LiveData for observers such as CountViewModel.
 */
package com.draverel.driver.callback;

import androidx.lifecycle.LiveData;

public interface LiveCountSource {
    LiveData<Integer> getCount();
}
