/*
 * Builds a full-screen Android editor for choosing which codes each controller button is mapped
 * to. The mapping lives in static maps that other code reads through getKeyMapping. Construction
 * loads the mapping and the per-code tag names from serialized files in app-private storage, fills
 * the list of selectable codes, then draws the layout. In edit mode the layout is a drawn
 * controller: tapping a button opens a selection dialog and long-pressing shows a tooltip of its
 * tagged codes. Otherwise it is a scrolling text list with a footer. Edits change the static map
 * in place and are written back by saveKeyMap, either on each toggle or from the save buttons.
 */
package com.xj.gamesir.sdk.floatwindow;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.xj.gamesir.sdk.InputInterceptor;
import com.xj.gamesir.sdk.bluetooth.BluetoothLogger;
import com.xj.gamesir.sdk.bluetooth.SdkEnvironment;
import com.xj.gamesir.sdk.model.GameSirButtonCode;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @ClassName:CustomKeyMapView
 * @Description: 重新映射底层按键的调整界面
 */
public class CustomKeyMapView extends RelativeLayout implements View.OnTouchListener{

    /**
     * Width and height copied from this view's layout params at the end of rebuildLayout. The add
     * dialog uses the width to center its cancel button. Both are static, so the most recently
     * built instance sets them for every instance.
     */
    public  static int layoutWidth = 0;
    public  static int layoutHeight = 0;
    /**
     * Overwritten by every constructor call, so it holds the context of the latest instance.
     */
    public static Context appContext = null;
    /**
     * Maps each source button code to the ordered list of codes it triggers, and starts as each
     * code mapped to itself. Static and shared by all instances and by getKeyMapping. loadKeyMap
     * can replace the map object with a deserialized one, so a reference held across a load or
     * reset may point at the old map.
     */
    public static Map<Integer, List<Integer>> keyMaps = new LinkedHashMap<Integer, List<Integer>>();//按键映射的关系的数据
    /**
     * Display names per code, read from "mapkeytag.txt". A code with no entry or an empty name
     * counts as untagged in getKeyTagName, and untagged non-stick codes are left out of the
     * selection dialog and the tooltip.
     */
    public static Map<Integer, String>mapKeyTags = new LinkedHashMap<Integer, String>();
    /**
     * Key of the enable flag inside the "sp_demo" preferences file.
     */
    private static String enableKeyPrefName = "enablecustmap";
    public static boolean showCustomKeys = true;
    /**
     * When false, eight extra codes join both the selectable list and the default mapping. It is
     * read by addDefaultKeyCodes at construction and by loadKeyMap when the map is empty, so it
     * must be set before either runs.
     */
    public static boolean isLegacyLayout = true;
    /**
     * Largest number of codes a non-stick button may hold. It is refreshed from the "sdk"
     * preferences each time the selection dialog opens, and defaults to 100.
     */
    public static int maxSkillNum = 100;
    private AssetManager assetManager;

    /**
     * Rows and sub-groups of the drawn controller. They are recreated on every edit-mode rebuild
     * and stacked top to bottom in buttonListLayout.
     */
    RelativeLayout l2r2Row;
    RelativeLayout l1r1Row;
    RelativeLayout selectStartRow;
    RelativeLayout dpadRow;
    RelativeLayout dpadCrossLayout;
    RelativeLayout stickRow;
    RelativeLayout faceButtonRow;

    /**
     * Source of ids for views that other views are positioned against with RelativeLayout rules.
     * It starts at 1 and is shared by every instance and thread.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(1);
    /**
     * Codes offered in the add dialog and the selection dialog, in display order. Each instance
     * fills it once in its constructor through addDefaultKeyCodes.
     */
    private List<Integer> allKeyCodes = new ArrayList<Integer>();

    SharedPreferences prefs = null;

    RelativeLayout headerLayout = null;
    LinearLayout buttonListLayout = null;
    RelativeLayout footerLayout = null;
    ScrollView keyListScroll = null;
    /**
     * Selects the drawn-controller layout (true) or the text list with a footer (false).
     * rebuildLayout also uses it to decide which previous views to remove before drawing.
     */
    private boolean isEditMode = true;

    /**
     * Overlays added on top of the view for the add dialog, the selection dialog and the tooltip.
     * Each is null while not shown, and each show method either guards against or replaces an
     * existing one.
     */
    private RelativeLayout addKeyOverlay = null;
    private RelativeLayout skillSelectOverlay = null;
    private RelativeLayout tooltipOverlay = null;

    /**
     * Order matters here. keyMaps and the tag names must be loaded and allKeyCodes filled before
     * the layout or any dialog reads them. loadKeyMap reads the file only while the static map is
     * empty, so a second instance in the same process reuses the in-memory mapping, including
     * edits that were never saved.
     */
    public CustomKeyMapView(Context context) {
        super(context);

        assetManager = context.getAssets();
        appContext = context;
        keyMaps = loadKeyMap(context);
        loadKeyTagNames(context);

        addDefaultKeyCodes();
        rebuildLayout(context);
    }

    /**
     * Returns the current counter value and stores the next one with compare-and-set, retrying if
     * another thread changed the counter in between. Past 0x00ffffff the next value wraps to 1, so
     * ids stay within 1..0x00ffffff, the range View.generateViewId also uses. Example: with the
     * counter at 0x00ffffff, the call returns 0x00ffffff and leaves 1 in the counter.
     */
    public static int nextViewId() {
        int witem=0;
        int rev;
        do {
            witem = idCounter.get();
            rev = witem + 1;
            // The stored value, not the returned one, is wrapped, so the largest id handed out is
            // 0x00ffffff itself.
            if (rev > 0x00ffffff)
            {
                rev = 1;
            }
        } while (!idCounter.compareAndSet(witem, rev));
        return witem;
    }

    /**
     * Screen density, cached on the first dpToPx call; -1 means it has not been read yet. Because
     * it is static, later calls ignore the context they are given.
     */
    public static float density = -1;
    /**
     * Multiplies dp by density and adds 0.5 before truncation, which rounds to the nearest pixel
     * for positive values. Example: 36 dp at density 2.75 gives 99.0 + 0.5, truncated to 99. 0.5
     * dp at density 3 gives 1.5 + 0.5, which is 2.
     */
    public static int dpToPx(Context context, float dp) {
        if (density < 0) {
            density = context.getResources().getDisplayMetrics().density;
        }
        return (int) (dp * density + 0.5f);
    }

    /**
     * Appends codes in the same order that loadKeyMap writes its defaults, and this order is the
     * order both dialogs show them in. Only the constructor calls it; a second call would list
     * every code twice. The last two codes, 131072 and 262144, are the ones the stick buttons
     * pass, and showSkillSelectDialog treats them specially.
     */
    private void addDefaultKeyCodes() {
        allKeyCodes.add(64);
        allKeyCodes.add(128);
        allKeyCodes.add(256);
        allKeyCodes.add(512);
        allKeyCodes.add(1);
        allKeyCodes.add(2);
        allKeyCodes.add(4);
        allKeyCodes.add(8);
        allKeyCodes.add(16384);
        allKeyCodes.add(32768);
        allKeyCodes.add(2048);
        allKeyCodes.add(8192);
        allKeyCodes.add(1024);
        allKeyCodes.add(4096);
        allKeyCodes.add(16);
        allKeyCodes.add(32);

        // The eight extra codes go in before the stick codes, so the stick codes stay last in
        // either layout.
        if(isLegacyLayout == false) {
            allKeyCodes.add(1048576);
            allKeyCodes.add(2097152);
            allKeyCodes.add(4194304);
            allKeyCodes.add(8388608);
            allKeyCodes.add(16777216);
            allKeyCodes.add(33554432);
            allKeyCodes.add(67108864);
            allKeyCodes.add(134217728);
        }

        // Stick codes are appended last in both modes.
        allKeyCodes.add(131072);
        allKeyCodes.add(262144);
    }

