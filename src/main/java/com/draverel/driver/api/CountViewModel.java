/*
 * Exposes a count LiveData taken from a pluggable source; setSource must run before getCount, or
 * the null source throws.
 */
package com.draverel.driver.api;

import com.draverel.driver.callback.LiveCountSource;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

public class CountViewModel extends ViewModel {
    private LiveCountSource source;

    public LiveData<Integer> getCount(){
        return source.getCount();
    }

    public void setSource(LiveCountSource source){
        this.source=source;
    }
}
