package resources;

import com.kaboom.apps.free.invitation.maker.R;

/**
 * String resources that the card templates in assets name by field; CardDisplayActivity reads
 * them by reflection.
 */
public final class Strings {
    public static final int birthday_text_1 = R.string.birthday_text_1;
    public static final int birthday_text_2 = R.string.birthday_text_2;
    public static final int birthday_text_3 = R.string.birthday_text_3;
    public static final int birthday_text_4 = R.string.birthday_text_4;
    public static final int birthday_text_5 = R.string.birthday_text_5;
    public static final int wedding_text_1 = R.string.wedding_text_1;
    public static final int wedding_text_2 = R.string.wedding_text_2;
    public static final int wedding_text_3 = R.string.wedding_text_3;
    public static final int wedding_text_4 = R.string.wedding_text_4;
    public static final int wedding_text_5 = R.string.wedding_text_5;
    public static final int party_text_1 = R.string.party_text_1;
    public static final int party_text_2 = R.string.party_text_2;
    public static final int party_text_3 = R.string.party_text_3;
    public static final int party_text_4 = R.string.party_text_4;
    public static final int party_text_5 = R.string.party_text_5;

    private Strings() {
    }
}
