/*
 * Holds CoordinateCellModel rows and binds each into a cell_coordinates view that shows a title, a
 * description and an alternative description. addItem appends and clear empties the list, and
 * neither one notifies the RecyclerView, so the caller must call notifyDataSetChanged, as
 * LocationFragment does once it has added all its rows.
 */
package com.galvodor.whereami.mainWindow.view.locationFragment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvodor.whereami.R;
import com.galvodor.whereami.mainWindow.model.CoordinateCellModel;

import java.util.ArrayList;
import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.ViewHolder>{

    private final List<CoordinateCellModel> models = new ArrayList<>();

    public void addItem(CoordinateCellModel model){

        // Null is rejected so onBindViewHolder can read the model's fields directly.
        if(model == null){
            throw new RuntimeException("LocationAdapter.addItem input value must not be null");
        }

        models.add(model);

    }

    public void clear(){
        models.clear();
    }

    @Override
    public LocationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_coordinates, parent, false);

        return new LocationAdapter.ViewHolder(view);

    }

    /**
     * All three texts are set on every bind, so a recycled holder never keeps text from an earlier
     * row.
     */
    @Override
    public void onBindViewHolder(LocationAdapter.ViewHolder holder, int position) {
        holder.titleTextView.setText(models.get(position).title);
        holder.descriptionTextView.setText(models.get(position).description);
        holder.altDescriptionTextView.setText(models.get(position).altDescription);
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleTextView;
        private final TextView descriptionTextView;
        private final TextView altDescriptionTextView;

        ViewHolder(View view){
            super(view);
            titleTextView = view.findViewById(R.id.titleTextView);
            descriptionTextView = view.findViewById(R.id.descriptionTextView);
            altDescriptionTextView = view.findViewById(R.id.altDescriptionTextView);
        }

    }

}
