/*
 * Binds a SortedList of scoreboard items to RecyclerView rows that show a player's ID, name, level
 * and ping in the player's color, plus a voice switch. Flipping the switch reports the new side to
 * the activity through onScoreBoardVoiceSwitch. The exception is when the info panel reports
 * isFirstPlayerActive and the row is unlocked; then the switch is put back. A press on a row plays
 * the scale animation, and a click passes the row's item ID to closeScoreBoard.
 */
package app.scoreboard;

import static io.ghyeok.stickyswitch.widget.StickySwitch.Direction.LEFT;
import static io.ghyeok.stickyswitch.widget.StickySwitch.Direction.RIGHT;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.SortedList;

import com.nvidia.devtech.NvEventQueueActivity;
import com.rockstargames.sampnew.R;

import app.animation.PressScaleListener;

import io.ghyeok.stickyswitch.widget.StickySwitch;

public class ScoreBoardAdapter extends RecyclerView.Adapter<ScoreBoardAdapter.ScoreBoardViewHolder> {
    public SortedList<ScoreBoardItem> items;

    public ScoreBoardAdapter(SortedList<ScoreBoardItem> items){
        this.items = items;
    }

    public void setItems(SortedList<ScoreBoardItem> items) {
        this.items = items;
        // Replacing the list gives no finer change information, so every row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ScoreBoardViewHolder holder, final int position) {
        final ScoreBoardItem scoreboarditem = items.get(position);
        // This stores the item ID, not the adapter position, and onClick passes it on to
        // closeScoreBoard.
        holder.position = scoreboarditem.getId();

        holder.idView.setText("" + scoreboarditem.getId());
        holder.nameView.setText(scoreboarditem.getName());
        holder.levelView.setText("" + scoreboarditem.getLevel());
        holder.pingView.setText("" + scoreboarditem.getPing());

        // The packed color is offset by 0x1000000 before it is split into channels
        int color = -16777216;
        // For example, a getColor() of 0xFF102030 (-15720400) minus -16777216 gives 0x102030,
        // which splits into r 0x10, g 0x20 and b 0x30.
        color = scoreboarditem.getColor() - color;
        int r_ = color>>16;
        int g_ = (color&0x00FF00)>>8;
        int b_ = color&0x0000FF;
        color = Color.rgb(r_,g_,b_);

        holder.idView.setTextColor(color);
        holder.nameView.setTextColor(color);
        holder.levelView.setTextColor(color);
        holder.pingView.setTextColor(color);

        // This is read once per bind; the listener below uses this captured value, not the panel's
        // state at the time of the flip.
        boolean canSwitch = NvEventQueueActivity.getInstance().getGUI().getInfoPanel().isFirstPlayerActive();

        holder.switchView.setOnSelectedChangeListener((direction, fromUser) -> {

            if(canSwitch && !scoreboarditem.isLocked()){
                boolean isRight = direction.name().equals(RIGHT.name());

                // While switching is blocked for an unlocked row, the switch is set back to the
                // side opposite the one just chosen and nothing is reported.
                holder.switchView.setDirection(isRight ? LEFT : RIGHT, false, false);
                return;
            }

            // Locked rows report -1 instead of their item ID.
            int id = scoreboarditem.isLocked() ? -1 : (int) scoreboarditem.getId();

            if (direction.name().equals(RIGHT.name())) {
                NvEventQueueActivity.getInstance().onScoreBoardVoiceSwitch(id, true);
                holder.switchView.setSwitchColor(Color.parseColor("#6AEB1A"));
            } else {
                NvEventQueueActivity.getInstance().onScoreBoardVoiceSwitch(id, false);
                holder.switchView.setSwitchColor(Color.parseColor("#FF3C34"));
            }
        });

        // The item's stored side sets the initial switch position and its matching color.
        if(scoreboarditem.isRight()){
            holder.switchView.setDirection(RIGHT, false, false);

            holder.switchView.setSwitchColor(Color.parseColor("#6AEB1A"));
        }else{
            holder.switchView.setDirection(LEFT, false, false);

            holder.switchView.setSwitchColor(Color.parseColor("#FF3C34"));
        }

        // Blocked unlocked rows get a third color, which replaces the side color set just above.
        if(canSwitch && !scoreboarditem.isLocked()){
            holder.switchView.setSwitchColor(Color.parseColor("#EBEBE4"));
        }
    }


    @Override
    public ScoreBoardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.scoreboard_item, parent, false);
        return new ScoreBoardViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public static class ScoreBoardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Stays -1 until the holder is first bound, so a click before then passes -1.
         */
        public int position = -1;

        public TextView idView;
        public TextView nameView;
        public TextView levelView;
        public TextView pingView;
        public StickySwitch switchView;

        public ScoreBoardViewHolder(View itemView) {
            super(itemView);

            // PressScaleListener returns false from onTouch, so the click listener set next still
            // receives taps.
            itemView.setOnTouchListener(new PressScaleListener(itemView.getContext(), itemView));
            itemView.setOnClickListener(this);

            idView = itemView.findViewById(R.id.tvScoreBoardItemId);
            nameView = itemView.findViewById(R.id.tvScoreBoardItemName);
            levelView = itemView.findViewById(R.id.tvScoreBoardItemLvl);
            pingView = itemView.findViewById(R.id.tvScoreBoardItemPing);
            switchView = itemView.findViewById(R.id.scoreBoardItemVoiceSwitch);
        }

        @Override
        public void onClick(View view) {
            NvEventQueueActivity.getInstance().getGUI().getInfoPanel().closeScoreBoard(position);
        }
    }
}
