/*
 * Shows and edits the winter settings held in HomeActivity's ini: a winter-mode checkbox and a
 * snow level picked from an options dialog. onResume reloads both values into the widgets each
 * time the tab comes back, but only when storage permission is granted. User taps write the new
 * value through HomeActivity's setters straight away. After a snow level is saved,
 * setupSnowSpinner rereads it, so the label always shows what the ini holds. All ini access goes
 * through casting the activity to HomeActivity, and any exception from that is swallowed.
 */
package app.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import app.dialog.OptionsDialogBuilder
import com.welrovan.activity.HomeActivity
import com.rockstargames.sampnew.R
import pub.devrel.easypermissions.EasyPermissions

/**
 * Winter tab, added by SettingsTabsFragment only while LauncherConfig.winterMode is set. It edits
 * game/winter_mode and game/winter_mode_snow in the settings ini, whose defaults (true and 2)
 * HomeActivity.syncNickname writes.
 */
@SuppressLint("ValidFragment")
class WinterFragment : BaseFragment() {

    override fun onResume() {
        super.onResume()
        // Without the permission the widgets keep their layout defaults and nothing is read.
        if (EasyPermissions.hasPermissions(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            loadSettings()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // An OnClickListener, not a checked-change listener, so setting isChecked in loadSettings
        // writes nothing back to the ini.
        view.findViewById<CheckBox>(R.id.cbWinterMode).setOnClickListener {
            saveWinterMode(view.findViewById<CheckBox>(R.id.cbWinterMode).isChecked)
        }

        view.findViewById<TextView>(R.id.tvWinterMode).setOnClickListener {
            // Setting isChecked in code does not fire the checkbox's OnClickListener, so the label
            // toggles the box and repeats the same write itself.
            view.findViewById<CheckBox>(R.id.cbWinterMode).isChecked =
                !view.findViewById<CheckBox>(R.id.cbWinterMode).isChecked
            saveWinterMode(view.findViewById<CheckBox>(R.id.cbWinterMode).isChecked)
        }

        // The whole row opens the picker, not only its text.
        view.findViewById<RelativeLayout>(R.id.rlSnowSpinner).setOnClickListener {
            showSnowDialog()
        }
    }

    /**
     * Copies the stored values into the widgets. A missing or unparsable winter_mode reads as off,
     * as in HomeActivity.connectToServer.
     */
    fun loadSettings() {
        var winterMode = false

        try {
            // Kotlin's toBoolean is true only for "true" in any letter case; "1" or "yes" read as
            // off. A failed cast to HomeActivity is caught the same way and also leaves winter
            // mode off.
            winterMode = (activity as HomeActivity).getIniString("game", "winter_mode").toBoolean()
        } catch (ignored: Exception) {
        }

        // view!! holds because onResume, the only caller chain besides saveSnow, runs after
        // onViewCreated.
        view!!.findViewById<CheckBox>(R.id.cbWinterMode).isChecked = winterMode
        setupSnowSpinner()
    }

    /**
     * Level 0 is off, 1 low, 2 medium and 3 hard. Any other value, or a missing or non-numeric
     * one, is shown as off.
     */
    fun setupSnowSpinner() {
        val snowLvl: Int =
            (activity as HomeActivity).getIniString("game", "winter_mode_snow").let {
                try {
                    it.toInt()
                } catch (e: Exception) {
                    0
                }
            }
        // For example, a stored "2" parses to 2 and shows snow_medium, while "5" falls to else and
        // shows snow_off.
        val snowRes = when (snowLvl) {
            1 -> R.string.snow_low
            2 -> R.string.snow_medium
            3 -> R.string.snow_hard
            else -> R.string.snow_off
        }
        view!!.findViewById<TextView>(R.id.tvSnow).setText(snowRes)
    }

    /**
     * A failed write is ignored, so the checkbox can show a state the ini lacks until the next
     * onResume reloads it.
     */
    private fun saveWinterMode(enabled: Boolean) {
        try {
            (activity as HomeActivity).setIniBoolean("game", "winter_mode", enabled)
        } catch (ignored: Exception) {
        }
    }

    /**
     * After saving, the label is rebuilt so it shows the new level.
     */
    private fun saveSnow(mode: Int) {
        try {
            (activity as HomeActivity).setIniInt("game", "winter_mode_snow", mode)
        } catch (ignored: Exception) {
        }

        setupSnowSpinner()
    }

    private fun showSnowDialog() {
        // context!! requires the fragment to be attached, which holds while its row can be tapped.
        val optionsDialogBuilder = OptionsDialogBuilder(context!!)
        // Only the snow row of the options layout is shown.
        optionsDialogBuilder.setSnowVisibility(true)
        // Each of the four choices passes its own level, 0 to 3, matching the values
        // setupSnowSpinner maps back to labels.
        optionsDialogBuilder.setSnowOffListener {
            saveSnow(0)
        }
        optionsDialogBuilder.setSnowLowListener {
            saveSnow(1)
        }
        optionsDialogBuilder.setSnowMediumListener {
            saveSnow(2)
        }
        optionsDialogBuilder.setSnowHardListener {
            saveSnow(3)
        }
        optionsDialogBuilder.create().show()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view is not attached here; onViewCreated wires the listeners once it exists.
        return inflater.inflate(R.layout.fragment_winter, container, false)
    }
}
