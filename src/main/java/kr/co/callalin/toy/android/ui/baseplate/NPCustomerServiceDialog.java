/*
 * Shows a full-screen customer-service dialog built from a JSON string passed to newInstance. On
 * each layout pass, setLayout picks a portrait or landscape layout, and dataViewSetting parses the
 * JSON. It then fills a list of service buttons through CustomAdapter, colors the rating table
 * through setGrbRating and adds rating icons sized by setGrbRatingItemImage. A click on a list
 * button goes to Question, FAQ, Notice or Term by the item's code, and each opens an account
 * screen, another dialog or a browser view. The display metrics read in onCreate drive every size
 * choice, so onCreate must run before any layout pass.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.android.ui.auth.NPTermsViewDialog;
import kr.co.callalin.toy.android.ui.board.NPNCSDialog;
import kr.co.callalin.toy.api.request.NXToyGetTermsRequest;
import kr.co.callalin.toy.api.request.NXToyRequestListener;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyCustomerServiceInfoResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.NXToyTermResult;
import kr.co.callalin.toy.api.result.model.NXToyCustomerServiceItemInfo;
import kr.co.callalin.toy.api.result.model.NXToyTerm;
import kr.co.callalin.toy.app.NXToyRequestFactory;

public class NPCustomerServiceDialog extends NPDialogFragment {
    
    /**
     * Argument keys for the two strings newInstance stores; dataViewSetting reads the service info
     * back under KEY_CS_INFO on every layout pass.
     */
    public final static String KEY_PARAMS_DATA = "params";
    public final static String KEY_CS_INFO = "csInfo";
    
    public final static String TAG = "NPCustomerServiceDialog";
    private NPAccount account;
    private Map params;
    /**
     * Filled once in onCreate from the activity's default display and not refreshed afterward.
     * Every 480-pixel size check in this class uses these values.
     */
    private DisplayMetrics metrics;

    /**
     * Packs the dialog theme, the params JSON and the service-info JSON into the arguments bundle.
     * Because the service info lives in the arguments, a recreated fragment can rebuild the whole
     * view without another request.
     */
    public static NPCustomerServiceDialog newInstance(String paramsJsonStr, String response) {
        NPCustomerServiceDialog dialog = new NPCustomerServiceDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", R.style.ToyDialogTheme);
        args.putString(KEY_PARAMS_DATA, paramsJsonStr);
        args.putString(KEY_CS_INFO, response);
        dialog.setArguments(args);
        
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        account = NPAccount.getInstance();
        metrics = new DisplayMetrics();
        // Must run before onCreateDialog, because setLayout reads metrics through dataViewSetting
        // and setGrbRatingItemImage.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The content view is set from the current orientation before the window is stretched to
        // fill the screen in both directions.
        setLayout(dialog, getActivity().getResources().getConfiguration().orientation);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        
        return dialog;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilding on rotation replaces the whole content view. dataViewSetting then re-parses
        // the arguments and refills the list and icons, so the new layout gains no duplicate
        // icons.
        setLayout(getDialog(), newConfig.orientation);
    }

    
    /**
     * Each call discards the previous views, so the end button listener and all data must be
     * attached again. That is why dataViewSetting runs last.
     */
    private void setLayout(final Dialog dialog, final int orientation) {
        // Landscape and undefined orientations both get the landscape layout.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            dialog.setContentView(R.layout.customerservice_portrait);
        }
        else {
            dialog.setContentView(R.layout.customerservice_landscape);
        }
        
        TextView title = (TextView) dialog.findViewById(R.id.title);
        
        Button endButton = (Button) dialog.findViewById(R.id.customerservice_end_btn);
        endButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        
        NXLog.debug("Log: DataView() call");
        dataViewSetting(dialog);
    }

    private void dataViewSetting(Dialog dialog) {
        Activity activity = getActivity();
        String responseText = getArguments().getString(KEY_CS_INFO);
        // A fresh ResultSet is parsed on every call, so removing items below never affects a later
        // rebuild.
        NXToyCustomerServiceInfoResult.ResultSet result = new Gson().fromJson(responseText, NXToyCustomerServiceInfoResult.ResultSet.class);
        
        LinearLayout gameGrbInfoLayout = (LinearLayout) dialog.findViewById(R.id.gameGrbInfo);
        ImageView imgAgeRating = (ImageView) dialog.findViewById(R.id.imgAgeRating);
        
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();

        List<NXToyCustomerServiceItemInfo> csItemInfo = result.items;
        List<String> csItems = new ArrayList<String>();

        ListView lv = (ListView) dialog.findViewById(R.id.customServiceItemList);

        // drop items without a title so both lists stay aligned by position
        for(int i = 0; i < csItemInfo.size(); i++) {

            if(NXStringUtil.isNull(csItemInfo.get(i).title)) {
                // Removal edits result.items in place, and the index is stepped back so the next
                // element, now at i, is not skipped. Titles [A, null, B]: i=0 adds A; i=1 removes
                // null, i returns to 0 then 1, and B is added. Both lists end as [A, B].
                csItemInfo.remove(i);
                i--;
            } else {
                csItems.add(csItemInfo.get(i).title);
            }
        }

        CustomAdapter adapter = null;

        // The titles and the full item list are passed side by side. getView looks up code, meta
        // and type by the same position.
        adapter = new CustomAdapter(activity,
                R.layout.customerservice_item_landscape, csItems, csItemInfo);

        lv.setAdapter(adapter);
        
        // Only ratings 0, 12, 15, 18 and 99 set colors, label and icon; any other value leaves the
        // layout defaults. For example, 15 gives a #ffcc00 table with black main text and #7f6600
        // menu text.
        if(result.grbRating == 0) {
            setGrbRating(dialog, result, "#005500", "#003c00", localeManager.getString(R.string.npres_grbrating_all), "#ffffff", "#80aa80");

            setGrbRatingItemImage(R.drawable.icon_all_72, R.drawable.icon_all_48, imgAgeRating);
            
        } else if(result.grbRating == 12) {
            setGrbRating(dialog, result, "#000077", "#000056", localeManager.getString(R.string.npres_grbrating_12), "#ffffff", "#8080bb");
            
            setGrbRatingItemImage(R.drawable.icon_12_72, R.drawable.icon_12_48, imgAgeRating);
        } else if(result.grbRating == 15) {
            setGrbRating(dialog, result, "#ffcc00", "#cca300", localeManager.getString(R.string.npres_grbrating_15), "#000000", "#7f6600");
            
            setGrbRatingItemImage(R.drawable.icon_15_72, R.drawable.icon_15_48, imgAgeRating);
        } else if(result.grbRating == 18) {
            setGrbRating(dialog, result, "#440000", "#360000", localeManager.getString(R.string.npres_grbrating_18), "#ffffff", "#a28080");
            
            setGrbRatingItemImage(R.drawable.icon_18_72, R.drawable.icon_18_48, imgAgeRating);
        } else if(result.grbRating == 99) {
            setGrbRating(dialog, result, "#005500", "#003c00", localeManager.getString(R.string.npres_grbrating_test), "#ffffff", "#80aa80");
            
            setGrbRatingItemImage(R.drawable.icon_test_72, R.drawable.icon_test_48, imgAgeRating);
        }


        // Every grbField entry adds one ImageView, even if it matches no localized field name. An
        // unmatched entry adds a view with no image that still takes up the set width and margin.
        for(int i = 0; i < result.grbField.size() ; i++) {
            ImageView img = new ImageView(activity);

            int widthPixel = metrics.widthPixels;
            int heightPixel = metrics.heightPixels;

            LinearLayout.LayoutParams params = null;

            // Small sizes apply if either side is 480 pixels or less. An 800x480 display therefore
            // gets the px_63 by px_73 size with a px_6 right margin, not the px_100 by px_116
            // size.
            if(widthPixel <= 480 || heightPixel <= 480) {
                params = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.px_63), (int)getResources().getDimension(R.dimen.px_73));
                params.setMargins(0, 0, (int)getResources().getDimension(R.dimen.px_6), 0);
            } else {
                params = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.px_100), (int)getResources().getDimension(R.dimen.px_116));
                params.setMargins(0, 0, (int)getResources().getDimension(R.dimen.px_10), 0);
            }
            img.setLayoutParams(params);

            // Entries are compared with localized strings from NXToyLocaleManager, so a match
            // needs the server text to equal the current locale's wording exactly.
            if (result.grbField.get(i).equals(localeManager.getString(R.string.npres_grbfield_sexuality))) {
                setGrbRatingItemImage(R.drawable.icon_sexuality_72, R.drawable.icon_sexuality_48, img);
            } else if (result.grbField.get(i).equals(localeManager.getString(R.string.npres_grbfield_violence))) {
                setGrbRatingItemImage(R.drawable.icon_violence_72, R.drawable.icon_violence_48, img);
            } else if (result.grbField.get(i).equals(localeManager.getString(R.string.npres_grbfield_drug))) {
                setGrbRatingItemImage(R.drawable.icon_drug_72, R.drawable.icon_drug_48, img);
            } else if (result.grbField.get(i).equals(localeManager.getString(R.string.npres_grbfield_horror))) {
                setGrbRatingItemImage(R.drawable.icon_horror_72, R.drawable.icon_horror_48, img);
            } else if (result.grbField.get(i).equals(localeManager.getString(R.string.npres_grbfield_crime))) {
                setGrbRatingItemImage(R.drawable.icon_crime_72, R.drawable.icon_crime_48, img);
            } else if (result.grbField.get(i).equals(localeManager.getString(R.string.npres_grbfield_language))) {
                setGrbRatingItemImage(R.drawable.icon_language_72, R.drawable.icon_language_48, img);
            } else if (result.grbField.get(i).equals(localeManager.getString(R.string.npres_grbfield_gambling))) {
                setGrbRatingItemImage(R.drawable.icon_gambling_72, R.drawable.icon_gambling_48, img);
            }

            gameGrbInfoLayout.addView(img);
        }
    }
    
    /**
     * An ArrayAdapter over the title strings that renders each row from the item list held
     * alongside it. This works only while both lists have the same length and order, which
     * dataViewSetting ensures by dropping untitled items from both.
     */
    class CustomAdapter extends ArrayAdapter<String> {

        private List<NXToyCustomerServiceItemInfo> csItemInfo;

        public CustomAdapter(Context context, int textViewResourceId,
                List<String> objects, List<NXToyCustomerServiceItemInfo> csItemInfo) {
            super(context, textViewResourceId, objects);
            this.csItemInfo = csItemInfo;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View viewRow = convertView;

            int widthPixel = metrics.widthPixels;

            if(viewRow == null) {

                // Only the width decides the row layout here, unlike the icon sizing, which also
                // checks height. An 800x480 display gets landscape rows but small rating icons.
                if(widthPixel > 480) {
                    LayoutInflater inflater = (LayoutInflater) getActivity()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // A null parent means the row's root layout parameters are not resolved
                    // against the ListView.
                    viewRow = inflater.inflate(R.layout.customerservice_item_landscape, null);
                } else {
                    LayoutInflater inflater = (LayoutInflater) getActivity()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    viewRow = inflater.inflate(R.layout.customerservice_item_portrait, null);
                }

            }

            // Items are looked up by position in the parallel list on every call. A recycled row
            // therefore always shows the item now at this position.
            String title = csItemInfo.get(position).title;
            String code = csItemInfo.get(position).code;

            if(NXStringUtil.isNotNull(title)) {
                Button customerServiceBtn = null;

                NXLog.debug("Log: CustomerCenter Button Click");

                // The button id depends on which layout inflated the row, and the same width test
                // picks both. A row inflated at one width and looked up at another would return
                // null, which the check below skips.
                if(widthPixel > 480) {
                    customerServiceBtn = (Button) viewRow.findViewById(R.id.customerServiceItems);
                } else {
                    customerServiceBtn = (Button) viewRow.findViewById(R.id.customerServiceItemsPortrait);
                }

                if (customerServiceBtn != null){

                    customerServiceBtn.setText(title);
                    // The item goes into the tag, and each listener reads the tag at click time
                    // instead of capturing the loop values.
                    customerServiceBtn.setTag(csItemInfo.get(position));
                    // The code is matched exactly against "question", "faq", "notice" and "term".
                    // Any other code clears the listener a recycled row may carry.
                    if(code.equals("question")) {
                        customerServiceBtn.setOnClickListener(new NXClickListener() {
                            @Override
                            protected void onSwallowClick(View v) {

                                NXToyCustomerServiceItemInfo res = (NXToyCustomerServiceItemInfo) v.getTag();

                                String meta = res.meta;
                                String type = res.type;

                                // An item with code "question" goes to Question with its type and
                                // meta; the other three listeners below do the same for their
                                // codes.
                                Question(type, meta);
                            }

                        });

                    } else if(code.equals("faq")) {
                        customerServiceBtn.setOnClickListener(new NXClickListener() {

                            @Override
                            protected void onSwallowClick(View v) {

                                NXToyCustomerServiceItemInfo res = (NXToyCustomerServiceItemInfo) v.getTag();

                                String meta = res.meta;
                                String type = res.type;

                                FAQ(type, meta);
                            }
                        });
                    } else if(code.equals("notice")) {
                        customerServiceBtn.setOnClickListener(new NXClickListener() {

                            @Override
                            protected void onSwallowClick(View v) {
                                NXToyCustomerServiceItemInfo res = (NXToyCustomerServiceItemInfo) v.getTag();

                                String meta = res.meta;
                                String type = res.type;

                                Notice(type, meta);
                            }
                        });
                    } else if(code.equals("term")) {
                        customerServiceBtn.setOnClickListener(new NXClickListener() {

                            @Override
                            protected void onSwallowClick(View v) {
                                NXToyCustomerServiceItemInfo res = (NXToyCustomerServiceItemInfo) v.getTag();

                                String meta = res.meta;
                                String type = res.type;

                                Term(type, meta);
                            }
                        });
                    } else {
                        customerServiceBtn.setOnClickListener(null);
                    }
                }
            }

            return viewRow;
        }
    }
    
    /**
     * 1:1 문의하기 버튼 클릭시 호출 ( 현재는 SDK로 구현되어 있지않음 )
     */
    public void Question(String type, String meta) {
        if( type.equals("sdk") ) {
            
        } else {
            // A meta containing "support.example" opens in NPNCSDialog; any other address goes to
            // account.showWeb. Both receive the same fixed title string.
            if (meta.contains("support.example")) {
                NPNCSDialog.newInstance("1:1문의하기", meta, null).show(getActivity().getFragmentManager(), "NPCSDialog");
            } else {
                account.showWeb(getActivity(), "1:1문의하기", meta);
            }
        }
    }

    /**
     * 공지사항 버튼 클릭시 호출
     */
    public void Notice(String type, String meta) {
        // The type "sdk" opens the account's own notice screen. Any other type treats meta as a
        // URI for an ACTION_VIEW intent, and startActivity throws ActivityNotFoundException if
        // nothing can handle it.
        if( type.equals("sdk") ) {
            account.showNotice(getActivity());
        } else {
           
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse(meta));
            startActivity(browserIntent);
        }
    }
    
    /**
     * 자주하는질문들 버튼 클릭시 호출
     */
    public void FAQ(String type, String meta) {
        
        // Same dispatch as Notice: the type "sdk" uses account.showFAQ, and any other type opens
        // meta through an ACTION_VIEW intent.
        if( type.equals("sdk") ) {
            account.showFAQ(getActivity());
            
        } else {
            
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse(meta));
            startActivity(browserIntent);
        }
    }
    
    /**
     * 약관 버튼 클릭시 호출
     */
    public void Term(final String type, final String meta) {
        // For the type "sdk", meta must be a decimal term id, since Integer.parseInt throws
        // NumberFormatException otherwise. The term is fetched asynchronously and shown when the
        // listener fires.
        if( type.equals("sdk") ) {
            
            NXToyRequestListener toyRequestListener = new NXToyRequestListener() {

                @Override
                public void onComplete(NXToyResult result) {
                    final NXToyTermResult termResult = (NXToyTermResult) result;
                    NXLog.debug(termResult.toString());
                    final List<NXToyTerm> datas = termResult.result.terms;
                    // A failed request, no term, or a dialog that has left its activity shows
                    // nothing.
                    final Activity activity = getActivity();
                    if (result.errorCode != 0 || datas == null || datas.isEmpty() || activity == null)
                        return;
                    
                    // Posting to the UI thread makes the dialog show there whatever thread
                    // delivers onComplete. The activity captured above is used, so a later detach
                    // does not matter.
                    activity.runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            // Only the first returned term is shown, even when the response holds
                            // several.
                            NPTermsViewDialog.newInstance(datas.get(0).title, datas.get(0).contents).show(activity.getFragmentManager(), "NPTermsViewDialog");
                            
                        }
                    });
                    
                }
            };
            
            // The request is built from the current session. The listener must be set before
            // execAsync so the completion is not missed.
            NXToyGetTermsRequest toyRequest = (NXToyGetTermsRequest) NXToyRequestFactory.createRequest(NXToyRequestType.GetTerms, NXToySessionManager.getInstance(getActivity()).getSession());
            toyRequest.setTermID(Integer.parseInt(meta));
            toyRequest.setListener(toyRequestListener);
            
            toyRequest.execAsync();
            
        } else {
            
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse(meta));
            startActivity(browserIntent);
        }
    }
    
    /**
     * The large resource needs both sides above 480 pixels. For example, 720x1280 picks the large
     * one, while 480x800 and 800x480 both pick the small one.
     */
    public void setGrbRatingItemImage(int largeResId, int smallResId, ImageView img) {
        int widthPixel = metrics.widthPixels;
        int heightPixel = metrics.heightPixels;

        if(widthPixel > 480 && heightPixel > 480) {
            img.setImageResource(largeResId);
        } else {
            img.setImageResource(smallResId);
        }
    }

    /**
     * Colors the nine grbLine views and the table, then fills the title, company, company number
     * and phone fields from result. Color strings must be in a form Color.parseColor accepts, such
     * as "#rrggbb", or it throws IllegalArgumentException.
     */
    public void setGrbRating(Dialog d, NXToyCustomerServiceInfoResult.ResultSet result, String mainBackgroundColor,
            String lineColor, String ratingAge, String mainTextColor, String menuTextColor) {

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

        for(int i = 0 ; i < line.length; i++) {
            // Every id in the array must exist in both layouts, since a missing view would fail on
            // the null returned by findViewById.
            d.findViewById(line[i]).setBackgroundColor(Color.parseColor(lineColor));
        }

        cSTable.setBackgroundColor(Color.parseColor(mainBackgroundColor));

        ageRating.setText(ratingAge);
        ageRating.setTextColor(Color.parseColor(mainTextColor));

        TextView serviceTitle = (TextView) d.findViewById(R.id.serviceTitle);
        serviceTitle.setText(result.title);
        serviceTitle.setTextColor(Color.parseColor(mainTextColor));

        TextView companyName = (TextView) d.findViewById(R.id.companyName);
        companyName.setText(result.company);
        companyName.setTextColor(Color.parseColor(mainTextColor));

        TextView companyNO = (TextView) d.findViewById(R.id.companyNo);
        companyNO.setText(result.companyNo);
        companyNO.setTextColor(Color.parseColor(mainTextColor));

        TextView tel = (TextView) d.findViewById(R.id.tel);
        // When NXStringUtil.isNotNull rejects the phone value, the field is cleared so no label
        // shows alone. Otherwise a fixed label followed by two spaces comes before the number.
        if (!NXStringUtil.isNotNull(result.tel)) {
            tel.setText("");
        } else {
            tel.setText("대표전화  " + result.tel);
        }

        // The menu labels get only the menu text color; their text comes from the layout.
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
