/*
 * Shows a full-screen dialog with a game's rating details, parsed from a JSON string that
 * newInstance stores in the arguments. onCreateDialog parses the string into gameInfo and sets the
 * title, using "Setting" when there is no info or title. It then colors the rating table through
 * setGrbRating, adds one fixed-size icon per rating field, hides the back button and makes the
 * close button dismiss the dialog. setGrbRating reads gameInfo, so it may run only after a
 * successful parse.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.util.NXGraphicUtil;
import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.api.result.NXToyGameInfoResult;

public class NPGameInfoDialog extends NPDialogFragment {

    public final static String KEY_GAME_INFO = "gameInfo";

    public final static String TAG = "NPGameInfoDialog";
    /**
     * Stays null when the argument string is rejected by NXStringUtil.isNotNull. Every later use
     * is guarded by a null check or reached only through such a check.
     */
    private NXToyGameInfoResult.ResultSet gameInfo;

    public static NPGameInfoDialog newInstance(String response) {
        NPGameInfoDialog dialog = new NPGameInfoDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", R.style.ToyDialogTheme);
        args.putString(KEY_GAME_INFO, response);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(R.layout.game_info);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        Activity activity = getActivity();
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();

        LinearLayout gameGrbInfoLayout = (LinearLayout) dialog.findViewById(R.id.gameGrbInfo);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        ImageView imgAgeRating = (ImageView) dialog.findViewById(R.id.imgAgeRating);
        RelativeLayout backBtn = (RelativeLayout) dialog.findViewById(R.id.backBtn);
        RelativeLayout closeBtn = (RelativeLayout) dialog.findViewById(R.id.closeBtn);

        String responseText = getArguments().getString(KEY_GAME_INFO);

        // Parsing happens inside onCreateDialog, so a recreated dialog parses its arguments again
        // and fills every view anew.
        if (NXStringUtil.isNotNull(responseText)) {
            Gson gson = new Gson();
            gameInfo = gson.fromJson(responseText, NXToyGameInfoResult.ResultSet.class);
        }

        if (gameInfo == null || !NXStringUtil.isNotNull(gameInfo.title)) {
            title.setText("Setting");
        } else {
            title.setText(gameInfo.title);
        }

        backBtn.setVisibility(View.GONE);

        // Only ratings 0, 12, 15, 18 and 99 set a color scheme, label and icon. Any other value,
        // or no parsed info, leaves the layout defaults and no rating icon.
        if (gameInfo == null) {
        } else if (gameInfo.grbRating == 0) {
            setGrbRating(dialog, "#005500", "#003c00",
                    localeManager.getString(R.string.npres_grbrating_all),
                    "#ffffff", "#80aa80");

            imgAgeRating.setImageResource(R.drawable.icon_all_72);

        } else if (gameInfo.grbRating == 12) {
            setGrbRating(dialog, "#000077", "#000056",
                    localeManager.getString(R.string.npres_grbrating_12),
                    "#ffffff", "#8080bb");

            imgAgeRating.setImageResource(R.drawable.icon_12_72);
        } else if (gameInfo.grbRating == 15) {
            setGrbRating(dialog, "#ffcc00", "#cca300",
                    localeManager.getString(R.string.npres_grbrating_15),
                    "#000000", "#7f6600");

            imgAgeRating.setImageResource(R.drawable.icon_15_72);
        } else if (gameInfo.grbRating == 18) {
            setGrbRating(dialog, "#440000", "#360000",
                    localeManager.getString(R.string.npres_grbrating_18),
                    "#ffffff", "#a28080");

            imgAgeRating.setImageResource(R.drawable.icon_18_72);
        } else if (gameInfo.grbRating == 99) {
            setGrbRating(dialog, "#005500", "#003c00",
                    localeManager.getString(R.string.npres_grbrating_test),
                    "#ffffff", "#80aa80");

            imgAgeRating.setImageResource(R.drawable.icon_test_72);
        }


        // A count of zero with no info skips the icon loop, so gameInfo.grbField is never read in
        // that case.
        int count = (gameInfo == null) ? 0 : gameInfo.grbField.size();

        for(int i = 0; i < count; i++) {
            ImageView img = new ImageView(activity);
            // Each icon gets a 5 dp right margin except the last. Three fields give margins 5, 5
            // and 0 dp, so the row ends flush with the last icon.
            int margin = 5;

            // no trailing margin after the last icon
            if(i == count - 1) {
                margin = 0;
            }

            // Icons are 50 by 58 dp, converted to pixels by NXGraphicUtil.dipToPix, and always use
            // the large resources, whatever the screen size.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(NXGraphicUtil.dipToPix(activity, 50), NXGraphicUtil.dipToPix(activity, 58));
            params.setMargins(0, 0, NXGraphicUtil.dipToPix(activity, margin), 0);

            img.setLayoutParams(params);

            // Entries are compared with the current locale's field names. An entry that matches
            // none still adds an empty view of the same size.
            if(gameInfo.grbField.get(i).equals(localeManager.getString(R.string.npres_grbfield_sexuality))) {
                img.setImageResource(R.drawable.icon_sexuality_72);
            } else if (gameInfo.grbField.get(i).equals(localeManager.getString(R.string.npres_grbfield_violence))) {
                img.setImageResource(R.drawable.icon_violence_72);
            } else if (gameInfo.grbField.get(i).equals(localeManager.getString(R.string.npres_grbfield_drug))) {
                img.setImageResource(R.drawable.icon_drug_72);
            } else if (gameInfo.grbField.get(i).equals(localeManager.getString(R.string.npres_grbfield_horror))) {
                img.setImageResource(R.drawable.icon_horror_72);
            } else if (gameInfo.grbField.get(i).equals(localeManager.getString(R.string.npres_grbfield_crime))) {
                img.setImageResource(R.drawable.icon_crime_72);
            } else if (gameInfo.grbField.get(i).equals(localeManager.getString(R.string.npres_grbfield_language))) {
                img.setImageResource(R.drawable.icon_language_72);
            } else if (gameInfo.grbField.get(i).equals(localeManager.getString(R.string.npres_grbfield_gambling))) {
                img.setImageResource(R.drawable.icon_gambling_72);
            }

            gameGrbInfoLayout.addView(img);
        }

        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return dialog;
    }

    /**
     * Applies one color scheme to the nine grbLine views, the table background and the text
     * fields, then copies title, company and company number from gameInfo. The caller must ensure
     * gameInfo is non-null, which the rating chain in onCreateDialog does. Unlike the
     * customer-service version, no phone field is set here.
     */
    public void setGrbRating(Dialog d, String mainBackgroundColor,
                             String lineColor, String ratingAge, String mainTextColor,
                             String menuTextColor) {

        TextView ageRating = (TextView) d.findViewById(R.id.ageRating);
        LinearLayout cSTable = (LinearLayout) d.findViewById(R.id.customerservice_table);

        int line[] = new int[9];

        line[0] = R.id.grbLine1;
        line[1] = R.id.grbLine2;
        line[2] = R.id.grbLine3;
        line[3] = R.id.grbLine4;
        line[4] = R.id.grbLine5;
        line[5] = R.id.grbLine6;
        line[6] = R.id.grbLine7;
        line[7] = R.id.grbLine8;
        line[8] = R.id.grbLine9;

        for (int i = 0; i < line.length; i++) {
            // Each of the nine ids must resolve in the game_info layout, since setBackgroundColor
            // is called on the findViewById result directly.
            d.findViewById(line[i]).setBackgroundColor(Color.parseColor(lineColor));
        }

        cSTable.setBackgroundColor(Color.parseColor(mainBackgroundColor));

        ageRating.setText(ratingAge);
        ageRating.setTextColor(Color.parseColor(mainTextColor));

        TextView serviceTitle = (TextView) d.findViewById(R.id.serviceTitle);
        serviceTitle.setText(gameInfo.title);
        serviceTitle.setTextColor(Color.parseColor(mainTextColor));

        TextView companyName = (TextView) d.findViewById(R.id.companyName);
        companyName.setText(gameInfo.company);
        companyName.setTextColor(Color.parseColor(mainTextColor));

        TextView companyNO = (TextView) d.findViewById(R.id.companyNo);
        companyNO.setText(gameInfo.companyNo);
        companyNO.setTextColor(Color.parseColor(mainTextColor));

        // The menu labels get only the menu text color; their text stays as the layout defines it.
        TextView serviceTitleMenu = (TextView) d.findViewById(R.id.serviceTitleMenu);
        serviceTitleMenu.setTextColor(Color.parseColor(menuTextColor));

        TextView companyNameMenu = (TextView) d.findViewById(R.id.companyNameMenu);
        companyNameMenu.setTextColor(Color.parseColor(menuTextColor));

        TextView ageRatingMenu = (TextView) d.findViewById(R.id.ageRatingMenu);
        ageRatingMenu.setTextColor(Color.parseColor(menuTextColor));

        TextView companyNoMenu = (TextView) d.findViewById(R.id.companyNoMenu);
        companyNoMenu.setTextColor(Color.parseColor(menuTextColor));
    }
}
