/*
 * Gathers the launcher's view ids as static int constants under one class and does nothing else:
 * it has no methods and finds or changes no view. Each value is copied from R when the class is
 * first used, so a rename in the layouts only needs the matching R field here. The tests below
 * show how several of these ids behave on the settings screen, noted next to the constants they
 * use.
 */
package app.res;

import com.rockstargames.sampnew.R;

/**
 * The view ids the launcher looks up, each the R.id of the same name (one constant for every
 * ViewIds.<name> used in the code).
 */
public final class ViewIds {
    public static final int btnMore = R.id.btnMore;
    public static final int btnNameHistory = R.id.btnNameHistory;
    public static final int btnReInstallGame = R.id.btnReInstallGame;
    public static final int btnResetSettings = R.id.btnResetSettings;
    public static final int btnShareLogs = R.id.btnShareLogs;
    public static final int buttonHands2 = R.id.buttonHands2;
    public static final int buttonQuestion2 = R.id.buttonQuestion2;
    /**
     * Checking fullscreen makes the llHideAlertBar row visible, and unchecking it hides the row
     * and clears cbHideAlertBar. Both choices are stored in Prefs as bFullScreen and
     * bHideAlertBar.
     */
    public static final int cbFullscreen = R.id.cbFullscreen;
    public static final int cbHideAlertBar = R.id.cbHideAlertBar;
    /**
     * cbStandartHUD, tvStandartRadar, tvStandartWidgets and cbTimestamp each write true under
     * game/use_standart_hud, game/use_standart_radar, game/use_standart_widgets and gui/timestamp
     * when tapped; a label tap saves the same as its box.
     */
    public static final int cbStandartHUD = R.id.cbStandartHUD;
    public static final int cbStandartRadar = R.id.cbStandartRadar;
    public static final int cbStandartWidgets = R.id.cbStandartWidgets;
    public static final int cbTimestamp = R.id.cbTimestamp;
    public static final int etYourNickName = R.id.etYourNickName;
    public static final int intoTabLayout = R.id.intoTabLayout;
    public static final int ivBackground = R.id.ivBackground;
    public static final int ivClose = R.id.ivClose;
    public static final int llHideAlertBar = R.id.llHideAlertBar;
    public static final int llIncreaseGraphic = R.id.llIncreaseGraphic;
    public static final int llPreloadTex = R.id.llPreloadTex;
    public static final int llSnow = R.id.llSnow;
    public static final int pbHelpFragment = R.id.pbHelpFragment;
    public static final int pbPreviewNews = R.id.pbPreviewNews;
    public static final int previewNewsContainer = R.id.previewNewsContainer;
    /**
     * Tapping this row while the level is off first shows a warning, then the options dialog. Its
     * tvIncreaseGraphicDetail entry stores game/increase_graph_lvl as 1 and tvIncreaseGraphicOff
     * stores 0.
     */
    public static final int rlIncreaseGraphicSpinner = R.id.rlIncreaseGraphicSpinner;
    /**
     * Uses the same options dialog with llIncreaseGraphic hidden; tvPreloadTexServerAndRadar
     * stores game/preload_textures as 3.
     */
    public static final int rlPreloadTexSpinner = R.id.rlPreloadTexSpinner;
    public static final int rlServer = R.id.rlServer;
    public static final int rlTelegram = R.id.rlTelegram;
    public static final int rlVk = R.id.rlVk;
    public static final int rlYoutube = R.id.rlYoutube;
    public static final int rvHelpFragment = R.id.rvHelpFragment;
    /**
     * Bar progress sits below the stored value by a fixed offset: sbChat progress 0 stands for
     * gui/pagesize 8, and sbFps progress 30 stands for game/fps_limit 60.
     */
    public static final int sbChat = R.id.sbChat;
    public static final int sbFps = R.id.sbFps;
    public static final int toolbar = R.id.toolbar;
    public static final int tvButton = R.id.tvButton;
    public static final int tvDesc = R.id.tvDesc;
    public static final int tvDescription = R.id.tvDescription;
    public static final int tvFullscreen = R.id.tvFullscreen;
    public static final int tvHideAlertBar = R.id.tvHideAlertBar;
    public static final int tvIncreaseGraphic = R.id.tvIncreaseGraphic;
    public static final int tvIncreaseGraphicAll = R.id.tvIncreaseGraphicAll;
    public static final int tvIncreaseGraphicDetail = R.id.tvIncreaseGraphicDetail;
    public static final int tvIncreaseGraphicOff = R.id.tvIncreaseGraphicOff;
    public static final int tvPreloadTex = R.id.tvPreloadTex;
    public static final int tvPreloadTexOff = R.id.tvPreloadTexOff;
    public static final int tvPreloadTexRadar = R.id.tvPreloadTexRadar;
    public static final int tvPreloadTexServer = R.id.tvPreloadTexServer;
    public static final int tvPreloadTexServerAndRadar = R.id.tvPreloadTexServerAndRadar;
    public static final int tvSnowHard = R.id.tvSnowHard;
    public static final int tvSnowLow = R.id.tvSnowLow;
    public static final int tvSnowMedium = R.id.tvSnowMedium;
    public static final int tvSnowOff = R.id.tvSnowOff;
    public static final int tvStandartHUD = R.id.tvStandartHUD;
    public static final int tvStandartRadar = R.id.tvStandartRadar;
    public static final int tvStandartWidgets = R.id.tvStandartWidgets;
    public static final int tvTimestamp = R.id.tvTimestamp;
    public static final int tvTitle = R.id.tvTitle;
    public static final int tvVersionCode = R.id.tvVersionCode;
    public static final int vpNews = R.id.vpNews;
}
