/*
 * Stand-in for BoomMenu (com.nightonke.boommenu), a library not served here: told which button of a
 * BoomMenuButton's menu was pressed, by its index there.
 */
package com.nightonke.boommenu.BoomButtons;

public interface OnBMClickListener {
    void onBoomButtonClick(int index);
}
