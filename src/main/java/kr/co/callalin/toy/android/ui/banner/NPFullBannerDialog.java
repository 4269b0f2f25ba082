/*
 * Steps through a list of banners inside one dialog. setBannerInfoList must be called before the
 * dialog is created, because onCreateDialog shows the banner at index 0 at once. index is the
 * cursor that all the click handlers share. Image and button clicks pass the current banner to
 * NXBannerManager.clickBanner. Close and "not today" move to the next banner; "not today" first
 * stores today's date, as yyyyMMdd, for the banner's sn. Moving past the last banner, or pressing
 * the back key, has the manager dismiss the dialog.
 */
package kr.co.callalin.toy.android.ui.banner;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.mdev.util.NXDateUtil;
import kr.co.callalin.npaccount.banner.NXBannerManager;
import kr.co.callalin.toy.api.result.model.NXToyBanner;

/**
 * Shows the starting banners one after another. Image and button clicks, "don't show today" and
 * close all go to NXBannerManager; closing the last banner dismisses the dialog through it.
 */
public class NPFullBannerDialog extends NPDialogFragment {

    /**
     * Not kept in the arguments, so it has to be supplied through setBannerInfoList before the
     * dialog is shown.
     */
    private List<NXToyBanner> bannerInfoList;
    /**
     * Position of the banner on screen. Only showNext changes it, and only forward.
     */
    private int index = 0;

    public static NPFullBannerDialog newInstance() {
        NPFullBannerDialog dialog = new NPFullBannerDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", R.style.ToyDialogTheme);
        dialog.setArguments(args);
        return dialog;
    }

    public void setBannerInfoList(List<NXToyBanner> bannerInfoList) {
        this.bannerInfoList = bannerInfoList;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(R.layout.np_full_banner);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final NXBannerManager bannerManager = NXBannerManager.getInstance(getActivity());

        dialog.findViewById(R.id.banner_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // index is read at click time, so the click goes with whichever banner is showing.
                bannerManager.clickBanner(getActivity(), NPFullBannerDialog.this, bannerInfoList.get(index), NXBannerManager.REQ_BANNER_CLICK_IMG);
            }
        });
        dialog.findViewById(R.id.banner_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bannerManager.clickBanner(getActivity(), NPFullBannerDialog.this, bannerInfoList.get(index), NXBannerManager.REQ_BANNER_CLICK_BTN);
            }
        });
        dialog.findViewById(R.id.banner_not_today).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date is stored against the banner's sn before advancing, so the skip is
                // recorded even when this was the last banner.
                bannerManager.setNotShowDateForBanner(bannerInfoList.get(index).sn, NXDateUtil.getCurrentTimeFormat("yyyyMMdd"));
                showNext(dialog);
            }
        });
        dialog.findViewById(R.id.banner_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNext(dialog);
            }
        });
        showBanner(dialog);
        return dialog;
    }

    @Override
    public void onBackPressed() {
        // Back skips all remaining banners and closes the whole dialog, whereas close only moves
        // to the next one.
        NXBannerManager.getInstance(getActivity()).dismissBannerDialog(getDialog());
    }

    private void showNext(Dialog dialog) {
        // Pre-increment: with three banners, closing the one at index 2 makes index 3, which fails
        // 3 < 3, so the dialog is dismissed.
        if (++index < bannerInfoList.size()) {
            showBanner(dialog);
        } else {
            NXBannerManager.getInstance(getActivity()).dismissBannerDialog(dialog);
        }
    }

    private void showBanner(Dialog dialog) {
        // Only the banner's title is drawn, and it goes into the image view, which is cast to a
        // TextView.
        NXToyBanner banner = bannerInfoList.get(index);
        ((TextView) dialog.findViewById(R.id.banner_image)).setText(banner.title);
    }
}
