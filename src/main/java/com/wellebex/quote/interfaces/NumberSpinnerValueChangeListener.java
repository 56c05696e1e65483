/*
 * Callback given the NumberSpinner whose value has just changed.
 */
package com.wellebex.quote.interfaces;

import com.wellebex.quote.view.NumberSpinner;

public interface NumberSpinnerValueChangeListener {

    void onValueChanged(NumberSpinner spinner);
}
