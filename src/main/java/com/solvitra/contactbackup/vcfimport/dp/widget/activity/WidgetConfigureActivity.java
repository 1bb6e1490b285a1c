/*
 * Lets the user style a home-screen app widget before it is placed or changed. It reads the widget
 * id from the launching intent and rebuilds the saved contact list from SharedPreferences. The
 * list is shown in a grid preview whose adapter and models take the frame, border, text, font and
 * column changes. Toolbar rows open and close option panels by toggling visibility, while seek
 * bars feed a shared progress-to-colour ramp into the models, the adapter or the background
 * layout. Saving writes the selected contacts and style values under keys ending with the widget
 * id, asks the widget provider to redraw that id, and returns RESULT_OK with the id.
 */
package com.solvitra.contactbackup.vcfimport.dp.widget.activity;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvitra.contactbackup.vcfimport.dp.AppConstants;
import com.solvitra.contactbackup.vcfimport.dp.R;
import com.solvitra.contactbackup.vcfimport.dp.StartActivity;
import com.solvitra.contactbackup.vcfimport.dp.widget.adapter.FontAdapter;
import com.solvitra.contactbackup.vcfimport.dp.widget.adapter.RecyclerItemClickListener;
import com.solvitra.contactbackup.vcfimport.dp.widget.adapter.WidgetContactAdapter;
import com.solvitra.contactbackup.vcfimport.dp.widget.model.GroupContactModel;
import com.solvitra.contactbackup.vcfimport.dp.widget.receiver.GroupContactWidgetProvider;

import java.util.ArrayList;
import java.util.List;

public class WidgetConfigureActivity extends Activity {


