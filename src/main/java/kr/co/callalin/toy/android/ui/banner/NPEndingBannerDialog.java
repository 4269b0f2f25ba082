/*
 * Quit-confirmation dialog built from a banner passed as JSON. newInstance puts the JSON in the
 * arguments, and onCreateDialog parses it with Gson and wires four views to four request tags.
 * Every click, and the back key acting as close, goes to NXBannerManager.clickEndingBanner with
 * the parsed banner, which is null when no JSON was given. Quit and close dismiss the fragment
 * before the manager is called; image and button clicks leave it showing.
 */
package kr.co.callalin.toy.android.ui.banner;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.banner.NXBannerManager;
import kr.co.callalin.toy.api.result.model.NXToyBanner;

/**
 * Asks whether to quit the game, above the ending banner when one is stored. Every click goes to
 * NXBannerManager.clickEndingBanner with one of its four tags.
 */
public class NPEndingBannerDialog extends NPDialogFragment {

    public final static String KEY_ENDING_BANNER = "endingBanner";

    /**
     * Set in onCreateDialog. It stays null when the arguments hold no banner JSON, and is then
     * passed to the manager as null.
     */
    private NXToyBanner banner;

    public static NPEndingBannerDialog newInstance(String endingBannerJson) {
        NPEndingBannerDialog dialog = new NPEndingBannerDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", R.style.ToyDialogTheme);
        args.putString(KEY_ENDING_BANNER, endingBannerJson);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(R.layout.np_ending_banner);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        String bannerJson = getArguments().getString(KEY_ENDING_BANNER);
        // A missing JSON string skips parsing altogether and leaves banner null.
        if (NXStringUtil.isNotNull(bannerJson)) {
            banner = new Gson().fromJson(bannerJson, NXToyBanner.class);
        }

        TextView image = (TextView) dialog.findViewById(R.id.banner_image);
        Button button = (Button) dialog.findViewById(R.id.banner_button);
        // Without a stored banner only the quit question is shown.
        if (banner == null) {
            // INVISIBLE keeps the image's space in the layout, while GONE removes the button's
            // space as well.
            image.setVisibility(View.INVISIBLE);
            button.setVisibility(View.GONE);
        } else {
            image.setText(banner.title);
        }

        // Each view maps to exactly one tag, and all four views share the same click path through
        // click.
        setClick(image, NXBannerManager.REQ_ENDINGBANNER_CLICK_IMG);
        setClick(button, NXBannerManager.REQ_ENDINGBANNER_CLICK_BTN);
        setClick(dialog.findViewById(R.id.banner_exit), NXBannerManager.REQ_ENDINGBANNER_CLICK_END);
        setClick(dialog.findViewById(R.id.banner_close), NXBannerManager.REQ_ENDINGBANNER_DISMISS);
        return dialog;
    }

    @Override
    public void onBackPressed() {
        // The back key behaves like the close button: it dismisses the dialog and reports
        // REQ_ENDINGBANNER_DISMISS.
        click(NXBannerManager.REQ_ENDINGBANNER_DISMISS);
    }

    /**
     * requestTag is final so the anonymous listener can capture it.
     */
    private void setClick(View view, final int requestTag) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(requestTag);
            }
        });
    }

    private void click(int requestTag) {
        // Quit and close end the dialog here; the manager only reports them.
        if (requestTag == NXBannerManager.REQ_ENDINGBANNER_CLICK_END || requestTag == NXBannerManager.REQ_ENDINGBANNER_DISMISS)
            dismiss();
        // This runs for every tag, after any dismiss above. Image and button clicks therefore
        // reach the manager with the dialog still open.
        NXBannerManager.getInstance(getActivity()).clickEndingBanner(getActivity(), this, banner, requestTag);
    }
}
