/*
 * Shows one news item, restored from JSON in the fragment arguments, as a background image, a
 * description and a button that opens the item's link. While resumed, it runs a countdown that
 * writes the remaining milliseconds into a progress bar and notifies the listener when it ends.
 * Pressing the container pauses the countdown, and releasing restarts it from the bar's value.
 * onDestroyView cancels the countdown and drops cached views. Factory.create gives an instance
 * both its news and its listener.
 */
package app.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.res.ViewIds;

import com.google.gson.Gson;
import com.welrovan.models.News;
import com.rockstargames.sampnew.R;

import com.squareup.picasso.Picasso;

import java.util.HashMap;

public final class NewsPreviewFragment extends Fragment {
    /**
     * Holds no state, so one shared instance serves all callers.
     */
    public static final Factory FACTORY = new Factory();
    public String newsJson;
    /**
     * Set only through setListener or Factory.create and not kept in the arguments, so an instance
     * the system recreates has none, and onFinish then notifies nobody.
     */
    public OnFinishedListener listener;
    /**
     * Replaced on every resume and on every release after a pause; onPause and onDestroyView
     * cancel only the instance held here.
     */
    public CountDownTimer timer;
    /**
     * True from a press that cancelled the timer until the release that restarts it, so a repeated
     * press or a stray release does not act twice.
     */
    public boolean timerPaused;
    public HashMap viewCache;

    public static final CountDownTimer createTimerFor(NewsPreviewFragment fragment, long time) {
        return fragment.createCountDownTimer(time);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preview_news, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            // If newsJson is null, Gson returns null and the first getter throws; that failure and
            // any other is caught below and printed, leaving the view only partly filled.
            final News news = new Gson().fromJson(this.newsJson, News.class);
            Picasso.get().load(news.getImage_url()).into((ImageView) this.findViewCached(ViewIds.ivBackground));
            TextView description = (TextView) this.findViewCached(ViewIds.tvDescription);
            description.setText(news.getDescription());
            Button moreButton = (Button) this.findViewCached(ViewIds.btnMore);
            moreButton.setText(news.getButton());
            // Only an exactly empty label hides the button. INVISIBLE keeps its space in the
            // layout, and the click listener is still attached.
            if ("".equals(news.getButton())) {
                moreButton = (Button) this.findViewCached(ViewIds.btnMore);
                moreButton.setVisibility(View.INVISIBLE);
            }

            ((Button) this.findViewCached(ViewIds.btnMore)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // The link is parsed at click time, not when bound; requireActivity throws if
                    // the fragment is no longer attached.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(news.getLink()));
                    NewsPreviewFragment.this.requireActivity().startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        ConstraintLayout container = (ConstraintLayout) this.findViewCached(ViewIds.previewNewsContainer);
        // Null when there is no view; then no touch handling is set up, but the countdown still
        // starts.
        if (container != null) {
            container.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Stays null only when the event is null; such an event falls into the
                    // non-press branch and is ignored.
                    Integer action = null;
                    if (event != null) {
                        action = event.getAction();
                    }

                    // касание ставит таймер на паузу, отпускание продолжает с текущего прогресса
                    if (action == null || action != MotionEvent.ACTION_DOWN) {
                        // The bar's progress holds the milliseconds left, so a release at progress
                        // 6200 starts a new 6200 ms timer. Move and cancel events change nothing.
                        if (action != null && action == MotionEvent.ACTION_UP && NewsPreviewFragment.this.timerPaused) {
                            ProgressBar progressBar = (ProgressBar) NewsPreviewFragment.this.findViewCached(ViewIds.pbPreviewNews);
                            long remaining = (long) progressBar.getProgress();
                            NewsPreviewFragment.this.setTimer(NewsPreviewFragment.createTimerFor(NewsPreviewFragment.this, remaining));
                            CountDownTimer resumed = NewsPreviewFragment.this.timer;
                            if (resumed != null) {
                                resumed.start();
                            }

                            NewsPreviewFragment.this.timerPaused = false;
                        }
                    } else if (!NewsPreviewFragment.this.timerPaused) {
                        NewsPreviewFragment.this.timerPaused = true;
                        CountDownTimer running = NewsPreviewFragment.this.timer;
                        if (running != null) {
                            running.cancel();
                        }
                    }

                    // Returning true consumes every event, including the press, so the view keeps
                    // sending the matching release.
                    return true;
                }
            });
        }

        // Every onResume starts a full 10000 ms countdown; progress values only match milliseconds
        // if the bar's max is 10000, the value onPause resets it to.
        this.timer = this.createCountDownTimer(10000L);
        CountDownTimer started = this.timer;
        if (started != null) {
            started.start();
        }

    }

    public final CountDownTimer createCountDownTimer(long time) {
        // Requests a tick every 1 ms, and each tick writes the remaining milliseconds into the
        // bar, so at 3500 ms left the bar shows 3500. onFinish does not touch the bar.
        return new CountDownTimer(time, 1L) {
            @Override
            public void onTick(long millisLeft) {
                ProgressBar progressBar = (ProgressBar) NewsPreviewFragment.this.findViewCached(ViewIds.pbPreviewNews);
                if (progressBar != null) {
                    progressBar.setProgress((int) millisLeft);
                }

            }

            @Override
            public void onFinish() {
                OnFinishedListener finishedListener = NewsPreviewFragment.this.getListener();
                if (finishedListener != null) {
                    finishedListener.onFinished();
                }
            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the pause state and refills the bar, so the next onResume starts over from 10
        // seconds instead of resuming.
        this.timerPaused = false;
        ProgressBar progressBar = (ProgressBar) this.findViewCached(ViewIds.pbPreviewNews);
        if (progressBar != null) {
            progressBar.setProgress(10000);
        }

        CountDownTimer running = this.timer;
        if (running != null) {
            running.cancel();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            this.newsJson = arguments.getString("news");
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelled before the cache is cleared, so no later tick or finish callback arrives for
        // the destroyed view.
        CountDownTimer running = this.timer;
        if (running != null) {
            running.cancel();
        }

        this.clearViewCache();
    }

    /**
     * Looks each id up in the current view once and reuses the result. It returns null while there
     * is no view, and a null result is searched again on the next call.
     */
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View cached = (View)this.viewCache.get(id);
        if (cached == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            cached = root.findViewById(id);
            this.viewCache.put(id, cached);
            return cached;
        } else {
            return cached;
        }
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    public final OnFinishedListener getListener() {
        return listener;
    }

    public final CountDownTimer getTimer() {
        return timer;
    }

    public final boolean isTimerPaused() {
        return timerPaused;
    }

    public final void setTimerPaused(boolean timerPaused) {
        this.timerPaused = timerPaused;
    }

    public final void setListener(OnFinishedListener listener) {
        this.listener = listener;
    }

    public final void setTimer(CountDownTimer timer) {
        this.timer = timer;
    }

    public static final class Factory {
        public Factory() {
        }

        /**
         * Serializes the news to JSON under the key news, the same key onCreate reads back into
         * newsJson.
         */
        public final NewsPreviewFragment create(News news, OnFinishedListener listener) {
            NewsPreviewFragment fragment = new NewsPreviewFragment();
            fragment.setListener(listener);
            Bundle bundle = new Bundle();
            bundle.putString("news", (new Gson()).toJson(news));
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
