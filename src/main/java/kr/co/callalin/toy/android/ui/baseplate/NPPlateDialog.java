/*
 * Builds the base plate from JSON. newInstance stores the plate JSON and the game-info JSON in the
 * arguments. onCreateDialog parses the plate with Gson and adds one button per item, and a click
 * runs runAction for that item. runAction matches the item's code against the ACTION_ constants
 * and hands off to NXPlateManager, NPAccount or a push-setting dialog. The plate listener, when
 * set, hears of each action; an unknown code does nothing and reports nothing.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.npaccount.listener.NPPlateListener;
import kr.co.callalin.npaccount.plate.NXPlateManager;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.model.NXToyBasePlate;
import kr.co.callalin.toy.api.result.model.NXToyCustomerServiceItemInfo;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The base plate: its title and one button per item. An item runs the action its code names (its
 * meta is the terms title or the account description) and reports it to the plate listener with
 * the code as errorDetail; the push setting reports its own result.
 */
public class NPPlateDialog extends NPDialogFragment {

    public final static String KEY_PLATE = "plate";
    public final static String KEY_GAME_INFO = "gameInfo";

    public final static String ACTION_GAME_INFO = "gameInfo";
    public final static String ACTION_TERMS = "termsList";
    public final static String ACTION_MY_ACCOUNT = "myAccount";
    public final static String ACTION_PUSH = "pushSetting";
    public final static String ACTION_NOTICE = "notice";
    public final static String ACTION_FAQ = "faq";

    /**
     * Optional. When it is null, actions still run but no result is reported.
     */
    private NPPlateListener plateListener;

    public static NPPlateDialog newInstance(String plateJson, String gameInfoJson) {
        NPPlateDialog dialog = new NPPlateDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", R.style.ToyDialogTheme);
        args.putString(KEY_PLATE, plateJson);
        args.putString(KEY_GAME_INFO, gameInfoJson);
        dialog.setArguments(args);
        return dialog;
    }

    public void setPlateListener(NPPlateListener plateListener) {
        this.plateListener = plateListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(R.layout.np_plate);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        NXToyBasePlate plate = new Gson().fromJson(getArguments().getString(KEY_PLATE), NXToyBasePlate.class);
        ((TextView) dialog.findViewById(R.id.title)).setText(plate.title);
        dialog.findViewById(R.id.backBtn).setVisibility(View.GONE);
        dialog.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        LinearLayout items = (LinearLayout) dialog.findViewById(R.id.items);
        // Buttons are added in the order of plate.items. item is final so that each listener keeps
        // its own item.
        for (final NXToyCustomerServiceItemInfo item : plate.items) {
            Button button = new Button(getActivity());
            button.setText(item.title);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    runAction(item);
                }
            });
            items.addView(button);
        }
        return dialog;
    }

    private void runAction(NXToyCustomerServiceItemInfo item) {
        Activity activity = getActivity();
        NXPlateManager plateManager = NXPlateManager.getInstance(activity);
        // Codes are compared with equals called on the constant, so a null code falls through to
        // the final else.
        if (ACTION_GAME_INFO.equals(item.code)) {
            plateManager.showGameInfo(activity);
        } else if (ACTION_TERMS.equals(item.code)) {
            plateManager.showTermsList(activity, item.meta);
        } else if (ACTION_MY_ACCOUNT.equals(item.code)) {
            plateManager.showMyAccount(activity, item.meta);
        } else if (ACTION_PUSH.equals(item.code)) {
            // The push dialog reports its own result, which is passed to the plate listener
            // unchanged. This branch therefore returns before the generic report below.
            NPPushSettingDialog pushSettingDialog = NPPushSettingDialog.newInstance(item.title, null, null);
            pushSettingDialog.setResultListener(new NPListener() {
                @Override
                public void onResult(NXToyResult result) {
                    if (plateListener != null)
                        plateListener.onActionPerformedResult(result);
                }
            });
            pushSettingDialog.show(activity.getFragmentManager(), NPPushSettingDialog.TAG);
            return;
        } else if (ACTION_NOTICE.equals(item.code)) {
            NPAccount.getInstance(activity).showNotice(activity);
        } else if (ACTION_FAQ.equals(item.code)) {
            NPAccount.getInstance(activity).showFAQ(activity);
        } else {
            // Unknown codes run nothing and report nothing.
            return;
        }
        // Example: a "faq" item opens the FAQ and then reports a result whose errorDetail is
        // "faq".
        if (plateListener != null) {
            // A fresh NXToyResult carries only the code; every other field keeps its default.
            NXToyResult result = new NXToyResult();
            result.errorDetail = item.code;
            plateListener.onActionPerformedResult(result);
        }
    }
}
