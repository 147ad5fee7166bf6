/*
 * Shows a reverse-geocoding result as a vertical list of rows. onViewCreated must run first, since
 * it creates the adapter that showReverseGeocodeModel fills. The model's administrative and
 * informative entries are merged, sorted by their order number and added as rows with a hyperlink
 * colour. Tapping a row title that carries a Wikidata id opens a WikidataFragment for it.
 */
package com.galvodor.whereami.mainWindow.view.geocodeFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvodor.whereami.R;
import com.galvodor.whereami.mainWindow.model.AdministrativeModel;
import com.galvodor.whereami.mainWindow.model.MainCellModel;
import com.galvodor.whereami.mainWindow.model.ReverseGeocodeModel;
import com.galvodor.whereami.mainWindow.view.geocodeFragment.adapter.TableAdapter;
import com.galvodor.whereami.mainWindow.view.wikidataFragment.WikidataFragment;

import java.util.ArrayList;
import java.util.Collections;

public class GeocodeFragment extends Fragment implements TableAdapter.Callback
{
    private TableAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_table, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView mRecyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        this.adapter = new TableAdapter(this);
        mRecyclerView.setAdapter(adapter);
    }

    public void showReverseGeocodeModel(ReverseGeocodeModel geocodeModel)
    {
        // Does nothing before the view exists, for a null model, or when the fragment has no
        // context.
        if (adapter != null && geocodeModel != null && getContext() != null) {
            adapter.clear();
            // A model without locality info makes getSortedReverseGeocode throw; the exception is
            // caught after clear(), so the table is refreshed empty. Rows added before any other
            // failure stay shown.
            try {
                int hyperlinkColor = ContextCompat.getColor(getContext(), R.color.hyperlinkBlue);
                for (AdministrativeModel item : getSortedReverseGeocode(geocodeModel))
                    adapter.addItem(new MainCellModel(item.name, hyperlinkColor, item.description, item.wikidataId));
            } catch (Exception e) {
                e.printStackTrace();
            }
            adapter.notifyDataSetChanged();
        }
    }

    private ArrayList<AdministrativeModel> getSortedReverseGeocode(ReverseGeocodeModel input) {
        if (input == null || input.localityInfo == null) {
            throw new RuntimeException("getSortedReverseGeocode input can not be null");
        }

        ArrayList<AdministrativeModel> sortedList = new ArrayList<>();
        if (input.localityInfo.administrative != null )
            sortedList.addAll(input.localityInfo.administrative);
        if (input.localityInfo.informative != null )
            sortedList.addAll(input.localityInfo.informative);

        // Ascending by order; Collections.sort is stable, so equal orders keep administrative
        // entries ahead of informative ones.
        Collections.sort(sortedList, (o1, o2) -> o1.order - o2.order);
        return sortedList;
    }

    @Override
    public void onTitleClicked(MainCellModel item)
    {
        FragmentActivity activity;
        // Requires a Wikidata id and an attached activity; the fragment is shown with its class's
        // simple name as tag.
        if (item.wikidata != null && (activity = getActivity()) != null)
        {
            WikidataFragment wikidataFragment = WikidataFragment.getInstance(item.wikidata);
            wikidataFragment.show(activity.getSupportFragmentManager(), wikidataFragment.getClass().getSimpleName());
        }
    }
}
