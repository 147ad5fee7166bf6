/*
 * Initializes the Mapbox SDK with an access token on each attach, after the base Fragment's own
 * attach step.
 */
package com.galvodor.whereami.mainWindow.view.mapboxFragment;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.mapbox.mapboxsdk.Mapbox;

class MapBoxBaseFragment extends Fragment {

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        Mapbox.getInstance(context, "YOUR_MAPBOX_ACCESS_TOKEN");

    }

}
