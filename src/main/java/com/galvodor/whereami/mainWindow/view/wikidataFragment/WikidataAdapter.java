/*
 * Lists Wikimedia site links as image cells and passes a tapped link to a Callback. setItems
 * copies the given links into the adapter's own list and refreshes every row. Each bound cell
 * shows the image resource stored on its link. The callback is held through a weak reference, so
 * the adapter does not keep it reachable.
 */
package com.galvodor.whereami.mainWindow.view.wikidataFragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvodor.whereami.R;
import com.galvodor.whereami.mainWindow.model.wikiData.WikiSiteLink;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WikidataAdapter extends RecyclerView.Adapter<WikidataAdapter.ViewHolder> {


    private final WeakReference<Callback> callback;

    WikidataAdapter(Callback callback) {
        this.callback = new WeakReference<Callback>(callback);
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
        }
    }

    /**
     * Filled only through setItems, so the caller's list can change afterwards without affecting
     * the rows.
     */
    private final List<WikiSiteLink> models = new ArrayList<>();

    public void setItems(List<WikiSiteLink> models) {
        this.models.clear();
        this.models.addAll(models);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_wiki, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.imageView.setImageResource(models.get(position).image);
        // The listener reads the position given at bind time. setItems rebinds every row, so
        // positions match the current list.
        holder.imageView.setOnClickListener(e -> {
            callback.get().onClick(models.get(position));
        });
    }


    @Override
    public int getItemCount() {
        return models.size();
    }

    public interface Callback {
        void onClick(WikiSiteLink item);
    }
}
