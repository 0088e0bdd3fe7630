/*
 * Captures the List<? extends News> type so Gson can parse news lists.
 */
package app.fragments;

import com.google.gson.reflect.TypeToken;

import com.welrovan.models.News;

import java.util.List;

public final class NewsListTypeToken extends TypeToken<List<? extends News>> {
}
