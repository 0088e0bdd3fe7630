/*
 * Builds the client settings screen. It fills the nickname field from the game ini or, failing
 * that, from saved preferences, then keeps both stores in step as the user edits. Click handlers
 * open links and hand help, reinstall, log sharing and name history off to HomeActivity. A reset
 * button wipes game config files, restores defaults from bundled assets and restarts HomeActivity.
 * The text watcher is attached after the initial fill, so loading the stored nick does not pass
 * back through the watcher.
 */
package app.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import app.cache.FileCache
import com.welrovan.activity.HomeActivity
import app.config.LauncherConfig
import app.prefs.ConfigStore
import app.prefs.Prefs
import app.prefs.StorageHelper
import com.rockstargames.sampnew.R
import app.res.ViewIds
import com.afollestad.materialdialogs.MaterialDialog
import io.reactivex.disposables.CompositeDisposable
import pub.devrel.easypermissions.EasyPermissions
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

@SuppressLint("ValidFragment")
class SettingsFragment() : BaseFragment() {
    private val subscriptions = CompositeDisposable()

    /**
     * Copies in 1024-byte chunks until read returns -1. Only the count actually read is written,
     * so a short last chunk of, say, 300 bytes is not padded. Neither stream is closed here.
     */
    @Throws(IOException::class)
    private fun copyStream(input: InputStream, output: OutputStream) {
        val buffer = ByteArray(1024)
        while (true) {
            val read = input.read(buffer)
            if (read == -1) break
            output.write(buffer, 0, read)
        }
    }

    /**
     * Writes a bundled asset to getGameDataPath() plus outputFileName, so callers pass a name that
     * starts with a slash. Any exception ends the copy without reaching the caller.
     */
    private fun copyAsset(assetFilename: String, outputFileName: String) {
        try {
            val activity = activity
            val `in` = activity?.assets?.open(assetFilename)
            val out = FileOutputStream(LauncherConfig.getGameDataPath() + outputFileName)
            // If the fragment is detached, the asset stream is null, so the output file is opened
            // but nothing is written to it.
            `in`?.let { copyStream(it, out) }
            `in`?.close()
            out.flush()
            out.close()
        } catch (e: Exception) {
        }
    }

    /**
     * Works depth-first: children go before their directory because File.delete only removes empty
     * directories. A missing path returns at once, and a null listFiles result skips the children.
     */
    fun deleteRecursively(fileOrDirectory: File) {
        if (!fileOrDirectory.exists()) return

        if (fileOrDirectory.isDirectory) {
            fileOrDirectory.listFiles()?.forEach { deleteRecursively(it) }
        }
        fileOrDirectory.delete()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_client, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // activity!! throws if the fragment is not attached when the view is created.
        StorageHelper.Companion().initialize(activity!!)
        if (EasyPermissions.hasPermissions(
                activity!!,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            // The nick is read from the samp section of HomeActivity's shared ini. Only when that
            // is null or empty does the saved preference act as a fallback, and it is then copied
            // back into the ini so both hold the same name.
            val result = ConfigStore().apply { iniParser = HomeActivity.settingsIni }.readSetting("samp", "nick")
            if (!result.isNullOrEmpty()) {
                view.findViewById<EditText>(ViewIds.etYourNickName)
                    .setText(Editable.Factory.getInstance().newEditable(result))
            } else {
                if (Prefs().getString(context, "nickname") != null) {
                    if (Prefs().getString(context, "nickname")!!.isNotEmpty()) {
                        view.findViewById<EditText>(ViewIds.etYourNickName).setText(
                            Editable.Factory.getInstance().newEditable(
                                Prefs().getString(
                                    context,
                                    "nickname"
                                )
                            )
                        )
                        (activity as HomeActivity)
                            .setIniString(
                                "samp",
                                "nick",
                                Prefs().getString(context, "nickname")
                            )
                    }
                }
            }
        }

        view.findViewById<Button>(ViewIds.buttonQuestion2).setOnClickListener {
            if (activity != null) {
                (activity as HomeActivity).showHelpFragment()
            }
        }

        view.findViewById<Button>(ViewIds.buttonHands2).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(LauncherConfig.supportUrl)
            }
            // Unlike the row handlers below, this one calls startActivity through the activity and
            // does nothing when the fragment is detached.
            activity?.startActivity(intent)
        }

