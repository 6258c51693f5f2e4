/*
 * Folds ViewPager pages like an accordion by squeezing each page horizontally as it moves away
 * from the centre, setting pivot and scale through ViewHelper.
 */
package com.lt.ltrecruit.view;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class AccordionTransformer implements ViewPager.PageTransformer { 

    @Override 

    public void transformPage(View page, float position) { 

        // Pages fully off to either side are reset to full width about a centred pivot, so they
        // carry no leftover scale.
        if(position < -1) { 

            ViewHelper.setPivotX(page,page.getMeasuredWidth() * .5f);
            ViewHelper.setPivotY(page,page.getMeasuredHeight() * .5f);
           ViewHelper.setScaleX(page,1);

        } else if(position <= 0) { 
            // A page leaving to the left shrinks toward its right edge; at position -0.25, scaleX
            // is 0.75.
            ViewHelper.setPivotX(page,page.getMeasuredWidth());
            ViewHelper.setPivotY(page,0);
            ViewHelper.setScaleX(page,1 + position);

        } else if(position <= 1) { 
            // A page on the right shrinks toward its left edge; at 0.3, scaleX is 0.7.
            ViewHelper.setPivotX(page,0);
            ViewHelper.setPivotY(page,0);
            ViewHelper.setScaleX(page,1 - position);
        } else { 
            ViewHelper.setPivotX(page,page.getMeasuredWidth() * .5f);
            ViewHelper.setPivotY(page,page.getMeasuredHeight() * .5f);
            ViewHelper.setScaleX(page,1);
        } 

    } 

}
