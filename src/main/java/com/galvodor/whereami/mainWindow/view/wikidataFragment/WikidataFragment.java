/*
 * Shows, in a bottom sheet, up to three links for one Wikidata entity: a Wikipedia, a Wikivoyage
 * and a Wikinews page. getInstance stores the entity id in the arguments; onViewCreated sets up
 * the list and then starts getWikiData, which fetches the entity off the main thread and builds
 * the list on it. Links are chosen by the stored locality language, the interface language and
 * English, and tapping one opens its url. The sheet dismisses itself when the request fails or no
 * link matches. The request's Disposable, saved at subscription, is disposed when the view is
 * destroyed.
 */
package com.galvodor.whereami.mainWindow.view.wikidataFragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvodor.whereami.R;
import com.galvodor.whereami.mainWindow.model.wikiData.WikiEntity;
import com.galvodor.whereami.mainWindow.model.wikiData.WikiModel;
import com.galvodor.whereami.mainWindow.model.wikiData.WikiSiteLink;
import com.galvodor.whereami.retrofit.RetrofitClient;
import com.galvodor.whereami.retrofit.RxApi;
import com.galvodor.whereami.utilities.IntentHelper;
import com.galvodor.whereami.utilities.L;
import com.galvodor.whereami.utilities.SharedPreferencesHelper;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WikidataFragment extends BottomSheetDialogFragment implements WikidataAdapter.Callback {

    /**
     * Argument key under which getInstance stores the entity id and onViewCreated reads it back.
     */
    private static String WIKIDATA_KEY = "WIKIDATA_KEY";
    private WikidataAdapter adapter;
    private SharedPreferencesHelper sharedPreferencesHelper;

    private ProgressBar progressBar;
    private Disposable disposable;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        bottomSheetDialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
            FrameLayout bs = d.findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior bsb;
            // Without the standard bottom sheet frame the dialog keeps its default behavior.
            if (bs != null) {
                bsb = BottomSheetBehavior.from(bs);
                // Opens at full height as soon as it is shown.
                bsb.setState(BottomSheetBehavior.STATE_EXPANDED);
                bsb.setSkipCollapsed(true); //Setting the behavior to skip the collapsed state
                bsb.setHideable(true); //Making sure we can dismiss by dragging below
            }
        });
        return bottomSheetDialog;
    }

    /**
     * The id goes into the arguments rather than a field, so it is still there when the fragment
     * is recreated.
     */
    public static WikidataFragment getInstance(String wikidata) {
        Bundle bundle = new Bundle();
        bundle.putString(WIKIDATA_KEY, wikidata);
        WikidataFragment wikidataFragment = new WikidataFragment();
        wikidataFragment.setArguments(bundle);
        return wikidataFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created here so the locality language can be read when the response arrives.
        sharedPreferencesHelper = new SharedPreferencesHelper(context);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wikidata, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(R.id.progressBar);
        // The adapter must exist before the request starts, since onNext hands the chosen links to
        // it.
        initRecyclerView(view);

        // Without arguments no request is made.
        if (getArguments() != null) {
            getWikiData(getArguments().getString(WIKIDATA_KEY));
        }
    }

    private void initRecyclerView(View view) {
        RecyclerView mRecyclerView = view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The layout animation plays as the rows first appear.
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.layout_animation_fall_up);
        mRecyclerView.setLayoutAnimation(controller);
        adapter = new WikidataAdapter(this);

        mRecyclerView.setAdapter(adapter);
    }

    private void getWikiData(final String wikidata) {
        RxApi rxApi = RetrofitClient.getInstanceForWikiData().create(RxApi.class);
        // The call runs on the io scheduler and results are delivered on the main thread, so
        // onNext and onError may touch views.
        rxApi.getWikiData(wikidata).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<WikiModel>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                // Kept so onDestroyView can cancel a pending request.
                disposable = d;
            }

            @Override
            public void onNext(@NonNull WikiModel wikiModel) {
                // Read on each response, so a locality language changed in settings applies to the
                // next fetch.
                String localityLanguageStr = sharedPreferencesHelper.getLocalityLanguageId();
                // Site codes use the bare language code, as in "enwiki", which is what getLanguage
                // gives.
                String interfaceLanguageStr = Locale.getDefault().getLanguage();
                List<WikiSiteLink> wikiLinks = new ArrayList<>();

                // Locality ids longer than two characters are cut to two letters, e.g. "zh-Hans"
                // becomes "zh" and matches "zhwiki".
                if (localityLanguageStr.length() > 2) {
                    localityLanguageStr = localityLanguageStr.substring(0, 2);
                }

                // The entity is looked up by the same id that was requested. If it is absent, no
                // link is chosen and the sheet is dismissed below.
                if (wikiModel.entities.containsKey(wikidata)) {
                    WikiEntity wikiEntity = wikiModel.entities.get(wikidata);
                    // A null entry returns here without dismissing or updating the list.
                    if (wikiEntity == null) {
                        return;
                    }
                    // Each family accepts a link for the locality language, the interface language
                    // or English, preferred in that order whatever the map order. At most one link
                    // per family is kept.
                    WikiSiteLink wikiArticle = null, wikiTravel = null, wikiNews = null;
                    for (WikiSiteLink wikiSiteLink : wikiEntity.sitelinks.values()) {
                        // Example with locality "de" and interface "fr". If frwiki comes first it
                        // is taken, and dewiki later replaces it. If dewiki comes first, frwiki is
                        // refused because the current pick is the locality site. enwiki is taken
                        // only while nothing is picked, and either later match replaces it.
                        if (wikiSiteLink.site.equals(localityLanguageStr + "wiki")) {
                            // Each chosen link gets its family's icon, which the adapter draws in
                            // the cell.
                            wikiSiteLink.withImage(R.drawable.wikipedia);
                            wikiArticle = wikiSiteLink;
                        } else if (wikiSiteLink.site.equals(interfaceLanguageStr + "wiki") && (wikiArticle == null || !wikiArticle.site.equals(localityLanguageStr + "wiki"))) {
                            wikiSiteLink.withImage(R.drawable.wikipedia);
                            wikiArticle = wikiSiteLink;
                        } else if (wikiSiteLink.site.equals("enwiki") && wikiArticle == null) {
                            wikiSiteLink.withImage(R.drawable.wikipedia);
                            wikiArticle = wikiSiteLink;
                        }

                        // The three families are checked independently, so one pass fills all
                        // three. Exact equals keeps "dewiki" from matching "dewikivoyage".
                        if (wikiSiteLink.site.equals(localityLanguageStr + "wikivoyage")) {
                            wikiSiteLink.withImage(R.drawable.wikivoyage);
                            wikiTravel = wikiSiteLink;
                        } else if (wikiSiteLink.site.equals(interfaceLanguageStr + "wikivoyage") && (wikiTravel == null || !wikiTravel.site.equals(localityLanguageStr + "wikivoyage"))) {
                            wikiSiteLink.withImage(R.drawable.wikivoyage);
                            wikiTravel = wikiSiteLink;
                        } else if (wikiSiteLink.site.equals("enwikivoyage") && wikiTravel == null) {
                            wikiSiteLink.withImage(R.drawable.wikivoyage);
                            wikiTravel = wikiSiteLink;
                        }

                        if (wikiSiteLink.site.equals(localityLanguageStr + "wikinews")) {
                            wikiSiteLink.withImage(R.drawable.wikinews);
                            wikiNews = wikiSiteLink;
                        } else if (wikiSiteLink.site.equals(interfaceLanguageStr + "wikinews") && (wikiNews == null || !wikiNews.site.equals(localityLanguageStr + "wikinews"))) {
                            wikiSiteLink.withImage(R.drawable.wikinews);
                            wikiNews = wikiSiteLink;
                        } else if (wikiSiteLink.site.equals("enwikinews") && wikiNews == null) {
                            wikiSiteLink.withImage(R.drawable.wikinews);
                            wikiNews = wikiSiteLink;
                        }

                        L.d("WikidataFragment", "wikiSiteLink.site: " + wikiSiteLink.site + " wikiSiteLink.title: " + wikiSiteLink.title + " wikiSiteLink.url: " + wikiSiteLink.url);
                    }
                    // Links are added in a fixed order: article, travel guide, news.
                    if (wikiArticle != null) {
                        wikiLinks.add(wikiArticle);
                    }
                    if (wikiTravel != null) {
                        wikiLinks.add(wikiTravel);
                    }
                    if (wikiNews != null) {
                        wikiLinks.add(wikiNews);
                    }
                }
                // With no matching link the sheet closes. dismissAllowingStateLoss is used because
                // the response may arrive after the fragment's state was saved. The empty list is
                // still handed to the adapter.
                if (wikiLinks.size() == 0) {
                    dismissAllowingStateLoss();
                }
                adapter.setItems(wikiLinks);
                // INVISIBLE keeps the bar's space in the layout.
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // The whole handler is guarded, so a failure while showing the toast or dismissing
                // is only printed.
                try {
                    // getContext is null once detached, in which case only the log and the
                    // dismissal run.
                    if (getContext() != null) {
                        Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    L.d("WikidataFragment", e.getMessage());
                    dismissAllowingStateLoss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A response still on its way no longer reaches the closed sheet.
        if (disposable != null) disposable.dispose();
    }

    @Override
    public void onClick(WikiSiteLink item) {
        // A tap after the fragment has detached is ignored.
        if (getContext() != null) {
            IntentHelper.openWebsite(getContext(), item.url);
        }
    }
}
