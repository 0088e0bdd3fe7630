/*
 * Shows a scoreboard overlay whose player rows live in a SortedList bound to a RecyclerView
 * adapter. The public async methods post their work to the UI thread, where they add, remove or
 * edit rows and keep the player count label current. setServerInfo stores the server type and
 * bonus multiplier, then shows the view. prepareView inflates the layout, fills the header from
 * those fields and binds the adapter to playerList. Typing in the search box builds a separate
 * filtered snapshot for the adapter, and while that snapshot exists, changes to playerList are not
 * forwarded to the adapter.
 */
package app.notification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.SortedList;

import com.nvidia.devtech.NvEventQueueActivity;
import com.rockstargames.sampnew.R;

import app.scoreboard.ScoreBoardAdapter;
import app.scoreboard.ScoreBoardItem;
import app.animation.ViewFadeHelper;
import app.animation.PressScaleListener;

public class ScoreBoard extends ViewFadeHelper {
    public RecyclerView recyclerView;
    public ImageView serverIconView;
    public ImageView bonusIconView;
    public ImageButton exitButton;
    public TextView serverNameView;
    public TextView playersView;
    public EditText nameInput;

    /**
     * Read by prepareView to pick the bonus badge. Only 2, 3 and 4 have an icon, so the default of
     * 1 leaves the badge invisible.
     */
    public int bonusMultiplier = 1;

    public ScoreBoardAdapter adapter;

    /**
     * Read by prepareView for the header name and icon. Types 1 to 5 have their own icon, and
     * every other value, including this default of 0, shows the test icon and name.
     */
    public int serverType = 0;

    /**
     * Non-null only while a search filter is applied. Every playerList callback checks it, so row
     * changes made during a search never reach the adapter until clearPlayers resets it to null.
     */
    public SortedList<ScoreBoardItem> filteredList = null;

    public SortedList<ScoreBoardItem> playerList = new SortedList<ScoreBoardItem>(
            ScoreBoardItem.class,
            new SortedList.Callback<ScoreBoardItem>() {
                @Override
                public int compare(ScoreBoardItem o1, ScoreBoardItem o2) {
                    // Locked rows sort ahead of all others, and the remaining rows are ordered by
                    // ascending id.
                    if (o1.isLocked()) {
                        return -1;
                    }

                    if (o2.isLocked()) {
                        return 1;
                    }

                    return o1.getId().compareTo(o2.getId());
                }

                @Override
                public void onInserted(int position, int count) {
                    // Change events are forwarded to the adapter only when it exists and is
                    // showing this list rather than a filtered snapshot.
                    if (adapter != null && filteredList == null) {
                        adapter.notifyItemRangeInserted(position, count);
                    }
                }

                @Override
                public void onRemoved(int position, int count) {
                    if (adapter != null && filteredList == null) {
                        adapter.notifyItemRangeRemoved(position, count);
                    }
                }

                @Override
                public void onChanged(int position, int count) {
                    if (adapter != null && filteredList == null) {
                        adapter.notifyItemRangeChanged(position, count);
                    }
                }

                @Override
                public boolean areContentsTheSame(final ScoreBoardItem oldItem, final ScoreBoardItem newItem) {
                    // Returning false makes SortedList.updateItemAt always dispatch onChanged, so
                    // every setter call refreshes its row.
                    return false;
                }

                @Override
                public boolean areItemsTheSame(final ScoreBoardItem oldItem, final ScoreBoardItem newItem) {
                    // Returning false means add never merges a new item into an existing entry
                    // that compares equal. Duplicate ids are kept out by insertPlayer removing the
                    // old row first, not by the list.
                    return false;
                }

                @Override
                public void onMoved(int fromPosition, int toPosition) {
                    if (adapter != null && filteredList == null) {
                        adapter.notifyItemMoved(fromPosition, toPosition);
                    }
                }
            }
    );

    public ScoreBoard(NvEventQueueActivity activity) {
        super(activity, 250, 250);
    }

    private void onExitClicked(View v) {
        closeScoreBoardDefault();
    }

    /**
     * Maps the server type to its header icon, with unknown types falling back to the test icon.
     */
    public final int getServerIcon(int type) {
        switch (type) {
            case 1:
                return R.drawable.ic_scoreboard_server_1;

            case 2:
                return R.drawable.ic_scoreboard_server_2;

            case 3:
                return R.drawable.ic_scoreboard_server_3;

            case 4:
                return R.drawable.ic_scoreboard_server_4;

            case 5:
                return R.drawable.ic_scoreboard_server_5;

            default:
                return R.drawable.ic_scoreboard_server_test;
        }
    }

