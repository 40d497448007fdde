/*
 * A LinearLayout holding the Wi-Fi switch. Once the panel is inflated, each change of the switch
 * goes to RouterUtils.handleToggle, which turns Wi-Fi on or off, whether the user made the change
 * or toggle did. MainActivity shows and hides the panel through its visibility, which isShowing
 * reads.
 */
package com.melsaro.mercuryrouter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.melsaro.mercuryrouter.util.RouterUtils;

/**
 * The menu panel of activity_main, with its Wi-Fi switch.
 */
public class MenuPanel extends LinearLayout {
    private CompoundButton wifiSwitch;

    public MenuPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The switch exists only after the children are inflated, so it is looked up here; toggle
        // needs this to have run first.
        this.wifiSwitch = (CompoundButton) findViewById(R.id.menu_wifiSwitch);
        this.wifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                RouterUtils.handleToggle(getContext(), isChecked);
            }
        });
    }

    /**
     * GONE and INVISIBLE both count as not showing.
     */
    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Sets the switch, whose change turns Wi-Fi on or off.
     */
    public void toggle(boolean enabled) {
        this.wifiSwitch.setChecked(enabled);
    }
}
