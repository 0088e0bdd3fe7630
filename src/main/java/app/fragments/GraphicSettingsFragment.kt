/*
 * Shows and edits game and launcher settings: two seek bars for the frame limit and the chat page
 * size, several check boxes, and two option rows for graphic enhancement and texture preloading.
 * Game values go through HomeActivity's ini getters and setters. The full-screen and alert-bar
 * flags go to Prefs and are mirrored into LauncherConfig. onViewCreated wires every listener and
 * fills the option rows. onStart and onResume then each call loadSettings, which pushes stored
 * values into the bars and boxes only when write-storage permission is held. Each seek bar thumb
 * is a bitmap rendered from one shared inflated view that shows the current number.
 */
package app.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import app.config.LauncherConfig
import app.dialog.OptionsDialogBuilder
import app.prefs.Prefs
import com.welrovan.activity.HomeActivity
import com.rockstargames.sampnew.R
import com.afollestad.materialdialogs.MaterialDialog
import app.res.ViewIds
import pub.devrel.easypermissions.EasyPermissions

@SuppressLint("ValidFragment")
class GraphicSettingsFragment : BaseFragment() {
    /**
     * Serves as the fallback page size when the ini value is missing or not a number, and as the
     * offset between sbChat progress and the real value. The sbChat listener adds a literal 8, so
     * both must change together.
     */
    val defaultPageSize = 8
    /**
     * Serves as the fallback fps and as the sbFps progress offset, so progress 0 means 30. The fps
     * listener adds a literal 30 that must stay equal to this field.
     */
    val defaultFps = 30
    /**
     * A single off-screen thumb layout, inflated without a parent and reused by
     * createThumbDrawable for both bars. Each call redraws it with a new number, so it holds no
     * per-bar state. It is inflated again in onViewCreated and onStart, and in loadSettings if it
     * is still null.
     */
    var thumbView: View? = null