    public final String getServerName(int type) {
        switch (type) {
            case 1:
                return "MIRA";

            case 2:
                return "MIRA";

            case 3:
                return "MIRA";

            case 4:
                return "MIRA";

            case 5:
                return "MIRA";

            default:
                return "TEST";
        }
    }

    /**
     * Returns 0 when the multiplier has no badge, and prepareView reads that 0 as "hide the
     * badge".
     */
    public final int getBonusIcon(int bonus) {
        switch (bonus) {
            case 2:
                return R.drawable.scoreboard_x2;

            case 3:
                return R.drawable.scoreboard_x3;

            case 4:
                return R.drawable.scoreboard_x4;

            default:
                return 0;
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setPlayerFlagAsync(int playerId, boolean flag) {
        // A playerId of -1 targets row 0, which is a locked row whenever one exists because of the
        // ordering. Any other id is looked up among the unlocked rows only.
        activity.runOnUiThread(() -> {
            if (playerId != -1) {
                final int location = findPlayerIndex(playerId);
                if (location == -1) {
                    return;
                }

                final ScoreBoardItem item = playerList.get(location);
                item.setRight(flag);
                playerList.updateItemAt(location, item);
            } else {
                final ScoreBoardItem item = playerList.get(0);
                item.setRight(flag);
                playerList.updateItemAt(0, item);
            }

            // Re-applies the current search text, so when a filter is active the snapshot is
            // rebuilt and bound to the adapter again. This does nothing while the view is
            // detached.
            filterFromInput();
        });
    }

    public void setPlayerNameAsync(int playerId, String name) {
        activity.runOnUiThread(() -> {
            final int location = findPlayerIndex(playerId);
            if (location == -1) {
                return;
            }

            final ScoreBoardItem item = playerList.get(location);
            item.setName(name);
            playerList.updateItemAt(location, item);
        });
    }

    /**
     * The "first player" methods all edit row 0 and expect the list to be non-empty, because
     * SortedList.get(0) throws on an empty list.
     */
    public void setFirstPlayerIdAsync(int playerId) {
        activity.runOnUiThread(() -> {
            final ScoreBoardItem item = playerList.get(0);
            item.setId(playerId);
            playerList.updateItemAt(0, item);
        });
    }

    public void setFirstPlayerNameAsync(String name) {
        activity.runOnUiThread(() -> {
            final ScoreBoardItem item = playerList.get(0);
            item.setName(name);
            playerList.updateItemAt(0, item);
        });
    }

    public void setFirstPlayerScoreAsync(int score) {
        activity.runOnUiThread(() -> {
            final ScoreBoardItem item = playerList.get(0);
            item.setLevel(score);
            playerList.updateItemAt(0, item);
        });
    }

    public void updateFirstPlayerAsync(int level, int ping) {
        activity.runOnUiThread(() -> {
            final ScoreBoardItem item = playerList.get(0);
            item.setLevel(level);
            item.setPing(ping);
            playerList.updateItemAt(0, item);
        });
    }

    public void setPlayerScoreAsync(int playerId, int score) {
        activity.runOnUiThread(() -> {
            final int location = findPlayerIndex(playerId);
            if (location == -1) {
                return;
            }

            final ScoreBoardItem item = playerList.get(location);
            item.setLevel(score);
            playerList.updateItemAt(location, item);
        });
    }

    public void updatePlayerAsync(int playerId, int level, int ping) {
        activity.runOnUiThread(() -> {
            final int location = findPlayerIndex(playerId);
            if (location == -1) {
                return;
            }

            final ScoreBoardItem item = playerList.get(location);

            item.setLevel(level);
            item.setPing(ping);
            playerList.updateItemAt(location, item);
        });
    }

    /**
     * Returns true when there are no rows or when row 0's right flag is false, and false only when
     * row 0 exists with the flag set.
     */
    public boolean isFirstPlayerActive() {
        return playerList == null || playerList.size() == 0 || !playerList.get(0).isRight();
    }

    /**
     * Rebinds the adapter to the full list and drops the snapshot, which lets the playerList
     * callbacks notify the adapter again. The adapter must already exist, so prepareView has to
     * have run first.
     */
    public final void clearPlayers() {
        adapter.setItems(playerList);
        filteredList = null;
    }

    private void insertPlayer(int playerId, String name, int color) {
        // This runs on the UI thread, where Activity.runOnUiThread executes at once, so the old
        // row with this id is gone before the add. Passing true skips a count refresh here because
        // one follows the insert.
        removePlayerOnUiThread(playerId, true);

        playerList.add(new ScoreBoardItem(
                playerId,
                name,
                0,
                0,
                color,
                true,
                false
        ));

        refreshPlayerCountAsync();
    }

    private void addPlayer(String name, int color) {
        // The row gets id 0, the same value insertPlayer gives other rows through their id
        // argument.
        playerList.add(new ScoreBoardItem(
                0,
                name,
                0,
                0,
                color,
                true,
                true
        ));

        refreshPlayerCountAsync();
    }

    /**
     * An unknown id, or an id that only a locked row carries, is ignored because findPlayerIndex
     * returns -1 for it.
     */
    private void removePlayer(int playerId, boolean skipRefresh) {
        final int location = findPlayerIndex(playerId);
        if (location == -1) {
            return;
        }

        playerList.removeItemAt(location);

        if(!skipRefresh)
            refreshPlayerCountAsync();
    }

    public void removePlayerOnUiThread(int playerId, boolean skipRefresh) {
        activity.runOnUiThread(() -> {
            removePlayer(playerId, skipRefresh);
        });
    }

    public void addPlayerAsync(String name, int color) {
        activity.runOnUiThread(() -> {
            addPlayer(name, color);
        });
    }

    public void insertPlayerAsync(int playerId, String name, int color) {
        activity.runOnUiThread(() -> {
            insertPlayer(playerId, name, color);
        });
    }

    /**
     * Uses a linear scan instead of SortedList.indexOf, because areItemsTheSame always returns
     * false and indexOf would find nothing. Locked rows are skipped, so their ids never match. For
     * example, with a locked row at 0 and ids 3 and 7 after it, looking up 7 returns 2 and looking
     * up 5 returns -1.
     */
    public final int findPlayerIndex(int playerId) {
        for (int i = 0; i < playerList.size(); ++i) {
            if (playerList.get(i).isLocked()) {
                continue;
            }

            if (playerList.get(i).getId() == playerId) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public void prepareView() {
        // The layout is inflated without a parent, added to the GUI layout and then stretched to
        // fill it. The cast to FrameLayout.LayoutParams requires that layout to be a FrameLayout.
        LayoutInflater inflater = (LayoutInflater) NvEventQueueActivity.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        target = (ViewGroup) inflater.inflate(R.layout.scoreboard_window, null);

        NvEventQueueActivity.getInstance().getGUI().getUiLayout().addView(target, -2, -2);

        final FrameLayout.LayoutParams overlaylOverlayParams = (FrameLayout.LayoutParams) target.getLayoutParams();

        overlaylOverlayParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        overlaylOverlayParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        overlaylOverlayParams.gravity = Gravity.CENTER;

        target.setLayoutParams(overlaylOverlayParams);

        recyclerView = target.findViewById(R.id.scoreBoardRecyclerView);
        serverNameView = target.findViewById(R.id.tvScoreBoardServerName);
        playersView = target.findViewById(R.id.tvScoreBoardPlayers);
        serverIconView = target.findViewById(R.id.scoreBoardServerIcon);
        bonusIconView = target.findViewById(R.id.scoreBoardBonusIcon);
        exitButton = target.findViewById(R.id.scoreBoardExitButton);
        nameInput = target.findViewById(R.id.editTextTextPersonName);

        // Both the header name and icon come from serverType, so setServerInfo must set it before
        // the view is built.
        this.serverNameView.setText(getServerName(serverType));
        this.serverIconView.setImageResource(getServerIcon(serverType));

        final int bonusIcon = getBonusIcon(bonusMultiplier);
        if (bonusIcon != 0) {
            this.bonusIconView.setImageResource(bonusIcon);
            this.bonusIconView.setVisibility(View.VISIBLE);
        } else {
            this.bonusIconView.setVisibility(View.INVISIBLE);
        }

        refreshPlayerCountAsync();

        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(layoutManager);

        // A new adapter over playerList, with the filter cleared, means the view always opens
        // showing the full list, whatever was filtered in an earlier showing.
        this.adapter = new ScoreBoardAdapter(playerList);
        filteredList = null;
        recyclerView.setAdapter(this.adapter);

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        this.nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) {
                    return;
                }

                String updated = s.toString();
                // An empty search box restores the full list instead of building an empty filter.
                if (updated.length() == 0) {
                    ScoreBoard.this.clearPlayers();
                    return;
                }

                updated = "";

                // Strip unsupported characters and write the cleaned text back
                boolean isNormal = true;
                try {
                    // Rebuilds the text from supported characters only. For example, "ab" followed
                    // by one rejected character becomes "ab".
                    for (int i = 0; i < s.toString().length(); i++) {
                        char ch = s.toString().charAt(i);

                        if (GameOverlay.isSupportedChar(ch)) {
                            updated = updated + ch;
                        } else {
                            isNormal = false;
                        }
                    }

                    if (!isNormal) {
                        // Writing the cleaned text back fires afterTextChanged again. That nested
                        // call finds nothing to strip and filters by itself, and the outer call
                        // then filters again in its finally block.
                        nameInput.setText(updated);

                        // Writing the text back resets the cursor, so it is moved to the end of
                        // the new text.
                        int p = nameInput.getText().length();
                        if (p > 0) {
                            nameInput.setSelection(p);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs even when an exception was caught, so the list is always filtered with
                    // whatever cleaned text was built by then.
                    ScoreBoard.this.filterPlayers(updated);
                }
            }
        });

        exitButton.setOnTouchListener(new PressScaleListener(activity, exitButton));
        exitButton.setOnClickListener(v -> {
            this.onExitClicked(v);
        });
    }

    /**
     * Counts every row in playerList, locked ones included, and never the filtered snapshot. It
     * returns early while the view is not attached.
     */
    public final void refreshPlayerCountAsync() {
        activity.runOnUiThread(() -> {
            if(!isAttached()) {
                return;
            }

            this.playersView.setText("" + playerList.size());
        });
    }

    /**
     * Stores the header values before showing, so prepareView can read them when it builds the
     * header.
     */
    public void setServerInfo(int serverType, int bonusMultiplier) {
        this.serverType = serverType;
        this.bonusMultiplier = bonusMultiplier;

        super.show();
    }


    public final void filterFromInput() {
        if (!this.isAttached()) {
            return;
        }

        filterPlayers(String.valueOf(nameInput.getText()));
    }

    public final void filterPlayers(String filter) {
        if (filter.isEmpty()) {
            clearPlayers();
        } else {
            // The snapshot uses the same ordering as playerList but has empty callbacks, because
            // it is only handed to the adapter once it is fully built. It is a copy made at that
            // moment: rows added to or removed from playerList later do not appear in it until the
            // filter runs again.
            filteredList = new SortedList<ScoreBoardItem>(
                    ScoreBoardItem.class,
                    new SortedList.Callback<ScoreBoardItem>() {
                        @Override
                        public int compare(ScoreBoardItem o1, ScoreBoardItem o2) {
                            if (o1.isLocked()) {
                                return -1;
                            }

                            if (o2.isLocked()) {
                                return 1;
                            }

                            return o1.getId().compareTo(o2.getId());
                        }

                        @Override
                        public void onInserted(int position, int count) {
                        }

                        @Override
                        public void onRemoved(int position, int count) {
                        }

                        @Override
                        public void onChanged(int position, int count) {
                        }

                        @Override
                        public boolean areContentsTheSame(final ScoreBoardItem oldItem, final ScoreBoardItem newItem) {
                            return false;
                        }

                        @Override
                        public boolean areItemsTheSame(final ScoreBoardItem oldItem, final ScoreBoardItem newItem) {
                            return false;
                        }

                        @Override
                        public void onMoved(int fromPosition, int toPosition) {
                        }
                    }
            );

            // A filter made only of digits also matches ids by substring. For example, "1" matches
            // ids 1, 10 and 21. Empty text never reaches this point because it was handled above.
            final boolean isFilterANumber = TextUtils.isDigitsOnly(filter);

            int itemCount = playerList.size();
            for (int i = 0; i < itemCount; ++i) {
                final ScoreBoardItem player = playerList.get(i);

                if (isFilterANumber) {
                    final String stringId = player.getId().toString();
                    if (stringId.contains(filter)) {
                        filteredList.add(player);
                        continue;
                    }
                }

                // The name match ignores case. It is skipped when the id already matched, so such a
                // player is added to the snapshot once.
                if (player.getName().toLowerCase().contains(filter.toLowerCase())) {
                    filteredList.add(player);
                }
            }

            // Replaces whatever the adapter showed before, full list or older snapshot, with the
            // new snapshot.
            adapter.setItems(filteredList);
        }
    }

    /**
     * The exit button closes with -1, so the activity receives no player id.
     */
    public void closeScoreBoardDefault() {
        closeScoreBoard(-1);
    }

    public void closeScoreBoard(int playerId) {
        // The activity is told only when the view is attached, but hide is called in both cases.
        if(isAttached()) {
            NvEventQueueActivity.getInstance().onScoreBoardClosed(playerId);
        }

        super.hide();
    }
}
