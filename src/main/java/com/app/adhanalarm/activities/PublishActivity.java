/*
 * Callbacks for showing progress, delivering loaded items, reporting errors and supplying a
 * Context.
 */
package com.app.adhanalarm.activities;

import android.content.Context;

public interface PublishActivity<T> {
    void showProgressBar();
    
    void hideProgressBar();
    
    void publish(T...cities);
    
    void error(Exception ex);
    
    Context getAppContext();
}
