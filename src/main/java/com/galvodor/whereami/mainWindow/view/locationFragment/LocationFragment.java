/*
 * Shows one Location as rows of labels and values: decimal and degrees-minutes-seconds
 * coordinates, a plus code, and accuracy, altitude and speed in both unit systems. The unit system
 * that suits the default locale comes first. onViewCreated must run before showLocationData,
 * because the adapter it creates is what showLocationData fills. The share button is handed to the
 * host context as its click handler, hidden while the rows are rebuilt and shown once they are in
 * place.
 */
package com.galvodor.whereami.mainWindow.view.locationFragment;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvodor.whereami.R;
import com.galvodor.whereami.mainWindow.model.CoordinateCellModel;
import com.galvodor.whereami.mainWindow.view.locationFragment.adapter.LocationAdapter;
import com.galvodor.whereami.utilities.CustomMath;
import com.galvodor.whereami.utilities.LocaleHelper;
import com.google.openlocationcode.OpenLocationCode;

import java.util.Locale;

public class LocationFragment extends Fragment {

    private LocationAdapter adapter;
    private Button shareButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_location, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // The share button is wired up only when the host context is an OnClickListener, and
        // clicks go to that context. The button starts hidden until the first data is shown.
        if (getContext() instanceof View.OnClickListener) {

            shareButton = view.findViewById(R.id.shareButton);
            shareButton.setOnClickListener((View.OnClickListener) getContext());
            shareButton.setVisibility(View.GONE);

        }

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        adapter = new LocationAdapter();
        recyclerView.setAdapter(adapter);

    }

    public void showLocationData(Location location){

        // The adapter is null until onViewCreated has run, so a call made before then does
        // nothing.
        if(adapter != null) {

            shareButton.setVisibility(View.GONE);
            adapter.clear();

            // The coordinates are rounded to 5 decimal places, and the DMS strings are built from
            // these rounded values.
            double latitude = CustomMath.round(location.getLatitude(), 5);
            double longitude = CustomMath.round(location.getLongitude(), 5);

            long altitudeMeters = Math.round(location.getAltitude());
            long altitudeFeet = Math.round(CustomMath.metersToFeet(location.getAltitude()));

            // Math.round on a float returns an int, while the rounded double conversions below
            // return long.
            int accuracyMeters = Math.round(location.getAccuracy());
            long accuracyFeet = Math.round(CustomMath.metersToFeet(location.getAccuracy()));

            double speedKph = CustomMath.round(CustomMath.mpsToKph(location.getSpeed()), 2);
            double speedMph = CustomMath.round(CustomMath.mpsToMph(location.getSpeed()), 2);

            // FORMAT_SECONDS gives degrees, minutes and seconds separated by colons. The first
            // colon becomes °, the second becomes ', and a closing " is added, so 52:31:12.345
            // becomes 52°31'12.345". A minus sign for south or west stays in front.
            String dmsLatitude = Location.convert(latitude, Location.FORMAT_SECONDS)
                    .replaceFirst(":", "°").replaceFirst(":", "'") + "\"";

            String dmsLongitude = Location.convert(longitude, Location.FORMAT_SECONDS)
                    .replaceFirst(":","°").replaceFirst(":", "'") + "\"";

            // The plus code uses the unrounded coordinates, so the 5-place rounding does not
            // reduce its precision.
            String plusCode = OpenLocationCode.encode(location.getLatitude(), location.getLongitude());

            adapter.addItem(new CoordinateCellModel(getString(R.string.latitude) + ":",
                    String.valueOf(latitude), "(" + dmsLatitude + ")"));

            adapter.addItem(new CoordinateCellModel(getString(R.string.longitude) + ":",
                    String.valueOf(longitude), "(" + dmsLongitude + ")"));

            adapter.addItem(new CoordinateCellModel("plus code:", plusCode));

            // Metric locales show meters and km/h first with imperial values in brackets. Every
            // other locale shows feet and mph first with metric values in brackets.
            if(LocaleHelper.isMetric(Locale.getDefault())){

                adapter.addItem(new CoordinateCellModel(getString(R.string.accuracy) + ":",
                        accuracyMeters + " " + getString(R.string.meters_short),
                        "(" + accuracyFeet + " " + getString(R.string.feet_short) + ")"));

                adapter.addItem(new CoordinateCellModel(getString(R.string.altitude) + ":",
                        altitudeMeters + " " + getString(R.string.meters_short),
                        "(" + altitudeFeet + " " + getString(R.string.feet_short) + ")"));

                adapter.addItem(new CoordinateCellModel(getString(R.string.speed) + ":",
                        speedKph + " " + getString(R.string.kilometers_per_hour),
                        "(" + speedMph + " " + getString(R.string.miles_per_hour) + ")"));

            }else{

                adapter.addItem(new CoordinateCellModel(getString(R.string.accuracy) + ":",
                        accuracyFeet + " " + getString(R.string.feet_short),
                        "(" + accuracyMeters + " " + getString(R.string.meters_short) + ")"));

                adapter.addItem(new CoordinateCellModel(getString(R.string.altitude) + ":",
                        altitudeFeet + " " + getString(R.string.feet_short),
                        "(" + altitudeMeters + " " + getString(R.string.meters_short) + ")"));

                adapter.addItem(new CoordinateCellModel(getString(R.string.speed) + ":",
                        speedMph + " " + getString(R.string.miles_per_hour),
                        "(" + speedKph + " " + getString(R.string.kilometers_per_hour) + ")"));

            }

            // Needed because addItem and clear change only the list, and the RecyclerView would
            // otherwise keep drawing the old rows.
            adapter.notifyDataSetChanged();

            // The button comes back only after every row has been added, so it is never visible
            // next to a half-built list.
            shareButton.setVisibility(View.VISIBLE);

        }
    }

}
