/*
 * Lists news rows from parallel lists indexed by row position; each row shows an image loaded from
 * a URL with Picasso and a title. The row count comes from the image URL list, so the titles list
 * read during binding must be at least as long. There are two click paths: tapping the row
 * forwards to the optional listener field, and tapping the image asks the hosting HomeActivity to
 * open the news fragment for that position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrovan.activity.HomeActivity;
import com.rockstargames.sampnew.R;

import com.squareup.picasso.Picasso;

import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public LayoutInflater inflater;
    /**
     * This must be a HomeActivity, because image clicks cast it to one.
     */
    public Context context;
    public List<String> imageUrls;
    public List<String> titles;
    public List<String> tags;
    public List<String> links;
    public List<String> dates;

    public NewsAdapter.OnItemClickListener listener;

    public class NewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView image;
        public TextView text;

        public NewsViewHolder(View view){
            super(view);
            image = (ImageView) view.findViewById(R.id.ivNewsImage);
            text = (TextView) view.findViewById(R.id.tvNewsText);
            view.setOnClickListener(this);
        }

        /**
         * getAdapterPosition gives the row's current position, which can be
         * RecyclerView.NO_POSITION (-1) while the row is being removed. Nothing happens when no
         * listener has been assigned.
         */
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    // data is passed into the constructor
    public NewsAdapter(Context context, List<String> imageUrls, List<String> titles, List<String> tags, List<String> links, List<String> dates) {
        this.inflater = LayoutInflater.from(context);
        this.imageUrls = imageUrls;
        this.titles = titles;
        this.tags = tags;
        this.links = links;
        this.dates = dates;
        this.context = context;
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_news, parent, false);
        return new NewsViewHolder(view);
    }

    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {
        String imageUrl = this.imageUrls.get(position);
        String title = this.titles.get(position);

        Picasso.get().load(imageUrl).into(holder.image);
        holder.text.setText(title);
        // The lambda captures the position at bind time, so tapping the image opens the item this
        // row held when it was last bound.
        holder.image.setOnClickListener((view)->{onItemClick(position, view);});
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // Only imageUrls and titles are read during binding; the tags, links and dates lists are
        // stored but not checked against this count.
        return imageUrls.size();
    }

    public static NewsAdapter.OnItemClickListener getListener(NewsAdapter adapter) {
        return adapter.listener;
    }

    private void onItemClick(int position, View view){
        ((HomeActivity)context).showNewsFragment(position);
    }
}
