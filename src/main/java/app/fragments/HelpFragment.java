/*
 * Displays help items in a RecyclerView under a toolbar whose back arrow triggers the activity's
 * back handling. Once the view exists, it attaches the list to a long-lived adapter, requests the
 * items on an I/O thread and handles the result on the main thread. A non-empty response replaces
 * the adapter's items, and a response or an error hides the progress bar. A missing URL or a
 * failed request shows an error toast. Views are found through a per-fragment id cache.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.HelpAdapter;
import app.config.LauncherConfig;
import app.res.ViewIds;

import com.welrovan.Api;
import com.welrovan.models.Help;
import com.rockstargames.sampnew.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows help items fetched from LauncherConfig.helpApiUrl (URL_HELP). The subscription goes into
 * disposables, which onDestroyView empties together with the view cache.
 */
public final class HelpFragment extends Fragment {
    /**
     * Maps view ids to found views; it is created on the first lookup and emptied, not replaced,
     * when the view is destroyed.
     */
    public HashMap viewCache;

    /**
     * Created once with an empty list and kept across view recreations, so a new RecyclerView gets
     * the same adapter with its earlier items.
     */
    public final HelpAdapter adapter = new HelpAdapter(new ArrayList<>());
    public final CompositeDisposable disposables = new CompositeDisposable();
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((Toolbar) findViewCached(ViewIds.toolbar)).setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        ((Toolbar) findViewCached(ViewIds.toolbar)).setTitle(R.string.help_title);
        ((Toolbar) findViewCached(ViewIds.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // getActivity is null once the fragment is detached, so the click does nothing
                // then.
                ComponentActivity activity = HelpFragment.this.getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }

            }
        });
        RecyclerView recyclerView = (RecyclerView) this.findViewCached(ViewIds.rvHelpFragment);
        // The layout manager is set before the adapter; a RecyclerView without one does not lay
        // out its items.
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        recyclerView = (RecyclerView) this.findViewCached(ViewIds.rvHelpFragment);
        recyclerView.setAdapter(this.adapter);

        // Without a URL no request is made; only the toast is shown.
        if (LauncherConfig.helpApiUrl == null) {
            Toast.makeText(this.getActivity(), "Произошла ошибка при загрузке данных...", Toast.LENGTH_LONG).show();
            return;
        }

        // subscribeOn moves the network call to the I/O scheduler, and observeOn delivers both
        // callbacks on the main thread, where views and the adapter are touched. Adding the
        // Disposable lets onDestroyView cancel a request still in flight.
        disposables.add(
                Api.HOLDER.getApi().getHelp(LauncherConfig.helpApiUrl)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer() {
                            @Override
                            public void accept(Object item) {
                                // The raw Consumer receives an untyped item, which is cast to a
                                // List and handed to onHelpLoaded.
                                this.onHelpLoaded((List) item);

                            }

                            public final void onHelpLoaded(List<Help> items) {
                                ProgressBar progressBar = (ProgressBar) HelpFragment.this.findViewCached(ViewIds.pbHelpFragment);
                                progressBar.setVisibility(View.GONE);
                                // A null or empty result keeps whatever the adapter already shows;
                                // only the progress bar is hidden.
                                if (items != null && items.size() != 0) {
                                    HelpFragment.this.getAdapter().updateItems((ArrayList) items);
                                }

                            }
                        }, error -> {
                            HelpFragment.ErrorLogger.instance.accept(error);
                            // A failed request ends the wait and says so, as a missing URL does.
                            HelpFragment.this.findViewCached(ViewIds.pbHelpFragment).setVisibility(View.GONE);
                            Toast.makeText(HelpFragment.this.getActivity(), "Произошла ошибка при загрузке данных...", Toast.LENGTH_LONG).show();
                        }));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear disposes the current subscriptions but keeps the container open, so the next
        // onViewCreated can add a new one; dispose would make later additions be disposed at once.
        this.disposables.clear();
        this.clearViewCache();
    }

    /**
     * Each id is looked up once and reused. While getView() returns null, null is returned and
     * nothing is cached, so a later call retries.
     */
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View cached = (View) this.viewCache.get(id);
        if (cached == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            View found = root.findViewById(id);
            // A null from findViewById is stored too, but the null check above treats it as a
            // miss, so that id is searched again next time.
            this.viewCache.put(id, found);
            return found;
        } else {
            return cached;
        }
    }

    public final HelpAdapter getAdapter() {
        return adapter;
    }

    /**
     * Called from onDestroyView so views from a destroyed layout are not reused by a later layout.
     */
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    /**
     * Shared error consumer whose accept body is empty; the visible error handling comes from the
     * lambda that calls it.
     */
    public static final class ErrorLogger<T> implements Consumer<Throwable> {
        public static final HelpFragment.ErrorLogger instance = new HelpFragment.ErrorLogger();

        @Override
        public final void accept(Throwable it) {
        }
    }
}
