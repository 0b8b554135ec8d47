package resources;

import com.kaboom.apps.free.invitation.maker.R;

/**
 * Dimension resources that the card templates in assets name by field; CardDisplayActivity reads
 * them by reflection.
 */
public final class Dimens {
    public static final int size_title = R.dimen.size_title;
    public static final int size_subtitle = R.dimen.size_subtitle;
    public static final int size_body = R.dimen.size_body;
    public static final int margin_none = R.dimen.margin_none;
    public static final int margin_side = R.dimen.margin_side;
    public static final int margin_top_1 = R.dimen.margin_top_1;
    public static final int margin_top_2 = R.dimen.margin_top_2;
    public static final int margin_top_3 = R.dimen.margin_top_3;
    public static final int margin_top_4 = R.dimen.margin_top_4;
    public static final int margin_top_5 = R.dimen.margin_top_5;
    public static final int margin_top_large_1 = R.dimen.margin_top_large_1;
    public static final int margin_top_large_2 = R.dimen.margin_top_large_2;
    public static final int margin_top_large_3 = R.dimen.margin_top_large_3;
    public static final int margin_top_large_4 = R.dimen.margin_top_large_4;
    public static final int margin_top_large_5 = R.dimen.margin_top_large_5;

    private Dimens() {
    }
}
