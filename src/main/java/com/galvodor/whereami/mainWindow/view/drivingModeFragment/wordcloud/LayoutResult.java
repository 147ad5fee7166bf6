/*
 * Mutable holder for a list of text views plus two flags, allFit and isSizeAdjusted, both starting
 * true.
 */
package com.galvodor.whereami.mainWindow.view.drivingModeFragment.wordcloud;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class LayoutResult
{
    public List<TextView> textViews = new ArrayList<>();
    public boolean allFit = true;
    public boolean isSizeAdjusted = true;
}
