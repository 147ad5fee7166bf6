/*
 * Lets callers check that the driving-mode view exists before pushing items to display.
 */
package com.galvodor.whereami.mainWindow.view.drivingModeFragment;

import com.galvodor.whereami.mainWindow.view.drivingModeFragment.wordcloud.InputItem;

import java.util.List;

public interface DrivingModeInterface {
    void showData(List<InputItem> inputItems);
    boolean isReady();
}
