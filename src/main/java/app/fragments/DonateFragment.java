/*
 * Runs a donation form: it prefills nickname and email from preferences, saves the email as it is
 * typed, shows a live conversion preview of the entered sum, and fills a server spinner from a
 * cached JSON list or a bundled asset. On submit it checks the fields in order, sends them through
 * the API provider, and opens the returned payment page in a web view activity. A missing body, an
 * error without a message, or a network failure falls back to the configured donate page, while an
 * error that carries a message shows a dialog first. All view work goes through the binding built
 * in onCreateView.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrovan.activity.WebViewActivity;
import com.welrovan.models.Server;
import com.welrovan.network.models.DonateModel;
import com.welrovan.network.models.OnlineModel;
import com.rockstargames.sampnew.R;

import app.api.ApiProvider;
import app.binding.FragmentShoppingBinding;
import app.config.LauncherConfig;
import app.dialog.Dialog;
import app.prefs.Prefs;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DonateFragment extends Fragment {
    /**
     * Created in onCreateView; every view reference below goes through it, so nothing here may
     * touch views before inflation.
     */
    public FragmentShoppingBinding binding;
    /**
     * Shared API provider obtained for the activity; submitDonation takes the donate API from it.
     */
    public ApiProvider repository;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentShoppingBinding.inflate(inflater, container, false);
        repository = ApiProvider.getInstance(getActivity());
        // Runs only after binding and repository are set, since it reads binding views at once.
        initViews();
        return binding.getRoot();
    }

    public void initViews() {
        // Shows the preview for a sum of 1 before the user types anything.
        updateAmountPreview("1");

        // A stored nickname is copied in only when one exists; otherwise the field keeps its
        // layout default.
        if (new Prefs().getString(getContext(), "nickname") != null) {
            binding.etAccount.setText(new Prefs().getString(getContext(), "nickname"));
        }

        if (new Prefs().getString(getContext(), "user_email") != null) {
            binding.etEmail.setText(new Prefs().getString(getContext(), "user_email"));
        }

        binding.etSum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-renders the preview from the whole field text.
                updateAmountPreview(s.toString());
            }
        });

        binding.etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // Both callbacks write the field text to the user_email key; this one runs before
                // the edit, so it stores the text as it was.
                new Prefs().putString(getContext(), "user_email", s.toString());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This write carries the edited text, so after each change the stored email
                // matches the field, and initViews reads it back next time.
                new Prefs().putString(getContext(), "user_email", s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        binding.btnReplenish.setOnClickListener(this::onDonateClick);

        List<Server> serverList = null;

        // Prefer the server list cached in preferences, fall back to the bundled asset
        if (new Prefs().getString(getContext(), "V2_LOCAL_URL_ONLINE_API") != null)
            serverList = new Gson().fromJson(new Prefs().getString(getContext(), "V2_LOCAL_URL_ONLINE_API"), new TypeToken<List<Server>>() {
            }.getType());
        else
            serverList = new Gson().fromJson(readAssetText(getContext(), "json/dataOnline.json"), new TypeToken<List<Server>>() {
            }.getType());

        // Gson returns null for a null string, so a failed asset read gives a null list, which
        // leaves the spinner without an adapter; submitDonation then sees no selection.
        setServers(serverList);
    }

    private void onDonateClick(View view) {
        submitDonation();
    }

    /**
     * Empty input counts as 1, and a zero pendingCount is set to 1 in the shared config, where
     * other readers also see it. Example: input 500 with pendingCount 2 shows 500 and 1000; input
     * 2000000 shows 1000000+ on both sides.
     */
    public void updateAmountPreview(String input) {
        long baseAmount = 1;

        if (input.equals("")) {
            input = String.valueOf(baseAmount);
        }

        if (LauncherConfig.pendingCount == 0) {
            LauncherConfig.pendingCount = 1;
        }

        binding.tvMoneyCalculator.setVisibility(View.VISIBLE);


        String to = "";
        String from = "";
        // Inputs longer than 18 characters skip parsing and show the cap on both sides; shorter
        // ones are parsed, and each side is capped above 1000000.
        if (input.length() > 18) {
            from = "1000000+";
            to = "1000000+";
        } else {
            if (Long.parseLong(input) > 1000000) {
                from = "1000000+";
            } else {
                from = input;
            }

            if (Long.parseLong(input) > 1000000) {
                to = "1000000+";
            } else {
                // Only inputs up to 1000000 reach this product; for example, 300 with pendingCount
                // 3 gives 900.
                to = "" + Long.parseLong(input) * LauncherConfig.pendingCount;
            }
        }

        String donateText = "<span style='color: #FFC700 ;'>" + from + "</span> <span style='color: #FFFFFF ;'>руб = </span><span style='color: #FFC700 ;'>" + to + "</span> <span style='color: #FFFFFF ;'>донат-руб</span>";

        // Html.fromHtml turns the span tags into coloured text for the two amounts.
        binding.tvMoneyConverter.setText(Html.fromHtml(donateText));
    }

    /**
     * Sizes one buffer by available(), reads into it once, and decodes it as UTF-8. On IOException
     * it prints the trace and returns null.
     */
    public String readAssetText(Context context, String path) {
        String text;
        InputStream is = null;
        try {
            is = context.getAssets().open(path);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            text = new String(buffer, "UTF-8");
            return text;
        } catch (IOException e) {
            e.printStackTrace();
            text = null;
            return text;
        }
    }

    /**
     * Does nothing when getActivity() returns null.
     */
    public final void openWebView(String url) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("EXTRA_WEB_VIEW_URL", url);
        startActivity(intent);
        // The activity is checked again before the fade transition is applied to the activity that
        // started the web view.
        if (getActivity() != null)
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public final void setServers(List<Server> list) {
        if (list != null) {
            // The placeholder goes into index 0 of the caller's own list, so every real server
            // moves up one position.
            list.add(0, new Server(0, "Выберите игровой сервер", "", "", 0));
            // ArrayAdapter shows each Server by its toString in the item_spinner layout.
            ArrayAdapter<Server> adapter = new ArrayAdapter<>(getContext(), R.layout.item_spinner, list);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            binding.spDesc.setAdapter(adapter);
        }
    }

    /**
     * Shows a dialog with one OK button that closes it and no cancel by outside tap or back;
     * without an attached activity nothing is shown.
     */
    public void showMessage(String msg) {
        if (getActivity() == null) return;

        Dialog.DialogBuilder builder = new Dialog.DialogBuilder(getActivity());
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveText("OK");
        builder.setPositiveListener((dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    public void submitDonation() {
        // Checks run in a fixed order and stop at the first failing field, so each tap shows at
        // most one message.
        if (binding.etAccount.getText().toString().equals("")) {
            showMessage("Введите никнейм!");
            return;
        }

        if (binding.etEmail.getText().toString().equals("")) {
            showMessage("Введите почту!");
            return;
        }

        // Only these literal zero spellings are rejected; any other text goes to the server as
        // typed.
        if (binding.etSum.getText().toString().equals("") || binding.etSum.getText().toString().equals("0") || binding.etSum.getText().toString().equals("0.0") || binding.etSum.getText().toString().equals("0.00")) {
            showMessage("Введите корректную сумму!");
            return;
        }

        // The placeholder is recognised by its text, not its position. With no server list loaded
        // nothing is selected, which counts as no server chosen.
        if (binding.spDesc.getSelectedItem() == null || binding.spDesc.getSelectedItem().toString().equals("Выберите игровой сервер")) {
            showMessage("Выберите сервер!");
            return;
        }

        // For an ArrayAdapter the selected item id is its row position, so with the placeholder at
        // 0 the first real server is sent as 1. The sum is sent as raw field text.
        Call<DonateModel> service = repository.getDonateApi().getDonateCheck(LauncherConfig.donateApiUrl, binding.spDesc.getSelectedItemId(), binding.etAccount.getText().toString(), binding.etSum.getText().toString(), binding.etEmail.getText().toString());
        service.enqueue(new Callback<DonateModel>() {
            @Override
            public void onResponse(Call<DonateModel> call, Response<DonateModel> response) {
                // Retrofit gives no body for a non-success HTTP status, so such replies also fall
                // back to the configured donate page.
                if (response.body() == null) {
                    openWebView(LauncherConfig.donateUrl);
                    return;
                }
                // A reply counts as usable only when its status is not error and it carries a url.
                if (response.body().getStatus().equals("error") || response.body().getUrl() == null) {
                    if (response.body().getMessage() != null) {
                        // The user may have left the shop before the reply came.
                        if (getActivity() == null) return;
                        Dialog.DialogBuilder alertDialogBuilder = new Dialog.DialogBuilder(getActivity());

                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setTitle("Произошла ошибка");
                        alertDialogBuilder.setMessage(response.body().getMessage() + "\n\nПроверьте правильность введенных данных и повторите попытку, либо воспользуйтесь web версией страницы доната на нашем сайте");
                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.setPositiveText("Перейти на сайт");
                        alertDialogBuilder.setNegativeText("Попробовать снова");
                        alertDialogBuilder.setPositiveListener((dialog, which) -> {
                            openWebView(LauncherConfig.donateUrl);
                        });

                        alertDialogBuilder.create().show();
                    } else {
                        openWebView(LauncherConfig.donateUrl);
                    }
                } else {
                    // Success: open the payment address the server returned.
                    openWebView(response.body().getUrl());
                }
            }

            @Override
            public void onFailure(Call<DonateModel> call, Throwable t) {
                // A network failure or an unreadable reply also falls back to the donate page.
                openWebView(LauncherConfig.donateUrl);
            }
        });
    }
}
