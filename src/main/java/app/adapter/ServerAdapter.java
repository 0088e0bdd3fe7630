/*
 * Lists game servers; each row has a name, a load label with an icon, a tinted server icon, an
 * optional bonus badge and a play button. Per-server data comes from parallel lists read by
 * position. Any list may be null or shorter than the row count, and binding then falls back to
 * defaults. Pressing play stores the chosen position in preferences and passes it to the hosting
 * HomeActivity, which is also told about any nonzero bonus during binding.
 */
package app.adapter;

import android.content.Context;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrovan.activity.HomeActivity;
import com.rockstargames.sampnew.R;

import app.prefs.Prefs;

import java.util.List;

public class ServerAdapter extends RecyclerView.Adapter<ServerAdapter.ServerViewHolder> {

    public LayoutInflater inflater;
    /**
     * Binding casts this to HomeActivity, so the adapter works only inside that activity.
     */
    public Context context;

    public List<String> titles;
    public List<Integer> onlineCounts;
    public List<Integer> unusedCounts;
    public List<Integer> bonuses;

    public class ServerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView nameView, onlineView, bonusView;
        public ImageView iconView;
        public Button playButton;

        public ServerViewHolder(View view){
            super(view);

            nameView = (TextView) view.findViewById(R.id.tvServerName);
            onlineView = (TextView) view.findViewById(R.id.tvOnline);
            playButton = (Button) view.findViewById(R.id.btnPlay);
            bonusView = (TextView) view.findViewById(R.id.tvShoppingBonus);
            iconView = view.findViewById(R.id.ivServerIcon);
        }

        @Override
        public void onClick(View view) {
        }
    }

    // data is passed into the constructor
    public ServerAdapter(Context context, List<String> titles, List<Integer> onlineCounts, List<Integer> unusedCounts, List<Integer> bonuses) {
        this.inflater = LayoutInflater.from(context);
        this.titles = titles;
        this.onlineCounts = onlineCounts;
        this.unusedCounts = unusedCounts;
        this.bonuses = bonuses;
        this.context = context;
    }

    @Override
    public ServerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_server_v2, parent, false);
        return new ServerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ServerViewHolder holder, int position) {
        if (position < 0) return;

        // These are the defaults used when a list is missing or too short. Position 0 shows
        // "Server #1", the load of 666 falls in the high band because it is at least 400, and no
        // bonus badge is shown.
        String server = "Server #" + (position + 1);
        Integer online = 666;
        Integer shop = 0;
        Integer count = 0;

        // The check size() >= position + 1 is the bounds check. With three titles, position 2
        // reads titles.get(2) and position 3 keeps the default name.
        if (titles != null && titles.size() >= (position + 1))
            server = titles.get(position);

        if (onlineCounts != null && onlineCounts.size() >= (position + 1))
            online = onlineCounts.get(position);

        if (unusedCounts != null && unusedCounts.size() >= (position + 1))
            count = unusedCounts.get(position);

        if (bonuses != null && bonuses.size() >= (position + 1))
            shop = bonuses.get(position);

        int icon = getIconRes(position);
        int color = getServerColor(position);

        holder.nameView.setText(server);

        // Load bands are: below 200 is low, 200 to 399 is medium, and 400 and above is high. For
        // example, a load of 250 shows the medium label and icon.
        if (online < 200){
            holder.onlineView.setText(" Низкая загруженность");
            holder.onlineView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_online_low, 0, 0, 0);
        } else if (online < 400) {
            holder.onlineView.setText(" Средняя загруженность");
            holder.onlineView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_online_medium, 0, 0, 0);
        } else {
            holder.onlineView.setText(" Высокая загруженность");
            holder.onlineView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_online_high, 0, 0, 0);
        }

        holder.iconView.setImageResource(icon);

        // BlendModeColorFilter exists only from API 29 (Q), so older devices use the PorterDuff
        // overload with the same SRC_ATOP mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            holder.iconView.setColorFilter(new BlendModeColorFilter(color, BlendMode.SRC_ATOP));
        } else {
            holder.iconView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }

        HomeActivity homeActivity = (HomeActivity) this.context;

        // Every bind of a row with a nonzero bonus notifies the activity, so showShoppingBonus can
        // run again each time that row scrolls back into view.
        if (shop != null && shop != 0) {
            holder.bonusView.setVisibility(View.VISIBLE);
            holder.bonusView.setText("X" + shop);
            homeActivity.showShoppingBonus(true, shop);
        } else {
            holder.bonusView.setVisibility(View.GONE);
        }

        // The position captured at bind time is the one that gets stored and selected.
        holder.playButton.setOnClickListener((v) -> { onPlayClick(position, homeActivity, v); });
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    /**
     * Positions 1 to 4 each get their own icon; position 0 and anything from 5 up share the
     * default icon.
     */
    public final int getIconRes(int position) {
        switch (position) {
            case 1: return R.drawable.ic_server_sun;
            case 2: return R.drawable.ic_server_mountain;
            case 3: return R.drawable.ic_server_island;
            case 4: return R.drawable.ic_server_indiana;
            default: return R.drawable.ic_free_icon_skyscraper_553923_1;
        }
    }

    /**
     * Alternates between two fixed colors: even positions such as 0 and 2 get the first, and odd
     * positions get the second.
     */
    public final int getServerColor(int position) {
        return position % 2 == 0 ? Color.parseColor("#FFC700") : Color.parseColor("#13A5D7");
    }

    private void onPlayClick(int position, HomeActivity homeActivity, View v){
        // Saves the position together with a flag marking the history as set, and then the
        // activity selects the server.
        new Prefs().putInt(context, "server_history", position);
        new Prefs().putBoolean(context, "server_history_activate", true);
        homeActivity.selectServer(position);
    }
}
