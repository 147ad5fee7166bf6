/*
 * Shows a full-height bottom sheet that lays input items out as an animated word cloud of text
 * views; tapping a word shows its text and description in a snackbar. The item list and dark flag
 * travel in the fragment arguments. onCreate reads them and picks colours, and onViewCreated finds
 * the frame, which makes the fragment ready. onResume then calls showData, which asks
 * WordCloudFactory for placed items. It reuses or grows a pool of TextViews and animates each one
 * into its frame. A show listener stretches the sheet to the window height minus the status bar.
 */
package com.galvodor.whereami.mainWindow.view.drivingModeFragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.galvodor.whereami.R;
import com.galvodor.whereami.mainWindow.view.drivingModeFragment.wordcloud.InputItem;
import com.galvodor.whereami.mainWindow.view.drivingModeFragment.wordcloud.OutputItem;
import com.galvodor.whereami.mainWindow.view.drivingModeFragment.wordcloud.WordCloudFactory;
import com.galvodor.whereami.utilities.L;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public class DrivingModeFragment extends BottomSheetDialogFragment implements DrivingModeInterface, View.OnClickListener {
    /**
     * Bundle keys; the item list is stored as a Serializable ArrayList.
     */
    private static final String ARG_ITEMS = "ARG_ITEMS";
    private static final String IS_DARK = "IS_DARK";
    /**
     * Tap handling reads a text view's tag as an index into this list, so it must be the list last
     * passed to the factory.
     */
    private List<InputItem> inputItems = new ArrayList<>();
    private FrameLayout frameLayout;
    /**
     * Pool of word views kept across showData calls; it grows when more items arrive, and surplus
     * views are blanked rather than removed.
     */
    private List<TextView> textViews = new ArrayList<>();
    private boolean isDark = false;
    private int textColor;
    private int backgroundColor;

    public static DrivingModeFragment newInstance(ArrayList<InputItem> inputItems, boolean isDark) {
        DrivingModeFragment fragment = new DrivingModeFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_ITEMS, inputItems);
        args.putBoolean(IS_DARK, isDark);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Sizing is deferred to the show listener so it acts on the dialog's bottom sheet
        // container after the dialog is displayed.
        dialog.setOnShowListener(di -> setupFullHeight((BottomSheetDialog) di));
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Sheet height is window height minus status bar, e.g. 2400 - 96 = 2304 px; it opens expanded
     * and skips the collapsed state.
     */
    private void setupFullHeight(BottomSheetDialog bottomSheetDialog) {
        FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet == null) return;
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();

        int windowHeight = getWindowHeight();
        if (layoutParams != null) {
            layoutParams.height = windowHeight - getNotificationBarHeight();
        }
        bottomSheet.setLayoutParams(layoutParams);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.setSkipCollapsed(true);
    }

    /**
     * Returns 0 when there is no dialog window, because a new DisplayMetrics leaves heightPixels
     * at zero.
     */
    private int getWindowHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        }
        return displayMetrics.heightPixels;
    }

    /**
     * Takes the status bar height as the top of the activity window's visible frame; the title bar
     * height is only logged. Returns 0 when there is no activity or on any exception.
     */
    private int getNotificationBarHeight() {
        try {
            if (getActivity() == null) return 0;
            Rect rectangle = new Rect();
            Window window = getActivity().getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            int statusBarHeight = rectangle.top;
            int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();

            int titleBarHeight= contentViewTop - statusBarHeight;

            L.d("DrivingModeFragment", "StatusBar Height= " + statusBarHeight + " , TitleBar Height = " + titleBarHeight);
            return statusBarHeight;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments the list stays empty and light colours are used.
            inputItems = (List<InputItem>) getArguments().getSerializable(ARG_ITEMS);
            isDark = getArguments().getBoolean(IS_DARK, false);
        }
        // Colours are resolved here, before any view exists, so onViewCreated and showData can
        // apply them.
        setupColors(isDark);

    }

    /**
     * The dark flag picks the force_ colour pair; otherwise the normal background and text colours
     * apply.
     */
    private void setupColors(boolean isDark) {
        if (isDark) {
            backgroundColor = ResourcesCompat.getColor(getResources(), R.color.force_background, null);
            textColor = ResourcesCompat.getColor(getResources(), R.color.force_text, null);
        } else {
            backgroundColor = ResourcesCompat.getColor(getResources(), R.color.background, null);
            textColor = ResourcesCompat.getColor(getResources(), R.color.text, null);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_driving_mode, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A non-null frameLayout is what isReady reports, so this assignment enables showData.
        frameLayout = view.findViewById(R.id.frameLayout);
        frameLayout.setBackgroundColor(backgroundColor);
        view.findViewById(R.id.closeImageView).setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the cloud from the stored items on every resume.
        showData(inputItems);
    }

    @Override
    public boolean isReady() {
        return frameLayout != null;
    }

    @Override
    public void showData(List<InputItem> inputItems) {
        // Calls made before the view is created are ignored and leave the stored items unchanged.
        if (!isReady()) return;

        this.inputItems = inputItems;
        // Full display width by 80% of its height, centred; for a 1080x2400 display this gives the
        // rect (0, 240, 1080, 2160).
        Rect canvasFrame = getFrameWithMargin(1.0f, 0.8f);
        //create a new WordCloudFactory
        Typeface typeface = Typeface.DEFAULT;
        // Falls back to the default typeface when there is no context.
        if (getContext() != null) {
            typeface =  ResourcesCompat.getFont(getContext(), R.font.poppins_bold);
        }
        // Without an activity there are no resources for the density, so the sheet is closed
        // instead.
        if (getActivity() == null || getActivity().getResources() == null) {
            dismiss();
            return;
        }
        // Passed on so the factory can scale between dp and pixels.
        float densityMultiplier = getActivity().getResources().getDisplayMetrics().density;
        L.d("DrivingModeFragment", "densityMultiplier " + densityMultiplier);
        WordCloudFactory wordCloudFactory = new WordCloudFactory(inputItems, canvasFrame, typeface, densityMultiplier);

        // The factory hands the placed items to this lambda; the view pool is then matched to
        // their count.
        wordCloudFactory.getLayoutItems(items -> {
            // Grows the pool, e.g. 5 items with 3 views adds 2 new views to the frame.
            if (items.size() > textViews.size()) {
                int itemsToAdd = items.size() - textViews.size();
                for(int i = 0; i < itemsToAdd; i++) {
                    TextView textView = new TextView(getActivity());
                    textView.setTextColor(textColor);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    textView.setLayoutParams(params);
                    textView.setGravity(Gravity.CENTER);
                    textView.setSingleLine(false);
                    textView.setOnClickListener(this);
                    textViews.add(textView);
                    frameLayout.addView(textView);
                }
            }
            // With 3 items and 5 views, views 4 and 3 are blanked, walking down from the end.
            if (items.size() < textViews.size()) {
                for(int i = textViews.size() -1; i >= items.size(); i--) {
                    TextView itemTextView = textViews.get(i);
                    itemTextView.setText("");
                }
            }

            for(int i = 0; i < items.size(); i++) {
                L.d("DrivingModeFragment", "text: "+items.get(i).getText() + " font size: " +  items.get(i).getFontSize());
                OutputItem item = items.get(i);
                TextView itemTextView = textViews.get(i);

                // Set text view properties
                itemTextView.setTypeface(item.getFont());
                // Sizes are treated as dip, so they scale with screen density.
                itemTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, item.getFontSize());
                // The tap handler uses this position to look up the matching input item.
                itemTextView.setTag(i);
                itemTextView.setText(item.getText());

                // A view still at (0,0) is treated as new and placed centred on the window, offset
                // by half its frame, so it flies outward; reused views move from where they were.
                if (itemTextView.getX() ==0 && itemTextView.getY() == 0) {
                    Point centerOfWindow = getCenterOfWindow();
                    itemTextView.setX(centerOfWindow.x - item.getFrame().width() / 2.0f);
                    itemTextView.setY(centerOfWindow.y - item.getFrame().height() / 2.0f);
                }
                L.d("DrivingModeFragment", "TextView start: " + itemTextView.getX() + " " + itemTextView.getY()
                        + ", end: "+ item.getFrame().top + ", " + item.getFrame().left);
                //Set TextView appearance animations
                ObjectAnimator translateAnimationX = ObjectAnimator.ofFloat(itemTextView, "translationX",
                        item.getFrame().left);
                translateAnimationX.setDuration(500);
                ObjectAnimator translateAnimationY = ObjectAnimator.ofFloat(itemTextView, "translationY",
                        item.getFrame().top);
                translateAnimationY.setDuration(500);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(translateAnimationX).with(translateAnimationY);
                animatorSet.start();
            }
        });
    }

    /**
     * Half the display size, e.g. 1080x2400 gives (540, 1200); returns (0,0) when there is no
     * dialog window.
     */
    private Point getCenterOfWindow() {
        Point point = new Point();
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            Display display = window.getWindowManager().getDefaultDisplay();
            Rect size = new Rect();
            display.getRectSize(size);
            point.set(size.width() / 2, size.height() / 2);
        }
        return point;
    }

    /**
     * Builds a rect scaled by the multipliers and centred on the display, and centres the dialog
     * window as a side effect. Returns an empty Rect when there is no window.
     */
    private Rect getFrameWithMargin(float widthMultiplier, float heightMultiplier) {
        Rect canvasFrame = new Rect();
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            //Center Point on the canvas of the window
            Rect windowRect = new Rect();
            window.getWindowManager().getDefaultDisplay().getRectSize(windowRect);
            Point windowCenter = new Point(windowRect.width() / 2, windowRect.height() / 2);
            //Canvas rectangle with the desired size and margin
            int width = (int) (windowRect.width() * widthMultiplier);
            int height = (int) (windowRect.height() * heightMultiplier);
            canvasFrame = new Rect(windowCenter.x - width / 2,
                    windowCenter.y - height / 2,
                    windowCenter.x + width / 2,
                    windowCenter.y + height / 2);
            window.setGravity(Gravity.CENTER);
        }

        return canvasFrame;
    }

    // region User Interaction
    @Override
    public void onClick(View v) {
        // The close icon dismisses the sheet; every other clicked TextView is a word.
        if (v.getId() == R.id.closeImageView) {
            dismiss();
            return;
        }
        // A missing tag or out-of-range index throws, and the catch only prints it.
        if (v instanceof TextView) {
            try {
                int indexClicked = (int) v.getTag();
                InputItem inputItem = inputItems.get(indexClicked);
                showSnackBar(inputItem.getText(), inputItem.getDescription());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows nothing without a dialog window or context. An empty description gives the title
     * alone; otherwise the title and description are shown on two lines.
     */
    private void showSnackBar(String title, String message) {
        if (getDialog() == null || getDialog().getWindow() == null || getContext() == null) {
            return;
        }
        CharSequence text;

        CharSequence titleText = getTitleSpan(title);

        if (message.equals("")) {
            text = titleText;
        } else {
            text = getFullTextSpan(title, message);
        }
        //Show snack bar
        Snackbar snackBar = Snackbar.make(getDialog().getWindow().findViewById(android.R.id.content),
                "", Snackbar.LENGTH_LONG);

        // Styles the snackbar's built-in text view: custom font, the spanned text, up to five
        // lines and a blue tint.
        TextView tv = snackBar.getView().findViewById(R.id.snackbar_text);
        tv.setTypeface(ResourcesCompat.getFont(getContext(), R.font.myriad_pro_regular));
        tv.setText(text);
        tv.setMaxLines(5);
        snackBar.setBackgroundTint(ResourcesCompat.getColor(getResources(), R.color.blue, null));
        snackBar.show();

    }

    /**
     * White text over the whole title at the h4 dimension; getDimension returns pixels, which
     * AbsoluteSizeSpan takes as pixels here.
     */
    private CharSequence getTitleSpan(String title) {
        //Title text
        int textSize = (int) getResources().getDimension(R.dimen.text_size_h4);
        Spannable titleTextSpannable = new SpannableString(title);
        titleTextSpannable.setSpan(new ForegroundColorSpan(
                        ResourcesCompat.getColor(getResources(), R.color.colorWhite, null)),
                0, titleTextSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleTextSpannable.setSpan(new AbsoluteSizeSpan(textSize), 0, titleTextSpannable.length(), 0);

        return titleTextSpannable;
    }

    /**
     * Same styling as the title, at the body text size.
     */
    private CharSequence getDescriptionSpan(String text) {
        //The description
        int textSize = (int) getResources().getDimension(R.dimen.text_size_body);
        Spannable messageTextSpannable = new SpannableString(text);
        messageTextSpannable.setSpan(new ForegroundColorSpan(
                        ResourcesCompat.getColor(getResources(), R.color.colorWhite, null)),
                0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageTextSpannable.setSpan(new AbsoluteSizeSpan(textSize), 0, messageTextSpannable.length(), 0);

        return messageTextSpannable;
    }

    /**
     * TextUtils.concat keeps both spans, so the title and description keep their own sizes.
     */
    private CharSequence getFullTextSpan(String title, String description) {
        return  TextUtils.concat(getTitleSpan(title), "\n", getDescriptionSpan(description));
    }
}
