/*
 * Shows a list of help entries, each with a title, a description and an optional button that opens
 * a web address. The list is held by reference and replaced all at once through updateItems, which
 * redraws every row. Each holder inflates its row view once and fills it in its bind method.
 */
package app.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrovan.models.Help;
import com.rockstargames.sampnew.R;

import app.res.ViewIds;

import java.util.ArrayList;
import java.util.List;

public final class HelpAdapter extends RecyclerView.Adapter<HelpAdapter.HelpViewHolder> {
    /**
     * The adapter keeps the caller's list by reference, so changes the caller makes show up only
     * after a notify call such as the one in updateItems.
     */
    public List<Help> items;

    public HelpAdapter(List<Help> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(HelpViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public HelpViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_help, parent, false);
        return new HelpViewHolder(view);
    }

    public final void updateItems(ArrayList<Help> list) {
        this.items = list;
        // Redraws every row, because the new list may differ completely in size and content.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public final class HelpViewHolder extends RecyclerView.ViewHolder {
        public final View view;

        public HelpViewHolder(View view) {
            super(view);
            this.view = view;
        }

        public final View getView() {
            return view;
        }

        public final void bind(Help help) {
            ((TextView) view.findViewById(ViewIds.tvTitle)).setText(help.getTitle());
            ((TextView) view.findViewById(ViewIds.tvDesc)).setText(help.getDesc());

            // The button appears only when its text is non-empty. Setting GONE in the other case
            // is needed because holders are recycled and would otherwise keep the previous row's
            // button.
            if (help.getButton().length() > 0) {
                ((TextView) view.findViewById(ViewIds.tvButton)).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(ViewIds.tvButton)).setText(help.getButton());

                ((TextView) view.findViewById(ViewIds.tvButton)).setOnClickListener(v -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(help.getUrl()));

                    getView().getContext().startActivity(intent);
                });

            } else {
                ((TextView) view.findViewById(ViewIds.tvButton)).setVisibility(View.GONE);
            }
        }

    }
}