    /**
     * Starts as the invalid id and stays so if the launching intent carries no widget id; every
     * per-widget preference key written by the save handler ends with this value.
     */
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * The "widget_prefs" file, opened in onCreate before init so loadCurrentState and the click
     * handlers can read it.
     */
    private SharedPreferences prefs;
    /**
     * Final because the preview adapter is given this exact list in init; loadCurrentState clears
     * and refills it in place, so the adapter shows new entries after notifyDataSetChanged without
     * being rebuilt.
     */
    private final List<GroupContactModel> contactList = new ArrayList<>();
    private WidgetContactAdapter adapter;
    GridView rv;
    RecyclerView fontRv;
    FontAdapter fontAdapter;
    ImageView back,ivSaveWidget;
    RelativeLayout rlBorderSize, rlBorderColor, rlColoumn, rlTextBack, rlBackground,
            rlTextFormat, rlTextColor, rlTextBackground,rlGridMain,
            rlFont, rlGroupContact, rlContactImage, rlFrames,rlMainBackgrounds,rlImageLayout,
            rlFramesLayout,rlTextLayout,rlColorText,rlTextFont,rlFrameBorderSize,rlFrameBorderColor;
    /**
     * Press feedback played on the toolbar rows before their panels toggle; one instance is shared
     * by all of them.
     */
    Animation pushAnimation;
    /**
     * Column count saved under grid_columns; it is changed only by setGridColumns, so it is saved
     * as 5 if no grid button is tapped.
     */
    int currentColumns = 5;
    SeekBar seekBorderSize, seekBorderColor, colorSeekBar, opacitySeekBar, backOpacitySeekbar, backColorSeekBar, backSeekbar;
    /**
     * Set first from the intent extra in init, then replaced by loadCurrentState with the saved
     * value for this id.
     */
    String groupName;
    LinearLayout llBackground;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_configure);
        pushAnimation = AnimationUtils.loadAnimation(this, R.anim.view_push);
        Intent intent = getIntent();
        // The widget host passes the id of the widget being configured; if it is missing, the
        // invalid id stays and every saved key ends with it.
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);

        prefs = getSharedPreferences("widget_prefs", MODE_PRIVATE);
        init();

        // Must follow init: the adapter is created there. The groupName read from the intent in
        // init is then overwritten by the saved name, which takes the empty default when neither
        // the id's key nor the shared key exists.
        loadCurrentState();
        // Collapses the open panels, then opens the group's contact list screen, passing the group
        // name and this widget's saved selection.
        rlGroupContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlGroupContact.startAnimation(pushAnimation);

                if (rlTextLayout.getVisibility() == View.VISIBLE) {
                    rlTextLayout.setVisibility(View.GONE);
                }
                if (rlMainBackgrounds.getVisibility() == View.VISIBLE) {
                    rlMainBackgrounds.setVisibility(View.GONE);
                }

                if (rlImageLayout.getVisibility() == View.VISIBLE) {
                    rlImageLayout.setVisibility(View.GONE);
                }if (rlFramesLayout.getVisibility() == View.VISIBLE) {
                    rlFramesLayout.setVisibility(View.GONE);
                }
                if (rlGridMain.getVisibility() == View.VISIBLE) {
                    rlGridMain.setVisibility(View.GONE);
                }

                if (rlImageLayout.getVisibility() == View.VISIBLE) {
                    AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
                    fadeOut.setDuration(300);
                    fadeOut.setFillAfter(true);
                    fadeOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override public void onAnimationStart(Animation animation) {}
                        @Override public void onAnimationRepeat(Animation animation) {}
                        @Override public void onAnimationEnd(Animation animation) {
                            rlImageLayout.setVisibility(View.GONE);
                        }
                    });
                    rlImageLayout.startAnimation(fadeOut);
                }

                Intent intent = new Intent(WidgetConfigureActivity.this, GroupWiseContactListActivity.class);
                intent.putExtra("groupName", groupName);
                // Uses this id's saved selection and falls back to the shared widget_contacts key,
                // so a widget with nothing saved starts from whatever the shared key holds.
                intent.putExtra("widgetContacts", prefs.getString("widget_contacts_" + appWidgetId, prefs.getString("widget_contacts", "")));
                startActivity(intent);
            }
        });

        // Toggles the image panel with a 300 ms fade after hiding the text, background and column
        // panels. On fade-out the panel is set GONE only when the animation ends, so it stays laid
        // out during the fade.
        rlContactImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlContactImage.startAnimation(pushAnimation);
                if (rlTextLayout.getVisibility() == View.VISIBLE) {
                    rlTextLayout.setVisibility(View.GONE);
                }  if (rlMainBackgrounds.getVisibility() == View.VISIBLE) {
                    rlMainBackgrounds.setVisibility(View.GONE);
                }

                if (rlGridMain.getVisibility() == View.VISIBLE) {
                    rlGridMain.setVisibility(View.GONE);
                }

                if (rlImageLayout.getVisibility() == View.VISIBLE) {
                    AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
                    fadeOut.setDuration(300);
                    fadeOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override public void onAnimationStart(Animation animation) {}
                        @Override public void onAnimationRepeat(Animation animation) {}
                        @Override public void onAnimationEnd(Animation animation) {
                            rlImageLayout.setVisibility(View.GONE);
                        }
                    });
                    rlImageLayout.startAnimation(fadeOut);
                } else {
                    rlImageLayout.setVisibility(View.VISIBLE);
                    AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
                    fadeIn.setDuration(300);
                    rlImageLayout.startAnimation(fadeIn);
                }

            }
        });

        // Toggles the frame-shape panel and closes both border panels and the column grid.
        rlFrames.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlFrames.startAnimation(pushAnimation);
                if(rlFrameBorderColor.getVisibility()== View.VISIBLE){
                    rlFrameBorderColor.setVisibility(View.GONE);
                }
                if (rlFramesLayout.getVisibility() == View.VISIBLE) {
                    rlFramesLayout.setVisibility(View.GONE);
                } else {
                    rlFramesLayout.setVisibility(View.VISIBLE);
                }

                if(rlFrameBorderSize.getVisibility()== View.VISIBLE){
                    rlFrameBorderSize.setVisibility(View.GONE);
                }
                if (rlGridMain.getVisibility() == View.VISIBLE) {
                    rlGridMain.setVisibility(View.GONE);
                }

            }
        });
        // Toggles the border-size slider panel, closing the border-colour and frame-shape panels
        // first.
        rlBorderSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlBorderSize.startAnimation(pushAnimation);
                if(rlFrameBorderColor.getVisibility()== View.VISIBLE){
                    rlFrameBorderColor.setVisibility(View.GONE);
                }
                if (rlFramesLayout.getVisibility() == View.VISIBLE) {
                    rlFramesLayout.setVisibility(View.GONE);
                }
                if (rlFrameBorderSize.getVisibility() == View.VISIBLE) {
                    rlFrameBorderSize.setVisibility(View.GONE);
                } else {
                    rlFrameBorderSize.setVisibility(View.VISIBLE);
                }
            }
        });

        // Toggles the border-colour slider panel, then closes the frame-shape and border-size
        // panels.
        rlBorderColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlBorderColor.startAnimation(pushAnimation);
                if (rlFrameBorderColor.getVisibility() == View.VISIBLE) {
                    rlFrameBorderColor.setVisibility(View.GONE);
                } else {
                    rlFrameBorderColor.setVisibility(View.VISIBLE);
                }
                if(rlFramesLayout.getVisibility()== View.VISIBLE){
                    rlFramesLayout.setVisibility(View.GONE);
                }
                if(rlFrameBorderSize.getVisibility()== View.VISIBLE){
                    rlFrameBorderSize.setVisibility(View.GONE);
                }

            }
        });
        // Runs after init because the frame buttons write into contactList and redraw through the
        // adapter built there.
        initFramePickers();
    }
    /**
     * Binds views, builds the preview adapter over contactList and attaches the controls'
     * listeners. These listeners change only the models, the adapter or the preview views; the
     * preferences are written only by the save handler. groupName is read from the intent extras,
     * with an empty default when the extra is absent.
     */
    public void init(){
        rv = findViewById(R.id.rvContactsPreview);
        adapter = new WidgetContactAdapter(this,contactList);
        rv.setAdapter(adapter);

        fontRv = findViewById(R.id.font_rv);
        back = findViewById(R.id.back_btn);

        rlGroupContact = findViewById(R.id.rlGroupContact);
        rlContactImage = findViewById(R.id.rlContactImage);
        rlTextFormat = findViewById(R.id.rlTextFormat);
        rlColoumn = findViewById(R.id.rlColoumn);
        rlBackground = findViewById(R.id.rlBackground);
        llBackground = findViewById(R.id.llBackground);
        rlMainBackgrounds = findViewById(R.id.rlMainBackgrounds);

        rlImageLayout = findViewById(R.id.rlImageLayout);
        rlFramesLayout = findViewById(R.id.rlFramesLayout);
        rlTextLayout = findViewById(R.id.rlTextLayout);
        rlFrames = findViewById(R.id.rlFrames);
        rlBorderSize = findViewById(R.id.rlBorderSize);
        rlBorderColor = findViewById(R.id.rlBorderColor);
        rlTextColor= findViewById(R.id.rlTextColor);
        rlTextBackground=findViewById(R.id.rlTextBackground);
        rlTextBack=findViewById(R.id.rlTextBack);

        rlColorText = findViewById(R.id.rlColorText);
        rlTextFont = findViewById(R.id.rlTextFont);
        rlFont = findViewById(R.id.rlFont);
        rlColoumn=findViewById(R.id.rlColoumn);
        rlGridMain=findViewById(R.id.rlGridMain);
        rlFrameBorderSize=findViewById(R.id.rlFrameBorderSize);
        rlFrameBorderColor=findViewById(R.id.rlFrameBorderColor);

        seekBorderSize=findViewById(R.id.seekBorderSize);
        seekBorderColor=findViewById(R.id.seekBorderColor);
        colorSeekBar=findViewById(R.id.colorSeekBar);
        opacitySeekBar=findViewById(R.id.opacitySeekBar);
        backOpacitySeekbar=findViewById(R.id.backOpacitySeekbar);
        backColorSeekBar=findViewById(R.id.backColorSeekBar);
        backSeekbar=findViewById(R.id.backSeekbar);
        ivSaveWidget=findViewById(R.id.ivSaveWidget);
        // Only colorSeekBar gets the gradient track; the other colour bars keep their own
        // drawables, yet all of them map progress through the same getColorFromProgress ramp.
        setupMultiColorSeekBar(colorSeekBar);

        // Each grid button sets a fixed column count from 1 to 6 through setGridColumns.
        View rlOneGrid = findViewById(R.id.rlOneGrid);
        rlOneGrid.setOnClickListener(v -> setGridColumns(1));

        View rlTwoGrid = findViewById(R.id.rlTwoGrid);
        rlTwoGrid.setOnClickListener(v -> setGridColumns(2));

        View rlThreeGrid = findViewById(R.id.rlThreeGrid);
        rlThreeGrid.setOnClickListener(v -> setGridColumns(3));

        View rlFourGrid = findViewById(R.id.rlFourGrid);
        rlFourGrid.setOnClickListener(v -> setGridColumns(4));

        View rlFiveGrid = findViewById(R.id.rlFiveGrid);
        rlFiveGrid.setOnClickListener(v -> setGridColumns(5));

        View rlSixGrid = findViewById(R.id.rlSixGrid);
        rlSixGrid.setOnClickListener(v -> setGridColumns(6));


        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            groupName = bundle.getString("groupName", "");
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back.startAnimation(pushAnimation);
                onBackPressed();
            }
        });




        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        fontRv.setLayoutManager(layoutManager);
        FontAdapter fontAdapter = new FontAdapter(AppConstants.FONTS_LIST, this);
        fontRv.setAdapter(fontAdapter);

        // A touch resolves to an adapter position, which indexes AppConstants.FONTS_LIST for a
        // font resource. The loaded typeface goes to the preview adapter, and the font list
        // highlights that position. The chosen font applies to the preview; the save handler
        // writes no font key.
        fontRv.addOnItemTouchListener(new RecyclerItemClickListener(this, (v, position) -> {
            int fontResId = AppConstants.FONTS_LIST[position];
            Typeface typeface = ResourcesCompat.getFont(this, fontResId);
            adapter.setNameTypeface(typeface);
            fontAdapter.setSelectedPosition(position);
        }));

        rlGroupContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlGroupContact.startAnimation(pushAnimation);
                if (rlImageLayout.getVisibility() == View.VISIBLE) {
                    rlImageLayout.setVisibility(View.GONE);
                }  if (rlTextLayout.getVisibility() == View.VISIBLE) {
                    rlTextLayout.setVisibility(View.GONE);
                } if (rlFramesLayout.getVisibility() == View.VISIBLE) {
                    rlFramesLayout.setVisibility(View.GONE);
                }

                if (rlFrameBorderSize.getVisibility() == View.VISIBLE) {
                    rlFrameBorderSize.setVisibility(View.GONE);
                }
                if (rlFrameBorderColor.getVisibility() == View.VISIBLE) {
                    rlFrameBorderColor.setVisibility(View.GONE);
                }
                if (rlColorText.getVisibility() == View.VISIBLE) {
                    rlColorText.setVisibility(View.GONE);
                }
                if (rlTextFont.getVisibility() == View.VISIBLE) {
                    rlTextFont.setVisibility(View.GONE);
                }
                if (rlTextBack.getVisibility() == View.VISIBLE) {
                    rlTextBack.setVisibility(View.GONE);
                }
                if (rlTextBackground.getVisibility() == View.VISIBLE) {
                    rlTextBackground.setVisibility(View.GONE);
                }
                if (rlMainBackgrounds.getVisibility() == View.VISIBLE) {
                    rlMainBackgrounds.setVisibility(View.GONE);
                }

                if (rlGridMain.getVisibility() == View.VISIBLE) {
                    rlGridMain.setVisibility(View.GONE);
                }

                Intent intent = new Intent(WidgetConfigureActivity.this, GroupWiseContactListActivity.class);
                intent.putExtra("groupName", groupName);
                String existingSelectedContacts = getSharedPreferences("widget_prefs", MODE_PRIVATE)
                        .getString("widget_contacts", "");
                intent.putExtra("widgetContacts", existingSelectedContacts);
                startActivity(intent);

            }
        });
        // Border size is the raw progress value. It is written to every model, so all preview
        // cells and the first model read at save time agree. fromUser is not checked, so a
        // programmatic setProgress applies too.
        seekBorderSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                for (GroupContactModel model : contactList) {
                    model.setBorderSize(progress);
                }
                adapter.notifyDataSetChanged();

            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // A max of 100 matches the divisor in getColorFromProgress, so the full track spans the
        // whole ramp from red to black.
        seekBorderColor.setMax(100);
        // Converts progress to a colour and stores it as every model's border colour, then redraws
        // the grid.
        final SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int selectedColor = getColorFromProgress(progress);
                for (GroupContactModel model : contactList) {
                    model.setBorderColor(selectedColor);
                }

                adapter.notifyDataSetChanged();
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        };
        seekBorderColor.setOnSeekBarChangeListener(listener);

        // Toggles the text-style panel, closing the image, frame, background and column panels
        // around it.
        rlTextFormat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlTextFormat.startAnimation(pushAnimation);
                if (rlImageLayout.getVisibility() == View.VISIBLE) {
                    rlImageLayout.setVisibility(View.GONE);
                } if (rlTextLayout.getVisibility() == View.VISIBLE) {
                    rlTextLayout.setVisibility(View.GONE);
                } else {
                    rlTextLayout.setVisibility(View.VISIBLE);
                }

                if (rlFramesLayout.getVisibility() == View.VISIBLE) {
                    rlFramesLayout.setVisibility(View.GONE);
                }
                if (rlMainBackgrounds.getVisibility() == View.VISIBLE) {
                    rlMainBackgrounds.setVisibility(View.GONE);
                }  if (rlGridMain.getVisibility() == View.VISIBLE) {
                    rlGridMain.setVisibility(View.GONE);
                }



            }
        });
        // Toggles the text-colour sub-panel and hides the font sub-panel, so the two do not show
        // together from this row.
        rlTextColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlTextColor.startAnimation(pushAnimation);
                if (rlColorText.getVisibility() == View.VISIBLE) {
                    rlColorText.setVisibility(View.GONE);
                } else {
                    rlColorText.setVisibility(View.VISIBLE);
                }
                if (rlTextFont.getVisibility() == View.VISIBLE) {
                    rlTextFont.setVisibility(View.GONE);
                }


            }
        });
        // Mirror of the text-colour row: toggles the font sub-panel and hides the colour one.
        rlFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlFont.startAnimation(pushAnimation);
                if (rlTextFont.getVisibility() == View.VISIBLE) {
                    rlTextFont.setVisibility(View.GONE);
                } else {
                    rlTextFont.setVisibility(View.VISIBLE);
                }
                if (rlColorText.getVisibility() == View.VISIBLE) {
                    rlColorText.setVisibility(View.GONE);
                }


            }
        });
        // Name text colour for the whole preview, held by the adapter; save reads it back with
        // getNameColor.
        colorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int selectedColor = getColorFromProgress(progress);
                adapter.setNameColor(selectedColor);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Divides by 100 to get an alpha from 0 to 1, so with a max of 100, progress 40 gives 0.4.
        // The adapter keeps the value and save stores it as background_alpha.
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float alpha = progress / 100f;
                adapter.setBackgroundAlpha(alpha);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Toggles the text-background sub-panel and hides the font and colour sub-panels.
        rlTextBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlTextBackground.startAnimation(pushAnimation);
                if (rlTextBack.getVisibility() == View.VISIBLE) {
                    rlTextBack.setVisibility(View.GONE);
                } else {
                    rlTextBack.setVisibility(View.VISIBLE);
                }
                if (rlTextFont.getVisibility() == View.VISIBLE) {
                    rlTextFont.setVisibility(View.GONE);
                }
                if (rlColorText.getVisibility() == View.VISIBLE) {
                    rlColorText.setVisibility(View.GONE);
                }
            }
        });
        // Colour behind the names, held by the adapter and saved as background_color.
        backColorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int selectedColor = getColorFromProgress(progress);
                adapter.setNameBackgroundColor(selectedColor);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Toggles the main background panel, closing the text, image and column panels.
        rlBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlBackground.startAnimation(pushAnimation);
                if (rlMainBackgrounds.getVisibility() == View.VISIBLE) {
                    rlMainBackgrounds.setVisibility(View.GONE);
                } else {
                    rlMainBackgrounds.setVisibility(View.VISIBLE);
                }
                if (rlTextLayout.getVisibility() == View.VISIBLE) {
                    rlTextLayout.setVisibility(View.GONE);
                }
                if (rlImageLayout.getVisibility() == View.VISIBLE) {
                    rlImageLayout.setVisibility(View.GONE);
                }
                if (rlGridMain.getVisibility() == View.VISIBLE) {
                    rlGridMain.setVisibility(View.GONE);
                }


            }
        });
        // Builds a new rounded drawable on each change, with a corner radius of 32 pixels rather
        // than dp and full opacity; transparency comes from backOpacitySeekbar on the view
        // instead. This colour stays on the preview layout, and the save handler does not read it.
        backSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    int selectedColor = getColorFromProgress(progress);
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setColor(selectedColor);
                    drawable.setCornerRadius(32);
                    drawable.setAlpha(255);
                    llBackground.setBackground(drawable);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Sets alpha on the whole llBackground view, which fades its children as well as its
        // drawable; with a max of 100, progress 50 gives 0.5.
        backOpacitySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float alpha = progress / 100f;
                    llBackground.setAlpha(alpha);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Toggles the column-count grid and closes the background, text, image, frame and
        // border-size panels.
        rlColoumn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlColoumn.startAnimation(pushAnimation);
                if (rlGridMain.getVisibility() == View.VISIBLE) {
                    rlGridMain.setVisibility(View.GONE);
                } else {
                    rlGridMain.setVisibility(View.VISIBLE);
                }
                if (rlMainBackgrounds.getVisibility() == View.VISIBLE) {
                    rlMainBackgrounds.setVisibility(View.GONE);
                }
                if (rlTextLayout.getVisibility() == View.VISIBLE) {
                    rlTextLayout.setVisibility(View.GONE);
                }
                if (rlImageLayout.getVisibility() == View.VISIBLE) {
                    rlImageLayout.setVisibility(View.GONE);
                }
                if (rlFramesLayout.getVisibility() == View.VISIBLE) {
                    rlFramesLayout.setVisibility(View.GONE);
                }
                if (rlFrameBorderSize.getVisibility() == View.VISIBLE){
                    rlFrameBorderSize.setVisibility(View.GONE);
                };
            }
        });
        // Save handler. Each selected model becomes name::phone;; (Ann and 123 give Ann::123;;),
        // the same format loadCurrentState splits. A name or phone must not contain :: or ;; to
        // load back as one entry.
        ivSaveWidget.setOnClickListener(v -> {
            ivSaveWidget.startAnimation(pushAnimation);
            StringBuilder selectedData = new StringBuilder();
            for (GroupContactModel model : contactList) {
                if (model.isSelected()) {
                    selectedData.append(model.getName()).append("::").append(model.getPhone()).append(";;");
                }
            }

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("widget_contacts" + "_" + appWidgetId, selectedData.toString());
            editor.putString("widget_group_name" + "_" + appWidgetId, groupName);
            // Frame and border come only from the first model, which matches the rest because
            // every setter loops over the whole list. With an empty list these keys are not
            // written, and any earlier values for this id remain.
            if (!contactList.isEmpty()) {
                GroupContactModel first = contactList.get(0);
                editor.putInt("frame_drawable" + "_" + appWidgetId, first.getFrameResId());
                editor.putInt("border_color" + "_" + appWidgetId, first.getBorderColor());
                editor.putInt("border_size" + "_" + appWidgetId, first.getBorderSize());
            }
            editor.putInt("text_color" + "_" + appWidgetId, adapter.getNameColor());
            editor.putInt("background_color" + "_" + appWidgetId, adapter.getNameBackgroundColor());
            editor.putFloat("background_alpha" + "_" + appWidgetId, adapter.getBackgroundAlpha());
            editor.putInt("grid_columns" + "_" + appWidgetId, currentColumns);
            // apply updates the in-memory preferences at once and writes to disk later, so reads
            // of this file later in this process already see the new values.
            editor.apply();

            // Redraws this widget id now instead of waiting for a scheduled update.
            GroupContactWidgetProvider.updateAppWidget(this, AppWidgetManager.getInstance(this), appWidgetId);

            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // RESULT_OK with the widget id tells the host that configuration finished, so the
            // widget is kept.
            setResult(RESULT_OK, resultValue);
            finish();
        });
    }

    /**
     * Rebuilds contactList from the stored string by splitting on ;; and then splitting each part
     * on ::. Only parts with exactly two pieces are kept, each added as selected. For example,
     * Ann::123;;Bob::456;; yields two models; a part like Ann:: splits into one piece and is
     * dropped; an empty string yields none. groupName uses the same fallback from the id key to
     * the shared key.
     */
    private void loadCurrentState() {
        contactList.clear();
        // This id's saved selection, or the shared one while the id has none.
        String data = prefs.getString("widget_contacts_" + appWidgetId, prefs.getString("widget_contacts", ""));
        String[] people = data.split(";;");
        for (String person : people) {
            if (!person.trim().isEmpty()) {
                String[] nameNumber = person.split("::");
                if (nameNumber.length == 2) {
                    contactList.add(new GroupContactModel(nameNumber[0], nameNumber[1], true));
                }
            }
        }

        groupName = prefs.getString("widget_group_name_" + appWidgetId, prefs.getString("widget_group_name", ""));
        Log.d("WidgetConfigure", "Loaded group name: " + groupName);
        // Null only if this runs before init, since init is the only place the adapter is
        // assigned; in onCreate, init has already run.
        if (adapter != null) {
            adapter.notifyDataSetChanged();

        }
    }
    /**
     * Maps progress onto ten evenly spaced colour stops and blends the two neighbouring stops
     * linearly per channel. At progress 50 the fraction is 4.5, which blends stop 4 (cyan) and
     * stop 5 (blue) at ratio 0.5. Green is 255 + 0.5 × (0 − 255) = 127.5, truncated to 127, giving
     * rgb(0, 127, 255). Progress 100 or more returns the last stop, black, and the result is
     * always fully opaque.
     */
    private int getColorFromProgress(int progress) {

            int[] colors = {
                    0xFFFF0000, // Red
                    0xFFFF7F00, // Orange
                    0xFFFFFF00, // Yellow
                    0xFF00FF00, // Green
                    0xFF00FFFF, // Cyan
                    0xFF0000FF, // Blue
                    0xFF8B00FF, // Purple
                    0xFFFF1493, // Pink
                    0xFFFFFFFF, // White
                    0xFF000000  // Black
            };

            float fraction = progress / 100f * (colors.length - 1);
            int startIndex = (int) fraction;
            float ratio = fraction - startIndex;

            // Guards the startIndex + 1 read below: at a fraction of 9 or more there is no next
            // stop.
            if (startIndex >= colors.length - 1) {
                return colors[colors.length - 1];
            }

            int startColor = colors[startIndex];
            int endColor = colors[startIndex + 1];

            int red = (int) (Color.red(startColor) + ratio * (Color.red(endColor) - Color.red(startColor)));
            int green = (int) (Color.green(startColor) + ratio * (Color.green(endColor) - Color.green(startColor)));
            int blue = (int) (Color.blue(startColor) + ratio * (Color.blue(endColor) - Color.blue(startColor)));

            return Color.rgb(red, green, blue);

    }
    /**
     * Each frame button passes its shape drawable resource to applyFrame.
     */
    private void initFramePickers() {
        findViewById(R.id.frame_circle).setOnClickListener(v -> applyFrame(R.drawable.bg_new_circle));
        findViewById(R.id.frame_square).setOnClickListener(v -> applyFrame(R.drawable.bg_square));
        findViewById(R.id.frame_rounded).setOnClickListener(v -> applyFrame(R.drawable.bg_rounded));
        findViewById(R.id.frame_hexagon).setOnClickListener(v -> applyFrame(R.drawable.bg_hexagon));
        findViewById(R.id.frame_octagon).setOnClickListener(v -> applyFrame(R.drawable.bg_octagon));
        findViewById(R.id.frame_triangle).setOnClickListener(v -> applyFrame(R.drawable.bg_triangle));
        findViewById(R.id.frame_pentagon).setOnClickListener(v -> applyFrame(R.drawable.bg_pentagon));
        findViewById(R.id.frame_rhombus).setOnClickListener(v -> applyFrame(R.drawable.bg_rhombus));
    }

    /**
     * Writes the frame to all models so the first model, which save reads, carries it. The preview
     * adapter then redraws, keeping the text colour, background and font set on it.
     */
    private void applyFrame(int frameResId) {
        for (GroupContactModel model : contactList) {
            model.setFrameResId(frameResId);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a track 16 dp tall with 8 dp corners: a light-grey base under a rainbow fill that is
     * clipped to the current progress.
     */
    private void setupMultiColorSeekBar(SeekBar seekBar) {
        // This method sets up the progress drawable to show a multi-color gradient.
        // It does not use any layout files.
        Context context = seekBar.getContext();
        final float cornerRadius = dpToPx(context, 8);
        final int trackHeight = (int) dpToPx(context, 16);

        // --- Background Drawable (The empty, un-seeked part of the bar) ---
        ShapeDrawable background = new ShapeDrawable(new RoundRectShape(
                new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius}, null, null));
        background.getPaint().setColor(0xFFDDDDDD); // Light gray background
        background.setIntrinsicHeight(trackHeight);

        // --- Progress Drawable (The filled part of the bar) ---
        ShapeDrawable progress = new ShapeDrawable(new RoundRectShape(
                new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius}, null, null));
        progress.setIntrinsicHeight(trackHeight);

        // Create a LinearGradient and set it as the shader for the progress drawable.
        final int COLOR_RED = 0xFFFF0000;       // 0%
        final int COLOR_ORANGE = 0xFFFFA500;    // ~16%
        final int COLOR_YELLOW = 0xFFFFFF00;    // 33%
        final int COLOR_GREEN = 0xFF00FF00;     // 50%
        final int COLOR_CYAN = 0xFF00FFFF;      // 66%
        final int COLOR_BLUE = 0xFF0000FF;      // 83%
        final int COLOR_PURPLE = 0xFF8B00FF;    // 100%
        // The gradient spans x from 0 to 1000 pixels with evenly spaced stops, because the
        // positions are null. Past 1000, CLAMP repeats the end colour, so on a wider bar purple
        // fills the remaining width. These stops are separate from the table in
        // getColorFromProgress, and editing one does not change the other.
        Shader gradient = new LinearGradient(0, 0, 1000, 0,
                new int[]{COLOR_RED, COLOR_ORANGE, COLOR_YELLOW, COLOR_GREEN, COLOR_CYAN, COLOR_BLUE, COLOR_PURPLE},
                null, Shader.TileMode.CLAMP);
        progress.getPaint().setShader(gradient);

        // Use a ClipDrawable to make the progress bar "fill up" as the value changes.
        ClipDrawable clipDrawable = new ClipDrawable(progress, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        // LayerDrawable combines the background and the clipped progress drawable.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{background, clipDrawable});
        // ProgressBar finds the layer whose level follows progress by android.R.id.progress;
        // without these ids, the clip layer would not fill as the value changes.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);

        seekBar.setProgressDrawable(layerDrawable);
        // Keeps the track drawn under the thumb instead of cutting a gap around it.
        seekBar.setSplitTrack(false);
        // The thumb offset lets the thumb extend past the ends of the track, here by the corner
        // radius in pixels.
        seekBar.setThumbOffset((int) cornerRadius);
    }
    /**
     * Multiplies by the display density; 8 dp at density 2.0 gives 16 pixels.
     */
    private float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
    /**
     * Applies the count to the preview grid at once and keeps it for the save handler.
     */
    private void setGridColumns(int columns) {
        currentColumns = columns;

        rv.setNumColumns(columns);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Opens StartActivity and finishes without setting a result, so the host receives the default
     * RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {

            Intent go = new Intent(WidgetConfigureActivity.this, StartActivity.class);
            startActivity(go);
            finish();

    }
}
