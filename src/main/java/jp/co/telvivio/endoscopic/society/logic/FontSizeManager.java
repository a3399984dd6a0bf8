/*
 * Reads and writes the font size setting, which is stored as a string in the default
 * SharedPreferences under the settings_fontsize key, and maps it to a level or a size number. The
 * int constants and the FontSizeType enum list the same three levels in the same order.
 */
package jp.co.telvivio.endoscopic.society.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import jp.draderel.jses.R;

public class FontSizeManager {

    public static final int FONT_SIZE_SMALL = 0;
    public static final int FONT_SIZE_MEDIUM = 1;
    public static final int FONT_SIZE_LARGE = 2;

    public static enum FontSizeType{
        FONT_SIZE_SMALL,
        FONT_SIZE_MEDIUM,
        FONT_SIZE_LARGE
    }

    /**
     * @return 0:小 / 1:中 / 2:大
     */
    public static String getFontSizeString(Context context){
        String key = context.getString(R.string.settings_fontsize);
        String defalut = context.getString(R.string.settings_fontsize_default);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to the resource default when nothing has been saved.
        return sp.getString(key,defalut);
    }

    public static void saveFontSize(Context context , int fontSize){
        String key = context.getString(R.string.settings_fontsize);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key,String.valueOf(fontSize));
        // commit writes synchronously before returning.
        editor.commit();
    }

    /**
     * @return 0:小 / 1:中 / 2:大
     */
    public static int getFontSize(Context context){
        String strFontSize = getFontSizeString(context);
        // Parses the stored value directly, so a non-numeric value throws NumberFormatException.
        return Integer.parseInt(strFontSize);
    }

    /**
     * @return 0:小 / 1:中 / 2:大
     */
    public static FontSizeType getFontSizeType(Context context){
        String key = context.getString(R.string.settings_fontsize);
        String defalut = context.getString(R.string.settings_fontsize_default);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String strFontSize = sp.getString(key,defalut);

        // Unlike getFontSize, this uses the position of the stored value in
        // settings_fontsize_values as the level. The last matching index wins, and no match leaves
        // medium.
        String[] sizeArray = context.getResources().getStringArray(R.array.settings_fontsize_values);
        int font_type = FONT_SIZE_MEDIUM;
        for (int i = 0; i < sizeArray.length; i++) {
            if (sizeArray[i].equals(strFontSize)) {
                font_type = i;
            }
        }

        FontSizeType type;
        switch (font_type){
            case FONT_SIZE_SMALL:   type = FontSizeType.FONT_SIZE_SMALL;   break;
            case FONT_SIZE_MEDIUM:  type = FontSizeType.FONT_SIZE_MEDIUM;  break;
            case FONT_SIZE_LARGE:   type = FontSizeType.FONT_SIZE_LARGE;   break;
            // Indexes past 2 also map to medium.
            default:                type = FontSizeType.FONT_SIZE_MEDIUM;
        }
        return type;
    }

    /**
     *
     * @param sizeType 0:小 / 1:中 / 2:大
     */
    public static int getSize(int sizeType){
        int size;

        switch (sizeType){
            case FONT_SIZE_SMALL: size = 12; break;
            case FONT_SIZE_MEDIUM: size = 16; break;
            case FONT_SIZE_LARGE: size = 20; break;
            // Any value outside 0 to 2 gives 12, the small size, whereas getFontSizeType falls
            // back to medium.
            default: size = 12;
        }
        return size;
    }
}
