/*
 * Holds a list of MainCellModel rows and binds each one into a cell_main view with a title and a
 * description. Callers append rows with addItem and empty the list with clear, and neither one
 * notifies the RecyclerView, so the caller must call a notify method afterwards. A row with
 * wikidata gets a clickable title, and a click passes that row's model to the Callback.
 */
package com.galvodor.whereami.mainWindow.view.geocodeFragment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvodor.whereami.R;
import com.galvodor.whereami.mainWindow.model.MainCellModel;
import com.galvodor.whereami.utilities.L;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TableAdapter extends RecyclerView.Adapter<TableAdapter.ViewHolder>{

    public interface Callback{

        void onTitleClicked(MainCellModel model);

    }

    private final List<MainCellModel> models = new ArrayList<>();
    /**
     * Held weakly so the adapter does not keep the listener alive; get() returns null once the
     * listener has been collected.
     */
    private WeakReference<Callback> callback;


    public TableAdapter(Callback callback) {
        this.callback = new WeakReference<>(callback);
    }

    public void addItem(MainCellModel model){

        // Null is rejected here, so onBindViewHolder can read the model's fields without checking
        // each one.
        if(model == null){
            throw new RuntimeException("TableAdapter.addItem input value must not be null");
        }

        models.add(model);

    }

    /**
     * Only the backing list changes, so the RecyclerView still shows the old rows until it is
     * notified.
     */
    public void clear(){
        models.clear();
    }

    @Override
    public TableAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_main, parent, false);
        return new TableAdapter.ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(TableAdapter.ViewHolder holder, final int position) {

        // Only rows with wikidata get a click listener and the hyperlink color; a recycled holder
        // of a plain row loses both, taking the description's unchanged color.
        if(models.get(position).wikidata != null) {

            // The listener keeps the position it was bound with and looks the model up only when
            // the title is clicked.
            holder.titleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    L.d("Click", "Click " + position);

                    if(callback != null){
                        callback.get().onTitleClicked(models.get(position));
                    }

                }
            });

            holder.titleTextView.setTextColor(models.get(position).hyperlinkColor);

        }else{
            holder.titleTextView.setOnClickListener(null);
            holder.titleTextView.setClickable(false);
            // The title copies the description's colour state list, so a plain title matches its
            // description instead of keeping a recycled hyperlink colour.
            holder.titleTextView.setTextColor(holder.descriptionTextView.getTextColors());
        }

        holder.titleTextView.setText(models.get(position).title);

        // A null description hides its view. VISIBLE is set again on the other branch because a
        // recycled holder may have been hidden by an earlier row.
        if(models.get(position).description == null) {
            holder.descriptionTextView.setVisibility(View.GONE);
        }else{
            holder.descriptionTextView.setVisibility(View.VISIBLE);
        }

        holder.descriptionTextView.setText(models.get(position).description);

    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleTextView;
        private final TextView descriptionTextView;
        private final LinearLayout layout;

        ViewHolder(View view){
            super(view);
            titleTextView = view.findViewById(R.id.titleTextView);
            descriptionTextView = view.findViewById(R.id.descriptionTextView);
            layout = view.findViewById(R.id.linearLayout);
        }
    }

}
