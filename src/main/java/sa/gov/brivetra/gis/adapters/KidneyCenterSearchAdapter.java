/*
 * Draws kidney-center search-result rows from a cursor, each with the center's name and region.
 * getView reuses or inflates a row and reads the center at the cursor position through
 * KidneyCenter. It shows the Arabic or English name and region name by the current app language,
 * without falling back to the other language when one is empty.
 */
package sa.gov.brivetra.gis.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.ParseException;

import sa.gov.brivetra.gis.R;
import sa.gov.brivetra.gis.common.Fonts;
import sa.gov.brivetra.gis.common.Helper;
import sa.gov.brivetra.gis.dal.KidneyCenter;
import sa.gov.brivetra.gis.model.KidneyCenterInfo;

public class KidneyCenterSearchAdapter extends SimpleCursorAdapter {

    /**
     * Holder for the row being bound. getView reassigns it on every call, from a new row or from
     * the recycled row's tag.
     */
    private ViewHolder _holder;
    private Context _Context;

    public KidneyCenterSearchAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {

        super(context, layout, c, from, to);

        _Context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        // Views and fonts are set up only for a newly inflated row. The holder is saved as the tag
        // so recycled rows reuse it.
        if (view == null) {
            view = View.inflate(_Context, R.layout.adapter_item_kidney_center_search, null);

            _holder = new ViewHolder();
            _holder.tvkidneyCenterName = (TextView) view.findViewById(R.id.tvkidneyCenterName);
            _holder.tvkidneyCenterRegion = (TextView) view.findViewById(R.id.tvkidneyCenterRegion);

            _holder.tvkidneyCenterName.setTypeface(Fonts.getBoldFont());
            _holder.tvkidneyCenterRegion.setTypeface(Fonts.getLightFont());

            view.setTag(_holder);
        } else {
            _holder = (ViewHolder) view.getTag();
        }

        // getItem yields the adapter's cursor, which is moved to this position before getItemInfo
        // reads the row.
        Cursor cursor = (Cursor) getItem(position);
        cursor.moveToPosition(position);

        KidneyCenterInfo kidneyCenter;
        try {
            kidneyCenter = KidneyCenter.getInstance().getItemInfo(cursor);
        } catch (ParseException e) {
            Helper.logError(
                    "kidneyCenterSearchAdapter getItemInfo", e);
            return view;
        }

        if (Helper.getCurrentLanguage() == Helper.CurrentLanguage.Arabic) {
            _holder.tvkidneyCenterName.setText(kidneyCenter.getArabicName());

            // Without a region the region text is cleared, so a recycled row drops its previous
            // value.
            if (kidneyCenter.getRegion() != null)
                _holder.tvkidneyCenterRegion.setText(kidneyCenter.getRegion().getRegionArabicName());
            else
                _holder.tvkidneyCenterRegion.setText("");

        } else {
            _holder.tvkidneyCenterName.setText(kidneyCenter.getEnglishName());

            if (kidneyCenter.getRegion() != null)
                _holder.tvkidneyCenterRegion.setText(kidneyCenter.getRegion().getRegionEnglishName());
            else
                _holder.tvkidneyCenterRegion.setText("");
        }
        return view;
    }

    static class ViewHolder {
        TextView tvkidneyCenterName;
        TextView tvkidneyCenterRegion;
    }

}
