// Stand-in for AdMob's AdView (com.google.android.gms.ads), which no registry here serves: a plain
// banner view that a layout can hold. No ad service is reached; loadAd, resume, pause and destroy
// do nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