        view.findViewById<EditText>(ViewIds.etYourNickName)
            .addTextChangedListener(object : TextWatcher {
                // Runs after every edit. Example: typing Ab!c gives replaceString Abc and result
                // false, so the field is reset to Abc with the cursor at its end and the reinstall
                // button pulses. That setText fires this method again, now with only allowed
                // characters, and the second pass saves Abc.
                override fun afterTextChanged(editable: Editable?) {
                    if (editable != null) {
                        // Collects the allowed characters; the nick is saved only when none were dropped
                        var replaceString = ""
                        val validation =
                            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890_@.][_-=)($\\"
                        var result = true
                        // An empty field counts as valid, so clearing it stores an empty nick in
                        // both the preference and the ini.
                        if (editable.toString().isEmpty()) {
                            result = true
                        } else {
                            try {
                                for (n in editable.toString().indices) {
                                    val ch = editable.toString()[n]
                                    if (validation.contains(ch, false))
                                        replaceString += ch

                                    // result latches false at the first disallowed character,
                                    // while the loop keeps going to gather every allowed one.
                                    if (result)
                                        result = validation.contains(ch, false)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        if (result) {
                            Prefs().putString(context, "nickname", editable.toString())
                            (activity as HomeActivity)
                                .setIniString(
                                    "samp",
                                    "nick",
                                    editable.toString()
                                )

                        } else {
                            view.findViewById<EditText>(ViewIds.etYourNickName)
                                .setText(replaceString)
                            if (replaceString.isNotEmpty()) {
                                view.findViewById<EditText>(ViewIds.etYourNickName)
                                    .setSelection(replaceString.length)
                            }

                            if (activity != null) {
                                view.findViewById<Button>(ViewIds.btnReInstallGame)
                                    .startAnimation(
                                        AnimationUtils.loadAnimation(
                                            activity,
                                            R.anim.scale_up
                                        )
                                    )
                            }
                        }
                    }
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })

        // Each of these four rows opens its LauncherConfig URL in whatever app handles
        // ACTION_VIEW.
        view.findViewById<RelativeLayout>(ViewIds.rlServer).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(LauncherConfig.siteUrl)
            startActivity(intent)
        }

        view.findViewById<RelativeLayout>(ViewIds.rlVk).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(LauncherConfig.vkUrl)
            startActivity(intent)
        }

        view.findViewById<RelativeLayout>(ViewIds.rlYoutube).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(LauncherConfig.youtubeUrl)
            startActivity(intent)
        }

        view.findViewById<RelativeLayout>(ViewIds.rlTelegram).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(LauncherConfig.telegramUrl)
            startActivity(intent)
        }

        view.findViewById<Button>(ViewIds.btnReInstallGame).setOnClickListener {
            if (activity != null) {
                (activity as HomeActivity).showReinstallDialog()
            }
        }

        view.findViewById<Button>(ViewIds.btnResetSettings).setOnClickListener {
            val btnReset = view.findViewById<Button>(ViewIds.btnResetSettings)
            // Hiding the button keeps it from being tapped again while the files are being
            // replaced.
            btnReset.visibility = View.INVISIBLE

            // Four config files are deleted but only samp_settings.ini and gta_sa.set are restored
            // from assets; the other two stay absent.
            deleteRecursively(File("${LauncherConfig.getGameDataPath()}/files/SAMP/samp_settings.ini"))
            deleteRecursively(File("${LauncherConfig.getGameDataPath()}/files/gta_sa.set"))
            deleteRecursively(File("${LauncherConfig.getGameDataPath()}/files/gtasatelem.set"))
            deleteRecursively(File("${LauncherConfig.getGameDataPath()}/files/Adjustable.cfg"))

            copyAsset("ini/samp_settings.ini", "/files/SAMP/samp_settings.ini")
            copyAsset("ini/gta_sa.set", "/files/gta_sa.set")
            FileCache.clearFiles(activity!!)

            Toast.makeText(context, "Настройки успешно сброшены", Toast.LENGTH_SHORT).show()

            // Starts HomeActivity with call_client set to 1, then finishes the current activity.
            val intent = Intent(context, HomeActivity::class.java)
            intent.putExtra("call_client", 1)
            startActivity(intent)
            activity!!.finish()
        }

        view.findViewById<ImageButton>(ViewIds.btnNameHistory).setOnClickListener {
            // Picking a name puts it in the nick field, which fires the text watcher and so saves
            // it just like typed input.
            val names = (activity as HomeActivity).getServerNames()
            if (names.isEmpty()) {
                Toast.makeText(activity!!, "Пусто!", Toast.LENGTH_LONG)
                    .show()
            } else {
                val historyDialog =
                    MaterialDialog.Builder(activity!!)
                historyDialog.title("История ник-неймов")
                historyDialog.items(names)
                historyDialog.itemsCallback { _, _, _, sequence ->
                    view.findViewById<EditText>(ViewIds.etYourNickName).setText(sequence)
                    if (sequence.isNotEmpty()) {
                        view.findViewById<EditText>(ViewIds.etYourNickName)
                            .setSelection(sequence.length)
                    }
                }
                historyDialog.show()
            }
        }

        view.findViewById<Button>(ViewIds.btnShareLogs).setOnClickListener {
            if (activity != null) {
                (activity as HomeActivity).sendLogs()
            }
        }

        val versionCodeTextView = view.findViewById<TextView>(ViewIds.tvVersionCode)
        // The version label is fixed text, not read from package info.
        versionCodeTextView.text = "Версия игры: 1.0"
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // clear disposes every held subscription but leaves the container usable if the view is
        // created again.
        subscriptions.clear()
    }
}