    /**
     * onResume runs after onStart. When permission is held, loadSettings therefore runs twice each
     * time the fragment becomes visible.
     */
    override fun onResume() {
        super.onResume()
        if (EasyPermissions.hasPermissions(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            loadSettings()
        }
    }

    override fun onStart() {
        super.onStart()
        // The bars are reset to 0 first. If hasPermissions returns false for WRITE_EXTERNAL_STORAGE,
        // loadSettings is skipped and the bars stay at their minimum.
        view!!.findViewById<SeekBar>(ViewIds.sbChat).progress = 0
        view!!.findViewById<SeekBar>(ViewIds.sbFps).progress = 0
        if (EasyPermissions.hasPermissions(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            loadSettings()
        }
        // This replaces the shared thumb view after loadSettings has already drawn both thumbs
        // from the previous instance. Later redraws use this new one.
        thumbView = LayoutInflater.from(activity!!).inflate(R.layout.layout_seekbar_thumb, null, false)
    }

    /**
     * Attaches every listener once per view. None of them writes to the ini or Prefs until the
     * user acts. setupGraphicSpinners at the end fills the two option rows from the ini.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the fragment has no activity yet, thumbView keeps its previous value, and the thumbs
        // below are drawn only when a view exists.
        if (activity != null)
            thumbView = LayoutInflater.from(activity!!).inflate(R.layout.layout_seekbar_thumb, null, false)

        if (thumbView != null) {
            // The first thumbs show the default numbers 8 and 30 before any stored value is read.
            // loadSettings redraws them with the stored values.
            view.findViewById<SeekBar>(ViewIds.sbChat).thumb = createThumbDrawable(defaultPageSize, thumbView!!)
            view.findViewById<SeekBar>(ViewIds.sbFps).thumb = createThumbDrawable(defaultFps, thumbView!!)
        }

        view.findViewById<SeekBar>(ViewIds.sbFps).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, p: Int, fromUser: Boolean) {
                // Only user drags are handled. Progress set by loadSettings or onStart arrives
                // with fromUser false, so it neither redraws the thumb here nor writes back to the
                // ini.
                if(fromUser) {
                    // Progress is offset by the default fps: progress 0 stores 30, and progress 30
                    // stores 60. The upper end comes from the bar's max in the layout.
                    val value = p + 30

                    if (thumbView != null)
                        // The thumb is redrawn with the real value, not the raw progress.
                        view.findViewById<SeekBar>(ViewIds.sbFps).thumb = createThumbDrawable(value, thumbView!!)

                    // Any failure is swallowed, including the activity not being a HomeActivity.
                    // In that case the bar moves but nothing is saved.
                    try {
                        if (activity != null) {
                            (activity as HomeActivity).setIniInt("game", "fps_limit", value)
                            }
                    } catch (e : Exception) {
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        view.findViewById<SeekBar>(ViewIds.sbChat).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, p: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Uses the same offset scheme as the fps bar with base 8. For example,
                    // progress 4 stores a page size of 12 under gui/pagesize.
                    val value = p+8

                    if (thumbView != null)
                        view.findViewById<SeekBar>(ViewIds.sbChat).thumb = createThumbDrawable(value, thumbView!!)

                    try {
                        if (activity != null) {
                            (activity as HomeActivity).setIniInt("gui", "pagesize", value)
                        }
                    } catch (e : Exception) {
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // A CheckBox has already toggled itself when onClick fires, so isChecked is the new state,
        // and that state is written.
        view.findViewById<CheckBox>(ViewIds.cbTimestamp).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                try {
                    (activity as HomeActivity).setIniBoolean(
                        "gui",
                        "timestamp",
                        view.findViewById<CheckBox>(ViewIds.cbTimestamp).isChecked
                    )
                } catch (ignored: Exception) {
                }
            }
        })

        view.findViewById<TextView>(ViewIds.tvTimestamp).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The label flips the box by hand and then writes the same gui/timestamp key.
                // Tapping the text and tapping the box have the same effect.
                view.findViewById<CheckBox>(ViewIds.cbTimestamp).isChecked = !view.findViewById<CheckBox>(ViewIds.cbTimestamp).isChecked

                try {
                    (this@GraphicSettingsFragment.activity as HomeActivity).setIniBoolean(
                        "gui",
                        "timestamp",
                        view.findViewById<CheckBox>(ViewIds.cbTimestamp).isChecked
                    )
                } catch (ignored: Exception) {
                }
            }
        })

        view.findViewById<CheckBox>(ViewIds.cbFullscreen).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The full-screen box drives LauncherConfig.autoUpdate and gates the
                // hide-alert-bar row. Turning it off hides the row and clears the box, forceUpdate
                // and the stored bHideAlertBar, so that flag cannot stay on while its parent is
                // off.
                LauncherConfig.autoUpdate = view.findViewById<CheckBox>(ViewIds.cbFullscreen).isChecked

                if(LauncherConfig.autoUpdate) {
                    view.findViewById<LinearLayout>(ViewIds.llHideAlertBar).visibility = View.VISIBLE
                } else {
                    view.findViewById<LinearLayout>(ViewIds.llHideAlertBar).visibility = View.GONE
                    view.findViewById<CheckBox>(ViewIds.cbHideAlertBar).isChecked = false
                    LauncherConfig.forceUpdate = false
                    Prefs().putBoolean(context, "bHideAlertBar", false)
                }

                // bFullScreen is saved last, after the dependent flag has been reset.
                Prefs().putBoolean(context, "bFullScreen", view.findViewById<CheckBox>(ViewIds.cbFullscreen).isChecked)
            }
        })

        // This is the label twin of the full-screen box. It repeats that listener's body after
        // flipping the box manually, so a change to one listener must be copied to the other.
        view.findViewById<TextView>(ViewIds.tvFullscreen).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                view.findViewById<CheckBox>(ViewIds.cbFullscreen).isChecked =
                    !view.findViewById<CheckBox>(ViewIds.cbFullscreen).isChecked
                LauncherConfig.autoUpdate = view.findViewById<CheckBox>(ViewIds.cbFullscreen).isChecked

                if (LauncherConfig.autoUpdate)
                    view.findViewById<LinearLayout>(ViewIds.llHideAlertBar).visibility = View.VISIBLE
                else {
                    view.findViewById<LinearLayout>(ViewIds.llHideAlertBar).visibility = View.GONE
                    view.findViewById<CheckBox>(ViewIds.cbHideAlertBar).isChecked = false
                    LauncherConfig.forceUpdate = false
                    Prefs().putBoolean(context, "bHideAlertBar", false)
                }
                Prefs().putBoolean(
                    context,
                    "bFullScreen",
                    view.findViewById<CheckBox>(ViewIds.cbFullscreen).isChecked
                )
            }
        })

        view.findViewById<CheckBox>(ViewIds.cbHideAlertBar).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The in-memory flag and the stored preference are updated together from the box's
                // new state.
                LauncherConfig.forceUpdate = view.findViewById<CheckBox>(ViewIds.cbHideAlertBar).isChecked
                Prefs().putBoolean(context, "bHideAlertBar", view.findViewById<CheckBox>(ViewIds.cbHideAlertBar).isChecked)
            }
        })

        view.findViewById<TextView>(ViewIds.tvHideAlertBar).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Flips the box manually, then makes the same two writes as the box listener.
                view.findViewById<CheckBox>(ViewIds.cbHideAlertBar).isChecked = !view.findViewById<CheckBox>(ViewIds.cbHideAlertBar).isChecked
                LauncherConfig.forceUpdate = view.findViewById<CheckBox>(ViewIds.cbHideAlertBar).isChecked

                Prefs().putBoolean(
                    context,
                    "bHideAlertBar",
                    view.findViewById<CheckBox>(ViewIds.cbHideAlertBar).isChecked
                )
            }
        })

        // Radar, HUD and widgets follow the timestamp pattern: the box writes its current state,
        // and the label flips the box and then writes. Each key is stored under the game section.
        view.findViewById<CheckBox>(ViewIds.cbStandartRadar).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                try {
                    (activity as HomeActivity).setIniBoolean(
                        "game", "use_standart_radar",
                        view.findViewById<CheckBox>(ViewIds.cbStandartRadar).isChecked
                    )
                } catch (ignored: Exception) {
                }
            }
        })

        view.findViewById<TextView>(ViewIds.tvStandartRadar).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                view.findViewById<CheckBox>(ViewIds.cbStandartRadar).isChecked =
                    !view.findViewById<CheckBox>(ViewIds.cbStandartRadar).isChecked

                try {
                    (activity as HomeActivity).setIniBoolean(
                        "game", "use_standart_radar",
                        view.findViewById<CheckBox>(ViewIds.cbStandartRadar).isChecked
                    )
                } catch (ignored: Exception) {
                }
            }
        })

        view.findViewById<CheckBox>(ViewIds.cbStandartHUD).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                try {
                    (activity as HomeActivity).setIniBoolean(
                        "game", "use_standart_hud",
                        view.findViewById<CheckBox>(ViewIds.cbStandartHUD).isChecked
                    )
                } catch (ignored: Exception) {
                }
            }
        })

        view.findViewById<TextView>(ViewIds.tvStandartHUD).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                view.findViewById<CheckBox>(ViewIds.cbStandartHUD).isChecked =
                    !view.findViewById<CheckBox>(ViewIds.cbStandartHUD).isChecked

                try {
                    (activity as HomeActivity).setIniBoolean(
                        "game", "use_standart_hud",
                        view.findViewById<CheckBox>(ViewIds.cbStandartHUD).isChecked
                    )
                } catch (ignored: Exception) {
                }
            }
        })

        view.findViewById<CheckBox>(ViewIds.cbStandartWidgets).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                try {
                    (activity as HomeActivity).setIniBoolean(
                        "game", "use_standart_widgets",
                        view.findViewById<CheckBox>(ViewIds.cbStandartWidgets).isChecked
                    )
                } catch (ignored: Exception) {
                }
            }
        })

        view.findViewById<TextView>(ViewIds.tvStandartWidgets).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                view.findViewById<CheckBox>(ViewIds.cbStandartWidgets).isChecked =
                    !view.findViewById<CheckBox>(ViewIds.cbStandartWidgets).isChecked

                try {
                    (activity as HomeActivity).setIniBoolean(
                        "game", "use_standart_widgets",
                        view.findViewById<CheckBox>(ViewIds.cbStandartWidgets).isChecked
                    )
                } catch (ignored: Exception) {
                }
            }
        })

        // This runs last, after all other listeners exist. Each call also attaches the option-row
        // listeners again.
        setupGraphicSpinners()
    }

    /**
     * Renders thumbView into a bitmap that shows p. measure(0, 0) passes UNSPECIFIED specs, so the
     * view takes its wrap-content size. layout is needed before draw or the children have no
     * bounds. The bitmap keeps the pixels drawn at that moment, so reusing thumbView for the other
     * bar afterwards does not change this drawable. A zero measured size would make createBitmap
     * throw.
     */
    fun createThumbDrawable(p: Int, thumbView: View): Drawable {
        (thumbView.findViewById<View>(R.id.tvProgress) as TextView).text = "" + p
        thumbView.measure(0, 0)

        val bitmap = Bitmap.createBitmap(thumbView.measuredWidth, thumbView.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        thumbView.layout(0, 0, thumbView.measuredWidth, thumbView.measuredHeight)
        thumbView.draw(canvas)

        return BitmapDrawable(resources, bitmap)
    }

    /**
     * Reloads the ini through the activity. If write-storage permission is held, it reads each
     * value in its own try, so one bad entry falls back to its default without stopping the rest,
     * and then fills the widgets. The option rows are refreshed even without permission.
     */
    fun loadSettings() {
        (activity as HomeActivity).loadIniSettings()

        if (activity != null) {
            if (EasyPermissions.hasPermissions(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                var fps = defaultFps

                try {
                    // A missing or non-numeric fps_limit keeps defaultFps, which is 30.
                    fps = (activity as HomeActivity).getIniString("game", "fps_limit").toInt()
                } catch (e : Exception) {}

                var PageSize = defaultPageSize

                try {
                    PageSize = (activity as HomeActivity).getIniString("gui", "pagesize").toInt()

                    // A stored page size of 5 is replaced by 8
                    if (PageSize == 5) {
                        (activity as HomeActivity).setIniInt("gui", "pagesize", 8)
                        // The replacement is also written back, so the ini holds 8 from then on.
                        PageSize = 8
                    }
                } catch (e : Exception) {}

                var Timestamp = false

                try {
                    // toBoolean gives true only for the text true in any letter case. Any other
                    // text, including 1 or an empty value, gives false.
                    Timestamp = (activity as HomeActivity).getIniString("gui", "timestamp").toBoolean()
                } catch (e : Exception) {}

                var standartRadar = false

                try {
                    standartRadar =
                        (activity as HomeActivity).getIniString("game", "use_standart_radar").toBoolean()
                } catch (ignored: Exception) {
                }
                var standartHUD = false

                try {
                    standartHUD = (activity as HomeActivity).getIniString("game", "use_standart_hud").toBoolean()
                } catch (ignored: Exception) {
                }
                var standartWidgets = false

                try {
                    standartWidgets =
                        (activity as HomeActivity).getIniString("game", "use_standart_widgets").toBoolean()
                } catch (ignored: Exception) {
                }

                // Stored values become progress by subtracting the offset and clamping at 0. Page
                // size 12 gives progress 4, and page size 6 gives 0 while the thumb still reads 6.
                // Values beyond the bar's max are clamped by SeekBar itself.
                var pageSizeProgress = PageSize-defaultPageSize

                if (pageSizeProgress < 0)
                    pageSizeProgress = 0

                view!!.findViewById<SeekBar>(ViewIds.sbChat).progress = pageSizeProgress

                // Inflates the thumb view if loadSettings runs before one exists.
                if (thumbView == null)
                    thumbView = LayoutInflater.from(activity!!).inflate(R.layout.layout_seekbar_thumb, null, false)

                if (thumbView != null)
                    // The thumb shows the stored value rather than progress plus offset. After
                    // clamping, the thumb can therefore differ from what the bar position implies.
                    view!!.findViewById<SeekBar>(ViewIds.sbChat).thumb = createThumbDrawable(PageSize, thumbView!!)

                // Example: fps 60 gives progress 30, and fps 20 gives progress 0 with a thumb that
                // reads 20.
                var fpsProgress = fps-defaultFps

                if (fpsProgress < 0)
                    fpsProgress = 0

                view!!.findViewById<SeekBar>(ViewIds.sbFps).progress = fpsProgress

                if (thumbView != null)
                    view!!.findViewById<SeekBar>(ViewIds.sbFps).thumb = createThumbDrawable(fps, thumbView!!)

                view!!.findViewById<CheckBox>(ViewIds.cbTimestamp).isChecked = Timestamp
                // The two launcher flags come from Prefs rather than the ini. They are copied into
                // LauncherConfig so that it matches the boxes.
                view!!.findViewById<CheckBox>(ViewIds.cbFullscreen).isChecked = Prefs().getBoolean(context, "bFullScreen")
                LauncherConfig.autoUpdate = view!!.findViewById<CheckBox>(ViewIds.cbFullscreen).isChecked

                // This only ever shows the row. When autoUpdate is false, the row keeps whatever
                // visibility it already has.
                if (LauncherConfig.autoUpdate)
                    view!!.findViewById<LinearLayout>(ViewIds.llHideAlertBar).visibility = View.VISIBLE

                // bHideAlertBar is read on its own and is not gated by bFullScreen here.
                view!!.findViewById<CheckBox>(ViewIds.cbHideAlertBar).isChecked = Prefs().getBoolean(context, "bHideAlertBar")
                LauncherConfig.forceUpdate = view!!.findViewById<CheckBox>(ViewIds.cbHideAlertBar).isChecked
                view!!.findViewById<CheckBox>(ViewIds.cbStandartRadar).isChecked = standartRadar
                view!!.findViewById<CheckBox>(ViewIds.cbStandartHUD).isChecked = standartHUD
                view!!.findViewById<CheckBox>(ViewIds.cbStandartWidgets).isChecked = standartWidgets
            }

            // This call is outside the permission check, so the option rows are set even when the
            // widgets above are left unchanged.
            setupGraphicSpinners()
        }
    }

    /**
     * Reads the two stored modes, shows their labels and attaches click listeners that open the
     * option dialogs. Both save methods call this after writing, so the labels are read again from
     * the ini, and each call replaces the earlier listeners on the rows.
     */
    fun setupGraphicSpinners() {
        // A missing or non-numeric value becomes 0. Any number other than 1 or 2 also shows the
        // off label.
        val increaseGraphicLvl: Int =
            (activity as HomeActivity).getIniString("game", "increase_graph_lvl").let {
                try {
                    it.toInt()
                } catch (e: Exception) {
                    0
                }
            }
        val increaseGraphicRes = when (increaseGraphicLvl) {
            1 -> {
                R.string.increase_graphic_detail
            }
            2 -> {
                R.string.increase_graphic_all
            }
            else -> {
                R.string.increase_graphic_off
            }
        }
        view!!.findViewById<TextView>(ViewIds.tvIncreaseGraphic).setText(increaseGraphicRes)
        // The current mode is judged from the label text, not the stored number. The off check
        // therefore depends on the label matching R.string.increase_graphic_off exactly.
        view!!.findViewById<RelativeLayout>(ViewIds.rlIncreaseGraphicSpinner)
            .setOnClickListener {
                val increaseGraphicTv = view!!.findViewById<TextView>(ViewIds.tvIncreaseGraphic)
                val text = increaseGraphicTv.text.toString()
                // Turning the option on from off first shows a non-cancelable warning, and only
                // its positive button opens the options dialog. When a level is already on, the
                // options dialog opens directly.
                if (text == getString(R.string.increase_graphic_off)) {
                    val builder = MaterialDialog.Builder(activity!!)
                    builder.content("Не рекомендуем включать улучшенную графику, если у Вас слабое мобильное устройство.")
                    builder.cancelable(false)
                    builder.negativeText("Отменить")
                    builder.positiveText("Повысить")
                    builder.onPositive { _, _ ->
                        showIncreaseGraphDialog()
                    }
                    builder.show()
                } else {
                    showIncreaseGraphDialog()
                }
            }

        // Parsed the same way as above: 1 to 3 map to server, radar, and server plus radar.
        // Anything else, including a parse failure, shows off.
        val preloadTexturesMode: Int =
            (activity as HomeActivity).getIniString("game", "preload_textures").let {
                try {
                    it.toInt()
                } catch (e: Exception) {
                    0
                }
            }
        val preloadTexturesRes = when (preloadTexturesMode) {
            1 -> {
                R.string.preload_tex_server
            }
            2 -> {
                R.string.preload_tex_radar
            }
            3 -> {
                R.string.preload_tex_server_and_radar
            }
            else -> {
                R.string.preload_tex_off
            }
        }
        view!!.findViewById<TextView>(ViewIds.tvPreloadTex).setText(preloadTexturesRes)
        view!!.findViewById<RelativeLayout>(ViewIds.rlPreloadTexSpinner)
            .setOnClickListener {
                val preloadTexTv = view!!.findViewById<TextView>(ViewIds.tvPreloadTex)
                val text = preloadTexTv.text.toString()
                // The same gate as the graphics row applies: the warning appears first when
                // preloading is off.
                if (text == getString(R.string.preload_tex_off)) {
                    val dialog = MaterialDialog.Builder(activity!!)
                    dialog.content("Не рекомендуем включать подгрузку текстур, если у Вас слабое мобильное устройство.")
                    dialog.cancelable(false)
                    dialog.negativeText("Отменить")
                    dialog.positiveText("Включить")
                    dialog.onPositive { _, _ ->
                        showPreloadTexDialog()
                    }
                    dialog.show()
                } else {
                    showPreloadTexDialog()
                }
            }
    }

    /**
     * Writes the level and refreshes the labels. The refresh reads the ini again, so after a
     * swallowed write failure the label shows whatever the ini holds.
     */
    private fun saveIncreaseGraphLvl(mode: Int) {
        try {
            (activity as HomeActivity).setIniInt("game", "increase_graph_lvl", mode)
        } catch (ignored: Exception) {
        }

        setupGraphicSpinners()
    }

    /**
     * Works like saveIncreaseGraphLvl, for the preload_textures key with modes 0 to 3.
     */
    private fun savePreloadTextures(mode: Int) {
        try {
            (activity as HomeActivity).setIniInt("game", "preload_textures", mode)
        } catch (ignored: Exception) {
        }

        setupGraphicSpinners()
    }

    /**
     * Choosing off saves 0 at once. Levels 1 and 2 each ask for confirmation first and save only
     * on the positive button, so cancelling leaves the ini untouched.
     */
    private fun showIncreaseGraphDialog() {
        val optionsDialogBuilder = OptionsDialogBuilder(context!!)
        optionsDialogBuilder.setIncreaseOffListener {
            saveIncreaseGraphLvl(0)
        }
        optionsDialogBuilder.setIncreaseDetailListener {
            val builder = MaterialDialog.Builder(activity!!)
            builder.content("Вы действительно хотите включить " +
                    "улучшенные текстуры? \n\nДанное изменение может снизить быстродействие игры, " +
                    "если у Вас слабое мобильное устройство")
            builder.cancelable(false)
            builder.negativeText("Отменить")
            builder.positiveText("Включить")
            builder.onPositive { _, _ ->
                saveIncreaseGraphLvl(1)
            }
            builder.show()
        }
        optionsDialogBuilder.setIncreaseAllListener {
            val builder = MaterialDialog.Builder(activity!!)
            builder.content("Вы действительно хотите включить улучшенные текстуры и разрешение? \n\nДанное изменение может снизить быстродействие игры, если у Вас слабое мобильное устройство")
            builder.cancelable(false)
            builder.negativeText("Отменить")
            builder.positiveText("Включить")
            builder.onPositive { _, _ ->
                saveIncreaseGraphLvl(2)
            }
            builder.show()
        }
        optionsDialogBuilder.create().show()
    }

    /**
     * The same OptionsDialogBuilder class serves both rows. This one is set up with
     * setPreloadVisibility(true) and the preload listeners. Off saves 0 directly, while server
     * (1), radar (2) and server plus radar (3) each save only after a confirming dialog.
     */
    private fun showPreloadTexDialog() {
        val optionsDialogBuilder = OptionsDialogBuilder(context!!)
        optionsDialogBuilder.setPreloadVisibility(true)
        optionsDialogBuilder.setPreloadOffListener {
            savePreloadTextures(0)
        }
        optionsDialogBuilder.setPreloadServerListener {
            val builder = MaterialDialog.Builder(activity!!)
            builder.content("Вы действительно хотите подгрузку текстур сервера? \n\nДанное изменение может" +
                    " снизить быстродействие игры, если у Вас слабое мобильное устройство")
            builder.cancelable(false)
            builder.negativeText("Отменить")
            builder.positiveText("Включить")
            builder.onPositive { _, _ ->
                savePreloadTextures(1)
            }
            builder.show()
        }
        optionsDialogBuilder.setPreloadRadarListener {
            val builder = MaterialDialog.Builder(activity!!)
            builder.content("Вы действительно хотите включить подгрузку текстур радара? \n\nДанное изменение может снизить быстродействие игры, если у Вас слабое мобильное устройство")
            builder.cancelable(false)
            builder.negativeText("Отменить")
            builder.positiveText("Включить")
            builder.onPositive { _, _ ->
                savePreloadTextures(2)
            }
            builder.show()
        }
        optionsDialogBuilder.setPreloadServerAndRadarListener {
            val builder = MaterialDialog.Builder(activity!!)
            builder.content("Вы действительно хотите включить подгрузку текстур сервера и радара? \n\nДанное изменение может снизить быстродействие игры, если у Вас слабое мобильное устройство")
            builder.cancelable(false)
            builder.negativeText("Отменить")
            builder.positiveText("Включить")
            builder.onPositive { _, _ ->
                savePreloadTextures(3)
            }
            builder.show()
        }
        optionsDialogBuilder.create().show()
    }

    /**
     * Only inflates fragment_graphic. All wiring happens in onViewCreated, which receives this
     * view.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_graphic, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