    /**
     * 根据当前模式重建按键调整界面
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void rebuildLayout(final Context context) {
        // Removes the current mode's previous views and builds them again from keyMaps and the
        // static flags, so any change can be shown by calling it again. Only the views of the
        // current mode are removed; the overlays are left in place. Any exception during the build
        // is printed, and whatever had been added before it stays on screen.
        try {
            if(isEditMode) {
                // Setting these to null makes the == null checks below create fresh containers, so
                // the buttons are never added a second time to an old container.
                if (headerLayout != null) {
                    this.removeView(headerLayout);
                    headerLayout = null;
                }
                if (buttonListLayout != null) {
                    this.removeView(buttonListLayout);
                    buttonListLayout = null;
                }
            }else {
                // List mode drops its scroll list and footer; both are always recreated further
                // down.
                if (keyListScroll != null ) {
                    this.removeView(keyListScroll);
                    keyListScroll = null;
                }
                if(footerLayout != null) {
                    this.removeView(footerLayout);
                    footerLayout = null;
                }
            }

            // The page background is replaced on every rebuild in both modes.
            GradientDrawable layoutBg = new GradientDrawable();
            layoutBg.setShape(GradientDrawable.RECTANGLE);
            layoutBg.setColor(Color.parseColor("#f7f7f7"));
            this.setBackground(layoutBg);

            if(isEditMode) {
                // Each drawable object is shared by every view in its group below. A change to one
                // of them, such as a color or alpha, therefore shows on all the views that use it.
                GradientDrawable faceBg = new GradientDrawable();
                faceBg.setShape(GradientDrawable.RECTANGLE);
                faceBg.setColor(Color.parseColor("#FFFFFF"));
                faceBg.setCornerRadius(dpToPx(context, 5));
                faceBg.setStroke(dpToPx(context, 1), Color.parseColor("#e5e5e5"));

                // A 5000 dp corner radius is larger than half of the 36 dp cell, so the corners
                // meet and the face buttons draw round. stickBg does the same for the 90 dp
                // sticks.
                GradientDrawable holeBg = new GradientDrawable();
                holeBg.setShape(GradientDrawable.RECTANGLE);
                holeBg.setColor(Color.parseColor("#FFFFFF"));
                holeBg.setCornerRadius(dpToPx(context, 5000));
                holeBg.setStroke(dpToPx(context, 1), Color.parseColor("#e5e5e5"));

                GradientDrawable dpadBg = new GradientDrawable();
                dpadBg.setShape(GradientDrawable.RECTANGLE);
                dpadBg.setColor(Color.parseColor("#FFFFFF"));
                dpadBg.setCornerRadius(dpToPx(context, 5));
                dpadBg.setStroke(dpToPx(context, 1), Color.parseColor("#e5e5e5"));

                GradientDrawable stickBg = new GradientDrawable();
                stickBg.setShape(GradientDrawable.RECTANGLE);
                stickBg.setColor(Color.parseColor("#FFFFFF"));
                stickBg.setCornerRadius(dpToPx(context, 5000));
                stickBg.setStroke(dpToPx(context, 1), Color.parseColor("#e5e5e5"));

                // Horizontal insets in dp: 200 for select and start, 90 for the shoulder buttons,
                // and 20 from the screen edges and for the header texts.
                int axisShortGap = dpToPx(context, 200);
                int axisLongGap = dpToPx(context, 90);
                int axisLeftGap = dpToPx(context, 20);

                // axisGap is the 3 dp margin placed around every cell of the controller.
                int buttonGap = dpToPx(context, 10);
                int axisGap = dpToPx(context, 3);
                int buttonLineGap = dpToPx(context, 1);

                // The header is 60 dp high and pinned to the top. buttonListLayout is placed BELOW
                // its id, so the id must be assigned before that rule is added.
                if (headerLayout == null) {
                    headerLayout = new RelativeLayout(context);
                    headerLayout.setBackgroundColor(Color.parseColor("#4e92cf"));
                    headerLayout.setId(nextViewId());

                    LayoutParams headerLayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(context, 60));
                    headerLayoutParam.addRule(ALIGN_PARENT_TOP);
                    this.addView(headerLayout, headerLayoutParam);
                }

                // Writes all of keyMaps to file first and then asks FloatWindowManager to hide the
                // window. Edits already made in memory are therefore on disk before the view goes
                // away.
                TextView saveBtn = new TextView(context);
                saveBtn.setText("＜ 调整完毕");
                saveBtn.setTextColor(Color.parseColor("#FFFFFF"));
                saveBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        saveKeyMap(context);
                        FloatWindowManager.hideKeyMapWindow(context);
                    }
                });
                LayoutParams pa1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                pa1.leftMargin = axisLeftGap;
                pa1.addRule(ALIGN_PARENT_LEFT);
                pa1.addRule(CENTER_VERTICAL);
                headerLayout.addView(saveBtn, pa1);

                TextView headerTitle = new TextView(context);
                headerTitle.setText("手柄按键调整");
                headerTitle.setTextColor(Color.parseColor("#FFFFFF"));
                LayoutParams pa2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                pa2.addRule(CENTER_IN_PARENT);
                pa2.addRule(CENTER_VERTICAL);
                headerLayout.addView(headerTitle, pa2);

                // Resets the mapping without rebuilding the view. The edit-mode buttons show no
                // mapping text, and the dialogs and tooltip read keyMaps each time they open, so
                // they already see the defaults.
                TextView resetBtn = new TextView(context);
                resetBtn.setText("恢复默认");
                resetBtn.setTextColor(Color.parseColor("#FFFFFF"));
                resetBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        resetKeyMap(context);
                    }
                });
                LayoutParams pa3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                pa3.rightMargin = axisLeftGap;
                pa3.addRule(ALIGN_PARENT_RIGHT);
                pa3.addRule(CENTER_VERTICAL);
                headerLayout.addView(resetBtn, pa3);

                if (buttonListLayout == null) {
                    buttonListLayout = new LinearLayout(context);
                    buttonListLayout.setOrientation(LinearLayout.VERTICAL);
                    buttonListLayout.setBackgroundColor(Color.parseColor("#f7f7f7"));
                    LayoutParams pa4 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    pa4.addRule(BELOW, headerLayout.getId());
                    this.addView(buttonListLayout, pa4);
                }
                // Shoulder rows: each button passes its own code to both handlers (L2 4096, R2
                // 8192, L1 1024, R1 2048). The long-click handler returns true to consume the
                // press, so the click handler does not also open the dialog when the finger lifts.
                l2r2Row = new RelativeLayout(context);
                l2r2Row.setId(nextViewId());
                buttonListLayout.addView(l2r2Row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                TextView l2Button = new TextView(context);
                l2Button.setText("L2");
                l2Button.setTextColor(Color.BLACK);
                l2Button.setBackground(faceBg);
                l2Button.setGravity(Gravity.CENTER);
                l2Button.setPadding(0,0,0,0);
                // A tap opens the selection dialog for this button's code.
                l2Button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        showSkillSelectDialog(context, CustomKeyMapView.this, 4096);
                    }
                });
                // A long press shows the tooltip, which onTouch hides again when the finger lifts.
                l2Button.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showSkillTooltip(context, CustomKeyMapView.this, 4096);
                        return true;
                    }
                });
                // onTouch returns false, so the button still runs its own click and long-click
                // detection after the shared listener sees the event.
                l2Button.setOnTouchListener(CustomKeyMapView.this);
                LayoutParams pa5 = new LayoutParams(dpToPx(context,80), dpToPx(context,30));
                // L2 sits 90 dp from the left edge, and R2, aligned right, sits 90 dp from the
                // right edge. The rows below mirror this pattern.
                pa5.setMargins(axisLongGap, axisLeftGap, 0, axisGap);
                l2r2Row.addView(l2Button, pa5);
                TextView r2Button = new TextView(context);
                r2Button.setText("R2");
                r2Button.setTextColor(Color.BLACK);
                r2Button.setBackground(faceBg);
                r2Button.setPadding(0,0,0,0);
                r2Button.setGravity(Gravity.CENTER);
                r2Button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        showSkillSelectDialog(context, CustomKeyMapView.this, 8192);
                    }
                });
                r2Button.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showSkillTooltip(context, CustomKeyMapView.this, 8192);
                        return true;
                    }
                });
                r2Button.setOnTouchListener(CustomKeyMapView.this);
                LayoutParams pa6 = new LayoutParams(dpToPx(context,80), dpToPx(context,30));
                pa6.setMargins(0, axisLeftGap, axisLongGap, axisGap);
                pa6.addRule(ALIGN_PARENT_RIGHT);
                l2r2Row.addView(r2Button, pa6);

                // Second shoulder row, with L1 and R1 using the same 90 dp insets.
                l1r1Row = new RelativeLayout(context);
                l1r1Row.setId(nextViewId());
                buttonListLayout.addView(l1r1Row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                TextView l1Button = new TextView(context);
                l1Button.setText("L1");
                l1Button.setTextColor(Color.BLACK);
                l1Button.setBackground(faceBg);
                l1Button.setPadding(0,0,0,0);
                l1Button.setGravity(Gravity.CENTER);
                l1Button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        showSkillSelectDialog(context, CustomKeyMapView.this, 1024);
                    }
                });
                l1Button.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showSkillTooltip(context, CustomKeyMapView.this, 1024);
                        return true;
                    }
                });
                l1Button.setOnTouchListener(CustomKeyMapView.this);
                LayoutParams pa7 = new LayoutParams(dpToPx(context,80), dpToPx(context,30));
                pa7.setMargins(axisLongGap, axisGap, 0, axisGap);
                l1r1Row.addView(l1Button, pa7);
                TextView r1Button = new TextView(context);
                r1Button.setText("R1");
                r1Button.setTextColor(Color.BLACK);
                r1Button.setBackground(faceBg);
                r1Button.setPadding(0,0,0,0);
                r1Button.setGravity(Gravity.CENTER);
                r1Button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        showSkillSelectDialog(context, CustomKeyMapView.this, 2048);
                    }
                });
                r1Button.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showSkillTooltip(context, CustomKeyMapView.this, 2048);
                        return true;
                    }
                });
                r1Button.setOnTouchListener(CustomKeyMapView.this);
                LayoutParams pa8 = new LayoutParams(dpToPx(context,80), dpToPx(context,30));
                pa8.setMargins(0, axisGap, axisLongGap, axisGap);
                pa8.addRule(ALIGN_PARENT_RIGHT);
                l1r1Row.addView(r1Button, pa8);

                // select (code 16) and start (code 32) are placed 200 dp in from the left and
                // right edges of the row.
                selectStartRow = new RelativeLayout(context);
                selectStartRow.setId(nextViewId());
                buttonListLayout.addView(selectStartRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                TextView selectButton = new TextView(context);
                selectButton.setText("select");
                selectButton.setId(nextViewId());
                selectButton.setTextColor(Color.BLACK);
                selectButton.setBackground(faceBg);
                selectButton.setPadding(0,0,0,0);
                selectButton.setGravity(Gravity.CENTER);
                selectButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        showSkillSelectDialog(context, CustomKeyMapView.this, 16);
                    }
                });
                selectButton.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showSkillTooltip(context, CustomKeyMapView.this, 16);
                        return true;
                    }
                });
                selectButton.setOnTouchListener(CustomKeyMapView.this);
                LayoutParams pa9 = new LayoutParams(dpToPx(context,80), dpToPx(context,30));
                pa9.setMargins(axisShortGap, axisGap, 0, axisGap);
                pa9.addRule(ALIGN_PARENT_LEFT);
                selectStartRow.addView(selectButton, pa9);
                TextView startButton = new TextView(context);
                startButton.setText("start");
                startButton.setTextColor(Color.BLACK);
                startButton.setBackground(faceBg);
                startButton.setPadding(0,0,0,0);
                startButton.setGravity(Gravity.CENTER);
                startButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        showSkillSelectDialog(context, CustomKeyMapView.this, 32);
                    }
                });
                startButton.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showSkillTooltip(context, CustomKeyMapView.this, 32);
                        return true;
                    }
                });
                startButton.setOnTouchListener(CustomKeyMapView.this);
                LayoutParams pa10 = new LayoutParams(dpToPx(context,80), dpToPx(context,30));
                pa10.setMargins(0, axisGap, axisShortGap, axisGap);
                pa10.addRule(ALIGN_PARENT_RIGHT);
                selectStartRow.addView(startButton, pa10);

                // dpadRow holds three groups side by side: the cross on the left, the hint and
                // both sticks in the center, and the face buttons on the right.
                dpadRow = new RelativeLayout(context);
                dpadRow.setId(nextViewId());
                buttonListLayout.addView(dpadRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

                // The cross is a 3×3 grid of 36 dp cells laid out with RelativeLayout rules
                // relative to the invisible cells.
                dpadCrossLayout = new RelativeLayout(context);
                dpadCrossLayout.setId(nextViewId());
                LayoutParams pa11 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                pa11.setMargins(axisLeftGap, axisGap, 0, 0);
                pa11.addRule(ALIGN_PARENT_LEFT);
                dpadRow.addView(dpadCrossLayout, pa11);

                // An invisible top-left cell anchors the grid. INVISIBLE keeps its space; GONE
                // would collapse the grid and shift every cell that refers to it.
                TextView placeholder0 = new TextView(context);
                placeholder0.setText("上左");
                placeholder0.setTextColor(Color.BLACK);
                placeholder0.setId(nextViewId());
                placeholder0.setVisibility(View.INVISIBLE);
                placeholder0.setBackground(dpadBg);
                placeholder0.setGravity(Gravity.CENTER);
                LayoutParams pa12 = new LayoutParams(dpToPx(context,36), dpToPx(context,36));
                pa12.setMargins(axisGap, axisGap, axisGap, axisGap);
                dpadCrossLayout.addView(placeholder0, pa12);
                // Up (code 1) is right of the top-left cell. Left (code 4) is below it. Right
                // (code 8) is below it and right of the center cell. Down (code 2) is below the
                // center cell.
                TextView dpadUpButton = new TextView(context);
                dpadUpButton.setText("上");
                dpadUpButton.setPadding(0,0,0,0);
                dpadUpButton.setTextColor(Color.BLACK);
                dpadUpButton.setId(nextViewId());
                dpadUpButton.setBackground(dpadBg);
                dpadUpButton.setGravity(Gravity.CENTER);
                dpadUpButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        showSkillSelectDialog(context, CustomKeyMapView.this, 1);
                    }
                });
                dpadUpButton.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showSkillTooltip(context, CustomKeyMapView.this, 1);
                        return true;
                    }
                });
                dpadUpButton.setOnTouchListener(CustomKeyMapView.this);
                LayoutParams pa13 = new LayoutParams(dpToPx(context,36), dpToPx(context,36));
                pa13.addRule(RelativeLayout.RIGHT_OF, placeholder0.getId());
                pa13.setMargins(axisGap, axisGap, axisGap, axisGap);
                dpadCrossLayout.addView(dpadUpButton, pa13);

                TextView dpadLeftButton = new TextView(context);
                dpadLeftButton.setText("左");
                dpadLeftButton.setPadding(0,0,0,0);
                dpadLeftButton.setTextColor(Color.BLACK);
                dpadLeftButton.setId(nextViewId());
                dpadLeftButton.setBackground(dpadBg);
                dpadLeftButton.setGravity(Gravity.CENTER);
                dpadLeftButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        showSkillSelectDialog(context, CustomKeyMapView.this, 4);
                    }
                });
                dpadLeftButton.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showSkillTooltip(context, CustomKeyMapView.this, 4);
                        return true;
                    }
                });
                dpadLeftButton.setOnTouchListener(CustomKeyMapView.this);
                LayoutParams pa14 = new LayoutParams(dpToPx(context,36), dpToPx(context,36));
                pa14.addRule(RelativeLayout.BELOW, placeholder0.getId());
                pa14.setMargins(axisGap, axisGap, axisGap, axisGap);
                dpadCrossLayout.addView(dpadLeftButton, pa14);

                // The invisible center cell is what right and down are placed against.
                TextView placeholder1 = new TextView(context);
                placeholder1.setText("中");
                placeholder1.setPadding(0,0,0,0);
                placeholder1.setTextColor(Color.BLACK);
                placeholder1.setId(nextViewId());
                placeholder1.setVisibility(View.INVISIBLE);
                placeholder1.setBackground(dpadBg);
                placeholder1.setGravity(Gravity.CENTER);
                LayoutParams pa15 = new LayoutParams(dpToPx(context,36), dpToPx(context,36));
                pa15.addRule(RelativeLayout.BELOW, placeholder0.getId());
                pa15.addRule(RelativeLayout.RIGHT_OF, dpadLeftButton.getId());
                pa15.setMargins(axisGap, axisGap, axisGap, axisGap);
                dpadCrossLayout.addView(placeholder1, pa15);

                TextView dpadRightButton = new TextView(context);
                dpadRightButton.setText("右");
                dpadRightButton.setPadding(0,0,0,0);
                dpadRightButton.setTextColor(Color.BLACK);
                dpadRightButton.setId(nextViewId());
                dpadRightButton.setBackground(dpadBg);
                dpadRightButton.setGravity(Gravity.CENTER);
                dpadRightButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        showSkillSelectDialog(context, CustomKeyMapView.this, 8);
                    }
                });
                dpadRightButton.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showSkillTooltip(context, CustomKeyMapView.this, 8);
                        return true;
                    }
                });
                dpadRightButton.setOnTouchListener(CustomKeyMapView.this);
                LayoutParams pa16 = new LayoutParams(dpToPx(context,36), dpToPx(context,36));
                pa16.addRule(RelativeLayout.BELOW, placeholder0.getId());
                pa16.addRule(RelativeLayout.RIGHT_OF, placeholder1.getId());
                pa16.setMargins(axisGap, axisGap, axisGap, axisGap);
                dpadCrossLayout.addView(dpadRightButton, pa16);

                TextView dpadDownButton = new TextView(context);
                dpadDownButton.setText("下");
                dpadDownButton.setPadding(0,0,0,0);
                dpadDownButton.setTextColor(Color.BLACK);
                dpadDownButton.setId(nextViewId());
                dpadDownButton.setBackground(dpadBg);
                dpadDownButton.setGravity(Gravity.CENTER);
                dpadDownButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        showSkillSelectDialog(context, CustomKeyMapView.this, 2);
                    }
                });
                dpadDownButton.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showSkillTooltip(context, CustomKeyMapView.this, 2);
                        return true;
                    }
                });
                dpadDownButton.setOnTouchListener(CustomKeyMapView.this);
                LayoutParams pa17 = new LayoutParams(dpToPx(context,36), dpToPx(context,36));
                pa17.addRule(RelativeLayout.BELOW, placeholder1.getId());
                pa17.addRule(RelativeLayout.RIGHT_OF, placeholder0.getId());
                pa17.setMargins(axisGap, axisGap, axisGap, axisGap);
                dpadCrossLayout.addView(dpadDownButton, pa17);

                // The stick group is centered within dpadRow, between the cross and the face
                // buttons.
                stickRow = new RelativeLayout(context);
                stickRow.setId(nextViewId());
                LayoutParams pa18 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                pa18.addRule(CENTER_IN_PARENT);
                pa18.setMargins(0, axisGap, 0, 0);
                dpadRow.addView(stickRow, pa18);

                // Two-line hint explaining tap versus long press, shown above the sticks.
                TextView tipTextView = new TextView(context);
                tipTextView.setText("  点击按键，调整关联技能  \n长按按钮可查看当前关联技能");
                tipTextView.setTextColor(Color.parseColor("#acacac"));
                tipTextView.setId(nextViewId());
                tipTextView.setGravity(Gravity.CENTER);
                tipTextView.setPadding(0,0,0,0);
                LayoutParams pa18_1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                pa18_1.topMargin = dpToPx(context, 10);
                pa18_1.addRule(CENTER_HORIZONTAL);
                stickRow.addView(tipTextView, pa18_1);

                // Stick buttons pass 131072 and 262144. Their selection dialog offers only those
                // two codes and accepts just one of them.
                TextView lsAxisButton = new TextView(context);
                lsAxisButton.setText("左摇杆");
                lsAxisButton.setPadding(0,0,0,0);
                lsAxisButton.setTextColor(Color.BLACK);
                lsAxisButton.setId(nextViewId());
                lsAxisButton.setBackground(stickBg);
                lsAxisButton.setGravity(Gravity.CENTER);

                lsAxisButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        showSkillSelectDialog(context, CustomKeyMapView.this, 131072);
                    }
                });
                lsAxisButton.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showSkillTooltip(context, CustomKeyMapView.this, 131072);
                        return true;
                    }
                });
                lsAxisButton.setOnTouchListener(CustomKeyMapView.this);

                // Left stick is a 90 dp square under the hint. The right stick sits RIGHT_OF it,
                // and with 26 dp margins on each side of the gap the sticks end up 52 dp apart.
                LayoutParams pa19 = new LayoutParams(dpToPx(context,90), dpToPx(context, 90));
                pa19.rightMargin = dpToPx(context, 26);
                pa19.topMargin = dpToPx(context, 32);
                pa19.addRule(RelativeLayout.BELOW, tipTextView.getId());
                stickRow.addView(lsAxisButton, pa19);

                TextView rsAxisButton = new TextView(context);
                rsAxisButton.setText("右摇杆");
                rsAxisButton.setPadding(0,0,0,0);
                rsAxisButton.setTextColor(Color.BLACK);
                rsAxisButton.setId(nextViewId());
                rsAxisButton.setBackground(stickBg);
                rsAxisButton.setGravity(Gravity.CENTER);

                rsAxisButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        showSkillSelectDialog(context, CustomKeyMapView.this, 262144);
                    }
                });
                rsAxisButton.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showSkillTooltip(context, CustomKeyMapView.this, 262144);
                        return true;
                    }
                });
                rsAxisButton.setOnTouchListener(CustomKeyMapView.this);

                LayoutParams pa20 = new LayoutParams(dpToPx(context,90), dpToPx(context, 90));
                pa20.leftMargin = dpToPx(context, 26);
                pa20.topMargin = dpToPx(context, 32);
                pa20.addRule(RIGHT_OF, lsAxisButton.getId());
                pa20.addRule(RelativeLayout.BELOW, tipTextView.getId());
                stickRow.addView(rsAxisButton, pa20);

                // Face buttons use the same 3×3 pattern, with placeholder2 at the top-left and
                // placeholder3 in the center. Go by each button's label and code rather than its
                // variable name: "X" is at the top with 256, "Y" on the left with 512, "A" on the
                // right with 64, and "B" at the bottom with 128.
                faceButtonRow = new RelativeLayout(context);
                faceButtonRow.setId(nextViewId());
                LayoutParams pa21 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                pa21.addRule(ALIGN_PARENT_RIGHT);
                pa21.setMargins(0, axisGap, axisLeftGap, 0);
                dpadRow.addView(faceButtonRow, pa21);

                // An invisible anchor cell, kept for the same reason as in the cross.
                TextView placeholder2 = new TextView(context);
                placeholder2.setText("上左1");
                placeholder2.setTextColor(Color.BLACK);
                placeholder2.setId(nextViewId());
                placeholder2.setVisibility(View.INVISIBLE);
                placeholder2.setBackground(holeBg);
                placeholder2.setGravity(Gravity.CENTER);
                LayoutParams pa22 = new LayoutParams(dpToPx(context,36), dpToPx(context,36));
                pa22.setMargins(axisGap, axisGap, axisGap, axisGap);
                faceButtonRow.addView(placeholder2, pa22);
                TextView yButton = new TextView(context);
                yButton.setText("X");
                yButton.setPadding(0,0,0,0);
                yButton.setTextColor(Color.BLACK);
                yButton.setId(nextViewId());
                yButton.setBackground(holeBg);
                yButton.setGravity(Gravity.CENTER);
                yButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        showSkillSelectDialog(context, CustomKeyMapView.this, 256);
                    }
                });
                yButton.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showSkillTooltip(context, CustomKeyMapView.this, 256);
                        return true;
                    }
                });
                yButton.setOnTouchListener(CustomKeyMapView.this);
                LayoutParams pa23 = new LayoutParams(dpToPx(context,36), dpToPx(context,36));
                pa23.addRule(RelativeLayout.RIGHT_OF, placeholder2.getId());
                pa23.setMargins(axisGap, axisGap, axisGap, axisGap);
                faceButtonRow.addView(yButton, pa23);

                TextView xButton = new TextView(context);
                xButton.setText("Y");
                xButton.setPadding(0,0,0,0);
                xButton.setTextColor(Color.BLACK);
                xButton.setId(nextViewId());
                xButton.setBackground(holeBg);
                xButton.setGravity(Gravity.CENTER);
                xButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        showSkillSelectDialog(context, CustomKeyMapView.this, 512);
                    }
                });
                xButton.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showSkillTooltip(context, CustomKeyMapView.this, 512);
                        return true;
                    }
                });
                xButton.setOnTouchListener(CustomKeyMapView.this);
                LayoutParams pa24 = new LayoutParams(dpToPx(context,36), dpToPx(context,36));
                pa24.addRule(RelativeLayout.BELOW, placeholder2.getId());
                pa24.setMargins(axisGap, axisGap, axisGap, axisGap);
                faceButtonRow.addView(xButton, pa24);

                // The invisible center cell that "A" and "B" are positioned against.
                TextView placeholder3 = new TextView(context);
                placeholder3.setText("中");
                placeholder3.setTextColor(Color.BLACK);
                placeholder3.setId(nextViewId());
                placeholder3.setVisibility(View.INVISIBLE);
                placeholder3.setBackground(holeBg);
                placeholder3.setGravity(Gravity.CENTER);
                LayoutParams pa25 = new LayoutParams(dpToPx(context,36), dpToPx(context,36));
                pa25.addRule(RelativeLayout.RIGHT_OF, xButton.getId());
                pa25.addRule(RelativeLayout.BELOW, placeholder2.getId());
                pa25.setMargins(axisGap, axisGap, axisGap, axisGap);
                faceButtonRow.addView(placeholder3, pa25);

                TextView bButton = new TextView(context);
                bButton.setText("A");
                bButton.setPadding(0,0,0,0);
                bButton.setTextColor(Color.BLACK);
                bButton.setId(nextViewId());
                bButton.setBackground(holeBg);
                bButton.setGravity(Gravity.CENTER);
                bButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        showSkillSelectDialog(context, CustomKeyMapView.this, 64);
                    }
                });
                bButton.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showSkillTooltip(context, CustomKeyMapView.this, 64);
                        return true;
                    }
                });
                bButton.setOnTouchListener(CustomKeyMapView.this);
                LayoutParams pa26 = new LayoutParams(dpToPx(context,36), dpToPx(context,36));
                pa26.addRule(RelativeLayout.RIGHT_OF, placeholder3.getId());
                pa26.addRule(RelativeLayout.BELOW, placeholder2.getId());
                pa26.setMargins(axisGap, axisGap, axisGap, axisGap);
                faceButtonRow.addView(bButton, pa26);

                TextView aButton = new TextView(context);
                aButton.setText("B");
                aButton.setPadding(0,0,0,0);
                aButton.setTextColor(Color.BLACK);
                aButton.setId(nextViewId());
                aButton.setBackground(holeBg);
                aButton.setGravity(Gravity.CENTER);
                aButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        showSkillSelectDialog(context, CustomKeyMapView.this, 128);
                    }
                });
                aButton.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showSkillTooltip(context, CustomKeyMapView.this, 128);
                        return true;
                    }
                });
                aButton.setOnTouchListener(CustomKeyMapView.this);
                LayoutParams pa27 = new LayoutParams(dpToPx(context,36), dpToPx(context,36));
                pa27.addRule(RelativeLayout.RIGHT_OF, placeholder2.getId());
                pa27.addRule(RelativeLayout.BELOW, placeholder3.getId());
                pa27.setMargins(axisGap, axisGap, axisGap, axisGap);
                faceButtonRow.addView(aButton, pa27);
            }else{
                // List-mode footer, 50 dp high. Its four 60 dp buttons are at left margins of 24,
                // 108, 192 and 276 dp, which puts them 84 dp apart with 24 dp gaps between them.
                footerLayout = new RelativeLayout(context);
                LayoutParams pa28 = new LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(context,50));
                this.addView(footerLayout, pa28);
                Button saveBtn = new Button(context);
                saveBtn.setText("保存");
                LayoutParams pa29 = new LayoutParams(dpToPx(context,60), dpToPx(context,50));
                pa29.setMargins(dpToPx(context,24), 0, 0, 0);
                // Same effect as the header's save text: write to file, then hide the window.
                saveBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        saveKeyMap(context);
                        FloatWindowManager.hideKeyMapWindow(context);
                    }
                });
                footerLayout.addView(saveBtn, pa29);

                Button cancelBtn = new Button(context);
                cancelBtn.setText("取消");
                LayoutParams pa30 = new LayoutParams(dpToPx(context,60), dpToPx(context,50));
                pa30.setMargins(dpToPx(context,108), 0, 0, 0);
                // Hides the window without saving. Changes already made to keyMaps stay in memory
                // and are written by the next save.
                cancelBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        FloatWindowManager.hideKeyMapWindow(context);
                    }
                });
                footerLayout.addView(cancelBtn, pa30);

                Button resetBtn = new Button(context);
                resetBtn.setText("重置");
                LayoutParams pa31 = new LayoutParams(dpToPx(context,60), dpToPx(context,50));
                pa31.setMargins(dpToPx(context,192), 0, 0, 0);
                // After the reset, the list is rebuilt so it shows the default self-mappings.
                resetBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        resetKeyMap(context);
                        try {
                            rebuildLayout(context);
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });
                footerLayout.addView(resetBtn, pa31);

                // The label names the action a tap will take: "禁用" while the feature is on, "开启"
                // while it is off.
                Button pauseBtn = new Button(context);
                if(InputInterceptor.enableKeyCustMap){
                    pauseBtn.setText("禁用");
                }else{
                    pauseBtn.setText("开启");
                }
                LayoutParams pa32 = new LayoutParams(dpToPx(context,60), dpToPx(context,50));
                pa32.setMargins(dpToPx(context,276), 0, 0, 0);
                pauseBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        try{
                            // Stores the negated flag, then reads it back from preferences so
                            // InputInterceptor.enableKeyCustMap matches what was stored. If the
                            // write threw, the error was only logged and the read-back keeps the
                            // old value. The rebuild refreshes the label.
                            setCustomKeyEnabled(context,!InputInterceptor.enableKeyCustMap);
                            InputInterceptor.enableKeyCustMap = isCustomKeyEnabled(context);
                            rebuildLayout(context);
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });
                footerLayout.addView(pauseBtn, pa32);

                // The scroll list fills the space inside 10 dp margins, and its content panel has
                // a fixed height of 500 dp.
                keyListScroll = new ScrollView(context);
                LayoutParams pa33 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                pa33.setMargins(dpToPx(context,10), dpToPx(context,10), dpToPx(context,10), dpToPx(context,10));
                this.addView(keyListScroll, pa33);

                RelativeLayout panel1 = new RelativeLayout(context);
                LayoutParams pa34 = new LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(context, 500));
                keyListScroll.addView(panel1, pa34);
                // idx counts rows in 30 dp steps. Each entry shows its key name and "+" on its
                // first row, and one mapped code per row at x 184 dp. An empty entry takes one row
                // and an entry with n codes takes n rows. Example: an entry with [64, 1] starting
                // at idx 0 uses rows 0 and 1. After the loop idx is 2, ++ makes it 3 and -- brings
                // it back to 2, so the next entry starts 60 dp down.
                int idx = 0;
                Iterator<Map.Entry<Integer, List<Integer>>> iter = keyMaps.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<Integer, List<Integer>> entry = iter.next();
                    TextView textView2 = new TextView(context);
                    textView2.setText(GameSirButtonCode.getKeyCodeStr2(entry.getKey()));
                    textView2.setPadding(dpToPx(context, 5), 0, 0, 0);
                    textView2.setBackgroundColor(Color.parseColor("darkgray"));
                    RelativeLayout.LayoutParams pa35 = new RelativeLayout.LayoutParams(dpToPx(context, 150), dpToPx(context, 20));
                    pa35.setMargins(0, dpToPx(context, 30 * idx), 0, 0);
                    panel1.addView(textView2, pa35);

                    TextView addTextView = new TextView(context);
                    addTextView.setText("+");
                    addTextView.setGravity(Gravity.CENTER);
                    // The tag carries the source code, so the click handler reads it from the
                    // clicked view.
                    addTextView.setTag(entry.getKey());
                    addTextView.setBackgroundColor(Color.parseColor("darkgray"));
                    RelativeLayout.LayoutParams pa36 = new RelativeLayout.LayoutParams(dpToPx(context, 30), dpToPx(context, 20));
                    pa36.setMargins(dpToPx(context, 152), dpToPx(context, 30 * idx), 0, 0);
                    addTextView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Integer inKeyCode = (Integer) view.getTag();
                            // showAddKeyDialog only builds the overlay and returns at once. The
                            // rebuild that follows refreshes the list, and the overlay survives it
                            // because rebuildLayout removes only the footer and the scroll list.
                            showAddKeyDialog(context, CustomKeyMapView.this, inKeyCode);
                            rebuildLayout(context);
                        }
                    });
                    panel1.addView(addTextView, pa36);

                    List<Integer> list2 = entry.getValue();
                    for (int i = 0; i < list2.size(); i++) {
                        TextView textView22 = new TextView(context);
                        // The row text is the position, the code name and its tag name. The view's
                        // tag is "key:value", which the click handler parses back.
                        textView22.setText("" + i + ":" + GameSirButtonCode.getKeyCodeStr2(list2.get(i)) + getKeyTagName(list2.get(i)));
                        textView22.setBackgroundColor(Color.parseColor("darkgray"));
                        textView22.setTag(entry.getKey() + ":" + list2.get(i));
                        textView22.setPadding(dpToPx(context, 5), 0, 0, 0);
                        RelativeLayout.LayoutParams pa37 = new RelativeLayout.LayoutParams(dpToPx(context, 150), dpToPx(context, 20));
                        pa37.setMargins(dpToPx(context, 184), dpToPx(context, 30 * idx), 0, 0);
                        panel1.addView(textView22, pa37);
                        textView22.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The parsed values are boxed as Integer, so remove(Object) drops
                                // the first element equal to valCode instead of treating it as an
                                // index. Example: with [64, 1, 64], tapping a 64 row leaves [1,
                                // 64]. The change is not saved here.
                                String[] tmps = ((String) view.getTag()).split(":");
                                if (tmps.length == 2) {
                                    Integer keyCode = Integer.parseInt(tmps[0]);
                                    Integer valCode = Integer.parseInt(tmps[1]);
                                    keyMaps.get(keyCode).remove(valCode);
                                    rebuildLayout(context);
                                }
                            }
                        });
                        idx++;
                    }
                    idx++;
                    if (list2.size() > 0) {
                        idx--;
                    }
                }
            }

            // Read from whatever layout params this view carries when the build finishes;
            // showAddKeyDialog depends on the width.
            layoutWidth = this.getLayoutParams().width;
            layoutHeight = this.getLayoutParams().height;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing while an overlay already exists, so a second tap while it is open is ignored.
     * Builds a 300 dp panel listing every code in allKeyCodes in two columns, and a tap on a code
     * appends it to keyCode's list. keyCode must already be a key in keyMaps.
     */
    public void showAddKeyDialog(final Context context, final ViewGroup viewGroup, final Integer keyCode)
    {
        if(addKeyOverlay == null) {
            addKeyOverlay = new RelativeLayout(context);
            LayoutParams pa38 = new LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(context, 300));
            addKeyOverlay.setBackgroundColor(Color.parseColor("#FF211b1a"));
            // These margins are raw pixels, not dp, unlike most sizes in this view.
            pa38.setMargins(10, 10, 10, 10);
            viewGroup.addView(addKeyOverlay, pa38);
            TextView textView1 = new TextView(context);
            textView1.setBackgroundColor(Color.parseColor("darkgray"));
            textView1.setText("为 " + GameSirButtonCode.getKeyCodeStr2(keyCode) + " 增加映射按键");
            textView1.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams pa39 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(context, 20));
            addKeyOverlay.addView(textView1, pa39);
            ScrollView scrollview = new ScrollView(context);
            LayoutParams pa40 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            pa40.setMargins(dpToPx(context, 10), dpToPx(context, 30), dpToPx(context, 10), dpToPx(context, 10));
            addKeyOverlay.addView(scrollview, pa40);
            RelativeLayout panel2 = new RelativeLayout(context);
            LayoutParams pa41 = new LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(context, 400));
            pa41.setMargins(10, 10, 10, 10);
            scrollview.addView(panel2, pa41);
            int idx2 = 0;
            // The text uses the loop position, the code name and its tag name; the view's tag
            // holds the code that gets added.
            for (int i2 = 0; i2 < allKeyCodes.size(); i2++) {
                TextView textView23 = new TextView(context);
                textView23.setText("" + i2 + ":" + GameSirButtonCode.getKeyCodeStr2(allKeyCodes.get(i2)) + getKeyTagName(allKeyCodes.get(i2)));
                textView23.setBackgroundColor(Color.parseColor("darkgray"));
                textView23.setPadding(dpToPx(context, 5), 0, 0, 0);
                textView23.setTag(allKeyCodes.get(i2));
                RelativeLayout.LayoutParams pa42 = new RelativeLayout.LayoutParams(dpToPx(context, 150), dpToPx(context, 20));
                // Even positions go in the left column and odd ones at 180 dp, with row = idx2 / 2
                // × 30 dp. Example: idx2 = 5 goes at x 180 dp, y 60 dp.
                if (idx2 % 2 == 0) {
                    pa42.setMargins(0, dpToPx(context, (idx2 / 2) * 30 + 0), 0, 0);
                }
                else {
                    pa42.setMargins(dpToPx(context, 180), dpToPx(context, (idx2 / 2) * 30 + 0), 0, 0);
                }
                panel2.addView(textView23, pa42);
                textView23.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Integer t2 = (Integer) view.getTag();
                        // Appended to the end of the list with no duplicate check, so the same
                        // code can appear twice. It stays in memory until saveKeyMap runs.
                        keyMaps.get(keyCode).add(t2);
                        hideAddKeyDialog(context, viewGroup);
                        rebuildLayout(context);
                    }
                });
                idx2++;
            }
            Button cancelBtn = new Button(context);
            cancelBtn.setText("取消");
            LayoutParams pa43 = new LayoutParams(dpToPx(context, 100), dpToPx(context, 50));
            // Centers the button horizontally using layoutWidth. Example: a 1080 px width and 100
            // dp = 300 px at density 3 gives a left margin of 390 px. The top margin is 250 dp.
            pa43.setMargins((layoutWidth - dpToPx(context, 100)) / 2, dpToPx(context, 250), 0, 0);
            cancelBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    hideAddKeyDialog(context, viewGroup);
                }
            });
            addKeyOverlay.addView(cancelBtn, pa43);
        }
    }

    /**
     * Must receive the same group the overlay was added to. Setting the field to null lets the
     * next showAddKeyDialog build a new one.
     */
    public void hideAddKeyDialog(Context context, ViewGroup viewGroup){
        if(addKeyOverlay!= null) {
            viewGroup.removeView(addKeyOverlay);
            addKeyOverlay = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void showSkillSelectDialog(final Context context, final ViewGroup group, final Integer keyCode){
        // Reloads the tag names and the limit every time the dialog opens, so values set
        // elsewhere, including from another process through the "sdk" preferences, take effect.
        loadKeyTagNames(context);
        loadMaxSkillNum(context);

        // An existing overlay is removed from this view. The callers pass this view as group, so
        // it is the same parent the overlay was added to.
        if(skillSelectOverlay != null){
            this.removeView(skillSelectOverlay);
            skillSelectOverlay = null;
        }

        // A black scrim with alpha 200 of 255 covers the whole view.
        GradientDrawable scrimBg = new GradientDrawable();
        scrimBg.setShape(GradientDrawable.RECTANGLE);
        scrimBg.setColor(Color.parseColor("#000000"));
        scrimBg.setAlpha(200);

        skillSelectOverlay = new RelativeLayout(context);
        skillSelectOverlay.setBackground(scrimBg);
        // Returning true consumes every touch on the scrim, so the controller buttons underneath
        // cannot react while the dialog is open.
        skillSelectOverlay.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                return true;
            }
        });

        LayoutParams pgx = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        pgx.addRule(CENTER_IN_PARENT);
        pgx.addRule(RIGHT_OF);
        group.addView(skillSelectOverlay, pgx);

        GradientDrawable layoutBg = new GradientDrawable();
        layoutBg.setShape(GradientDrawable.RECTANGLE);
        layoutBg.setColor(Color.parseColor("#ffffff"));
        layoutBg.setCornerRadius(dpToPx(context, 5));
        layoutBg.setStroke(dpToPx(context, 1), Color.parseColor("#e5e5e5"));

        // A white 400×200 dp card centered on the scrim. The scrolling grid takes its top 156 dp,
        // and a 44 dp bar at the bottom holds the hint and the confirm button.
        RelativeLayout topLayout = new RelativeLayout(context);
        topLayout.setBackground(layoutBg);
        RelativeLayout.LayoutParams pgo = new RelativeLayout.LayoutParams(dpToPx(context,400), dpToPx(context,200));
        pgo.addRule(CENTER_IN_PARENT);
        skillSelectOverlay.addView(topLayout, pgo);

        ScrollView listView = new ScrollView(context);
        listView.setId(nextViewId());
        listView.setVerticalScrollBarEnabled(false);
        listView.setBackgroundColor(Color.parseColor("#ffffff"));
        RelativeLayout.LayoutParams pgo1 = new RelativeLayout.LayoutParams(dpToPx(context,360), dpToPx(context,156));
        pgo1.addRule(ALIGN_PARENT_TOP);
        pgo1.addRule(CENTER_HORIZONTAL);
        topLayout.addView(listView, pgo1);

        RelativeLayout listPB = new RelativeLayout(context);
        listPB.setId(nextViewId());
        listPB.setBackgroundColor(Color.parseColor("#ffffff"));
        RelativeLayout.LayoutParams pgo1_0 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        pgo1_0.addRule(CENTER_IN_PARENT);
        listView.addView(listPB, pgo1_0);

        GradientDrawable unTagBg_0 = new GradientDrawable();
        unTagBg_0.setShape(GradientDrawable.RECTANGLE);
        unTagBg_0.setColor(Color.parseColor("#FFFFFF"));
        unTagBg_0.setCornerRadius(dpToPx(context, 5));
        unTagBg_0.setStroke(dpToPx(context, 1), Color.parseColor("#e5e5e5"));

        GradientDrawable tagBg_0 = new GradientDrawable();
        tagBg_0.setShape(GradientDrawable.RECTANGLE);
        tagBg_0.setColor(Color.parseColor("#4c9be5"));
        tagBg_0.setCornerRadius(dpToPx(context, 5));
        tagBg_0.setStroke(dpToPx(context, 1), Color.parseColor("#e5e5e5"));

        int top01 = 5;

        int margin_bottom = dpToPx(context,5);
        int pl = dpToPx(context,0);

        // rowNum counts only the cells actually shown, because skipped codes reach continue before
        // the increment.
        int rowNum=0;
        for(int i=0;i<allKeyCodes.size();i++) {
            TextView textView0 = new TextView(context);

            Integer keyCode2 = allKeyCodes.get(i);
            String tagName = getKeyTagName(allKeyCodes.get(i));

            // Stick buttons may choose only between the two stick codes, which always have names.
            // Other buttons see only tagged, non-stick codes. tagName != "" compares references;
            // it works because getKeyTagName returns the literal "" for every untagged code and
            // Java interns string literals.
            if(keyCode == 131072 || keyCode == 262144){
                if(keyCode2 == 262144 || keyCode2 == 131072){
                    textView0.setText(tagName);
                }else{
                    continue;
                }
            }else if(tagName != ""){
                if(keyCode2 == 131072){
                    continue;
                }else if(keyCode2 == 262144){
                    continue;
                }else{
                    textView0.setText(tagName);
                }
            }else{
                continue;
            }

            textView0.setTextColor(Color.BLACK);
            textView0.setPadding(0,0,0,0);
            textView0.setGravity(Gravity.CENTER);
            textView0.setTag(keyCode2);
            // The cell is highlighted when the button's list already holds the code. keyCode must
            // be a key in keyMaps.
            List<Integer> vals0 = keyMaps.get(keyCode);

            if(vals0.contains(keyCode2)){
                textView0.setBackground(tagBg_0);
            }else{
                textView0.setBackground(unTagBg_0);
            }
            textView0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap toggles membership. Removal is by value because ctg is an Integer,
                    // and the cell's background follows the change.
                    Integer ctg = (Integer) v.getTag();
                    List<Integer> vals = keyMaps.get(keyCode);

                    if(vals.contains(ctg)){
                        vals.remove(ctg);
                        textView0.setBackground(unTagBg_0);
                    }else {
                        int skillSize = 100;
                        // 摇杆只能关联一个技能
                        if(keyCode == 131072 || keyCode == 262144) {
                            skillSize = 1;
                        }else{
                            // The limit counts every entry in the list, including the button's
                            // default self-mapping even when it is untagged and hidden here.
                            // Example: with maxSkillNum 1 and L1 mapped to [1024], no tap can add
                            // anything until 1024 is removed in list mode.
                            skillSize = maxSkillNum;
                        }
                        if (vals.size() < skillSize) {
                            vals.add(ctg);
                            textView0.setBackground(tagBg_0);
                        }
                    }

                    // Every toggle is written to file immediately, so closing the dialog needs no
                    // separate save.
                    saveKeyMap(context);
                }
            });
            // Cells are 168×32 dp. Even rowNum goes in the left column and odd rowNum at 188 dp,
            // with y = rowNum / 2 × 42 + 5 dp. Example: rowNum 3 goes at x 188 dp, y 47 dp.
            RelativeLayout.LayoutParams pgo3 = new RelativeLayout.LayoutParams(dpToPx(context,168), dpToPx(context,32));
            if(rowNum%2==0) {
                pgo3.setMargins(pl, dpToPx(context, rowNum / 2 * (32+10) + top01), 0, margin_bottom);
            }else{
                pgo3.setMargins(pl + dpToPx(context,188), dpToPx(context, rowNum / 2 * (32+10) + top01), 0, margin_bottom);
            }
            rowNum++;

            listPB.addView(textView0, pgo3);
        }

        GradientDrawable bottomBg = new GradientDrawable();
        bottomBg.setShape(GradientDrawable.RECTANGLE);
        bottomBg.setColor(Color.parseColor("#ffffff"));
        // The radii run top-left, top-right, bottom-right, bottom-left, so only the bottom corners
        // are rounded, by 20 px.
        bottomBg.setCornerRadii(new float[]{0,0, 0,0, 20,20, 20,20});
        bottomBg.setStroke(dpToPx(context, 1), Color.parseColor("#e5e5e5"));

        final RelativeLayout layout2 = new RelativeLayout(context);
        layout2.setBackground(bottomBg);
        RelativeLayout.LayoutParams pgo2_0 = new RelativeLayout.LayoutParams(dpToPx(context,400), dpToPx(context,44));
        pgo2_0.addRule(ALIGN_PARENT_BOTTOM);
        topLayout.addView(layout2, pgo2_0);

        TextView textViewExp = new TextView(context);
        textViewExp.setTextColor(Color.parseColor("#8e8e93"));
        textViewExp.setBackgroundColor(Color.parseColor("#f7f7f7"));
        // Shows the current maxSkillNum, including for stick buttons, whose limit is 1.
        textViewExp.setText("选择你要关联的技能, 可关联"+maxSkillNum+"个技能");
        textViewExp.setPadding(0,0,0,0);
        textViewExp.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams pgo2_1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pgo2_1.leftMargin = dpToPx(context, 20);
        pgo2_1.addRule(ALIGN_PARENT_LEFT);
        pgo2_1.addRule(CENTER_VERTICAL);
        layout2.addView(textViewExp, pgo2_1);

        GradientDrawable saveBg = new GradientDrawable();
        saveBg.setShape(GradientDrawable.RECTANGLE);
        saveBg.setColor(Color.parseColor("#4c9be5"));
        saveBg.setCornerRadius(dpToPx(context, 5));
        saveBg.setStroke(dpToPx(context, 0.5f), Color.parseColor("#e5e5e5"));

        Button saveBtn = new Button(context);
        saveBtn.setText("确定");
        saveBtn.setGravity(Gravity.CENTER);
        saveBtn.setTextSize(14);

        saveBtn.setPadding(0,0,0,0);
        saveBtn.setBackground(saveBg);
        // Changes were already saved by each toggle. This only closes the overlay and rebuilds the
        // layout.
        saveBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                hideSkillSelectDialog(context,group);
                rebuildLayout(context);
            }
        });
        RelativeLayout.LayoutParams pgo2_2 = new RelativeLayout.LayoutParams(dpToPx(context,80), dpToPx(context,28));
        pgo2_2.rightMargin = dpToPx(context, 20);
        pgo2_2.addRule(ALIGN_PARENT_RIGHT);
        pgo2_2.addRule(CENTER_VERTICAL);
        layout2.addView(saveBtn, pgo2_2);
    }

    /**
     * Removes the overlay from the given group and clears the field so the next open builds a
     * fresh one.
     */
    public void hideSkillSelectDialog(Context context, ViewGroup group){
        if(skillSelectOverlay != null) {
            group.removeView(skillSelectOverlay);
            skillSelectOverlay = null;
        }
    }

    // 加载按键映射的关系的数据
    public static Map<Integer, List<Integer>> loadKeyMap(Context context) {
        // Reads the file only while the static map is empty; once filled, later calls return it
        // untouched. A missing or unreadable file leaves the map empty and closes the stream. A
        // successful read replaces the map object with the deserialized one through an unchecked
        // cast.
        if (keyMaps.size() > 0) {
        } else {
            FileInputStream fis = null;
            try {
                // The file is private to the app; it is the same file that saveKeyMap and
                // resetKeyMap write.
                fis = context.openFileInput("keymapdatas.txt");
                ObjectInput si = new ObjectInputStream(fis);
                keyMaps = (Map) si.readObject();
                si.close();
            } catch (Exception e) {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception ignored) {
                    }
                }
            }

            // Defaults map each code to a list holding only itself, in the same order as
            // addDefaultKeyCodes. This also runs when the file holds an empty map, as it does
            // after resetKeyMap.
            if (keyMaps.size() == 0) {
                keyMaps.put(64, new ArrayList<Integer>());
                keyMaps.get(64).add(64);
                keyMaps.put(128, new ArrayList<Integer>());
                keyMaps.get(128).add(128);
                keyMaps.put(256, new ArrayList<Integer>());
                keyMaps.get(256).add(256);
                keyMaps.put(512, new ArrayList<Integer>());
                keyMaps.get(512).add(512);
                keyMaps.put(1, new ArrayList<Integer>());
                keyMaps.get(1).add(1);
                keyMaps.put(2, new ArrayList<Integer>());
                keyMaps.get(2).add(2);
                keyMaps.put(4, new ArrayList<Integer>());
                keyMaps.get(4).add(4);
                keyMaps.put(8, new ArrayList<Integer>());
                keyMaps.get(8).add(8);
                keyMaps.put(16384, new ArrayList<Integer>());
                keyMaps.get(16384).add(16384);
                keyMaps.put(32768, new ArrayList<Integer>());
                keyMaps.get(32768).add(32768);
                keyMaps.put(2048, new ArrayList<Integer>());
                keyMaps.get(2048).add(2048);
                keyMaps.put(8192, new ArrayList<Integer>());
                keyMaps.get(8192).add(8192);
                keyMaps.put(1024, new ArrayList<Integer>());
                keyMaps.get(1024).add(1024);
                keyMaps.put(4096, new ArrayList<Integer>());
                keyMaps.get(4096).add(4096);
                keyMaps.put(16, new ArrayList<Integer>());
                keyMaps.get(16).add(16);
                keyMaps.put(32, new ArrayList<Integer>());
                keyMaps.get(32).add(32);

                // The extra eight defaults follow isLegacyLayout, exactly as in
                // addDefaultKeyCodes.
                if(isLegacyLayout == false) {
                    keyMaps.put(1048576, new ArrayList<Integer>());
                    keyMaps.get(1048576).add(1048576);
                    keyMaps.put(2097152, new ArrayList<Integer>());
                    keyMaps.get(2097152).add(2097152);
                    keyMaps.put(4194304, new ArrayList<Integer>());
                    keyMaps.get(4194304).add(4194304);
                    keyMaps.put(8388608, new ArrayList<Integer>());
                    keyMaps.get(8388608).add(8388608);
                    keyMaps.put(16777216, new ArrayList<Integer>());
                    keyMaps.get(16777216).add(16777216);
                    keyMaps.put(33554432, new ArrayList<Integer>());
                    keyMaps.get(33554432).add(33554432);
                    keyMaps.put(67108864, new ArrayList<Integer>());
                    keyMaps.get(67108864).add(67108864);
                    keyMaps.put(134217728, new ArrayList<Integer>());
                    keyMaps.get(134217728).add(134217728);
                }

                keyMaps.put(131072, new ArrayList<Integer>());
                keyMaps.get(131072).add(131072);
                keyMaps.put(262144, new ArrayList<Integer>());
                keyMaps.get(262144).add(262144);
            }
        }

        return keyMaps;
    }

    //设置键盘映射功能是否启用
    public static void setCustomKeyEnabled(Context context, boolean enabled){
        // commit writes synchronously. A failure is only logged, and the stored flag stays as it
        // was.
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences("sp_demo",
                    context.MODE_PRIVATE).edit();
            editor.putBoolean(enableKeyPrefName, enabled);
            editor.commit();
        }catch(Exception ex){
            BluetoothLogger.d(SdkEnvironment.logTag, ex.toString());
        }
    }

    /**
     * Returns false when the flag was never set or the preferences could not be read.
     */
    public static boolean isCustomKeyEnabled(Context context){
        //返回是否启用，如果未设置过，默认不启用
        boolean ret = false;
        try {
            ret = context.getSharedPreferences("sp_demo", context.MODE_PRIVATE)
                    .getBoolean(enableKeyPrefName, false);
        }catch(Exception ex){
            BluetoothLogger.d(SdkEnvironment.logTag, ex.toString());
        }
        return ret;
    }

    /**
     * Returns the live list held in keyMaps, so changes made through it change the mapping. Codes
     * that were never added return null.
     */
    public static List<Integer> getKeyMapping(int keyCode){
        List<Integer> mapKeyCodes = keyMaps.get(keyCode);
        return mapKeyCodes;
    }

    // 重置按键映射的关系的数据
    public static void resetKeyMap(Context context) {
        // Clears the map and writes the empty map to file. loadKeyMap then reads that empty map
        // back as a new object and refills the defaults in memory only. The file keeps the empty
        // map until the next save, so a fresh process also falls back to defaults. If an exception
        // occurs before loadKeyMap runs, keyMaps stays empty in memory.
        FileOutputStream fos = null;
        try {
            keyMaps.clear();
            fos = context.openFileOutput("keymapdatas.txt", context.MODE_PRIVATE);
            ObjectOutputStream so = new ObjectOutputStream(fos);
            so.writeObject(keyMaps);
            so.close();
            loadKeyMap(context);
        } catch (Exception e) {
            Log.e("hys", "catch error ResetKeyMap");
            e.printStackTrace();
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Overwrites the file with the whole map. Closing the object stream also closes the file
     * stream. On failure only the file stream is closed, and the error is logged.
     */
    public static void saveKeyMap(Context context) {
        FileOutputStream fos = null;
        try {
            fos = context
                    .openFileOutput("keymapdatas.txt", context.MODE_PRIVATE);
            ObjectOutputStream so = new ObjectOutputStream(fos);
            so.writeObject(keyMaps);
            so.close();
        } catch (Exception e) {
            Log.e("hys", "saveCustKeyMap error");
            e.printStackTrace();
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * vKeycode must already be a key in keyMaps, because get would return null otherwise.
     * Duplicates are ignored, unlike in the add dialog, and the file is saved only when a code is
     * actually added.
     */
    public static void addMapping(Context context, int vKeycode, int rKeyCode){
        if(!keyMaps.get(vKeycode).contains(rKeyCode)){
            keyMaps.get(vKeycode).add(rKeyCode);
            saveKeyMap(context);
        }
    }

    /**
     * Updates both the static value and the "sdk" preferences, so the next loadMaxSkillNum keeps
     * it. There is no range check; with 0 or less, vals.size() < skillSize never holds and
     * non-stick buttons cannot add codes.
     */
    public static void setMaxSkillNum(Context context, int maxNum){
        maxSkillNum = maxNum;
        SharedPreferences prefs = context.getSharedPreferences("sdk",
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("MaxSkillNum",maxSkillNum);
        editor.commit();
    }
    /**
     * Returns 100 when no value was stored, and also overwrites the static maxSkillNum with what
     * it read.
     */
    public static int loadMaxSkillNum(Context context){
        SharedPreferences prefs = context.getSharedPreferences("sdk",
                Context.MODE_MULTI_PROCESS);

        maxSkillNum = prefs.getInt("MaxSkillNum",100);
        return maxSkillNum;
    }

    /**
     * Writes the whole tag map to file on every call. An empty name makes the code untagged.
     */
    public static void setKeyTagName(Context context, int keyCode, String tagName){
        mapKeyTags.put(keyCode, tagName);
        saveKeyTagNames(context);
    }

    /**
     * Never returns null. The stick codes fall back to fixed names, so they always appear in the
     * stick dialog; other untagged codes get the literal "" that the dialog and tooltip compare
     * against.
     */
    public static String getKeyTagName(int keyCode){
        String tag = mapKeyTags.get(keyCode);
        if(tag == null || tag.isEmpty()){
            if(keyCode == 131072){
                tag = "左摇杆";
            }else if(keyCode == 262144){
                tag = "右摇杆";
            }else {
                tag = "";
            }
        }
        return tag;
    }

    /**
     * Empties the tags both in memory and on disk.
     */
    public static void clearKeyTagNames(Context context){
        mapKeyTags.clear();
        saveKeyTagNames(context);
    }

    /**
     * Overwrites "mapkeytag.txt" with the whole tag map, closing the file stream if the write
     * fails.
     */
    public static void saveKeyTagNames(Context context){
        FileOutputStream fos = null;
        try {
            fos = context
                    .openFileOutput("mapkeytag.txt", context.MODE_PRIVATE);
            ObjectOutputStream so = new ObjectOutputStream(fos);
            so.writeObject(mapKeyTags);
            so.close();
        } catch (Exception e) {
            Log.e("hys", "saveMapKeyTag error");
            e.printStackTrace();
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Clears first, so a missing or unreadable file leaves no tags in memory. A successful read
     * replaces the map object. It runs at construction and on every dialog open, so a tag set
     * through setKeyTagName survives only if its save succeeded.
     */
    public static void loadKeyTagNames(Context context){
        mapKeyTags.clear();
        FileInputStream fis = null;
        try {
            fis = context.openFileInput("mapkeytag.txt");
            ObjectInput si = new ObjectInputStream(fis);
            mapKeyTags = (Map)si.readObject();
            si.close();
        }catch(Exception ex){
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void showSkillTooltip(Context context, ViewGroup group, int keyCode){
        // Tagged codes are joined with newlines in list order, and untagged codes are skipped.
        // Example: [64, 1] with only 1 tagged "Jump" shows "Jump". An unknown keyCode (null list)
        // or a list with no tags shows "暂无技能".
        String displayText = "";
        List<Integer> mapKValues = getKeyMapping(keyCode);
        boolean hasTag = false;
        if(mapKValues != null) {
            int skillIdx = 0;
            Iterator<Integer> iter2 = mapKValues.iterator();
            while (iter2.hasNext()){
                Integer curCode = iter2.next();
                String tagName = getKeyTagName(curCode);
                // This is a reference comparison against the literal "" that getKeyTagName returns
                // for untagged codes.
                if(tagName != ""){
                    hasTag = true;

                    if(skillIdx != 0){
                        displayText += "\n" + tagName;
                    }else{
                        displayText += tagName;
                    }
                    skillIdx++;
                }
            }
        }
        if(hasTag == false){
            displayText = "暂无技能";
        }

        // The backdrop is fully transparent, so only the dark text box is visible.
        GradientDrawable scrimBg = new GradientDrawable();
        scrimBg.setShape(GradientDrawable.RECTANGLE);
        scrimBg.setColor(Color.parseColor("#ffffff"));
        scrimBg.setAlpha(0);

        // Each long press replaces the previous tooltip overlay instead of reusing it.
        if(tooltipOverlay != null){
            group.removeView(tooltipOverlay);
            tooltipOverlay = null;
        }

        if(tooltipOverlay == null) {
            tooltipOverlay = new RelativeLayout(context);
        }
        tooltipOverlay.setBackground(scrimBg);
        // Any touch on the full-size overlay hides it. Returning false lets the touch continue to
        // the views below, so the next tap still reaches a button.
        tooltipOverlay.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                if(tooltipOverlay != null) {
                    tooltipOverlay.setVisibility(View.INVISIBLE);
                }
                return false;
            }
        });

        LayoutParams pgx = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        group.addView(tooltipOverlay, pgx);

        GradientDrawable tipBg1 = new GradientDrawable();
        tipBg1.setShape(GradientDrawable.RECTANGLE);
        tipBg1.setColor(Color.parseColor("#2e2e2e"));
        tipBg1.setCornerRadius(20);

        // A centered dark box at least 112×56 dp holding the tag text.
        TextView textView1 = new TextView(context);
        textView1.setGravity(Gravity.CENTER);
        textView1.setMinHeight(dpToPx(context, 56));
        textView1.setMinWidth(dpToPx(context, 112));

        textView1.setText(displayText);
        textView1.setTextColor(Color.WHITE);
        textView1.setPadding(10,10,10,10);
        textView1.setBackground(tipBg1);
        textView1.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                return false;
            }
        });

        RelativeLayout.LayoutParams pgo = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pgo.addRule(CENTER_IN_PARENT);

        tooltipOverlay.addView(textView1, pgo);
    }

    /**
     * Registered on every controller button. When the finger lifts, the tooltip opened by a long
     * press is set GONE, so it stays visible only while the button is held. Returning false lets
     * the button go on detecting clicks and long clicks.
     */
    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                if(tooltipOverlay != null) {
                    tooltipOverlay.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
        return false;
    }

}
