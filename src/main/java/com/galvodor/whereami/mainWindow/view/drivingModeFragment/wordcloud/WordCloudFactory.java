/*
 * Builds a word cloud inside parentFrame. Each pass sizes all input items, the first at a starting
 * font size and each later one about 15% smaller than the previous. It then tries to place each
 * item at a random non-overlapping spot near the vertical middle. The start size grows while every
 * item can be placed without shrinking; the surviving items are then centred vertically and handed
 * to the callback on the calling thread.
 */
package com.galvodor.whereami.mainWindow.view.drivingModeFragment.wordcloud;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.galvodor.whereami.utilities.L;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public class WordCloudFactory {
    private List<InputItem> inputItems;
    private Rect parentFrame;
    private Typeface typeface;
    private float densityMultiplier;

    public WordCloudFactory(List<InputItem> inputItems, Rect parentFrame, Typeface typeface, float densityMultiplier) {
        this.inputItems = inputItems;
        this.parentFrame = parentFrame;
        this.typeface = (typeface == null) ? Typeface.DEFAULT : typeface;
        this.densityMultiplier = densityMultiplier;
    }

    public void getLayoutItems(WordCloudInterface callback) {
        boolean iterate;
        float currentFontSize = 40;
        List<OutputItem> outputItems = new ArrayList<>();
        do {
            iterate = false;
            ArrayList<OutputItem> preOutputItems = generateLayout(currentFontSize);
            List<OutputItem> postOutputItems = layoutOutputItems(preOutputItems);

            // Stops at the first pass where any item needed shrinking to fit the width, keeping
            // that pass even if some items were dropped.
            if (isSizeDecreased(postOutputItems)) {
                outputItems = postOutputItems;
            } else {
                // Otherwise grows only when every item was placed; a pass that drops items ends
                // the loop keeping the previous complete pass, or an empty list if the very first
                // pass fails.
                if (inputItems.size() == postOutputItems.size()) {
                    iterate = true;
                    // Starting at 40 the size goes to 46, then 53, because each step is rounded.
                    currentFontSize = increaseFontSize(currentFontSize);
                    outputItems = postOutputItems;
                }
            }
        } while (iterate);
        alignItemsVertically(outputItems);
        L.d("WordCloudFactory", "input: " + inputItems.size() + ", output: " + outputItems.size());
        callback.onLayoutReadyOutputItems(outputItems);
    }

    /**
     * Centres the block of items: with a parent from 0 to 1000 and items spanning 100 to 700, the
     * offset is (1000 - 700 - 100) / 2 = 100, so they end up spanning 200 to 800.
     */
    private void alignItemsVertically(List<OutputItem> outputItems) {
        int minY = parentFrame.bottom;
        int maxY = parentFrame.top;

        for (OutputItem item : outputItems) {
            if (minY > item.getFrame().top)
                minY = item.getFrame().top;
            if (maxY < item.getFrame().top + item.getFrame().height()) {
                maxY = item.getFrame().top + item.getFrame().height();
            }
        }

        int translationFrameY = minY - parentFrame.top;
        int totalFrameY = parentFrame.height();

        int yOffset = (totalFrameY - maxY - translationFrameY) / 2;

        for (OutputItem item : outputItems) {
            item.repositionVertically(yOffset);
        }
    }

    private ArrayList<OutputItem> generateLayout(float currentFontSize) {
        ArrayList<OutputItem> outputItems = new ArrayList<>();

        for(InputItem inputItem : inputItems) {
            OutputItem outputItem = OutputItem.newInstance(inputItem.getText(), inputItem.getOrder(), parentFrame, typeface, currentFontSize, densityMultiplier);
            outputItems.add(outputItem);
            // The next item starts from this item's final, possibly shrunk, size reduced by 15%,
            // so sizes fall with list order.
            currentFontSize = reduceFontSize(outputItem.getFontSize());
        }

        return outputItems;
    }

    private boolean isSizeDecreased(List<OutputItem> outputItems) {
        for (OutputItem item : outputItems) {
            if (item.isResizedToFit())
                return true;
        }
        return false;
    }

    /**
     * Each item gets up to 99 random positions and is kept at the first that overlaps no already
     * placed item. Items that never fit are left out, so the result can be shorter than the input.
     * The given items' frames are moved in place.
     */
    private List<OutputItem> layoutOutputItems(List<OutputItem> inputItems) {
        List<OutputItem> outputItems = new ArrayList<>();
        for (OutputItem item : inputItems) {
            int iterations = 99;
            int i = iterations;
            while (i > 0) {
                Point newOrigin = getRandomPoint(iterations+1, i, item.getFrame().width(), item.getFrame().height());
                item.setXY(newOrigin.x, newOrigin.y);
                if (isFit(item, outputItems)) {
                    outputItems.add(item);
                    break;
                }
                i--;
            }
        }

        return outputItems;
    }

    private boolean isFit(OutputItem outputItem, List<OutputItem> placedOutputItems) {

        for (OutputItem placedItem : placedOutputItems) {
            // Rect.intersects needs a positive overlap, so frames that only share an edge still
            // fit.
            if (Rect.intersects(outputItem.getFrame(), placedItem.getFrame())) {
                return false;
            }
        }

        return true;
    }

    private float increaseFontSize(float fontSize) {
        return Math.round(fontSize + (0.15f * fontSize));
    }

    private float reduceFontSize(float fontSize) {
        // Rounded 15% step with a floor of 8: 40 gives 34, 34 gives 29, and 9 gives 8.
        float reducedFontSize = Math.round(fontSize - (0.15f * fontSize));
        //minimum font size is 8
        return (reducedFontSize < 8) ? 8 : reducedFontSize;
    }

    // the vertical band around the middle widens as the iteration index decreases
    private Point getRandomPoint(int rate, int iterationIndex, int componentWidth, int componentHeight) {
        int newX = parentFrame.left;
        int newY = parentFrame.top;
        int midY = parentFrame.height()/2;
        // With rate 100 and a 1000-pixel height, midY is 500 and the band half-width is 5 on the
        // first try and 495 on the last; below a height of 200 the integer division makes it 0, so
        // y stays at the top.
        int delta = (midY / rate) * (rate - iterationIndex) ;

        if (parentFrame.width() - componentWidth > newX) {
            newX = ThreadLocalRandom.current().nextInt(newX, parentFrame.width() - componentWidth);
        }

        if (parentFrame.height() > componentHeight && delta > 0) {
            newY = ThreadLocalRandom.current().nextInt(midY - delta, midY + delta);
        }

        // Clamps y so the item's bottom stays within the parent height and its top is not less
        // than parentFrame.top.
        if (parentFrame.height() <= newY + componentHeight) {
            newY = parentFrame.height() - componentHeight;
        }
        else if (newY < parentFrame.top) {
            newY = parentFrame.top;
        }

        return new Point(newX, newY);
    }
}
