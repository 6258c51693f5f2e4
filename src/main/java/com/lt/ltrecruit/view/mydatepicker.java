/*
 * Both methods have empty bodies, so calling show has no effect.
 */
package com.lt.ltrecruit.view;

import android.app.Activity;

public class mydatepicker {
    private void setPicker(final Activity activity){

    }

    public void show(){
    }


}
