/*
 * Shows a server list, a collapsible horizontal news strip and a daily player count. It fills them
 * first from JSON cached in Prefs or from bundled assets, then from network responses.
 * onCreateView binds the views, restores the news panel state and calls loadArrays, which chains
 * into loadServerArrays and from there into fetchServers and fetchNews, so the cached content is
 * shown before any request returns. Each data set is kept twice: in LauncherConfig arrays and in
 * parallel ArrayLists given to the adapters, where one index describes one item. Successful
 * responses are written back to Prefs under the keys the loaders read, and two companion fields
 * throttle or stop repeat requests across fragment instances.
 */
package app.fragments

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welrovan.network.models.NewsModel
import com.welrovan.network.models.OnlineModel_V2
import com.rockstargames.sampnew.R

import app.dialog.Dialog
import app.config.LauncherConfig
import app.api.ApiProvider
import app.prefs.Prefs
import app.adapter.NewsAdapter
import app.adapter.ServerAdapter

import java.io.IOException
import java.io.InputStream
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ServersFragment: Fragment() {
    companion object {
        /**
         * Epoch milliseconds before which fetchServers sends no request; the initial 0 lets the
         * first call through. It lives in the companion, so it outlasts a recreated fragment for
         * the life of the process.
         */
        @JvmField
        var serverRetryTime: Long = 0
        /**
         * Once true, fetchNews returns at once. Every completed fetchNews outcome sets it, success
         * or failure, so after the first callback no further news request is sent in this process.
         */
        @JvmField
        var newsLoaded: Boolean = false

        /**
         * Assigns the companion field and returns the argument unchanged.
         */
        fun setServerRetryTime(serverRetryTime: Long): Long {
            Companion.serverRetryTime = serverRetryTime
            return serverRetryTime
        }

        fun setNewsLoaded(newsLoaded: Boolean): Boolean {
            Companion.newsLoaded = newsLoaded
            return newsLoaded
        }
    }

    lateinit var serversList: RecyclerView
    lateinit var newsList: RecyclerView
    lateinit var dailyUsersText: TextView
    lateinit var newsContainer: FrameLayout
    lateinit var apiProvider: ApiProvider
    /**
     * Stays 0 until onCreateView assigns it. updateNewsPanel treats 1 as collapsed and 2 as
     * expanded; any other value leaves the panel and arrow untouched.
     */
    var newsState = 0

    /**
     * Parallel lists: entry i of each of the four describes the same server, and all four are
     * passed to ServerAdapter. They are created in onCreateView before loadArrays fills them.
     */
    lateinit var serverNames: ArrayList<String>
    lateinit var serverOnline: ArrayList<Int>
    lateinit var serverCapacity: ArrayList<Int>
    lateinit var serverTags: ArrayList<Int>
    lateinit var serversAdapter: ServerAdapter

    /**
     * Parallel lists for the news cards; entry i of each of the five belongs to the same card, and
     * all five are passed to NewsAdapter.
     */
    lateinit var newsImages: ArrayList<String>
    lateinit var newsTitles: ArrayList<String>
    lateinit var newsDescriptions: ArrayList<String>
    lateinit var newsButtons: ArrayList<String>
    lateinit var newsLinks: ArrayList<String>
    lateinit var newsAdapter: NewsAdapter

    lateinit var newsArrow: ImageView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_our_servers_v2, container, false)
        apiProvider = ApiProvider.getInstance(context)

        serversList = view.findViewById(R.id.rvServers)

        newsList = view.findViewById(R.id.rvNews)
        val newsHeader = view.findViewById<LinearLayout>(R.id.llNews)
        newsContainer = view.findViewById(R.id.elNews)
        newsArrow = view.findViewById(R.id.ivNewsArrowUp)

        val helperView = view.findViewById<FrameLayout>(R.id.helpFragmentContainer)

        dailyUsersText = view.findViewById(R.id.tvDailyUsersCount)

        val vk: ImageView = view.findViewById(R.id.social_vk)
        val telegram: ImageView = view.findViewById(R.id.social_tg)

        vk.setOnClickListener { v -> openVkPage(v) }
        telegram.setOnClickListener{ v -> openTelegramPage(v) }

        // These must be created before loadArrays runs, because it appends to them; touching a
        // lateinit list earlier would throw.
        newsImages = ArrayList()
        newsTitles = ArrayList()
        newsDescriptions = ArrayList()
        newsButtons = ArrayList()
        newsLinks = ArrayList()
        serverNames = ArrayList()
        serverOnline = ArrayList()
        serverCapacity = ArrayList()
        serverTags = ArrayList()

        val prefs = Prefs()
        val newsOpen = prefs.getInt(context, "news_open")

        // A stored 0 is rewritten as 2, so the panel starts expanded, while 1 and 2 are kept. Any
        // other stored value leaves newsState at 0, which updateNewsPanel and toggleNewsPanel both
        // ignore. animate is false, so visibility is set directly.
        when (newsOpen) {
            0 -> {
                newsState = 2
                prefs.putInt(context, "news_open", newsState)
                updateNewsPanel(false)
            }
            1 -> {
                newsState = 1
                prefs.putInt(context, "news_open", newsState)
                updateNewsPanel(false)
            }
            2 -> {
                newsState = 2
                prefs.putInt(context, "news_open", newsState)
                updateNewsPanel(false)
            }
        }

        // Tapping the header flips the stored state and animates the panel.
        newsHeader.setOnClickListener { v -> this.toggleNewsPanel(v) }

        // Runs last because it needs serversList, newsList and the lists above. It fills both
        // lists from cache and then starts the network requests.
        loadArrays()

        return view
    }

    /**
     * Any exception from startActivity, such as no installed app able to handle the URL, is
     * printed and ignored. The same holds for openTelegramPage.
     */
    private fun openVkPage(view: View) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(LauncherConfig.vkUrl)))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun openTelegramPage(view: View) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(LauncherConfig.telegramUrl)))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the news strip from the JSON cached by fetchNews, or from the bundled asset when
     * nothing is cached, then hands off to loadServerArrays.
     */
    fun loadArrays() {
        // Cached news from the last successful request, else the bundled asset
        val data: String? = if (Prefs().getString(context, "V2_LOCAL_URL_NEWS_API") != null)
            Prefs().getString(context, "V2_LOCAL_URL_NEWS_API")
        else
            readAssetText(context, "json/dataNews.json")
        // The cached and bundled JSON must both be an array of NewsModel objects; the parsed list
        // size sets every array size below.
        val dataNews: List<NewsModel> = Gson().fromJson(
            data,
            object : TypeToken<List<NewsModel?>?>() {}.type
        )
        // Each LauncherConfig array gets one slot per news item, and slot i holds field values
        // from item i, as the loop below assigns.
        LauncherConfig.categoryTitles = arrayOfNulls(dataNews.size)
        LauncherConfig.categoryIcons = arrayOfNulls(dataNews.size)
        LauncherConfig.serverNames = arrayOfNulls(dataNews.size)
        LauncherConfig.serverIps = arrayOfNulls(dataNews.size)
        LauncherConfig.modeNames = arrayOfNulls(dataNews.size)

        for (i in dataNews.indices) {
            LauncherConfig.categoryTitles[i] = dataNews[i].image
            LauncherConfig.categoryIcons[i] = dataNews[i].title
            LauncherConfig.serverNames[i] = dataNews[i].desc
            LauncherConfig.serverIps[i] = dataNews[i].button
            LauncherConfig.modeNames[i] = dataNews[i].link

            // Each list receives the value just stored in the matching LauncherConfig array, so
            // both stay index-aligned.
            newsImages.add(LauncherConfig.categoryTitles[i])
            newsTitles.add(LauncherConfig.categoryIcons[i])
            newsDescriptions.add(LauncherConfig.serverNames[i])
            newsButtons.add(LauncherConfig.serverIps[i])
            newsLinks.add(LauncherConfig.modeNames[i])
        }

        // Horizontal layout makes the news cards scroll sideways.
        val mLayoutManager = LinearLayoutManager(context)
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL)
        newsList.layoutManager = mLayoutManager
        newsAdapter = NewsAdapter(context, newsImages, newsTitles, newsDescriptions, newsButtons, newsLinks)
        newsList.adapter = newsAdapter

        // Called from here, so servers are loaded only after the news strip is set up.
        loadServerArrays()
    }

    /**
     * Builds the server list and daily count from the online JSON cached by fetchServers, or from
     * the bundled asset when nothing is cached.
     */
    fun loadServerArrays() {
        // Cached online data from the last successful request, else the bundled asset
        val onlineJson: String? = if (Prefs().getString(context, "dataOnlineV2") != null)
            Prefs().getString(context, "dataOnlineV2")
        else
            readAssetText(context, "json/dataOnlineV2.json")
        val onlineData: OnlineModel_V2 = Gson().fromJson(
            onlineJson,
            object : TypeToken<OnlineModel_V2?>() {}.type
        )

        // A null playersToday leaves the counter text as it is (see setDailyUsersCount).
        setDailyUsersCount(onlineData.playersToday)

        // Every server array has exactly one slot, matching the single pass of the loop below.
        LauncherConfig.serverIcons = arrayOfNulls(1)
        LauncherConfig.serverTitles = arrayOfNulls(1)
        LauncherConfig.serverPorts = arrayOfNulls(1)
        LauncherConfig.serverFlags = arrayOfNulls(1)
        LauncherConfig.fontSizes = arrayOfNulls(1)
        // Only the first server is shown
        for (i in 0 until 1) {
            // The parsed data must contain server 0; the !! throws NullPointerException when
            // getServer returns null.
            val srv = onlineData.getServer(i)!!
            LauncherConfig.serverIcons[i] = srv.serverid
            LauncherConfig.serverTitles[i] = srv.name
            LauncherConfig.serverPorts[i] = srv.players
            LauncherConfig.serverFlags[i] = srv.maxPlayers
            LauncherConfig.fontSizes[i] = srv.bonus

            serverNames.add(LauncherConfig.serverTitles[i])
            serverOnline.add(LauncherConfig.serverPorts[i])
            serverCapacity.add(LauncherConfig.serverFlags[i])
            serverTags.add(LauncherConfig.fontSizes[i])
        }

        serversList.layoutManager = LinearLayoutManager(context)
        serversAdapter = ServerAdapter(context, serverNames, serverOnline, serverCapacity, serverTags)
        serversList.adapter = serversAdapter

        // Must follow the loop, because the dialog text looks up the server title in
        // LauncherConfig.serverTitles.
        showNicknameChangeTip()

        // Both requests are asynchronous; their callbacks replace what the cached data just
        // showed.
        fetchServers()
        fetchNews()
    }

    /**
     * Requests fresh news, validates every item, caches the raw response and rebuilds the news
     * strip.
     */
    fun fetchNews() {
        println("[DEBUG] loading news...")

        // Because newsLoaded is in the companion, a recreated fragment keeps the cached strip and
        // sends no new request.
        if (newsLoaded) {
            println("[DEBUG] news already loaded!")
            return
        }

        apiProvider.getNewsApi().getNews(LauncherConfig.newsApiUrl)
            .enqueue(object : Callback<List<NewsModel>> {
                override fun onFailure(call: Call<List<NewsModel>>, t: Throwable) {
                    println("[DEBUG] news: fail!")
                    setNewsLoaded(true)
                }

                override fun onResponse(call: Call<List<NewsModel>>, response: Response<List<NewsModel>>) {
                    // A null or empty body keeps the current strip and still ends further
                    // attempts.
                    if (response.body() == null || response.body()!!.size == 0) {
                        println("[DEBUG] news: response is null!")
                        setNewsLoaded(true)
                        return
                    }
                    // The local shadows the fragment property once. A null context means the
                    // fragment is detached, so the views are not touched.
                    val context: Context? = context
                    if (context == null) {
                        println("[DEBUG] news: context is null!")
                        setNewsLoaded(true)
                        return
                    }

                    // Values are collected in local arrays first, so LauncherConfig is replaced
                    // only when every item is complete.
                    val _newsImage: Array<String?>
                    val _newsTitle: Array<String?>
                    val _newsDesc: Array<String?>
                    val _newsButton: Array<String?>
                    val _newsLink: Array<String?>
                    try {
                        _newsImage = arrayOfNulls(response.body()!!.size)
                        _newsTitle = arrayOfNulls(response.body()!!.size)
                        _newsDesc = arrayOfNulls(response.body()!!.size)
                        _newsButton = arrayOfNulls(response.body()!!.size)
                        _newsLink = arrayOfNulls(response.body()!!.size)

                        for (i in 0 until response.body()!!.size) {
                            _newsImage[i] = response.body()!![i].image
                            // A single missing field in any item throws; the catch below then
                            // discards the whole response.
                            if (_newsImage[i] == null) throw Exception("_newsImage $i is null")

                            _newsTitle[i] = response.body()!![i].title
                            if (_newsTitle[i] == null) throw Exception("_newsTitle $i is null")

                            _newsDesc[i] = response.body()!![i].desc
                            if (_newsDesc[i] == null) throw Exception("_newsDesc $i is null")

                            _newsButton[i] = response.body()!![i].button
                            if (_newsButton[i] == null) throw Exception("_newsButton $i is null")

                            _newsLink[i] = response.body()!![i].link
                            if (_newsLink[i] == null) throw Exception("_newsLink $i is null")
                        }
                    } catch (e: Exception) {
                        println("[DEBUG] news: exception")
                        setNewsLoaded(true)
                        e.printStackTrace()
                        return
                    }

                    // Reached only when all items passed the checks; the local arrays replace the
                    // LauncherConfig arrays as a whole.
                    LauncherConfig.categoryTitles = _newsImage
                    LauncherConfig.categoryIcons = _newsTitle
                    LauncherConfig.serverNames = _newsDesc
                    LauncherConfig.serverIps = _newsButton
                    LauncherConfig.modeNames = _newsLink

                    // Stored under the key loadArrays reads first, so the next start shows this
                    // news without waiting for the network.
                    Prefs().putString(context, "V2_LOCAL_URL_NEWS_API", Gson().toJson(response.body()))

                    // The views and lists are cleared before refilling, so old cards are not mixed
                    // with new ones.
                    newsList.removeAllViewsInLayout()
                    newsImages.clear()
                    newsTitles.clear()
                    newsDescriptions.clear()
                    newsButtons.clear()
                    newsLinks.clear()
                    // Inserting at index i into a cleared list appends in order, so lists and
                    // arrays stay aligned.
                    for (i in 0 until response.body()!!.size) {
                        newsImages.add(i, LauncherConfig.categoryTitles[i])
                        newsTitles.add(i, LauncherConfig.categoryIcons[i])
                        newsDescriptions.add(i, LauncherConfig.serverNames[i])
                        newsButtons.add(i, LauncherConfig.serverIps[i])
                        newsLinks.add(i, LauncherConfig.modeNames[i])
                    }
                    val mLayoutManager = LinearLayoutManager(context)
                    mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL)
                    newsList.layoutManager = mLayoutManager
                    // A new adapter is built rather than notifying the old one; the lists it
                    // receives are the same objects.
                    newsAdapter = NewsAdapter(context, newsImages, newsTitles, newsDescriptions, newsButtons, newsLinks)
                    newsList.adapter = newsAdapter

                    println("[DEBUG] news loaded")
                    setNewsLoaded(true)
                }
            })
    }

    /**
     * Requests current server data at most once per minute; both success and failure move the next
     * allowed time forward.
     */
    fun fetchServers() {
        println("[DEBUG] loading servers...")
        val time = System.currentTimeMillis()
        // Example: a failure at time 1,000,000 sets the retry time to 1,060,000. A call at
        // 1,030,000 logs "30000 ms remain" and returns without a request.
        if (time < serverRetryTime) {
            println("[DEBUG] ${serverRetryTime - time} ms remain")
            return
        }

        apiProvider.getOnlineApi().getOnline(LauncherConfig.onlineApiUrl)
            .enqueue(object : Callback<OnlineModel_V2> {
                override fun onFailure(call: Call<OnlineModel_V2>, t: Throwable) {
                    println("[DEBUG] servers: fail!")
                    // A network failure also waits 60 seconds before the next try.
                    setServerRetryTime(System.currentTimeMillis() + 60 * 1000)
                }

                override fun onResponse(call: Call<OnlineModel_V2>, response: Response<OnlineModel_V2>) {
                    // A detached fragment skips the update, but the retry time below is still set.
                    if (context == null) {
                        println("[DEBUG] servers: context is null!")
                    } else if (response.body() != null && response.body()!!.isValid) {
                        setDailyUsersCount(response.body()!!.playersToday)

                        LauncherConfig.serverIcons = arrayOfNulls(1)
                        LauncherConfig.serverTitles = arrayOfNulls(1)
                        LauncherConfig.serverPorts = arrayOfNulls(1)
                        LauncherConfig.serverFlags = arrayOfNulls(1)
                        LauncherConfig.fontSizes = arrayOfNulls(1)
                        // Cleared so the single refreshed server replaces the entry loaded from
                        // cache rather than adding a second one.
                        serversList.removeAllViewsInLayout()
                        serverNames.clear()
                        serverOnline.clear()
                        serverCapacity.clear()
                        serverTags.clear()
                        // Only the first server is shown
                        for (i in 0 until 1) {
                            // Requires server 0 in the response; the !! throws
                            // NullPointerException when getServer returns null.
                            val srv = response.body()!!.getServer(i)!!
                            LauncherConfig.serverIcons[i] = srv.serverid
                            LauncherConfig.serverTitles[i] = srv.name
                            LauncherConfig.serverPorts[i] = srv.players
                            LauncherConfig.serverFlags[i] = srv.maxPlayers
                            LauncherConfig.fontSizes[i] = srv.bonus
                            serverNames.add(LauncherConfig.serverTitles[i])
                            serverOnline.add(LauncherConfig.serverPorts[i])
                            serverCapacity.add(LauncherConfig.serverFlags[i])
                            serverTags.add(LauncherConfig.fontSizes[i])
                        }
                        // Stored under the key loadServerArrays reads first, so the next start
                        // shows these numbers before the request.
                        Prefs().putString(context, "dataOnlineV2", Gson().toJson(response.body()))
                        val mLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(context)
                        serversList.layoutManager = mLayoutManager
                        serversAdapter = ServerAdapter(context, serverNames, serverOnline, serverCapacity, serverTags)
                        serversList.adapter = serversAdapter

                        println("[DEBUG] servers loaded")
                    } else println("[DEBUG] servers: Invalid response!")

                    // Runs for every response, valid or not, so the next request waits 60 seconds.
                    setServerRetryTime(System.currentTimeMillis() + 60 * 1000)
                }
            })
    }

    /**
     * Shows a one-time dialog after a nickname change, when the stored flag nickname_tip is true.
     */
    fun showNicknameChangeTip() {
        val ctx = context
        val prefs = Prefs()

        if (prefs.hasKey(ctx, "nickname_tip") && prefs.getBoolean(ctx, "nickname_tip")) {
            var str = "Вы успешно изменили ник-нейм"
            // The server id is one-based; a missing key gives 0, which selects the generic
            // message.
            val serverId =
                if (prefs.hasKey(ctx, "nickname_tip_server"))
                    prefs.getInt(ctx, "nickname_tip_server") else 0

            // Example: serverId 1 with one loaded title uses index 0 and names that server.
            // serverId 2 with one title fails the size check and keeps the generic text.
            if (serverId > 0 && (LauncherConfig.serverTitles?.size ?: 0) >= serverId)
                str = "Вы успешно изменили ник-нейм на сервере ${LauncherConfig.serverTitles?.get(serverId - 1)}"

            str += "\n\nВаш новый ник-нейм: ${prefs.getString(ctx, "nickname")}"

            val dlg = Dialog.DialogBuilder(ctx)
            dlg.setTitle("Информация")
            dlg.setMessage(str)
            dlg.setCancelable(false)
            dlg.setPositiveText("ОК")
            dlg.create().show()

            // The flag is cleared after show() is called, so later calls find it false and show
            // nothing.
            prefs.putBoolean(ctx, "nickname_tip", false)
        }
    }

    /**
     * Animates the view's layout height from its current height to targetHeight, writing each
     * frame into layoutParams and requesting a layout.
     */
    fun collapseNewsPanel(v: View, duration: Int, targetHeight: Int) {
        val prevHeight: Int = v.height
        val valueAnimator: ValueAnimator? = ValueAnimator.ofInt(prevHeight, targetHeight)
        valueAnimator!!.interpolator = DecelerateInterpolator()
        valueAnimator.addUpdateListener { animation ->
            val layoutParams: ViewGroup.LayoutParams? = v.layoutParams
            layoutParams!!.height = animation.animatedValue as Int
            v.requestLayout()
            // Only when the animation reaches exactly 0 is the view set to GONE, so the space is
            // released after it shrinks.
            if (animation.animatedValue as Int == 0) v.visibility = View.GONE
        }
        valueAnimator?.interpolator = DecelerateInterpolator()

        valueAnimator?.duration = duration.toLong()
        valueAnimator?.start()
    }

    /**
     * Mirrors collapseNewsPanel but grows the view to a fixed pixel height instead of wrapping its
     * content.
     */
    fun expandNewsPanel(v: View, duration: Int, targetHeight: Int) {
        val prevHeight: Int = v.height
        // Set visible before animating so the growth can be seen; it may be GONE after a collapse.
        v.visibility = View.VISIBLE
        val valueAnimator: ValueAnimator? = ValueAnimator.ofInt(prevHeight, targetHeight)
        valueAnimator?.addUpdateListener { animation ->
            val layoutParams: ViewGroup.LayoutParams? = v.layoutParams
            layoutParams!!.height = animation.animatedValue as Int
            v.requestLayout()
        }
        valueAnimator?.interpolator = DecelerateInterpolator()
        valueAnimator?.duration = duration.toLong()
        valueAnimator?.start()
    }

    /**
     * Reads a whole asset file as UTF-8 text, or returns null when opening or reading throws
     * IOException.
     */
    fun readAssetText(context: Context?, path: String): String? {
        var text: String? = null
        try {
            val `is`: InputStream? = context?.assets?.open(path)
            // available() supplies the buffer size, and a single read fills it.
            val size: Int = `is`?.available()!!
            val buffer: ByteArray? = ByteArray(size)
            `is`.read(buffer)
            `is`.close()
            text = String(buffer!!, Charset.forName("UTF-8"))
        } catch (ex: IOException) {
            ex.printStackTrace()
        }
        return text
    }

    /**
     * Applies newsState to the container and arrow: state 1 hides the panel with the arrow at 180
     * degrees, and state 2 shows it at 0 degrees.
     */
    fun updateNewsPanel(animate: Boolean) {
        val value: Float
        when (newsState) {
            1 -> {
                value = 180f
                // Without animation the visibility changes at once; onCreateView uses this to
                // restore the saved state.
                if (animate) collapseNewsPanel(newsContainer, 250, 0) else newsContainer.visibility = View.GONE
            }
            2 -> {
                value = 0f
                // getDimension returns pixels as a float, which is truncated to whole pixels for
                // the target height.
                if (animate) expandNewsPanel(newsContainer,
                    250, resources.getDimension(R.dimen.news_history_height).toInt()) else newsContainer.visibility = View.VISIBLE
            }
            else -> return
        }
        // Reached only for states 1 and 2; the else branch returns before this line.
        newsArrow.rotation = value
    }

    /**
     * Swaps states 1 and 2 and saves the new one under news_open, so the next onCreateView
     * restores it; state 0 is left unchanged.
     */
    private fun toggleNewsPanel(view: View) {
        when (newsState) {
            1 -> {
                newsState = 2
                Prefs().putInt(context, "news_open", newsState)
            }
            2 -> {
                newsState = 1
                Prefs().putInt(context, "news_open", newsState)
            }
        }

        // Animates even when newsState was not 1 or 2, in which case updateNewsPanel does nothing.
        updateNewsPanel(true)
    }

    // Formats the count with '.' between groups of thousands
    fun setDailyUsersCount(count: Long?) {
        // A null count leaves the current text on screen.
        if (count == null) return;

        var str = ""
        if (count >= 1_000_000_000L) {
            val billions: Long = count / 1_000_000_000L
            str += String.format(Locale.US, "%d.", billions)
            val millions: Long = (count - billions * 1_000_000_000L) / 1_000_000L
            str += String.format(Locale.US, "%03d.", millions)
            val thousands: Long = (count - billions * 1_000_000_000L - millions * 1_000_000L) / 1_000L
            str += String.format(Locale.US, "%03d.", thousands)
            val single: Long = count - billions * 1_000_000_000L - millions * 1_000_000L - thousands * 1_000L
            str += String.format(Locale.US, "%03d", single)
        } else if (count >= 1_000_000L) {
            val millions: Long = count / 1_000_000L
            // The leading group only gets the padding its own digit count already has, so it never
            // gains leading zeros.
            if (millions >= 100L) str += String.format(Locale.US, "%03d.", millions)
            else if (millions >= 10L) str += String.format(Locale.US, "%02d.", millions)
            else str += String.format(Locale.US, "%d.", millions)
            val thousands: Long = (count - millions * 1_000_000L) / 1_000L
            str += String.format(Locale.US, "%03d.", thousands)
            val single: Long = count - millions * 1_000_000L - thousands * 1_000L
            str += String.format(Locale.US, "%03d", single)
        } else if (count >= 1_000L) {
            val thousands: Long = count / 1_000L
            if (thousands >= 100L) str += String.format(Locale.US, "%03d.", thousands)
            else if (thousands >= 10L) str += String.format(Locale.US, "%02d.", thousands)
            else str += String.format(Locale.US, "%d.", thousands)
            val single = count - thousands * 1_000L
            str += String.format(Locale.US, "%03d", single)
        } else {
            // Counts below 1,000, negative ones included, are printed as plain numbers without
            // separators.
            str += String.format(Locale.US, "%d", count)
        }

        dailyUsersText.text = str
    }
}
