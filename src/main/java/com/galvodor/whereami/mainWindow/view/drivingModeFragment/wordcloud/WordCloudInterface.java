/*
 * Callback that receives the placed output items once a layout is computed.
 */
package com.galvodor.whereami.mainWindow.view.drivingModeFragment.wordcloud;

import java.util.List;

public interface WordCloudInterface
{
    void onLayoutReadyOutputItems(List<OutputItem> outputItems);
}
